/*
 * Checks prayer times end to end. The home's prayer button asks for coarse location, then shows
 * five times for the device's last network fix and saves the coordinates and settings to
 * prayer_prefs. alarmPrayers reads the alarms back from the shadow AlarmManager and checks that
 * each targets PrayerAlarmReceiver with a distinct prayer name. PrayerAlarmReceiver posts the
 * notification when an alarm fires, and PrayerRescheduleReceiver rebuilds the alarms on boot from
 * prayer_prefs alone. The times test calls PrayerTimesHelper directly with a fixed date and place.
 */
package com.example.quran;

import static com.example.quran.QuranScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Looper;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.example.quran.util.PrayerAlarmReceiver;
import com.example.quran.util.PrayerRescheduleReceiver;
import com.galrino.cimodrama.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import prayer.PrayerTimesHelper;

/** Prayer times for the device's location, their alarms, the notification they post and the rescheduling. */
@RunWith(RobolectricTestRunner.class)
public class PrayerTest {

    /** The prayers that have an alarm (one each). */
    private static Set<String> alarmPrayers() {
        // Collects the prayer_name of every scheduled alarm. The set-size check fails if any
        // prayer was scheduled twice.
        List<String> names = new ArrayList<>();
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent i = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(PrayerAlarmReceiver.class.getName(), i.getComponent().getClassName());
            names.add(i.getStringExtra("prayer_name"));
        }
        Set<String> once = new HashSet<>(names);
        assertEquals(names.size(), once.size());
        return once;
    }

    @Test
    public void prayerButtonShowsTheTimesForTheGrantedLocationAndSchedulesTheEnabledAlerts() {
        Quran_Main main = home();
        main.findViewById(R.id.btn_prayer_times).performClick();
        // Before the permission is granted, the click only requests it.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // Grants the permission and gives the network provider a known fix, so the permission
        // result has a location to read.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        Location mecca = new Location(LocationManager.NETWORK_PROVIDER);
        mecca.setLatitude(21.4225);
        mecca.setLongitude(39.8262);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, mecca);
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{0});

        AlertDialog times = (AlertDialog) ShadowDialog.getLatestDialog();
        String shown = ((TextView) times.findViewById(R.id.tv_prayer_times)).getText().toString();
        // Five lines in fixed order, each a prayer name, two spaces and a 24-hour time.
        assertTrue(shown, shown.matches("الفجر  \\d\\d:\\d\\d\nالظهر  \\d\\d:\\d\\d\nالعصر  \\d\\d:\\d\\d\nالمغرب  \\d\\d:\\d\\d\nالعشاء  \\d\\d:\\d\\d"));
        SharedPreferences prefs = main.getSharedPreferences("prayer_prefs", Context.MODE_PRIVATE);
        // Coordinates are stored as the raw long bits of the double, so they are read back with
        // longBitsToDouble.
        assertEquals(21.4225, Double.longBitsToDouble(prefs.getLong("lat", 0)), 1e-9);

        ((SwitchCompat) times.findViewById(R.id.switch_prayer_notify)).setChecked(true);
        ((CheckBox) times.findViewById(R.id.cb_asr)).setChecked(false);
        // Enabling alerts and unticking Asr before confirming schedules the other four prayers.
        times.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so alarms set from posted work exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Set.of("الفجر", "الظهر", "المغرب", "العشاء"), alarmPrayers());
        assertTrue(prefs.getBoolean("notify_enabled", false));
    }

    @Test
    public void timesFollowTheSunAtTheLocation() {
        // A fixed date and zone keep the result stable: Mecca near the June solstice.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("Asia/Riyadh"));
        day.set(2024, Calendar.JUNE, 21, 10, 0);
        // Five epoch-millisecond times, fajr to isha, in the same order the dialog lists them.
        long[] t = PrayerTimesHelper.times(21.4225, 39.8262, day);
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Riyadh"));
        int[] minutes = new int[5];
        for (int k = 0; k < 5; k++) {
            c.setTimeInMillis(t[k]);
            // Each time becomes minutes after local midnight, so 12:24 is 744.
            minutes[k] = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        }
        // Dhuhr must fall within two minutes of 12:24 and maghrib within three of 19:07. The
        // others only need to fall on the right side of coarse bounds.
        assertEquals(12 * 60 + 24, minutes[1], 2);
        assertEquals(19 * 60 + 7, minutes[3], 3);
        assertTrue(minutes[0] < 5 * 60 && minutes[2] > 15 * 60 && minutes[4] > 20 * 60);
    }

    @Test
    public void alarmPostsTheNotificationThatOpensTheQuranHome() {
        Context app = RuntimeEnvironment.getApplication();
        // This runs before athan_sound is written, and it lands on the athan channel. After the
        // key is set to false, the next alarm uses the default channel.
        new PrayerAlarmReceiver().onReceive(app, new Intent().putExtra("prayer_name", "العصر"));
        app.getSharedPreferences("prayer_prefs", Context.MODE_PRIVATE).edit().putBoolean("athan_sound", false).commit();
        new PrayerAlarmReceiver().onReceive(app, new Intent().putExtra("prayer_name", "المغرب"));
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, posted.size());
        assertEquals("prayer_athan_channel_v1", posted.get(0).getChannelId());
        assertEquals("prayer_default_channel_v1", posted.get(1).getChannelId());
        // The content text names the prayer taken from the prayer_name extra.
        assertEquals("حان الآن وقت صلاة العصر، لا تؤخرها 🌙", shadowOf(posted.get(0)).getContentText().toString());
        // Tapping the notification opens the Quran home.
        assertEquals(Quran_Main.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void rescheduleUsesTheSavedSettingsAndDoesNothingWhenAlertsAreOff() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("prayer_prefs", Context.MODE_PRIVATE);
        // Coordinates go in as raw long bits, the form the dialog saves. Fajr is switched off
        // while notify_enabled is still unset.
        prefs.edit().putLong("lat", Double.doubleToRawLongBits(30.0444)).putLong("lon", Double.doubleToRawLongBits(31.2357))
                .putBoolean("notify_fajr", false).commit();
        // With notify_enabled absent, rescheduling sets no alarm at all.
        new PrayerRescheduleReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(Set.of(), alarmPrayers());
        prefs.edit().putBoolean("notify_enabled", true).commit();
        new PrayerRescheduleReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With alerts on, every prayer but the disabled fajr is scheduled, so a prayer with no
        // notify_ key counts as enabled.
        assertEquals(Set.of("الظهر", "العصر", "المغرب", "العشاء"), alarmPrayers());
    }
}
