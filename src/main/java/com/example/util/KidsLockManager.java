/*
 * Gates named app sections and the lock settings behind a numeric PIN, with optional biometric
 * unlock and a way back in through a recovery question or a master code. All state is kept in one
 * private SharedPreferences file: the locked-section set, a salted SHA-256 PIN hash, a fingerprint
 * flag, and a recovery question with its hashed answer. Callers go through guard or requireAuth.
 * When a PIN exists, these open the unlock dialog, which can hand off to the biometric prompt or
 * to the chain of recovery dialog, master-code dialog and set-new-PIN dialog. Each successful path
 * dismisses the unlock dialog and then runs the caller's OnUnlocked callback.
 */
package com.example.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.galrino.cimodrama.R;

import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

public class KidsLockManager {

    // ======================== Callbacks ========================
    public interface OnUnlocked { void run(); }
    /**
     * Run only when the user cancels the unlock dialog opened by requireAuth; the guard methods
     * pass no cancel callback.
     */
    public interface OnCancel   { void run(); }

    // ======================== Pref keys ========================
    private static final String PREF = "kids_lock_pref";
    /**
     * All of these keys live in the PREF file, so clearAll wipes every one of them at once.
     */
    private static final String KEY_SECTIONS = "locked_sections";
    private static final String KEY_PIN = "pin_hash";
    private static final String KEY_FP = "fingerprint_enabled";
    private static final String KEY_Q = "recovery_question";
    private static final String KEY_A = "recovery_answer_hash";

    // ======================== Hash salt ========================
    private static final String SALT = "cimo_kids_lock_2024";

    // ======================== Prefs ========================
    private static SharedPreferences sp(Context c) {
        return c.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    // ======================== Lock state ========================
    public static Set<String> getLockedSections(Context c) {
        // The default is an empty set, so a fresh install reports no section as locked.
        Set<String> s = sp(c).getStringSet(KEY_SECTIONS, new HashSet<String>());
        // Copied because the set returned by SharedPreferences must not be modified; callers may
        // change the copy freely.
        return new HashSet<>(s);
    }

    public static void setLockedSections(Context c, Set<String> sections) {
        // A fresh copy is stored so that later edits to the caller's set do not reach the value
        // held by the preferences.
        sp(c).edit().putStringSet(KEY_SECTIONS, new HashSet<>(sections)).apply();
    }

    public static boolean isSectionLocked(Context c, String section) {
        // Without a PIN nothing counts as locked, even if sections are listed, so removing the PIN
        // opens every section.
        if (!hasPin(c)) return false;
        return getLockedSections(c).contains(section);
    }

    // ======================== PIN management ========================
    public static boolean hasPin(Context c) {
        String h = sp(c).getString(KEY_PIN, "");
        // Only emptiness is checked; any stored string counts as a PIN.
        return h.length() > 0;
    }

    public static void setPin(Context c, String pin) {
        // Only hash(pin) is stored. apply writes to disk in the background, but the in-memory
        // preferences update at once, so an immediate checkPin already sees the new value.
        sp(c).edit().putString(KEY_PIN, hash(pin)).apply();
    }

    public static boolean checkPin(Context c, String pin) {
        if (!hasPin(c)) return false;
        // Both sides go through hash, so "1234" matches only what setPin stored for "1234". The
        // unlock dialog trims its input before calling this.
        return sp(c).getString(KEY_PIN, "").equals(hash(pin));
    }

    // ======================== Fingerprint ========================
    public static boolean isFingerprintEnabled(Context c) {
        // Off by default. This records only the user's choice; the unlock dialog also requires
        // isFingerprintAvailable before showing the icon.
        return sp(c).getBoolean(KEY_FP, false);
    }

    public static void setFingerprintEnabled(Context c, boolean e) {
        sp(c).edit().putBoolean(KEY_FP, e).apply();
    }

    public static boolean isFingerprintAvailable(Context c) {
        try {
            BiometricManager bm = BiometricManager.from(c);
            // BIOMETRIC_WEAK is the same authenticator class the prompt in tryFingerprint allows.
            // Any result other than BIOMETRIC_SUCCESS, such as no enrolled biometrics, yields
            // false.
            int r = bm.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
            return r == BiometricManager.BIOMETRIC_SUCCESS;
        } catch (Exception e) { return false; }
    }

    // ======================== Recovery ========================
    public static String getRecoveryQuestion(Context c) {
        return sp(c).getString(KEY_Q, "");
    }

    public static boolean hasRecovery(Context c) {
        // Presence is judged by the question alone; the stored answer hash is not checked here.
        return getRecoveryQuestion(c).length() > 0;
    }

    public static void setRecovery(Context c, String question, String answer) {
        // The answer is trimmed and lowercased before hashing, so " Paris " and "paris" store the
        // same hash; checkRecoveryAnswer normalizes its input the same way.
        sp(c).edit()
                .putString(KEY_Q, question)
                .putString(KEY_A, hash(answer.trim().toLowerCase()))
                .apply();
    }

    public static boolean checkRecoveryAnswer(Context c, String answer) {
        if (!hasRecovery(c)) return false;
        // If a question exists but no answer hash was stored, this fallback string is what gets
        // compared.
        String stored = sp(c).getString(KEY_A, "__none__");
        return stored.equals(hash(answer.trim().toLowerCase()));
    }

    // ======================== Master code ========================
    public static boolean hasMasterCode() {
        // A null or whitespace-only code turns off the master-code route, and the recovery dialog
        // then gets no neutral button.
        return Constant.MASTER_CODE != null && Constant.MASTER_CODE.trim().length() > 0;
    }

    public static boolean checkMasterCode(String code) {
        if (!hasMasterCode()) return false;
        // Both sides are trimmed and a null input counts as empty. Empty input cannot match here,
        // because hasMasterCode has already rejected an empty code.
        return Constant.MASTER_CODE.trim().equals(code == null ? "" : code.trim());
    }

    // ======================== Reset ========================
    public static void clearAll(Context c) {
        // Removes the PIN, section list, fingerprint flag and recovery data together, which leaves
        // every section unlocked.
        sp(c).edit().clear().apply();
    }

    // ======================== Guard ========================
    public static void guard(Activity a, String section, final OnUnlocked onUnlocked) {
        // Without an activity no dialog can be shown, and without a callback there is nothing to
        // run, so the call returns without doing anything.
        if (a == null || onUnlocked == null) return;
        // An unlocked section runs the callback synchronously. Every section is unlocked while no
        // PIN is set.
        if (!isSectionLocked(a, section)) {
            onUnlocked.run();
            return;
        }
        String title = "القسم مقفل: " + section;
        // No cancel callback is passed here, so dismissing the dialog just leaves onUnlocked
        // unrun.
        showUnlockDialog(a, title, onUnlocked, null);
    }

    public static void guard(Context ctx, String section, final OnUnlocked onUnlocked) {
        // Application contexts and other non-activity contexts cannot host the unlock dialog.
        Activity a = unwrapActivity(ctx);
        if (a != null) {
            guard(a, section, onUnlocked);
            return;
        }
        // This is the fallback when no activity is found. An unlocked section still runs the
        // callback, but a locked one is denied silently because no dialog can be shown.
        if (onUnlocked != null && ctx != null && !isSectionLocked(ctx, section)) {
            onUnlocked.run();
        }
    }

    // ======================== Protect settings ========================
    public static void requireAuth(Activity a, final OnUnlocked onUnlocked, final OnCancel onCancel) {
        if (a == null || onUnlocked == null) return;
        // Settings stay open until a PIN exists, so the first PIN can be set without any
        // authentication.
        if (!hasPin(a)) {
            onUnlocked.run();
            return;
        }
        showUnlockDialog(a, "إعدادات القفل محمية", onUnlocked, onCancel);
    }

    // ======================== UI: Unlock dialog ========================
    private static void showUnlockDialog(final Activity a,
                                         String title,
                                         final OnUnlocked onUnlocked,
                                         final OnCancel onCancel) {
        // Inflated with a null parent, since the AlertDialog supplies the container through
        // setView.
        View view = LayoutInflater.from(a).inflate(R.layout.dialog_kids_unlock, null);

        TextView tvTitle = (TextView) view.findViewById(R.id.kl_title);
        final EditText etPin = (EditText) view.findViewById(R.id.kl_pin);
        Button btnUnlock = (Button) view.findViewById(R.id.kl_btn_unlock);
        ImageView ivFp = (ImageView) view.findViewById(R.id.kl_fingerprint);
        TextView tvForgot = (TextView) view.findViewById(R.id.kl_forgot);

        tvTitle.setText(title);

        AlertDialog.Builder b = new AlertDialog.Builder(a)
                .setView(view);

        // Cancelable, so back or outside taps close it. Only that kind of cancel fires onCancel;
        // the dismiss calls made after a successful unlock do not.
        final AlertDialog dialog = b.setCancelable(true).create();
        if (dialog.getWindow() != null) {
            // Clears the default window background so that only the inflated layout's own
            // background shows.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        if (onCancel != null) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface x) { onCancel.run(); }
            });
        }

        // Fingerprint button
        boolean showFp = isFingerprintEnabled(a) && isFingerprintAvailable(a);
        // The icon appears only when the user has enabled fingerprint and the device can currently
        // authenticate at BIOMETRIC_WEAK.
        ivFp.setVisibility(showFp ? View.VISIBLE : View.GONE);
        if (showFp) {
            ivFp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tryFingerprint(a, dialog, onUnlocked);
                }
            });
        }

        btnUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed to match the trimmed PIN that showSetNewPinDialog stores.
                String pin = etPin.getText().toString().trim();
                if (checkPin(a, pin)) {
                    // The dialog is closed before the callback runs, so the callback acts with the
                    // unlock dialog already gone.
                    dialog.dismiss();
                    onUnlocked.run();
                } else {
                    // A wrong PIN clears the field and leaves the dialog open for another try.
                    etPin.setText("");
                    Toast.makeText(a, "الرقم السري غير صحيح", Toast.LENGTH_SHORT).show();
                }
            }
        });

        tvForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a recovery question the flow stops here. The master-code route is
                // reachable only from the recovery dialog, so it is unavailable too.
                if (!hasRecovery(a)) {
                    Toast.makeText(a, "لا يوجد سؤال استرجاع. يمكنك ضبطه من إعدادات القفل", Toast.LENGTH_LONG).show();
                    return;
                }
                // The unlock dialog stays open underneath and is passed down the chain so the
                // final step can dismiss it.
                showRecoveryDialog(a, dialog, onUnlocked);
            }
        });

        dialog.show();

        // Auto fingerprint
        if (showFp) {
            // Started after show, so the unlock dialog is already up beneath the prompt. The
            // prompt's negative button leaves the user at the PIN field.
            tryFingerprint(a, dialog, onUnlocked);
        }
    }

    // ======================== Fingerprint ========================
    private static void tryFingerprint(final Activity a, final AlertDialog dialog, final OnUnlocked onUnlocked) {
        // BiometricPrompt needs a FragmentActivity; a plain activity falls back to the PIN with a
        // toast.
        if (!(a instanceof FragmentActivity)) {
            Toast.makeText(a, "البصمة غير مدعومة هنا، استخدم الرقم السري", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The main executor delivers the callbacks on the UI thread, where dismissing dialogs
            // is allowed.
            Executor executor = ContextCompat.getMainExecutor(a);
            BiometricPrompt prompt = new BiometricPrompt(
                    (FragmentActivity) a,
                    executor,
                    new BiometricPrompt.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                            // Only success is handled; errors and failed matches leave the unlock
                            // dialog open.
                            super.onAuthenticationSucceeded(result);
                            // Guarded because the dialog may already be gone; the callback must
                            // still run either way.
                            try { dialog.dismiss(); } catch (Exception ignored) {}
                            onUnlocked.run();
                        }
                    });

            BiometricPrompt.PromptInfo info = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle("فتح القسم")
                    .setDescription("استخدم بصمتك لفتح القسم")
                    .setNegativeButtonText("استخدام الرقم السري")
                    .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                    .build();

            prompt.authenticate(info);
        } catch (Exception e) {
            // Any exception while building or launching the prompt falls back to PIN entry.
            Toast.makeText(a, "تعذّر تشغيل البصمة، استخدم الرقم السري", Toast.LENGTH_SHORT).show();
        }
    }

    // ======================== Recovery flow ========================
    private static void showRecoveryDialog(final Activity a, final AlertDialog parentDialog, final OnUnlocked onUnlocked) {
        // The answer field is built in code and coloured from app resources to suit the dark
        // dialog theme.
        final EditText etAnswer = new EditText(a);
        etAnswer.setHint("الإجابة");
        etAnswer.setTextColor(ContextCompat.getColor(a, R.color.color_text));
        etAnswer.setHintTextColor(ContextCompat.getColor(a, R.color.color_hint));

        AlertDialog.Builder builder = new AlertDialog.Builder(a, R.style.AppTheme_Dark_Dialog)
                .setTitle("سؤال الاسترجاع")
                .setMessage(getRecoveryQuestion(a))
                .setView(etAnswer)
                .setPositiveButton("تأكيد", null)
                .setNegativeButton("إلغاء", null);

        // The support-code button is added only when a master code is configured.
        if (hasMasterCode()) {
            builder.setNeutralButton("كود الدعم الفني", null);
        }

        final AlertDialog dlg = builder.create();
        // Buttons get null listeners at build time and real ones once the dialog is shown. The
        // default button handling would always dismiss the dialog; replacing the click listener
        // keeps it open after a wrong answer.
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface x) {
                dlg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String ans = etAnswer.getText().toString();
                        // The raw text is passed on; checkRecoveryAnswer trims and lowercases it
                        // itself.
                        if (checkRecoveryAnswer(a, ans)) {
                            dlg.dismiss();
                            // A correct answer does not unlock directly: the user must set a new
                            // PIN first.
                            showSetNewPinDialog(a, parentDialog, onUnlocked);
                        } else {
                            Toast.makeText(a, "الإجابة غير صحيحة", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                if (hasMasterCode()) {
                    dlg.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Switching to the master code closes this dialog. Cancelling the next
                            // dialog ends recovery with the unlock dialog still showing.
                            dlg.dismiss();
                            showMasterCodeDialog(a, parentDialog, onUnlocked);
                        }
                    });
                }
            }
        });
        dlg.show();
    }

    private static void showMasterCodeDialog(final Activity a, final AlertDialog parentDialog, final OnUnlocked onUnlocked) {
        final EditText etMc = new EditText(a);
        etMc.setHint("كود الدعم الفني");
        // Numeric password input masks the digits; checkMasterCode still compares trimmed text.
        etMc.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        etMc.setTextColor(ContextCompat.getColor(a, R.color.color_text));
        etMc.setHintTextColor(ContextCompat.getColor(a, R.color.color_hint));

        final AlertDialog dlg = new AlertDialog.Builder(a, R.style.AppTheme_Dark_Dialog)
                .setTitle("كود الدعم الفني")
                .setMessage("تواصل مع مطوّر التطبيق للحصول على كود فك القفل")
                .setView(etMc)
                .setPositiveButton("تأكيد", null)
                .setNegativeButton("إلغاء", null)
                .create();
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface x) {
                dlg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkMasterCode(etMc.getText().toString())) {
                            dlg.dismiss();
                            // This is the same next step as a correct recovery answer.
                            showSetNewPinDialog(a, parentDialog, onUnlocked);
                        } else {
                            Toast.makeText(a, "كود غير صحيح", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        dlg.show();
    }

    // ======================== Set new PIN ========================
    private static void showSetNewPinDialog(final Activity a, final AlertDialog parentDialog, final OnUnlocked onUnlocked) {
        final EditText etNew = new EditText(a);
        etNew.setHint("رقم سري جديد (4 إلى 12 رقم)");
        etNew.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        etNew.setTextColor(ContextCompat.getColor(a, R.color.color_text));
        etNew.setHintTextColor(ContextCompat.getColor(a, R.color.color_hint));

        // Not cancelable, so once recovery succeeds the user cannot back out without setting a
        // PIN.
        final AlertDialog dlg = new AlertDialog.Builder(a, R.style.AppTheme_Dark_Dialog)
                .setTitle("تعيين رقم سري جديد")
                .setView(etNew)
                .setPositiveButton("حفظ وفتح", null)
                .setCancelable(false)
                .create();
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface x) {
                dlg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String pin = etNew.getText().toString().trim();
                        // Only the length is enforced, 4 to 12 characters after trimming. For
                        // example, "123" is rejected with a toast and the dialog stays open.
                        if (pin.length() < 4 || pin.length() > 12) {
                            Toast.makeText(a, "الرقم يجب أن يكون من 4 إلى 12 رقم", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The new PIN replaces the old hash; the section list, fingerprint flag
                        // and recovery data are kept.
                        setPin(a, pin);
                        dlg.dismiss();
                        // The parent unlock dialog is closed last, guarded in case it is already
                        // gone, and then the caller proceeds.
                        try { parentDialog.dismiss(); } catch (Exception ignored) {}
                        onUnlocked.run();
                    }
                });
            }
        });
        dlg.show();
    }

    // ======================== Helpers ========================
    private static String hash(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // The fixed SALT is prefixed to the input before digesting its UTF-8 bytes, so
            // hash("1234") is the SHA-256 of SALT followed by "1234".
            byte[] b = md.digest((SALT + s).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two lowercase hex digits, giving a 64-character string. %02x
            // prints a negative byte in its two's-complement form, so -1 becomes "ff".
            for (byte x : b) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) { return s; }
    }

    private static Activity unwrapActivity(Context ctx) {
        Context c = ctx;
        // Walks down the base contexts until an Activity appears. It returns null at the first
        // context that is not a ContextWrapper.
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }
}
