/*
 * Shows a one-line text field pre-filled with the current name and hands the text to the callback
 * only on save; cancel calls nothing.
 */
package s8;

import android.app.Activity;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/** Asks for the name of the person a Raha result is for; an empty name clears it. */
public class NameDialog {

    public interface NameCallback {
        void onNameEntered(String name);
    }

    public static void show(Activity activity, String current, final NameCallback callback) {
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setHint("اسم الشخص");
        if (current != null) input.setText(current);
        new AlertDialog.Builder(activity)
                .setTitle("👤  لمن هذه النتيجة؟")
                .setView(input)
                .setPositiveButton("حفظ", (d, w) -> callback.onNameEntered(input.getText().toString().trim()))
                .setNegativeButton("إلغاء", null)
                .show();
    }
}
