/*
 * Posts a prayer-time notification whenever this receiver gets a broadcast. onReceive takes the
 * prayer name from the intent, reads the athan_sound setting from prayer_prefs to pick one of two
 * channels, makes sure both channels exist, and then posts a high-priority reminder whose tap
 * opens Quran_Main. The notification id comes from the prayer name, so a new alarm for the same
 * prayer replaces its earlier notification while different prayers appear side by side.
 */
package com.example.quran.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.example.quran.Quran_Main;
import com.galrino.cimodrama.R;

/**
 * BroadcastReceiver لإطلاق إشعارات مواقيت الصلاة مع دعم أصوات مختلفة
 */
public class PrayerAlarmReceiver extends BroadcastReceiver {

    /**
     * Channels exist only from API 26; below that nothing is registered and the builder's priority
     * applies instead. Registering an id that already exists does not create a duplicate, and its
     * sound cannot be changed after the first creation.
     */
    private void createNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NotificationManager.class);

            if (notificationManager != null) {
                // قناة الأذان
                Uri athanSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.azan);
                AudioAttributes athanAudioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();

                NotificationChannel athanChannel = new NotificationChannel(
                        "prayer_athan_channel_v1",
                        "تذكير الصلاة - الأذان",
                        NotificationManager.IMPORTANCE_HIGH
                );
                athanChannel.setDescription("تنبيهات الصلاة مع صوت قصير من الأذان");
                // Only the athan channel gets a custom sound; the default channel keeps the system
                // notification sound.
                athanChannel.setSound(athanSound, athanAudioAttributes);
                athanChannel.enableVibration(true);

                // قناة الصوت الافتراضي
                NotificationChannel defaultChannel = new NotificationChannel(
                        "prayer_default_channel_v1",
                        "تذكير الصلاة",
                        NotificationManager.IMPORTANCE_HIGH
                );
                defaultChannel.setDescription("تنبيهات الصلاة بالصوت الافتراضي");
                defaultChannel.enableVibration(true);

                // تسجيل القنوات
                notificationManager.createNotificationChannel(athanChannel);
                notificationManager.createNotificationChannel(defaultChannel);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String prayerName = intent.getStringExtra("prayer_name");
        // Falls back to a generic name when the broadcast carries no prayer_name extra.
        if (prayerName == null) prayerName = "الصلاة";

        // قراءة إعداد الصوت المفعّل
        SharedPreferences prayerPrefs = context.getSharedPreferences("prayer_prefs", Context.MODE_PRIVATE);
        // Defaults to true, so the athan channel is used until the user turns the setting off.
        boolean athanSound = prayerPrefs.getBoolean("athan_sound", true);

        // إنشاء قنوات الإشعارات إذا لم تكن موجودة
        createNotificationChannels(context);

        // These ids must match the ones registered in createNotificationChannels, or the
        // notification would target a channel that does not exist.
        String channelId = athanSound ? "prayer_athan_channel_v1" : "prayer_default_channel_v1";

        Intent openIntent = new Intent(context, Quran_Main.class);
        // NEW_TASK is required when starting an activity from a receiver's context; CLEAR_TOP
        // reuses an existing Quran_Main by clearing the activities above it.
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 3001 is fixed, so all prayer notifications share one PendingIntent, which
        // FLAG_UPDATE_CURRENT refreshes; FLAG_IMMUTABLE is mandatory on API 31 and later.
        PendingIntent pi = PendingIntent.getActivity(
                context, 3001, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        NotificationCompat.Builder b = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("🕌 حان وقت الصلاة")
                .setContentText("حان الآن وقت صلاة " + prayerName + "، لا تؤخرها 🌙")
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText("حان الآن وقت صلاة " + prayerName + "، لا تؤخرها 🌙"))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_REMINDER)
                .setAutoCancel(true)
                .setContentIntent(pi);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // Equal names give equal hash codes, for example two alarms both named with the
            // fallback text share one notification slot.
            nm.notify(prayerName.hashCode(), b.build());
        }
    }
}
