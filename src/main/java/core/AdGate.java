/*
 * Shows a modal two-button dialog and reports each outcome to the caller's listener.
 */
package core;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.example.raha.ui.RahaSafetyActivity;

/**
 * The Raha safety gate (not an ad): before a worrying note or answer goes on, it tells the user
 * that help is there. "I need help now" opens the safety screen and dismisses; "continue" goes on.
 */
public class AdGate {

    public interface AdGateListener {
        void onShown();
        void onDismissed();
        void onContinue();
    }

    public static void show(final Activity activity, String tag, final AdGateListener listener) {
        // Because the dialog can't be cancelled, the back key and outside taps don't close it, so
        // the listener hears the outcome through a button.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("💜 سلامتك تهمّنا")
                .setMessage("يبدو أنك تمرّ بلحظة صعبة. لست وحدك، والمساعدة متاحة الآن.")
                .setCancelable(false)
                .setPositiveButton("أحتاج مساعدة الآن", (d, w) -> {
                    activity.startActivity(new Intent(activity, RahaSafetyActivity.class));
                    // The safety screen is launched before onDismissed runs, so the listener
                    // learns of it only after the launch is requested.
                    listener.onDismissed();
                })
                .setNegativeButton("متابعة", (d, w) -> listener.onContinue())
                .create();
        dialog.show();
        // onShown runs right after show(), before the user can press either button.
        listener.onShown();
    }
}
