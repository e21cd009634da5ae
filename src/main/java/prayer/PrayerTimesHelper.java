/*
 * Finds a location (saved prefs first, else a permission request, else the last cached fix, which
 * is then saved) and computes today's five times with times. It shows them in a dialog whose save
 * button writes the alert switches and reschedules the alarms. The permission step is
 * asynchronous: showPrayerTimes returns after requesting it, and the activity has to pass the
 * result to onRequestPermissionsResult, which calls showPrayerTimes again. times is static and
 * stateless, so PrayerScheduler can call it for any day.
 */
package prayer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galrino.cimodrama.R;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The prayer-times dialog of the Quran home: the five times of today for the saved location
 * (prefs "prayer_prefs", lat/lon as the long bits of the doubles), else for the device's last known
 * location once the location permission is granted. The dialog also sets the prayer alerts
 * (notify_enabled, athan_sound, notify_<prayer>) and schedules them with PrayerScheduler.
 * Times: sun position by the usual formulas; Fajr at 18° and Isha at 17° below the horizon, Asr at a
 * shadow of one length plus the noon shadow.
 */
public class PrayerTimesHelper {

    private static final int REQUEST_LOCATION = 4101;
    /**
     * Same order as PrayerScheduler.NAMES and the check boxes, so index k always means the same
     * prayer.
     */
    static final String[] KEYS = {"notify_fajr", "notify_dhuhr", "notify_asr", "notify_maghrib", "notify_isha"};

    private final Activity activity;

    public PrayerTimesHelper(Activity activity) {
        this.activity = activity;
    }

    public void showPrayerTimes() {
        SharedPreferences prefs = activity.getSharedPreferences("prayer_prefs", Context.MODE_PRIVATE);
        // A location is looked up only when none is saved; once stored it is reused on every later
        // call.
        if (!prefs.contains("lat")) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
                return;
            }
            Location location = lastKnownLocation();
            if (location == null) {
                Toast.makeText(activity, "تعذر تحديد موقعك، فعّل خدمة الموقع ثم أعد المحاولة", Toast.LENGTH_LONG).show();
                return;
            }
            // SharedPreferences has no double type, so each coordinate is stored as the raw bits
            // of the double in a long. It is read back with longBitsToDouble at full precision.
            prefs.edit().putLong("lat", Double.doubleToRawLongBits(location.getLatitude()))
                    .putLong("lon", Double.doubleToRawLongBits(location.getLongitude())).apply();
        }
        showDialog(prefs, Double.longBitsToDouble(prefs.getLong("lat", 0L)), Double.longBitsToDouble(prefs.getLong("lon", 0L)));
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_LOCATION) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showPrayerTimes();
        } else {
            Toast.makeText(activity, "لا يمكن حساب المواقيت دون إذن الموقع", Toast.LENGTH_LONG).show();
        }
    }

    @SuppressWarnings("MissingPermission")
    private Location lastKnownLocation() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return null;
        // Only enabled providers are asked, and the first one holding a cached fix wins. No new
        // fix is requested, so a device with no cached fix gets null.
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null) return l;
        }
        return null;
    }

    private void showDialog(SharedPreferences prefs, double lat, double lon) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_prayer_times, null);
        long[] times = times(lat, lon, Calendar.getInstance());
        StringBuilder text = new StringBuilder();
        Calendar c = Calendar.getInstance();
        // Times are printed in the device's default zone as HH:mm, one prayer per line.
        for (int k = 0; k < times.length; k++) {
            c.setTimeInMillis(times[k]);
            text.append(k == 0 ? "" : "\n").append(PrayerScheduler.NAMES[k]).append("  ")
                    .append(String.format(Locale.ROOT, "%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
        }
        ((TextView) view.findViewById(R.id.tv_prayer_times)).setText(text);
        SwitchCompat notify = view.findViewById(R.id.switch_prayer_notify);
        SwitchCompat athan = view.findViewById(R.id.switch_athan);
        notify.setChecked(prefs.getBoolean("notify_enabled", false));
        // Alerts start off until saved; the athan sound and each prayer's box start on.
        athan.setChecked(prefs.getBoolean("athan_sound", true));
        int[] boxes = {R.id.cb_fajr, R.id.cb_dhuhr, R.id.cb_asr, R.id.cb_maghrib, R.id.cb_isha};
        for (int k = 0; k < boxes.length; k++) ((CheckBox) view.findViewById(boxes[k])).setChecked(prefs.getBoolean(KEYS[k], true));
        new AlertDialog.Builder(activity)
                .setTitle("مواقيت الصلاة")
                .setView(view)
                .setPositiveButton("حفظ", (d, w) -> {
                    SharedPreferences.Editor e = prefs.edit()
                            .putBoolean("notify_enabled", notify.isChecked())
                            .putBoolean("athan_sound", athan.isChecked());
                    boolean[] on = new boolean[boxes.length];
                    for (int k = 0; k < boxes.length; k++) {
                        on[k] = ((CheckBox) view.findViewById(boxes[k])).isChecked();
                        e.putBoolean(KEYS[k], on[k]);
                    }
                    e.apply();
                    // The master switch gates every prayer. With it off, all five get false and
                    // every alarm is cancelled, though each box's own state is still saved.
                    boolean all = notify.isChecked();
                    PrayerScheduler.schedulePrayerAlarms(activity, lat, lon, all && on[0], all && on[1], all && on[2], all && on[3], all && on[4]);
                })
                .setNegativeButton("إغلاق", null)
                .show();
    }

    /** The times (epoch ms) of Fajr, Dhuhr, Asr, Maghrib and Isha on the day of {@code day}, in its time zone. */
    public static long[] times(double lat, double lon, Calendar day) {
        // Works on a copy set to local midnight, so the caller's Calendar is left unchanged.
        Calendar midnight = (Calendar) day.clone();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        TimeZone tz = midnight.getTimeZone();
        // The offset in hours is taken at local noon, so a day with a daylight-saving change uses
        // the offset in force for most of it; UTC+3 gives 3.0.
        double zone = tz.getOffset(midnight.getTimeInMillis() + 12 * 3600_000L) / 3600_000.0;
        // days from J2000.0 (2000-01-01 12:00 UTC) to 0h UTC of this date
        double d = (midnight.getTimeInMillis() + zone * 3600_000L) / 86400_000.0 - 10957.5;
        // g is the sun's mean anomaly and q its mean longitude in degrees, each wrapped into
        // 0..360 by fix.
        double g = Math.toRadians(fix(357.529 + 0.98560028 * d, 360));
        double q = fix(280.459 + 0.98564736 * d, 360);
        double l = Math.toRadians(fix(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g), 360));
        double e = Math.toRadians(23.439 - 0.00000036 * d);
        // Right ascension in hours, wrapped into 0..24. decl is the declination in radians, and
        // eqt is the equation of time in hours.
        double ra = fix(Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l))) / 15, 24);
        double decl = Math.asin(Math.sin(e) * Math.sin(l));
        double eqt = q / 15 - ra;
        // Clock hour of solar noon. Example: lon 45, zone 3 and eqt 0.1 give 12 + 3 - 3 - 0.1 =
        // 11.9, about 11:54.
        double noon = fix(12 + zone - lon / 15 - eqt, 24);
        double phi = Math.toRadians(lat);
        // The sun's altitude when a shadow equals the object's length plus its noon shadow:
        // arccot(1 + tan|phi - decl|).
        double asrAltitude = Math.atan(1 / (1 + Math.tan(Math.abs(phi - decl))));
        double[] hours = {
                noon - hourAngle(-Math.toRadians(18), phi, decl),
                noon + 2 / 60.0,
                noon + hourAngle(asrAltitude, phi, decl),
                noon + hourAngle(-Math.toRadians(0.833), phi, decl),
                noon + hourAngle(-Math.toRadians(17), phi, decl)};
        long[] out = new long[hours.length];
        // Hours are added to local midnight without wrapping, so a value past 24 lands on the next
        // calendar day.
        for (int k = 0; k < hours.length; k++) out[k] = midnight.getTimeInMillis() + Math.round(hours[k] * 3600_000L);
        return out;
    }

    /** Hours from noon until the sun stands at this altitude (radians; negative below the horizon). */
    private static double hourAngle(double altitude, double phi, double decl) {
        // Cosine of the hour angle at which the sun reaches this altitude, for this latitude and
        // declination.
        double cos = (Math.sin(altitude) - Math.sin(phi) * Math.sin(decl)) / (Math.cos(phi) * Math.cos(decl));
        // Clamped to -1..1: where the sun never reaches the altitude, as for Isha in a
        // high-latitude summer, the result is 0 or 12 hours instead of NaN.
        return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) / 15;
    }

    private static double fix(double a, double range) {
        a = a % range;
        // Java's % keeps the sign of the dividend, so negative results are shifted up: fix(-10,
        // 360) gives 350.
        return a < 0 ? a + range : a;
    }
}
