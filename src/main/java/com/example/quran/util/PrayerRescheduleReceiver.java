/*
 * Rebuilds the prayer alarms from saved settings when a broadcast arrives, returning at once
 * unless notify_enabled is true. Coordinates come from prayer_prefs stored as raw long bits, and
 * each prayer's flag defaults to on, before everything is passed to
 * PrayerScheduler.schedulePrayerAlarms.
 */
package com.example.quran.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import prayer.PrayerScheduler;

/**
 * BroadcastReceiver لإعادة جدولة تنبيهات الصلاة
 */
public class PrayerRescheduleReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("prayer_prefs", Context.MODE_PRIVATE);
        boolean notify_enabled = prefs.getBoolean("notify_enabled", false);
        if (!notify_enabled) return;

        // قراءة الموقع المحفوظ
        double lat = Double.longBitsToDouble(prefs.getLong("lat", 0L));
        double lon = Double.longBitsToDouble(prefs.getLong("lon", 0L));

        boolean ntf_fajr = prefs.getBoolean("notify_fajr", true);
        boolean ntf_dhuhr = prefs.getBoolean("notify_dhuhr", true);
        boolean ntf_asr = prefs.getBoolean("notify_asr", true);
        boolean ntf_maghrib = prefs.getBoolean("notify_maghrib", true);
        boolean ntf_isha = prefs.getBoolean("notify_isha", true);

        PrayerScheduler.schedulePrayerAlarms(context, lat, lon, ntf_fajr, ntf_dhuhr, ntf_asr, ntf_maghrib, ntf_isha);
    }
}
