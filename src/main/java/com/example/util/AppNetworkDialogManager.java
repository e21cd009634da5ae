/*
 * Shows one modal dialog at a time from a single shared layout. It has two modes: an error mode
 * with a retry button, a close button and three shortcut rows, and a loading mode with a progress
 * bar and no buttons. Both show methods first check that the context can still host a window, then
 * call dismiss() so the previous dialog is closed before the field is replaced. All failures are
 * swallowed, so a bad context or a missing view means no dialog rather than a crash.
 */
package com.example.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.apppo.NesGalleryActivity;
import com.example.download.ui.DownloadsActivity;
import com.example.quran.Quran_Main;
import com.galrino.cimodrama.R;

public class AppNetworkDialogManager {
    /**
     * The dialog now on screen, or null. Each show method overwrites it, so this manager tracks at
     * most one dialog, and dismiss() resets it to null.
     */
    private AlertDialog alertDialog;

    /**
     * A finishing or destroyed Activity cannot show a window, so both show methods return early on
     * false. Contexts that are not an Activity pass without any check.
     */
    private boolean isContextValid(Context context) {
        if (context == null) return false;
        if (context instanceof Activity) {
            Activity a = (Activity) context;
            return !a.isFinishing() && !a.isDestroyed();
        }
        return true;
    }

    /**
     * Exceptions from dismissing, for example when the window is already detached, are ignored.
     * The field is still cleared, so a second call does nothing.
     */
    public void dismiss() {
        try {
            if (alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();
        } catch (Exception ignored) {}
        alertDialog = null;
    }

    /**
     * Uses the same layout as showLoading and sets visibility both ways: the progress bar is
     * hidden and the three shortcut rows are shown. This matters because the layout can be reused
     * in either state. A null title falls back to a fixed default, and a null message shows as
     * empty text.
     */
    public void showError(Context context, String title, String message, Runnable onRetry) {
        try {
            if (!isContextValid(context)) return;
            dismiss();
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.dialog_download_options, null);
            TextView tvTitle = dialogView.findViewById(R.id.dlg_title);
            TextView tvMessage = dialogView.findViewById(R.id.dlg_message);
            ProgressBar dlgProgress = dialogView.findViewById(R.id.dlg_progress);
            LinearLayout itemDownloads = dialogView.findViewById(R.id.item_downloads);
            LinearLayout itemGames = dialogView.findViewById(R.id.item_games);
            LinearLayout itemQuran = dialogView.findViewById(R.id.item_quran);
            if (tvTitle != null) {
                tvTitle.setText(title != null ? title : "مشكلة في الاتصال");
                tvTitle.setVisibility(View.VISIBLE);
            }
            if (tvMessage != null) {
                tvMessage.setText(message != null ? message : "");
                tvMessage.setVisibility(View.VISIBLE);
            }
            if (dlgProgress != null) dlgProgress.setVisibility(View.GONE);
            if (itemDownloads != null) itemDownloads.setVisibility(View.VISIBLE);
            if (itemGames != null) itemGames.setVisibility(View.VISIBLE);
            if (itemQuran != null) itemQuran.setVisibility(View.VISIBLE);
            // The retry button gets a null listener here, and its real listener is attached only
            // in the show listener below. The builder's default would close the dialog after a
            // click, but a listener set directly on the button keeps it open, so retry runs
            // onRetry and the dialog stays until the caller replaces or dismisses it.
            alertDialog = new AlertDialog.Builder(context, R.style.AppTheme_Dark_Dialog)
                    .setView(dialogView)
                    .setCancelable(false)
                    .setPositiveButton("المحاولة مرة أخرى", null)
                    .setNegativeButton("تم", (d, w) -> d.dismiss())
                    .create();
            // getButton can return a button only after the dialog has been shown, which is why
            // this wiring waits for onShow. onRetry may be null, and then the button does nothing.
            alertDialog.setOnShowListener(d -> {
                try {
                    Button btnRetry = alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
                    btnRetry.setOnClickListener(v -> { if (onRetry != null) onRetry.run(); });
                } catch (Exception ignored) {}
            });
            // Each shortcut row passes the launch through KidsLockManager.guard and then closes
            // the dialog. The dialog closes whether or not the guard starts the activity, and also
            // when guard throws.
            if (itemDownloads != null) itemDownloads.setOnClickListener(v -> {
                try {
                    KidsLockManager.guard(context, "التنزيلات",
                            () -> context.startActivity(new Intent(context, DownloadsActivity.class)));
                } catch (Exception ignored) {}
                dismiss();
            });
            if (itemGames != null) itemGames.setOnClickListener(v -> {
                try {
                    KidsLockManager.guard(context, "ألعاب",
                            () -> context.startActivity(new Intent(context, NesGalleryActivity.class)));
                } catch (Exception ignored) {}
                dismiss();
            });
            if (itemQuran != null) itemQuran.setOnClickListener(v -> {
                try {
                    KidsLockManager.guard(context, "القرآن الكريم",
                            () -> context.startActivity(new Intent(context, Quran_Main.class)));
                } catch (Exception ignored) {}
                dismiss();
            });
            alertDialog.show();
        } catch (Exception ignored) {}
    }

    /**
     * Shows a dialog that cannot be cancelled and has no buttons, so it stays until dismiss() or
     * another show call replaces it. It shows the progress bar and hides the shortcut rows, the
     * reverse of showError. A null title or message falls back to a fixed default text.
     */
    public void showLoading(Context context, String title, String message) {
        try {
            if (!isContextValid(context)) return;
            dismiss();
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.dialog_download_options, null);
            TextView tvTitle = dialogView.findViewById(R.id.dlg_title);
            TextView tvMessage = dialogView.findViewById(R.id.dlg_message);
            ProgressBar dlgProgress = dialogView.findViewById(R.id.dlg_progress);
            LinearLayout itemDownloads = dialogView.findViewById(R.id.item_downloads);
            LinearLayout itemGames = dialogView.findViewById(R.id.item_games);
            LinearLayout itemQuran = dialogView.findViewById(R.id.item_quran);
            if (tvTitle != null) {
                tvTitle.setText(title != null ? title : "يتم جلب البيانات");
                tvTitle.setVisibility(View.VISIBLE);
            }
            if (tvMessage != null) {
                tvMessage.setText(message != null ? message : "يرجى الانتظار قليلاً...");
                tvMessage.setVisibility(View.VISIBLE);
            }
            if (dlgProgress != null) dlgProgress.setVisibility(View.VISIBLE);
            if (itemDownloads != null) itemDownloads.setVisibility(View.GONE);
            if (itemGames != null) itemGames.setVisibility(View.GONE);
            if (itemQuran != null) itemQuran.setVisibility(View.GONE);
            alertDialog = new AlertDialog.Builder(context, R.style.AppTheme_Dark_Dialog)
                    .setView(dialogView)
                    .setCancelable(false)
                    .create();
            alertDialog.show();
        } catch (Exception ignored) {}
    }
}
