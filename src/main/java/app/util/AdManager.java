/*
 * Loads and shows interstitial and banner ads for an activity. The loaded interstitial and a shown
 * flag sit in fields that the load callbacks and show methods share. A load stores the ad and
 * attaches callbacks that clear the field on dismissal or show failure and set adShown once
 * content is displayed. Each show method checks both fields before calling show. Every public
 * method swallows exceptions, so failures surface only through showInterstitial's return value.
 */
package app.util;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdManager {

    /**
     * Holds the most recently loaded interstitial. It is set by the load callbacks and cleared on
     * load failure, dismissal or a failed show, which makes the show methods skip it.
     */
    InterstitialAd interstitialAd;
    /**
     * Reassigned by each loadBanner call, so the field tracks only the latest view; earlier views
     * are not removed from their layout here.
     */
    AdView bannerView;
    /**
     * adShown is set in onAdShowedFullScreenContent and never reset. After that, none of the show
     * methods here call show again on this instance.
     */
    boolean adShown = false;


    /**
     * Returns true only when show was called on a loaded ad. It returns false when no ad is held,
     * adShown is set, or an exception occurred.
     */
    public boolean showInterstitial(Activity activity) {
        try {
            if (interstitialAd != null && !adShown) {
                interstitialAd.show(activity);
                return true;
                }
        } catch (Exception ignore) {}

        return false;
    }

    public void loadBanner(Activity activity, RelativeLayout layout) {
        try {

            AdRequest adRequest = new AdRequest.Builder().build();

            bannerView = new AdView(activity);
            // Unit id and size are set before loadAd at the end, because AdView rejects a load
            // without them.
            bannerView.setAdUnitId(AppConfig.bannerAdUnitId);
            bannerView.setAdSize(AdSize.BANNER);

            // Adding the view before loading means it already sits in the layout when content
            // arrives.
            layout.addView(bannerView);

            // Every listener callback is empty, so banner load results change no state here.
            bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                }

                @Override
                public void onAdImpression() {
                }

                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClicked() {
                }
            });

            // Start loading the ad.
            bannerView.loadAd(adRequest);

        } catch (Exception ignore) {}
    }

    public void loadInterstitial(Activity activity) {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();

            // Loading is asynchronous: this returns at once and the ad arrives later through the
            // callback. A showInterstitial call made right after finds no new ad until onAdLoaded
            // has run.
            InterstitialAd.load(activity, AppConfig.interstitialAdUnitId, adRequest,
                    new InterstitialAdLoadCallback() {

                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            // The ad is stored first, so the dismiss and failed-to-show callbacks below can clear it
                            // again.
                            interstitialAd = ad;

                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdShowedFullScreenContent() {
                                    adShown = true;
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Clearing the field after dismissal stops a used ad from
                                    // being offered to show again.
                                    interstitialAd = null;
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    interstitialAd = null;
                                }
                            });

                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // A failed load drops any ad stored by an earlier load, so a held ad
                            // is lost when a later request fails.
                            interstitialAd = null;
                        }
                    });
        } catch (Exception ignore) {}
    }

    /**
     * Unlike loadInterstitial, this requests a show as soon as the ad arrives, through
     * showInterstitialIfReady, which still skips once adShown is set.
     */
    public void loadAndShowInterstitial(Activity activity) {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(activity, AppConfig.interstitialAdUnitId, adRequest,
                    new InterstitialAdLoadCallback() {

                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            interstitialAd = ad;

                            showInterstitialIfReady(activity);

                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdShowedFullScreenContent() {
                                    adShown = true;
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    interstitialAd = null;
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    interstitialAd = null;
                                }
                            });

                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            try {
                                interstitialAd = null;
                                showInterstitialIfReady(activity);
                            } catch (Exception ignore) {}
                        }
                    });
        } catch (Exception ignore) {}
    }

    /**
     * Applies the same test as showInterstitial but does not report whether show was called.
     */
    public void showInterstitialIfReady(Activity activity) {
        try {
            if (interstitialAd != null && !adShown) {
                interstitialAd.show(activity);
            }
        } catch (Exception ignore) {}
    }

    public void showInterstitialIfEnabled(Activity activity) {
        try {
            // Adds a gate on AppConfig.adEnabled: only the value 1 allows showing, and any other
            // value skips even a loaded ad.
            if (AppConfig.adEnabled == 1) {
                if (interstitialAd != null && !adShown) {
                    interstitialAd.show(activity);
                }
            }
        } catch (Exception ignore) {}
    }
}
