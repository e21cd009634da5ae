/*
 * Receives the stream-extraction result for Pro_PlayerActivity and works directly on that
 * activity's fields; its only state is the activity reference. On success it hides the waiting UI,
 * replaces the stored URL list, sets the stream URI and picks DRM or normal playback. On failure,
 * and on any exception while starting playback, it calls showError and then showWebViewWithError.
 * The static helpers and onWebViewShown let other code release the extractor or report the WebView
 * through a given listener.
 */
package com.galrino.cimodrama;

import android.net.Uri;
import android.view.View;

import errors.ErrorMessages;
import extractor.HlsUrlExtractor;

import java.util.List;

/**
 * مستمع نتيجة استخراج رابط البث في {@code Pro_PlayerActivity}: عند النجاح
 * تُخفى عناصر الانتظار ويبدأ التشغيل، وعند الفشل تُعرض رسالة الخطأ.
 */
class PlayerExtractionListener implements HlsUrlExtractor.ExtractionListener {
        final Pro_PlayerActivity playerActivity;
        PlayerExtractionListener(Pro_PlayerActivity playerActivity) {
            this.playerActivity = playerActivity;
        }

        public static void notifyWebViewShown(PlayerExtractionListener listener) {
            listener.playerActivity.onExtractorWebViewShown();
        }

        /**
         * Destroys the WebView extractor and clears both hlsExtractor and isExtractorRunning, so
         * later code sees no extractor running.
         */
        public static void releaseWebExtractor(PlayerExtractionListener listener) {
            listener.playerActivity.destroyWebExtractor();
            listener.playerActivity.hlsExtractor = null;
            listener.playerActivity.isExtractorRunning = false;
        }

        @Override
        public void onExtractionFailed(String reason) {
            playerActivity.showError(ErrorMessages.fromReason(reason));
            playerActivity.showWebViewWithError();
        }

        @Override
        public void onExtractionSuccess(String hlsUrl, List<String> allUrls) {
            // Each UI step has its own try, so an exception in one step does not skip the later
            // hiding steps or the start of playback.
            try { playerActivity.tvChannelName.setVisibility(View.GONE); } catch (Exception ignored) {}
            try { playerActivity.previewContainer.setVisibility(View.GONE); } catch (Exception ignored) {}
            try {
                if (playerActivity.webExtractor != null) {
                    playerActivity.webExtractor.setVisibility(View.GONE);
                    playerActivity.webExtractor.stopLoading();
                    // The follow-up runnable is queued on the WebView after loading is stopped,
                    // not run inline.
                    playerActivity.webExtractor.post(new ExtractionDoneRunnable(this));
                }
            } catch (Exception ignored) {}
            try {
                if (playerActivity.progressDialog != null && playerActivity.progressDialog.isShowing()) {
                    playerActivity.progressDialog.dismiss();
                }
            } catch (Exception ignored) {}
            try {
                // تصفير حالة الاستخراج السابقة
                playerActivity.isExtracting = false;
                playerActivity.isFixedQuality = false;
                // The list is replaced rather than merged, so a null or empty allUrls leaves it
                // empty.
                if (allUrls != null && !allUrls.isEmpty()) {
                    playerActivity.allFoundHlsUrls.clear();
                    playerActivity.allFoundHlsUrls.addAll(allUrls);
                } else {
                    playerActivity.allFoundHlsUrls.clear();
                }
                playerActivity.currentStreamUri = Uri.parse(hlsUrl);
                // The flag is reset before playback starts, so the new stream begins as not yet
                // started.
                playerActivity.streamStartSuccessful = false;
                if (playerActivity.drmMode) {
                    playerActivity.startDrmPlayback(hlsUrl);
                } else {
                    playerActivity.startPlayback();
                }
            } catch (Exception e) {
                playerActivity.showError("فشل تشغيل الرابط المستخرج");
                playerActivity.showWebViewWithError();
            }
        }

        /** يُبلغ الشاشة بظهور الـ WebView، على خيط الواجهة. */
        public void onWebViewShown() {
            playerActivity.runOnUiThread(new WebViewShownRunnable(this));
        }
    }
