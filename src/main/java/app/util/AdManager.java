package app.util;

import android.app.Activity;
import android.widget.RelativeLayout;

import v5.k_2;

/**
 * Holds at most one interstitial at a time, plus one banner. Every method catches and ignores
 * exceptions, so ad failures never reach the caller.
 */
public class AdManager {

    e6.a_2 interstitialAd;
    v5.h_2 bannerView;
    /**
     * adShown is set in the e callback and never reset. After that, none of the show methods here
     * call d again on this instance.
     */
    boolean adShown = false;


    /**
     * Returns true only when d was called on a loaded ad. It returns false when no ad is held,
     * adShown is set, or an exception occurred.
     */
    public boolean showInterstitial(Activity activity) {
        try {
            if (interstitialAd != null && !adShown) {
                interstitialAd.d(activity);
                return true;
                }
        } catch (Exception ignore) {}

        return false;
    }

    public void loadBanner(Activity activity, RelativeLayout layout) {
        try {

            v5.e_2 adRequest = new v5.e_2.a_2().c();

            bannerView = new v5.h_2(activity);
            // The ad unit id comes from AppConfig and must be set before this runs.
            bannerView.setAdUnitId(AppConfig.bannerAdUnitId);
            bannerView.setAdSize(v5.f_2.i);

            // The view joins the layout before any ad has loaded.
            layout.addView(bannerView);

            bannerView.setAdListener(new v5.b_2() {
                @Override
                public void m() {
                }

                @Override
                public void n(k_2 adError) {
                }

                @Override
                public void o() {
                }

                @Override
                public void s() {
                }

                @Override
                public void t() {
                }

                @Override
                public void x0() {
                }
            });

            // Start loading the ad.
            bannerView.b(adRequest);

        } catch (Exception ignore) {}
    }

    public void loadInterstitial(Activity activity) {
        try {
            v5.e_2 adRequest = new v5.e_2.a_2().c();

            e6.a_2.a(activity, AppConfig.interstitialAdUnitId, adRequest,
                    new e6.b_2() {

                        @Override
                        public void b(e6.a_2 ad) {
                            // The ad is stored first, so the b and c callbacks below can clear it
                            // again.
                            interstitialAd = ad;

                            interstitialAd.b(new v5.j_2() {
                                @Override
                                public void e() {
                                    adShown = true;
                                }

                                @Override
                                public void b() {
                                    interstitialAd = null;
                                }

                                @Override
                                public void c(v5.a_2 adError) {
                                    interstitialAd = null;
                                }
                            });

                        }

                        @Override
                        public void a(k_2 loadAdError) {
                            // A failed load also drops any ad kept from an earlier load.
                            interstitialAd = null;
                        }
                    });
        } catch (Exception ignore) {}
    }

    public void loadAndShowInterstitial(Activity activity) {
        try {
            v5.e_2 adRequest = new v5.e_2.a_2().c();

            e6.a_2.a(activity, AppConfig.interstitialAdUnitId, adRequest,
                    new e6.b_2() {

                        @Override
                        public void b(e6.a_2 ad) {
                            interstitialAd = ad;

                            // The ad is shown right away, before the callbacks below are
                            // registered.
                            showInterstitialIfReady(activity);

                            interstitialAd.b(new v5.j_2() {
                                @Override
                                public void e() {
                                    adShown = true;
                                }

                                @Override
                                public void b() {
                                    interstitialAd = null;
                                }

                                @Override
                                public void c(v5.a_2 adError) {
                                    interstitialAd = null;
                                }
                            });

                        }

                        @Override
                        public void a(k_2 loadAdError) {
                            try {
                                interstitialAd = null;
                                // The field was just cleared, so this call shows nothing.
                                showInterstitialIfReady(activity);
                            } catch (Exception ignore) {}
                        }
                    });
        } catch (Exception ignore) {}
    }

    /**
     * Same checks as showInterstitial, but no result is returned.
     */
    public void showInterstitialIfReady(Activity activity) {
        try {
            if (interstitialAd != null && !adShown) {
                interstitialAd.d(activity);
            }
        } catch (Exception ignore) {}
    }

    public void showInterstitialIfEnabled(Activity activity) {
        try {
            // Only an adEnabled value of exactly 1 allows a show. Any other value does nothing.
            if (AppConfig.adEnabled == 1) {
                if (interstitialAd != null && !adShown) {
                    interstitialAd.d(activity);
                }
            }
        } catch (Exception ignore) {}
    }
}
