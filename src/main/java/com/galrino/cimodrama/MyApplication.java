package com.galrino.cimodrama;

import app.util.AppConfig;

import android.content.Context;

import app.videolist.DownloadTracker;
import app.videolist.AdConfig;

import java.io.File;

import nd.f_2;

import q5.j_2;
import q5.r_2;
import q5.t_2;
import q5.x_2;
import q5.y_2;

import r4.g_2;
import r4.k_2;

import r5.p_2;
import r5.q_2;

import v5.m_2;

/**
 * Application class. It copies ad ids into AppConfig at startup and lazily builds the download
 * cache and action queue.
 */
public class MyApplication extends ye.a_2 {


    private File storageDir;
    private r5.a_2 downloadCache;
    private g_2 actionQueue;
    private DownloadTracker trackedActionStore;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        u0.a_2.l(this);
    }

    @Override
    public boolean a() {
        return true;
    }

    AdConfig appConfig;
    @Override
    public void onCreate() {
        super.onCreate();

        ze.g_2.b(t2.b_2.class);
        pb.k_2.g(true);

        m_2.a(this, MyApplication::onInitDone);

        u2.a_2.a(this);

        try {
            AppConfig.packageName = "com.galrino.cimodrama";
        }catch (Exception edd){
            AppConfig.packageName = getPackageName();

            if( !AppConfig.packageName.contains("imodra")){
                AppConfig.packageName = "com.galrino.cimodrama";
            }
        }

        appConfig = new AdConfig();

        // AppConfig fields are static. They are filled here so every activity can read them after
        // startup.
        AppConfig.bannerAdUnitId = appConfig.getBannerAdUnitId();
        AppConfig.interstitialAdUnitId = appConfig.getInterstitialAdUnitId();
        AppConfig.appId = appConfig.getAppId();
        AppConfig.channelCode = appConfig.getChannelCode();
        initErrorHandler();
    }


    private static void onInitDone(a6.b_2 result) {
    }
    private static r5.d_2 createDownloader(r_2 upstreamFactory, r5.a_2 downloadCache) {
        return new r5.d_2(downloadCache, upstreamFactory, new x_2(), null, 2, null);
    }

    private void initErrorHandler() {
        ee.a_2.y(MyApplication::handleRxError);
    }

    /**
     * Synchronized so that concurrent callers share one cache instance over the "downloads"
     * folder.
     */
    private synchronized r5.a_2 getDownloadCache() {
        if (downloadCache == null) {
            File downloadDirectory = new File(getStorageDir(), "downloads");
            downloadCache = new q_2(downloadDirectory, new p_2());
        }
        return downloadCache;
    }

    /**
     * getExternalFilesDir returns null when shared storage is unavailable, so fall back to
     * internal storage. It is only called from synchronized methods here.
     */
    private File getStorageDir() {
        if (storageDir == null) {
            storageDir = getExternalFilesDir(null);
            if (storageDir == null) {
                storageDir = getFilesDir();
            }
        }
        return storageDir;
    }

    /**
     * Built only once. The cookies and referer from the first call are kept; values passed in
     * later calls are ignored.
     */
    private synchronized void initActions(String cookies, String referer) {
        if (actionQueue == null) {
            k_2 actionFileHelper = new k_2(
                    getDownloadCache(), createRequestConfig(cookies,referer));
            actionQueue = new g_2(actionFileHelper, 2, 5,
                    new File(getStorageDir(), "actions"));
            trackedActionStore = new DownloadTracker(
                    this,
                    createDataSourceFactory(cookies,referer), new File(getStorageDir(), "tracked_actions"));
            actionQueue.h(trackedActionStore);
        }
    }

    /**
     * Unwraps an f_2 to inspect its cause. An interrupted cause is dropped silently.
     */
    private static void handleRxError(Throwable e) {
        if (e instanceof f_2) {
            e = e.getCause();
        }
        if (e instanceof InterruptedException) {
            // Ignore exception.
            return;
        }
    }

    public j_2.a_2 createDataSourceFactory(String cookies, String referer) {
        return createDownloader(new r_2(this, createRequestConfig(cookies,referer)),
                getDownloadCache());
    }

    /**
     * referer must not be null. Headers are added only when referer is non-empty, and the value
     * passed as cookies is also sent as the user-agent header.
     */
    public y_2.b_2 createRequestConfig(String cookies, String referer) {
        y_2.a_2 requestFactory = new t_2(cookies);
        if (!referer.equals("")){
            requestFactory.d().b("user-agent",cookies);
            requestFactory.d().b("Referer",referer);
        }
        return requestFactory ;
    }

    public DownloadTracker getTrackedActions(String cookies, String referer) {
        initActions(cookies,referer);
        return trackedActionStore;
    }

    public boolean isTestMode() {
        return false;
    }
}
