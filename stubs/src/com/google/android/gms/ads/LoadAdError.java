// Stand-in for Google Mobile Ads' LoadAdError (not served here): every load here ends in NO_FILL.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    static final int NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** Delivers "no fill" to the caller later on the main thread, as a load with no ad server does. */
    static void postNoFill(java.util.function.Consumer<LoadAdError> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.accept(new LoadAdError(NO_FILL, "No fill")));
    }
}
