/*
 * Answers on demand whether the device is online by asking the system connectivity service for its
 * active network; nothing is cached, so each call reflects the state at that moment.
 */
package app.videolist;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection at the moment of the call.
 */
public class NetworkChecker {

    private final Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    /** True when the active network is connected; a missing connectivity service counts as offline. */
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null active network means there is no default network, which also reads as offline.
        return info != null && info.isConnected();
    }
}
