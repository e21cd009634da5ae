/*
 * Runs a two-stage check on a new thread and reports one boolean through the Callback. First it
 * asks ConnectivityManager for a connected active network, then it sends an HTTP request for the
 * ping file under Main0Activity.baseUrl.
 */
package com.galrino.cimodrama;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Whether the app's server can be reached: a network is connected and the server's ping file
 * (Main0Activity.baseUrl + "ping.txt", as NetDebugDialog checks it) answers. The answer comes on a
 * worker thread.
 */
public class ConnectionDetector {

    public interface Callback {
        void onResult(boolean connected);
    }

    private final Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    public void checkInternetAsync(Callback callback) {
        // A new thread is started for each call and nothing posts back, so onResult runs on that
        // worker thread; callers must switch to the main thread before touching views.
        new Thread(() -> callback.onResult(isConnected())).start();
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A null baseUrl counts as unreachable instead of building a URL from the text "null".
        if (info == null || !info.isConnected() || Main0Activity.baseUrl == null) return false;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(Main0Activity.baseUrl + "ping.txt").openConnection();
            // The connect and read stages each give up after 5 s, so a silent server does not hold
            // the worker thread indefinitely.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            try {
                return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            // Any error, such as a malformed baseUrl, a timeout or a refused connection, is
            // reported as not connected.
            return false;
        }
    }
}
