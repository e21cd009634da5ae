package com.galrino.cimodrama.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galrino.cimodrama.R;

/**
 * Shows the in-app update dialog. Its look and buttons depend on the update type, and optional
 * updates can be hidden per version through a flag stored in shared preferences.
 */
public class UpdateDialogManager {

    private static final String PREFS_NAME = "update_dialog_prefs";
    private static final String KEY_DISMISSED_VERSION = "dismissed_version";
    private static final String KEY_DISMISSED_TYPE = "dismissed_type";

    /**
     * Does nothing if the activity is null or finishing, the update is null, or the dialog flag is
     * not 1. Only optional updates check the stored dismissal, so mandatory and necessary updates
     * show every time.
     */
    public static void showIfNeeded(Activity activity, UpdateModel update) {
        if (activity == null || activity.isFinishing() || update == null) return;
        if (!update.isDialogEnabled()) return;
        if (update.isOptional()) {
            // The stored version is 0 when nothing was saved, so any positive latest version
            // shows. Dismissing version 15 hides 15 and lower, but 16 shows again.
            if (getDismissedVersion(activity) >= update.getLatestVersion()) return;
        }
        showDialog(activity, update);
    }

    private static void showDialog(Activity activity, UpdateModel update) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update);

        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background leaves only the layout's own background visible.
            // Width is matched to the screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }

        TextView tvBadge = dialog.findViewById(R.id.dlg_upd_badge);
        TextView tvTitle = dialog.findViewById(R.id.dlg_upd_title);
        TextView tvVersions = dialog.findViewById(R.id.dlg_upd_versions);
        TextView tvWhatsNewLabel = dialog.findViewById(R.id.dlg_upd_whats_new_label);
        TextView tvFeatures = dialog.findViewById(R.id.dlg_upd_features);
        CheckBox cbDontShow = dialog.findViewById(R.id.dlg_upd_dont_show);
        Button btnUpdate = dialog.findViewById(R.id.dlg_upd_btn_update);
        Button btnLater = dialog.findViewById(R.id.dlg_upd_btn_later);

        // If the font asset cannot be loaded, the dialog still shows with the default typeface.
        try {
            Typeface cairo = Typeface.createFromAsset(activity.getAssets(), "cairo.ttf");
            tvBadge.setTypeface(cairo);
            tvTitle.setTypeface(cairo);
            tvVersions.setTypeface(cairo);
            tvWhatsNewLabel.setTypeface(cairo);
            tvFeatures.setTypeface(cairo);
            cbDontShow.setTypeface(cairo);
            btnUpdate.setTypeface(cairo);
            btnLater.setTypeface(cairo);
        } catch (Exception ignored) {}

        String cur = "V" + formatVersion(update.getCurrentVersion());
        String lat = "V" + formatVersion(update.getLatestVersion());
        tvVersions.setText("من " + cur + "  ◀  إلى " + lat);

        // The "new" text from the data object wins, and all_new_text is the fallback. If both are
        // null or empty, the label and the text are hidden.
        String featureText = "";
        if (!TextUtils.isEmpty(update.getNewFeatures())) {
            featureText = update.getNewFeatures();
        } else if (!TextUtils.isEmpty(update.getAllNewText())) {
            featureText = update.getAllNewText();
        }

        if (TextUtils.isEmpty(featureText)) {
            tvWhatsNewLabel.setVisibility(View.GONE);
            tvFeatures.setVisibility(View.GONE);
        } else {
            // Turns CRLF line breaks into LF so the TextView shows no stray carriage returns.
            tvFeatures.setText(featureText.replace("\r\n", "\n"));
        }

        // Any type other than mandatory or necessary, including unknown codes, gets the optional
        // layout.
        switch (update.getType()) {
            case UpdateModel.TYPE_MANDATORY:
                tvBadge.setText("تحديث إجباري");
                tvBadge.setBackgroundResource(R.drawable.update_badge_mandatory);
                tvTitle.setText("تحديث ضروري للمتابعة");
                btnUpdate.setText("تحديث الآن");
                btnLater.setVisibility(View.GONE);
                cbDontShow.setVisibility(View.GONE);
                // Back and outside touches cannot close it, and the later button is hidden, so
                // Update is the only way out.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                break;
            case UpdateModel.TYPE_NECESSARY:
                tvBadge.setText("تحديث ضروري");
                tvBadge.setBackgroundResource(R.drawable.update_badge_necessary);
                tvTitle.setText("ينصح بتحديث التطبيق");
                btnUpdate.setText("تحديث الآن");
                btnLater.setText("لاحقاً");
                btnLater.setVisibility(View.VISIBLE);
                cbDontShow.setVisibility(View.GONE);
                // Back closes it but an outside touch does not. No dismissal is stored, so it
                // shows again next time.
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                break;
            default:
                tvBadge.setText("تحديث اختياري");
                tvBadge.setBackgroundResource(R.drawable.update_badge_optional);
                tvTitle.setText("إصدار جديد متوفر");
                btnUpdate.setText("تحديث الآن");
                btnLater.setText("إغلاق");
                btnLater.setVisibility(View.VISIBLE);
                cbDontShow.setVisibility(View.VISIBLE);
                cbDontShow.setText("لا تظهر هذه الرسالة مرة أخرى لهذا الإصدار");
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                break;
        }

        btnUpdate.setOnClickListener(v -> onUpdateClick(update, cbDontShow, activity, dialog, v));
        btnLater.setOnClickListener(v -> onLaterClick(update, cbDontShow, activity, dialog, v));

        dialog.show();
    }

    /**
     * The dismissal is saved only for an optional update with the box checked. The dialog is
     * closed before UpdateActivity starts, and the model goes along as the "update_model" extra.
     */
    public static void onUpdateClick(UpdateModel update, CheckBox checkBox,
                                     Activity activity, Dialog dialog, View v) {
        if (update.isOptional() && checkBox.isChecked()) {
            saveDismissedVersion(activity, update);
        }
        dialog.dismiss();
        Intent intent = new Intent(activity, UpdateActivity.class);
        intent.putExtra("update_model", update);
        activity.startActivity(intent);
    }

    public static void onLaterClick(UpdateModel update, CheckBox checkBox,
                                    Activity activity, Dialog dialog, View v) {
        if (update.isOptional() && checkBox.isChecked()) {
            saveDismissedVersion(activity, update);
        }
        dialog.dismiss();
    }

    /**
     * Splits off the last digit as the minor part: 15 gives "1.5", 123 gives "12.3", 7 gives "7".
     */
    private static String formatVersion(int code) {
        if (code >= 10) return (code / 10) + "." + (code % 10);
        return String.valueOf(code);
    }

    private static int getDismissedVersion(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_DISMISSED_VERSION, 0);
    }

    /**
     * Stores the latest version and the type. apply() writes in the background, so the call
     * returns before the write is on disk.
     */
    private static void saveDismissedVersion(Context context, UpdateModel update) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(KEY_DISMISSED_VERSION, update.getLatestVersion())
                .putInt(KEY_DISMISSED_TYPE, update.getType())
                .apply();
    }

    /**
     * Removes every key in this preferences file, so the next optional update shows again.
     */
    public static void clearDismissedVersion(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
