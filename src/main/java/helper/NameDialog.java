/*
 * Both interfaces only extend s8.NameDialog.NameCallback, so an implementation of either can be
 * passed wherever that callback is expected.
 */
package helper;

/** The result screens' name dialog: s8.NameDialog, whose callback both of their listener names extend. */
public class NameDialog extends s8.NameDialog {

    public interface NameCallback extends s8.NameDialog.NameCallback {
    }

    public interface OnNameEnteredListener extends s8.NameDialog.NameCallback {
    }
}
