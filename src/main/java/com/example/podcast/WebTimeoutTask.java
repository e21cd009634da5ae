/*
 * Checks, when run, whether the client's page load finished. If it did not and no error dialog is
 * showing, it stops the WebView, posts WebStopRunnable and reports a web failure through the
 * activity. finishLoading destroys the activity's web view and clears its pageLoading flag.
 */
package com.example.podcast;

import android.webkit.WebView;

class WebTimeoutTask implements Runnable {
    final P_PlayerActivity.PlayerWebViewClient client;
    final WebView view;

    WebTimeoutTask(P_PlayerActivity.PlayerWebViewClient client, WebView view) {
        this.client = client;
        this.view = view;
    }

    public static void finishLoading(WebTimeoutTask task) {
        P_PlayerActivity.callDestroyWebView(task.client.activity);
        task.client.activity.pageLoading = false;
    }

    public void run() {
        // Page did not finish in time and no error is shown yet: stop and report failure
        if (!this.client.loadFinished) {
            P_PlayerActivity activity = this.client.activity;
            if (activity.errorDialog == null) {
                try {
                    // The stop is skipped when the activity's webView field is null, but the
                    // failure is still reported.
                    if (activity.webView != null) {
                        this.view.stopLoading();
                        this.view.post(new WebStopRunnable(this));
                    }
                } catch (Exception e) {
                }

                activity.errorReason = " فشل في الويب ";
                activity.error_faild();
                return;
            }
        }

    }
}
