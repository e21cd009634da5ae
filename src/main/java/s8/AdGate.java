/*
 * Adapts core.AdGate's callbacks to this listener: a dismissal becomes onFinish, continue becomes
 * onProceed, and the shown event is ignored.
 */
package s8;

import android.app.Activity;

/**
 * The Raha tests' safety gate (not an ad), shown when an answer is flagged: the same gate as
 * core.AdGate. Help ends the test (onFinish), continue goes on (onProceed); a gate that can't
 * show reports onFailure.
 */
public class AdGate {

    public interface AdGateListener {
        void onFinish();
        void onFailure();
        void onProceed();
    }

    public static void show(Activity activity, String tag, final AdGateListener listener) {
        try {
            core.AdGate.show(activity, tag, new core.AdGate.AdGateListener() {
                @Override public void onShown() {}
                @Override public void onDismissed() { listener.onFinish(); }
                @Override public void onContinue() { listener.onProceed(); }
            });
        } catch (RuntimeException e) {
            listener.onFailure();
        }
    }
}
