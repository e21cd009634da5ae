/*
 * Wraps the Google Mobile Ads SDK and the User Messaging Platform consent flow. initializeAds
 * restores the stored personalization flag, starts the SDK and runs the consent chain
 * initializeConsent, requestConsentForm, handleConsentForm and updateAdPersonalization, which
 * writes the flag back to preferences. Every load path asks getAdRequest, which rereads that
 * stored flag, for a personalized or non-personalized request. Instance methods keep one banner
 * and one interstitial per helper. Native ads either fill a single static cached slot or go
 * through NativeListAds, which mixes them into ListEntry rows and leaves them in listNativeAds
 * until destroyListNativeAds or the next list load.
 */
package com.example.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.galrino.cimodrama.R;

import java.util.ArrayList;
import java.util.List;

import listing.ListEntry;

/**
 * Holds ad consent state plus banner, interstitial and native ad loading. Instance fields track
 * one banner, one interstitial and the native ads loaded for lists.
 */
public class GoogleAdsHelper {

    /**
     * Preference file and key shared by saveConsentStatus and initializeAds. getConsentStatus
     * repeats them as literals.
     */
    private static final String PREFS_NAME = "ConsentPrefs";
    private static final String IS_PERSONALIZED_KEY = "isPersonalized";

    /**
     * Defaults to personalized. initializeAds reloads it from preferences, and the consent flow
     * may overwrite it.
     */
    private static boolean isPersonalizedAds = true;

    private static final String TAG = "GoogleAdsHelper";

    /**
     * The AdView made by the latest loadBanner call. Each call replaces the reference with a fresh
     * view.
     */
    AdView gAdview;
    /**
     * Set when an interstitial load succeeds and cleared when a load or show fails. The show
     * methods show only a non-null ad.
     */
    InterstitialAd mInterstitialAd;
    boolean loadAdsUni = false;
    /**
     * Turns true in onAdShowedFullScreenContent and is checked by both show methods.
     */
    boolean loadInst = false;

    /**
     * Only one single native ad is kept at a time. Replacing it destroys the previous one.
     */
    private static NativeAd cachedNativeAd;

    // Native ads handed out for lists, kept so they can be destroyed later
    private final List<NativeAd> listNativeAds = new ArrayList<>();

    /**
     * Non-personalized requests are used only when the stored flag is false. A missing preference
     * counts as personalized.
     */
    public static AdRequest getAdRequest(Context context) {
        // The stored preference is read on each call instead of the static field.
        // SharedPreferences serves writes from memory, so a flag saved with apply() counts
        // immediately.
        if (getConsentStatus(context)) {
            return getPersonalizedAdRequest();
        } else {
            return getNonPersonalizedAdRequest();
        }
    }

    /**
     * The native ad cap for a list: one ad per six items (lists place an ad after every five or
     * six rows), at most five.
     */
    public static int getMaxNativeAdsByItemsCount(int itemsCount) {
        // Integer division: 17 items give 2, 40 items give 6 capped to 5, and fewer than 6 items
        // give 0.
        return Math.min(itemsCount / 6, 5);
    }

    private static boolean getConsentStatus(Context context) {
        // These literals must stay equal to PREFS_NAME and IS_PERSONALIZED_KEY, or reads and
        // writes use different entries.
        SharedPreferences prefs = context.getSharedPreferences("ConsentPrefs", Context.MODE_PRIVATE);
        // With no stored value this returns true, so requests stay personalized until the consent
        // flow saves a result.
        return prefs.getBoolean("isPersonalized", true);
    }

    private static AdRequest getNonPersonalizedAdRequest() {
        Bundle extras = new Bundle();
        // The "npa" = "1" network extra on the AdMob adapter marks the request as
        // non-personalized.
        extras.putString("npa", "1");

        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
    }

    private static AdRequest getPersonalizedAdRequest() {
        // Carries no network extras, unlike the non-personalized variant.
        return new AdRequest.Builder().build();
    }

    public void destroyListNativeAds() {
        // Releases every ad that list loads handed out through this helper and empties
        // listNativeAds.
        NativeListAds.destroyAds(listNativeAds);
    }

    /**
     * The success callback continues to requestConsentForm. The error path passes the error to
     * dismissConsentDialog and stores nothing, so the previously saved flag stays in effect.
     */
    public static void initializeConsent(Activity context) {
        // The request declares users not under the age of consent. No debug settings are set.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(context);
        // Runs asynchronously. One of the two callbacks later continues the flow on the given
        // activity.
        consentInformation.requestConsentInfoUpdate(
                context,
                params,
                () -> {
                    // Runs after the consent info is updated, so the form check sees the current
                    // status.
                    requestConsentForm(consentInformation, context);
                },
                formError -> {
                    dismissConsentDialog(formError);
                });
    }

    /**
     * Loads the consent form when one is available, otherwise updates `isPersonalizedAds` directly.
     */
    public static void requestConsentForm(@NonNull ConsentInformation consentInformation,
                                          @NonNull Activity activity) {
        // With no form available, none is loaded and the flag is stored from the current status.
        if (consentInformation.isConsentFormAvailable()) {
            // Loading is asynchronous: success moves on to handleConsentForm, and failure goes to
            // dismissConsentForm.
            UserMessagingPlatform.loadConsentForm(activity,
                    consentForm -> handleConsentForm(consentInformation, activity, consentForm),
                    GoogleAdsHelper::dismissConsentForm);
        } else {
            updateAdPersonalization(consentInformation, activity);
        }
    }

    public static void dismissConsentForm(@NonNull FormError formError) {
        // Only reads the error code, so a failed form load leaves the stored personalization flag
        // unchanged.
        formError.getErrorCode();
    }

    /**
     * The previous cached ad is destroyed before the new one takes its place, so at most one
     * single native ad stays alive here.
     */
    public static void showCachedNativeAd(Activity activity, ViewGroup adContainer, NativeAd nativeAds) {
        if (cachedNativeAd != null) {
            cachedNativeAd.destroy();
        }
        cachedNativeAd = nativeAds;

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent. It gets its layout params only when it is added to the
        // container below.
        NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.item_native_ad, null);

        // Fills the headline, body and media views and registers the ad on the view before the
        // view is attached.
        NativeAdBinderList.bind(nativeAds, adView);

        // The container is cleared first, so it holds only the latest ad view.
        adContainer.removeAllViews();
        adContainer.addView(adView);
    }

    /**
     * Shows the consent form if consent is required, otherwise updates `isPersonalizedAds` directly.
     *
     * @param consentInformation Consent information
     * @param activity Activity to display the consent form
     * @param consentForm The loaded consent form
     */
    public static void handleConsentForm(@NonNull ConsentInformation consentInformation,
                                         @NonNull Activity activity,
                                         @NonNull ConsentForm consentForm) {
        // The form is shown only when getConsentStatus() returns 2. Once it closes, the flag is recomputed
        // from the same status call.
        if (consentInformation.getConsentStatus() == 2) {
            // The dismissal listener runs after the form closes, with or without an error, and
            // handleConsentFallback ignores that error.
            consentForm.show(
                    activity,
                    formError -> handleConsentFallback(consentInformation, activity, formError));
        } else {
            updateAdPersonalization(consentInformation, activity);
        }
    }

    /**
     * Updates the ad personalization setting once the consent form is dismissed.
     *
     * @param consentInformation Consent information
     * @param activity Activity for context
     * @param formError Error passed on dismissal
     */
    public static void handleConsentFallback(@NonNull ConsentInformation consentInformation,
                                             @NonNull Activity activity,
                                             FormError formError) {
        // The error is ignored. The flag comes from the consent status as it stands after the
        // form.
        updateAdPersonalization(consentInformation, activity);
    }

    /**
     * Updates the ad personalization setting based on user consent status.
     *
     * @param consentInformation Consent information
     * @param activity Activity for context
     */
    private static void updateAdPersonalization(@NonNull ConsentInformation consentInformation,
                                                @NonNull Context activity) {
        // Personalization is stored as false exactly when getConsentStatus() returns 2. Every other value
        // stores true.
        isPersonalizedAds = consentInformation.getConsentStatus() != 2;
        // Stored at once, so the next getAdRequest uses the new choice.
        saveConsentStatus(activity, isPersonalizedAds);
    }

    private static void saveConsentStatus(Context context, boolean personalized) {
        // Only updateAdPersonalization calls this, once per consent result.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(IS_PERSONALIZED_KEY, personalized);
        // apply() writes in the background. The static field is already updated, so later requests
        // in this process see the new value at once.
        editor.apply();
    }

    /**
     * Handles the error reported when the consent info update fails.
     *
     * @param formError Error reported by the consent flow
     */
    public static void dismissConsentDialog(
            FormError formError) {
        // Like dismissConsentForm, this only reads the code, so nothing is stored.
        formError.getErrorCode();
    }

    /**
     * The stored flag is loaded before SDK init and the consent check. The consent check may
     * overwrite it later.
     */
    public static void initializeAds(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing value means personalized, matching getConsentStatus.
        isPersonalizedAds = prefs.getBoolean(IS_PERSONALIZED_KEY, true);

        // The init callback does nothing, so nothing here waits for initialization to finish.
        MobileAds.initialize(activity, GoogleAdsHelper::onInitialized);

        // Consent runs alongside SDK init. Requests made before it finishes use the previously
        // stored flag.
        initializeConsent(activity);
    }

    private static void onInitialized(InitializationStatus initializationStatus) {
    }

    // ---------------- Banner ----------------
    public void loadBanner(final Activity context, RelativeLayout bannerCont) {
        // Any exception during setup or the load call is caught and dropped, and the caller gets
        // no signal.
        try {
            AdRequest adRequest = getAdRequest(context);

            // The request above is built first, from the consent flag stored at this moment.
            gAdview = new AdView(context);

            // Constant.DIDB is the banner ad unit id. The view is attached to the container before
            // its listener is set.
            gAdview.setAdUnitId(Constant.DIDB);
            gAdview.setAdSize(AdSize.BANNER);

            bannerCont.addView(gAdview);

            // Every callback is empty, so a failed banner load leaves the view in the container
            // without changing the layout.
            gAdview.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // Code to be executed when an ad request fails.
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                }

                @Override
                public void onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                }

                @Override
                public void onAdImpression() {
                    // Code to be executed when the impression URL for an ad has loaded.
                }
            });
            // loadAd returns at once. The ad arrives later through the listener.
            gAdview.loadAd(adRequest);
        } catch (Exception e) {
        }

    }

    // ---------------- Interstitial ----------------

    public void loadInterstitial(Activity context) {
        // As with the banner, exceptions from building the request or starting the load are
        // dropped.
        try {
            AdRequest adRequest = getAdRequest(context);
            // The ad is stored only in onAdLoaded, so a show call made before the load completes
            // does nothing.
            InterstitialAd.load(context, Constant.DIDN, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            mInterstitialAd = interstitialAd;
                            // The content callback is attached at load time, so it covers
                            // whichever show method later displays this ad.
                            interstitialAd.setFullScreenContentCallback(
                                    new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            // Called when fullscreen content is dismissed.
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            // Called when fullscreen content failed to show.
                                            mInterstitialAd = null;
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            // Called when fullscreen content is shown.
                                            loadInst = true;
                                        }
                                    });
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // A failed load clears any earlier loaded ad, so the show methods then
                            // skip.
                            mInterstitialAd = null;
                        }
                    }
            );

        } catch (Exception e) {
        }
    }

    /**
     * Same load path as loadInterstitial. It only stores the ad; the show happens through
     * showInterstitial or showInterstitialExtra.
     */
    public void getAdddsInShow(Activity context) {
        try {
            AdRequest adRequest = getAdRequest(context);
            // Same request, unit and callbacks as loadInterstitial, so both write the same fields
            // and a second load replaces the stored ad.
            InterstitialAd.load(context, Constant.DIDN, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            mInterstitialAd = interstitialAd;
                            interstitialAd.setFullScreenContentCallback(
                                    new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            // Called when fullscreen content is dismissed.
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            // Called when fullscreen content failed to show.
                                            mInterstitialAd = null;
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            // Called when fullscreen content is shown.
                                            loadInst = true;
                                        }
                                    });
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            mInterstitialAd = null;
                        }
                    }
            );
        } catch (Exception e) {
        }
    }

    public void showInterstitial(Activity context) {
        try {
            // loadInst becomes true once an ad has been shown and is never reset here. After the
            // first show, later calls on this instance do nothing.
            if (mInterstitialAd != null && !loadInst) {
                // Exceptions from show() are caught and dropped.
                mInterstitialAd.show(context);
            }
        } catch (Exception e) {
        }
    }

    public void showInterstitialExtra(Activity context) {
        try {
            // Same as showInterstitial, but only while Constant.VIEW_ADS equals 1.
            if (Constant.VIEW_ADS == 1) {
                if (mInterstitialAd != null && !loadInst) {
                    mInterstitialAd.show(context);
                }
            }
        } catch (Exception e) {
        }
    }

    // ---------------- Native ----------------
    public static void loadNativeAd(Activity activity, ViewGroup nativeAdViewCont) {
        // Static, so this single-ad path uses the static cachedNativeAd slot rather than any
        // helper's listNativeAds.
        AdRequest adRequest = getAdRequest(activity);

        // One request on Constant.DINV. A loaded ad replaces and destroys the one in
        // cachedNativeAd.
        new AdLoader.Builder(activity, Constant.DINV)
                .forNativeAd(ad -> {
                    // Show the ad.
                    GoogleAdsHelper.showCachedNativeAd(activity, nativeAdViewCont, ad);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // On failure the container is hidden. The success path does not change its
                        // visibility.
                        nativeAdViewCont.setVisibility(View.GONE);
                    }
                })
                .build().loadAd(adRequest);

    }

    /**
     * Helpers for mixing native ads into list content and releasing them.
     */
    public static class NativeListAds {

        /**
         * onResult carries the content with ads mixed in, plus the ads used, which destroyAds can
         * later release. onFailed carries the content alone.
         */
        public interface OnAdsLoadedListener<T> {
            void onResult(List<ListEntry> mixedList, List<NativeAd> nativeAds);

            void onFailed(List<ListEntry> fallbackList);
        }

        /**
         * A null list is ignored and null entries are skipped. Clearing the list makes a second
         * call a no-op, so no ad is destroyed twice.
         */
        public static void destroyAds(List<NativeAd> ads) {
            if (ads == null) {
                return;
            }
            for (NativeAd ad : ads) {
                // Null entries are skipped and stay in the list until clear() below.
                if (ad != null) {
                    ad.destroy();
                }
            }
            ads.clear();
        }

        // Puts an ad after every `every` items while ads remain
        public static <T> List<ListEntry> insertAds(List<T> items, List<NativeAd> ads, int every) {
            // every must be positive, since i + 1 is taken modulo it. Example: 12 items, every 5
            // and 3 ads give items 1 to 5, ad 0, items 6 to 10, ad 1, then items 11 and 12, and ad
            // 2 is not placed. If ads run out before the slots do, later slots simply get no ad.
            List<ListEntry> result = new ArrayList<>();
            // Null items count as an empty list, giving an empty result.
            if (items == null) items = new ArrayList<>();
            int adIndex = 0;
            for (int i = 0; i < items.size(); i++) {
                // Every item becomes a content entry in its original order. An ad only follows a
                // full group of every items.
                result.add(ListEntry.ofContent(items.get(i)));
                if ((i + 1) % every == 0) {
                    if (ads != null && adIndex < ads.size()) {
                        // adIndex advances only when an ad is placed, so ads are used in list
                        // order without gaps.
                        result.add(ListEntry.ofAd(ads.get(adIndex++)));
                    }
                }
            }
            return result;
        }

        /**
         * onFailed fires only for a finishing or destroyed activity. Every other outcome goes to
         * onResult, either at once or when loads and failures together reach the target.
         */
        public static <T> void loadForList(
                Activity activity,
                String gndAn,
                List<T> originalItems,
                int every,
                int maxAds,
                OnAdsLoadedListener<T> listener) {

            // When the activity is finishing or destroyed, the caller gets the plain content
            // through onFailed and no load starts.
            if (activity.isFinishing() || activity.isDestroyed()) {
                // wrapOnlyContent accepts null, so this path works even with a null list.
                listener.onFailed(wrapOnlyContent(originalItems));
                return;
            }

            // originalItems must be non-null, because isEmpty() is called on it. Any of these
            // cases returns content only, with an empty ad list.
            if (originalItems.isEmpty() || every <= 0 || maxAds <= 0) {
                listener.onResult(wrapOnlyContent(originalItems), new ArrayList<>());
                return;
            }

            // Ads are requested only for slots that exist. Example: 11 items, every 5, gives 2
            // slots, so maxAds 3 becomes a target of 2. Fewer items than every gives 0 and content
            // only.
            int feasibleCount = originalItems.size() / every;
            int targetAdsCount = Math.min(feasibleCount, maxAds);
            if (targetAdsCount <= 0) {
                listener.onResult(wrapOnlyContent(originalItems), new ArrayList<>());
                return;
            }

            // Filled by collectAd and read by the failure listener. The same list object is passed
            // to onResult.
            final List<NativeAd> loadedAds = new ArrayList<>();
            // A one-element array, so the lambda and the anonymous listener can both increment and
            // read the failure count.
            final int[] failedCount = {0};

            // Each arriving ad is checked against targetAdsCount minus the failures so far.
            // Example: with a target of 3, one failure, then two ads, the second ad makes 2 equal
            // 3 - 1 and onResult fires.
            AdLoader adLoader = new AdLoader.Builder(activity, gndAn)
                    .forNativeAd(nativeAd ->
                            collectAd(activity, loadedAds, targetAdsCount - failedCount[0],
                                    originalItems, every, listener, nativeAd))
                    .withAdListener(new AdListener() {
                        // Failures count toward the target, so the listener is still called when
                        // some ads fail. callbackSent keeps this path to a single call.
                        private boolean callbackSent = false;

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            failedCount[0]++;
                            // Example: with a target of 3, two loaded ads then one failure give 2
                            // + 1 >= 3, and onResult fires with two ads. If every request fails,
                            // onResult still arrives with content only and an empty ad list, never
                            // onFailed.
                            if (!callbackSent && loadedAds.size() + failedCount[0] >= targetAdsCount) {
                                callbackSent = true;
                                List<ListEntry> mixed = insertAds(originalItems, loadedAds, every);
                                listener.onResult(mixed, loadedAds);
                            }
                        }
                    })
                    .build();

            // One separate request per target slot, each built from the consent flag stored now.
            for (int i = 0; i < targetAdsCount; i++) adLoader.loadAd(getAdRequest(activity));
        }

        public static <T> void loadForList(
                Activity activity,
                List<T> originalItems,
                int every,
                int maxAds,
                OnAdsLoadedListener<T> listener) {
            // Uses Constant.DINV as the ad unit.
            loadForList(activity, Constant.DINV, originalItems, every, maxAds, listener);
        }

        private static <T> void collectAd(
                Activity activity,
                List<NativeAd> loadedAds,
                int targetAdsCount,
                List<T> originalItems,
                int every,
                OnAdsLoadedListener<T> listener,
                NativeAd ad) {

            // Ads that arrive after the activity has finished are destroyed and never reach the
            // list or the listener.
            if (activity.isFinishing() || activity.isDestroyed()) {
                ad.destroy();
                return;
            }

            // Added before the count check, so the list passed to onResult includes this ad.
            loadedAds.add(ad);
            // The equality check fires exactly once, when the count first reaches the target.
            if (loadedAds.size() == targetAdsCount) {
                // Ads are placed in arrival order, which need not match request order.
                List<ListEntry> mixed = insertAds(originalItems, loadedAds, every);
                // The same loadedAds list is handed over, not a copy, unlike the batch path.
                listener.onResult(mixed, loadedAds);
            }
        }

        /**
         * A null list gives an empty result.
         */
        public static <T> List<ListEntry> wrapOnlyContent(List<T> originalItems) {
            List<ListEntry> list = new ArrayList<>();
            if (originalItems != null) {
                for (T t : originalItems) list.add(ListEntry.ofContent(t));
            }
            return list;
        }
    }

    public static class NativeAdBinderList {

        /**
         * Views are registered with the NativeAdView before being filled. The headline is always
         * set; body and media are hidden when the ad has none.
         */
        public static void bind(NativeAd nativeAd, NativeAdView adView) {
            // These ids must exist in the view passed in. showCachedNativeAd inflates
            // item_native_ad for it.
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            TextView headlineView = adView.findViewById(R.id.ad_headline);
            TextView bodyView = adView.findViewById(R.id.ad_body);

            adView.setMediaView(mediaView);
            adView.setHeadlineView(headlineView);
            adView.setBodyView(bodyView);

            // headline
            headlineView.setText(nativeAd.getHeadline());

            // body
            if (nativeAd.getBody() != null && !nativeAd.getBody().isEmpty()) {
                // An empty body string counts as no body and hides the view, just as null does.
                bodyView.setText(nativeAd.getBody());
                bodyView.setVisibility(View.VISIBLE);
            } else {
                bodyView.setVisibility(View.GONE);
            }

            // media
            if (nativeAd.getMediaContent() != null) {
                // The media content feeds the MediaView, which the SDK uses to show the ad's image
                // or video.
                mediaView.setMediaContent(nativeAd.getMediaContent());
                mediaView.setVisibility(View.VISIBLE);
            } else {
                mediaView.setVisibility(View.GONE);
            }

            // The ad is attached last, after every asset view is registered and filled.
            adView.setNativeAd(nativeAd);
        }
    }

    public interface NativeAdsListener<T> {
        /**
         * Receives the content with ads mixed in. The ads themselves are kept in listNativeAds.
         */
        void onAdsLoaded(List<ListEntry> mixedList);
        void onFailed();
    }

    /**
     * Uses the five-and-three defaults and the DINV unit, and shares listNativeAds with any
     * earlier load through destroyListNativeAds.
     */
    public <T> void loadNativeAdsForList(
            Activity context,
            List<T> items,
            NativeAdsListener<T> listener) {
        // Defaults: an ad after every 5 items, and at most 3 ads.
        loadNativeAdsForList(context, items, Constant.DINV, 5, 3, listener);
    }

    public interface NativeBatchListener {
        /**
         * Receives a copy of the loaded ads. The originals also stay in listNativeAds.
         */
        void onLoaded(List<com.google.android.gms.ads.nativead.NativeAd> ads);

        void onFailed();
    }

    /**
     * Collects up to maxAds native ads; the listener is called once maxAds have loaded,
     * or once loaded and failed ads together reach maxAds.
     */
    public void loadNativeAdsBatch(Activity context, String adUnitId,
                                   int maxAds, NativeBatchListener batchListener) {
        // A finishing activity or a non-positive maxAds fails at once, without loading anything.
        if (context.isFinishing() || context.isDestroyed() || maxAds <= 0) {
            batchListener.onFailed();
            return;
        }

        // Ads that arrived while the activity was alive. addBatchAd appends to it.
        final List<com.google.android.gms.ads.nativead.NativeAd> loaded = new ArrayList<>();
        // Single-element arrays let the lambda and the listener update shared counters. sent is
        // shared with addBatchAd, so the batch listener is called at most once.
        final int[] failed = {0};
        final boolean[] sent = {false};

        // addBatchAd gets maxAds minus the failures so far as its target. Example: maxAds 3 with
        // one failure first needs only two loaded ads.
        AdLoader adLoader = new com.google.android.gms.ads.AdLoader.Builder(context, adUnitId)
                .forNativeAd(ad -> addBatchAd(this, context, loaded, sent, maxAds - failed[0],
                        batchListener, ad))
                .withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError error) {
                        failed[0]++;
                        if (!sent[0]) {
                            // Example: maxAds 3, one ad loaded, then two failures give 1 + 2 >= 3,
                            // so onLoaded gets that one ad.
                            if (loaded.size() + failed[0] >= maxAds) {
                                sent[0] = true;
                                // If every request failed, onFailed is called instead of onLoaded
                                // with an empty list.
                                if (!loaded.isEmpty()) {
                                    // Ads handed out are also kept in listNativeAds, so
                                    // destroyListNativeAds releases them. The listener receives a
                                    // copy.
                                    listNativeAds.addAll(loaded);
                                    batchListener.onLoaded(new ArrayList<>(loaded));
                                } else {
                                    batchListener.onFailed();
                                }
                            }
                        }
                    }
                })
                .build();

        // One request per slot, maxAds in total.
        for (int i = 0; i < maxAds; i++) adLoader.loadAd(getAdRequest(context));
    }

    public <T> void loadNativeAdsForList(
            Activity context,
            List<T> items,
            String placementId,
            int every,
            int maxAdsToLoad,
            NativeAdsListener<T> listener) {

        // On a finishing or destroyed activity, the ads from the previous list load are kept and
        // no load starts.
        if (context.isFinishing() || context.isDestroyed()) {
            listener.onFailed();
            return;
        }

        // Ads from the previous list load are destroyed before loading again. Views still showing
        // them must be replaced.
        destroyListNativeAds();

        // placementId is passed as the ad unit id.
        NativeListAds.loadForList(
                context, placementId, items, every, maxAdsToLoad,
                new NativeListAds.OnAdsLoadedListener<T>() {
                    @Override
                    public void onResult(List<ListEntry> mixedList,
                                         List<com.google.android.gms.ads.nativead.NativeAd> nativeAds) {
                        // The kept ads are replaced by this result, matching what the mixed list
                        // now holds.
                        listNativeAds.clear();
                        // A content-only result brings an empty list, leaving nothing kept.
                        listNativeAds.addAll(nativeAds);

                        listener.onAdsLoaded(mixedList);
                    }

                    @Override
                    public void onFailed(List<ListEntry> fallbackList) {
                        // fallbackList is dropped. loadForList calls onFailed only for a finishing
                        // or destroyed activity, so every other outcome, even all ads failing,
                        // arrives as onAdsLoaded.
                        listener.onFailed();
                    }
                }
        );
    }

    /**
     * A static helper, so the owning helper is passed in to reach listNativeAds.
     */
    private static void addBatchAd(GoogleAdsHelper helper,
                                   Activity context,
                                   List<com.google.android.gms.ads.nativead.NativeAd> loaded,
                                   boolean[] sent,
                                   int maxAds,
                                   NativeBatchListener batchListener,
                                   com.google.android.gms.ads.nativead.NativeAd ad) {

        if (context.isFinishing() || context.isDestroyed()) {
            // Ads arriving after the activity ends are destroyed and never counted.
            ad.destroy();
            return;
        }
        loaded.add(ad);
        // The sent check and >= make this fire once, even if more ads arrive than maxAds.
        if (!sent[0] && loaded.size() >= maxAds) {
            sent[0] = true;
            // Persist to list for later destruction
            helper.listNativeAds.addAll(loaded);
            // The listener gets a copy, so later growth of loaded does not change what it holds.
            batchListener.onLoaded(new ArrayList<>(loaded));
        }
    }

}
