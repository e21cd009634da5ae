/*
 * Builds one broadcast PendingIntent per prayer with a fixed request code and either arms it as a
 * wake-up alarm allowed while idle or cancels it. The times for today and tomorrow are both
 * computed first, so each prayer can fall back to tomorrow on its own.
 */
package prayer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.example.quran.util.PrayerAlarmReceiver;

import java.util.Calendar;

/**
 * Sets one alarm for the next time of each enabled prayer (today's, or tomorrow's once today's has
 * passed), delivered to PrayerAlarmReceiver with the prayer's name; a disabled prayer's alarm is
 * cancelled. PrayerRescheduleReceiver calls it again at boot, at a clock or time-zone change and
 * when the date changes.
 */
public final class PrayerScheduler {

    /**
     * The order matches the times array and the enabled flags; PrayerTimesHelper also uses these
     * names as its labels.
     */
    static final String[] NAMES = {"الفجر", "الظهر", "العصر", "المغرب", "العشاء"};
    /**
     * Request codes run from 4200 to 4204, one per prayer. Extras do not tell PendingIntents
     * apart, so the code is what keeps the five alarms separate and lets a later call replace or
     * cancel the same one.
     */
    private static final int REQUEST_BASE = 4200;

    private PrayerScheduler() {
    }

    public static void schedulePrayerAlarms(Context context, double lat, double lon, boolean fajr, boolean dhuhr,
                                            boolean asr, boolean maghrib, boolean isha) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;
        boolean[] enabled = {fajr, dhuhr, asr, maghrib, isha};
        long now = System.currentTimeMillis();
        Calendar today = Calendar.getInstance();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        long[] todays = PrayerTimesHelper.times(lat, lon, today);
        long[] tomorrows = PrayerTimesHelper.times(lat, lon, tomorrow);
        for (int k = 0; k < NAMES.length; k++) {
            Intent intent = new Intent(context, PrayerAlarmReceiver.class).putExtra("prayer_name", NAMES[k]);
            PendingIntent pi = PendingIntent.getBroadcast(context, REQUEST_BASE + k, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (enabled[k]) {
                // setAndAllowWhileIdle can fire in Doze but is inexact. Example: at 14:00 with
                // Dhuhr at 12:30, today's time has passed, so tomorrow's Dhuhr is set.
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, todays[k] > now ? todays[k] : tomorrows[k], pi);
            } else {
                am.cancel(pi);
            }
        }
    }
}
