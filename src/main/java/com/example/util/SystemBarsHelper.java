/*
 * Makes an activity draw under the status and navigation bars and pads its views so content stays
 * clear of them. setupSystemBars colors both bars, turns off decor fitting, and finds the first
 * child of the content frame and an optional toolbar or its AppBarLayout parent. It records their
 * starting padding and installs an insets listener that calls applyInsets. applyInsets adds the
 * bar insets to those saved values rather than to the current padding, so repeated inset passes do
 * not stack.
 */
package com.example.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.galrino.cimodrama.R;

public class SystemBarsHelper {

    public static WindowInsetsCompat applyInsets(
            View appBar,
            int appBarLeft, int appBarTop, int appBarRight, int appBarBottom,
            View rootLayout,
            int rootLeft, int rootTop, int rootRight, int rootBottom,
            View view,
            WindowInsetsCompat insets) {
        // Only system bar insets are used, and only their top and bottom edges; left and right
        // padding is restored to the saved values.
        androidx.core.graphics.Insets bar = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        if (appBar != null) {
            appBar.setPadding(appBarLeft, appBarTop + bar.top, appBarRight, appBarBottom);
        }
        rootLayout.setPadding(rootLeft, rootTop, rootRight, rootBottom + bar.bottom);
        // Returns the insets unchanged rather than consumed, so child views still receive them.
        return insets;
    }
    public static void setupSystemBars(Activity activity) {
        if (activity == null) return;

        Window window = activity.getWindow();

        window.setStatusBarColor(androidx.core.content.ContextCompat.getColor(
                activity, R.color.colorPrimary));
        window.setNavigationBarColor(androidx.core.content.ContextCompat.getColor(
                activity, R.color.colorPrimaryDark));

        // With decor fitting off, the window no longer moves content out from under the bars, so
        // the listener below must supply that padding.
        WindowCompat.setDecorFitsSystemWindows(window, false);

        ViewGroup rootContent = activity.findViewById(android.R.id.content);
        // If the activity has no layout yet, nothing gets padded, although the bar colors and
        // edge-to-edge drawing are already in effect.
        if (rootContent == null || rootContent.getChildCount() == 0) return;
        View contentView = rootContent.getChildAt(0);
        if (contentView == null) return;

        View toolbar = null;
        try {
            // If the view with this id is not a Toolbar, the cast throws, the exception is
            // swallowed, and toolbar stays null, so only the content view is padded.
            toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            if (toolbar != null) {
                View parent = (View) toolbar.getParent();
                if (parent instanceof AppBarLayout) {
                    // Padding the AppBarLayout instead of the toolbar lets the whole bar's
                    // background extend under the status bar.
                    toolbar = parent;
                }
            }
        } catch (Exception ignored) {
        }

        // Saved before the listener is installed so each pass starts from the layout's own
        // padding; reading the padding inside the listener would add the insets again on every
        // pass.
        final int contentLeft   = contentView.getPaddingLeft();
        final int contentTop    = contentView.getPaddingTop();
        final int contentRight  = contentView.getPaddingRight();
        final int contentBottom = contentView.getPaddingBottom();

        final int toolbarLeft   = toolbar != null ? toolbar.getPaddingLeft()   : 0;
        final int toolbarTop    = toolbar != null ? toolbar.getPaddingTop()    : 0;
        final int toolbarRight  = toolbar != null ? toolbar.getPaddingRight()  : 0;
        final int toolbarBottom = toolbar != null ? toolbar.getPaddingBottom() : 0;

        final View fToolbar = toolbar;

        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(contentView,
                (v, insets) -> applyInsets(
                        fToolbar, toolbarLeft, toolbarTop, toolbarRight, toolbarBottom,
                        contentView, contentLeft, contentTop, contentRight, contentBottom,
                        v, insets));
        // Triggers the first inset pass so padding is applied without waiting for a later system
        // change.
        androidx.core.view.ViewCompat.requestApplyInsets(contentView);
    }
}
