// Stand-in for Facebook Audience Network's InterstitialAd (SDK not served here): every load ends in "no fill",
// reported to the listener on the main thread, so nothing is ever shown.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.EnumSet;

public class InterstitialAd implements Ad {
    private final String placementId;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        final InterstitialAdListener listener = config.listener;
        loaded = false;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onError(InterstitialAd.this, AdError.NO_FILL));
        }
    }

    /** Shows the ad if one was loaded; returns whether it was shown. */
    public boolean show() {
        return loaded;
    }

    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;
        private EnumSet<CacheFlag> cacheFlags = EnumSet.noneOf(CacheFlag.class);

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialAdLoadConfigBuilder withCacheFlags(EnumSet<CacheFlag> cacheFlags) {
            this.cacheFlags = cacheFlags;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener, cacheFlags);
        }
    }

    public static class InterstitialLoadAdConfig {
        final InterstitialAdListener listener;
        final EnumSet<CacheFlag> cacheFlags;

        InterstitialLoadAdConfig(InterstitialAdListener listener, EnumSet<CacheFlag> cacheFlags) {
            this.listener = listener;
            this.cacheFlags = cacheFlags;
        }
    }
}
