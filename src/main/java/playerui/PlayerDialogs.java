/*
 * Static helpers that build and show the player's dialogs and hand each choice back through a
 * small listener interface, so playback logic stays with the caller. The failure and resume
 * dialogs cannot be dismissed without a button, so the caller always gets exactly one of their
 * callbacks. The speed and quality lists can be dismissed with no callback at all. The
 * deleted-video report shows no dialog; it only updates the two views and logs an analytics event.
 */
package playerui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

/** Pro_PlayerActivity's dialogs: failure, install the cast app, resume, speed, quality; and the deleted-video report. */
public class PlayerDialogs {

    public interface FailureListener {
        void onRetry();
        void onCancel();
        void onSendReport();
    }

    public interface ResumeListener {
        void onResumeChosen();
        void onStartOverChosen();
    }

    public interface SpeedListener {
        void onSpeedChosen(float speed);
    }

    public interface QualityListener {
        void onQualityChosen(int index);
    }

    /**
     * The choices of the speed dialog, in list order. Labels come from Float text, so 1f shows as
     * 1.0x and 0.5f as 0.5x.
     */
    private static final float[] SPEEDS = {0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f};

    /** Shows that the video was removed from its server and records it. */
    public static void reportDeletedVideo(Activity activity, ProgressBar progressBar, TextView please, String eps,
                                          String cat, String url, String locale, String serverName,
                                          String appVersion, FirebaseAnalytics analytics) {
        // Either view may be null; each is touched only when present.
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        if (please != null) {
            please.setText("هذا الفيديو محذوف من السرفر، جرّب سرفراً آخر");
            please.setVisibility(View.VISIBLE);
        }
        if (analytics != null) {
            Bundle b = new Bundle();
            b.putString("eps", eps);
            b.putString("cat", cat);
            b.putString("url", url);
            b.putString("locale", locale);
            b.putString("server", serverName);
            b.putString("app_version", appVersion);
            // Logged only when an analytics instance is passed; all six parameters go into the
            // bundle as strings under fixed keys.
            analytics.logEvent("video_deleted", b);
        }
    }

    public static AlertDialog showFailureDialog(Activity activity, ProgressBar progressBar, TextView please,
                                                FailureListener listener) {
        // Hides the spinner and the hint text so the dialog is the only feedback on screen.
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        if (please != null) please.setVisibility(View.GONE);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("تعذّر تشغيل الفيديو")
                .setMessage("جرّب مرة أخرى أو أرسل تقريراً بالمشكلة")
                .setCancelable(false)
                .setPositiveButton("إعادة المحاولة", (d, w) -> listener.onRetry())
                .setNegativeButton("إغلاق", (d, w) -> listener.onCancel())
                .setNeutralButton("إرسال تقرير", (d, w) -> listener.onSendReport())
                .create();
        // Showing a dialog on a finishing activity can throw a window error, so showing is skipped
        // then. The dialog is still returned so the caller can keep or dismiss it.
        if (!activity.isFinishing()) dialog.show();
        return dialog;
    }

    public static AlertDialog showInstallCastDialog(Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Web Video Cast")
                .setMessage("يلزم تطبيق Web Video Cast لإرسال الفيديو إلى التلفاز")
                .setPositiveButton("تثبيت", (d, w) -> {
                    try {
                        // Tries the store app's page first. If no app handles the market scheme,
                        // startActivity throws and the store's web page is opened instead.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.instantbits.cast.webvideo")));
                    } catch (Exception e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.instantbits.cast.webvideo")));
                    }
                })
                .setNegativeButton("إلغاء", null)
                .create();
        dialog.show();
        return dialog;
    }

    public static void showResumeDialog(Activity activity, long positionMs, ResumeListener listener) {
        // Uses whole seconds, truncated. 3725000 ms gives 1:02:05; 125000 ms gives 2:05, because
        // the hours field appears only from one hour up.
        long s = positionMs / 1000;
        String at = s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%d:%02d", s / 60, s % 60);
        new AlertDialog.Builder(activity)
                .setTitle("متابعة المشاهدة")
                .setMessage("هل تريد المتابعة من " + at + "؟")
                .setCancelable(false)
                .setPositiveButton("متابعة", (d, w) -> listener.onResumeChosen())
                .setNegativeButton("من البداية", (d, w) -> listener.onStartOverChosen())
                .show();
    }

    public static void showSpeedDialog(Activity activity, SpeedListener listener) {
        String[] labels = new String[SPEEDS.length];
        for (int i = 0; i < SPEEDS.length; i++) labels[i] = SPEEDS[i] + "x";
        new AlertDialog.Builder(activity)
                .setTitle("سرعة التشغيل")
                .setItems(labels, (d, which) -> listener.onSpeedChosen(SPEEDS[which]))
                .show();
    }

    /**
     * which is the raw list position; with labels from QualityManager, position 0 is Auto.
     */
    public static void showQualityDialog(Activity activity, String[] labels, QualityListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("الجودة")
                .setItems(labels, (d, which) -> listener.onQualityChosen(which))
                .show();
    }
}
