/*
 * Shows a dark-themed alert with a title, a message and one OK button whose empty listener just
 * lets the button dismiss the dialog.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galrino.cimodrama.R;

public class AlertHelper {

    public void showAlert(Context context, String title, String message, Boolean iconType) {
        // Any exception while building or showing the dialog is discarded, so the caller gets no
        // error.
        try {
            final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.AppTheme_Dark_Dialog).create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            // iconType picks the icon: true gives the success icon, false the failure icon, and
            // null leaves the dialog without one.
            if (iconType != null)
                alertDialog.setIcon(iconType ? R.drawable.ic_success : R.drawable.ic_fail);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            alertDialog.show();
        } catch (Exception ignore){}

    }
}
