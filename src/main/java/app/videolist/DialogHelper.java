/*
 * Builds and shows an alert dialog in the dark dialog style with the given title and message,
 * adding an OK button depending on the cancelable flag.
 */
package app.videolist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galrino.cimodrama.R;

public class DialogHelper{

    public void showDialog(Context context, String title, String message, Boolean cancelable) {
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.AppTheme_Dark_Dialog).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // Any non-null flag, true or false, adds the button; its empty listener leaves closing to
        // the dialog, which dismisses itself when a button is pressed.
        if (cancelable != null)
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        alertDialog.show();
    }
    }
