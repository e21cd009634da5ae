/*
 * Drives an overlay with a title, a message and two buttons whose meaning depends on the state:
 * normally cancel and manual choice, but retry and next server after showConnectionOptions.
 * optionsShown records which meaning applies. Every show call clears it and restores the default
 * texts, so showConnectionOptions must set its own texts and the flag after calling show.
 * cancelled survives hide and stays set until reset.
 */
package playerui;

import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The player's "switching server" overlay. Its states: loading, trying, switching (cancellable),
 * retrying, connection options (skip to the next server, retry, choose by hand) and success.
 */
public class SwitchingOverlay {

    public interface Listener {
        void onSkipToNextServer();
        void onRetryConnection();
        void onChooseManually();
        void onCancel();
        boolean isPlayerReady();
    }

    private final FrameLayout root;
    private final TextView title, message, btnCancel, btnManual;
    private final Handler handler;
    private final Listener listener;
    /**
     * Set only by the cancel button outside options mode, and reported through isCancelled.
     */
    private boolean cancelled;
    private boolean optionsShown;
    /**
     * Never null, so showSwitchingTo can call isEmpty on it directly.
     */
    private String currentServer = "";

    public SwitchingOverlay(FrameLayout root, TextView title, TextView message, TextView btnCancel,
                            TextView btnManual, Handler handler, Listener listener) {
        this.root = root;
        this.title = title;
        this.message = message;
        this.btnCancel = btnCancel;
        this.btnManual = btnManual;
        this.handler = handler;
        this.listener = listener;
        btnCancel.setOnClickListener(v -> {
            // In options mode this button reads retry, so it calls onRetryConnection and leaves
            // cancelled untouched.
            if (optionsShown) {
                hide();
                listener.onRetryConnection();
            } else {
                cancelled = true;
                hide();
                listener.onCancel();
            }
        });
        btnManual.setOnClickListener(v -> {
            // Read before hide, because hide clears optionsShown.
            boolean skip = optionsShown;
            hide();
            if (skip) listener.onSkipToNextServer();
            else listener.onChooseManually();
        });
    }

    public boolean isShowing() {
        return root.getVisibility() == View.VISIBLE;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void hide() {
        // Drops callbacks and messages posted on the handler with this overlay as their token, so
        // nothing queued that way runs after the overlay is hidden.
        handler.removeCallbacksAndMessages(this);
        root.setVisibility(View.GONE);
        optionsShown = false;
    }

    /** Clears a cancel from an earlier switch. */
    public void reset() {
        cancelled = false;
        optionsShown = false;
    }

    public void setCurrentServer(String name) {
        currentServer = name == null ? "" : name;
    }

    public void showLoading(String serverName, int serversCount) {
        // The count is appended only for two or more servers; a single server shows just its name.
        show("جاري التحميل", serverName + (serversCount > 1 ? " (" + serversCount + " سرفرات)" : ""), false, "اختيار سرفر");
    }

    public void showTrying(String serverName) {
        show("جاري التجربة", serverName, false, "اختيار سرفر");
    }

    public void showSwitchingTo(String serverName) {
        // With a current server the message reads old ← new; without one it shows only the new
        // name.
        show("جاري التبديل", (currentServer.isEmpty() ? "" : currentServer + " ← ") + serverName, true, "اختيار سرفر");
    }

    public void showRetrying(int attempt, int max) {
        show("إعادة المحاولة", attempt + " / " + max, false, "اختيار سرفر");
    }

    /** Skip to the next server, retry (the cancel button) or the sheet. */
    public void showConnectionOptions() {
        show("مشكلة في الاتصال", "إعادة المحاولة أو الانتقال للسرفر التالي", true, "السرفر التالي");
        // Replaces the Cancel text that show has just set.
        btnCancel.setText("إعادة المحاولة");
        optionsShown = true;
    }

    public void showSuccess(String serverName) {
        show("تم التشغيل", serverName, false, "");
        // Runs after show because show always makes the manual button visible; an empty label
        // alone would still leave it shown.
        btnManual.setVisibility(View.GONE);
    }

    private void show(String t, String m, boolean cancelable, String manual) {
        optionsShown = false;
        title.setText(t);
        message.setText(m == null ? "" : m);
        btnCancel.setText("إلغاء");
        btnCancel.setVisibility(cancelable ? View.VISIBLE : View.GONE);
        btnManual.setText(manual);
        btnManual.setVisibility(View.VISIBLE);
        root.setVisibility(View.VISIBLE);
    }
}
