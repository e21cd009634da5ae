/*
 * Sets up process-wide state at startup: multidex, the emulator class, permission checking, mobile
 * ads, ad and channel settings copied into AppConfig, and a global RxJava error handler. On first
 * request it also builds an offline-download stack: one database provider, one non-evicting cache
 * under the app's storage directory, and a DownloadManager paired with a DownloadTracker. Callers
 * reach that stack through getTrackedActions and the data-source factory methods, which all share
 * the lazily created cache and database.
 */
package com.galrino.cimodrama;

import app.util.AppConfig;

import android.content.Context;

import app.videolist.DownloadTracker;
import app.videolist.AdConfig;

import androidx.multidex.MultiDex;

import com.blankj.utilcode.util.Utils;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.DefaultDownloaderFactory;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.hjq.permissions.XXPermissions;

import dramevio.framework.BaseApplication;
import dramevio.framework.base.EmulatorHolder;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import nes.NesEmulator;

public class MyApplication extends BaseApplication {


    /**
     * These are created lazily by the getters below and kept for the life of the process.
     */
    private File storageDir;
    private DatabaseProvider databaseProvider;
    private Cache downloadCache;
    private DownloadManager actionQueue;
    private DownloadTracker trackedActionStore;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate, so that classes in secondary dex
        // files can be loaded on older Android versions.
        MultiDex.install(this);
    }

    @Override
    public boolean hasGameMenu() {
        return true;
    }

    AdConfig appConfig;
    @Override
    public void onCreate() {
        super.onCreate();

        EmulatorHolder.setEmulatorClass(NesEmulator.class);
        XXPermissions.setCheckMode(true);

        // Ad SDK initialization is started with a completion callback that does nothing.
        MobileAds.initialize(this, MyApplication::onInitDone);

        Utils.init(this);

        try {
            AppConfig.packageName = "com.galrino.cimodrama";
        }catch (Exception edd){
            AppConfig.packageName = getPackageName();

            if( !AppConfig.packageName.contains("imodra")){
                AppConfig.packageName = "com.galrino.cimodrama";
            }
        }

        // Values from AdConfig are copied into AppConfig's static fields. This happens in
        // Application.onCreate, before any activity is created.
        appConfig = new AdConfig();

        AppConfig.bannerAdUnitId = appConfig.getBannerAdUnitId();
        AppConfig.interstitialAdUnitId = appConfig.getInterstitialAdUnitId();
        AppConfig.appId = appConfig.getAppId();
        AppConfig.channelCode = appConfig.getChannelCode();
        initErrorHandler();
    }


    private static void onInitDone(InitializationStatus result) {
    }
    /**
     * Builds a factory that reads cached data through FileDataSource and fetches the rest
     * upstream. A null write sink makes the cache read-only for this factory, and
     * FLAG_IGNORE_CACHE_ON_ERROR bypasses the cache after a cache read error.
     */
    private static CacheDataSource.Factory createDownloader(DefaultDataSource.Factory upstreamFactory, Cache downloadCache) {
        return new CacheDataSource.Factory().setCache(downloadCache)
                .setUpstreamDataSourceFactory(upstreamFactory)
                .setCacheReadDataSourceFactory(new FileDataSource.Factory())
                .setCacheWriteDataSinkFactory(null)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR).setEventListener(null);
    }

    private void initErrorHandler() {
        // With a handler installed, RxJava hands errors it cannot deliver to handleRxError.
        RxJavaPlugins.setErrorHandler(MyApplication::handleRxError);
    }

    /** The database that holds the cache index and the download indexes. */
    private synchronized DatabaseProvider getDatabaseProvider() {
        // Synchronized lazy creation means concurrent first calls still share one provider. The
        // cache and both download indexes use that provider.
        if (databaseProvider == null) {
            databaseProvider = new StandaloneDatabaseProvider(this);
        }
        return databaseProvider;
    }

    private synchronized Cache getDownloadCache() {
        // ExoPlayer allows only one SimpleCache per directory, so the cache is built once and
        // reused. NoOpCacheEvictor means stored downloads are never removed to free space.
        if (downloadCache == null) {
            File downloadDirectory = new File(getStorageDir(), "downloads");
            downloadCache = new SimpleCache(downloadDirectory, new NoOpCacheEvictor(), getDatabaseProvider());
        }
        return downloadCache;
    }

    private File getStorageDir() {
        if (storageDir == null) {
            // getExternalFilesDir returns null when external storage is unavailable; internal
            // files storage is used instead.
            storageDir = getExternalFilesDir(null);
            if (storageDir == null) {
                storageDir = getFilesDir();
            }
        }
        return storageDir;
    }

    private synchronized void initActions(String cookies, String referer) {
        // Built only on the first call, so that call's cookies and referer fix the HTTP settings
        // for every later call.
        if (actionQueue == null) {
            CacheDataSource.Factory actionFileHelper = new CacheDataSource.Factory()
                    .setCache(getDownloadCache()).setUpstreamDataSourceFactory(createRequestConfig(cookies,referer));
            actionQueue = new DownloadManager(this,
                    new DefaultDownloadIndex(getDatabaseProvider(), "actions"),
                    new DefaultDownloaderFactory(actionFileHelper, Runnable::run));
            // At most two downloads run at once, and each is retried at least five times before it
            // is marked failed.
            actionQueue.setMaxParallelDownloads(2);
            actionQueue.setMinRetryCount(5);
            // The tracker has its own index table, separate from the manager's "actions" table. It
            // is registered as a listener so it sees the manager's download changes.
            trackedActionStore = new DownloadTracker(
                    this,
                    createDataSourceFactory(cookies,referer), new DefaultDownloadIndex(getDatabaseProvider(), "tracked_actions"));
            actionQueue.addListener(trackedActionStore);
        }
    }

    /**
     * Unwraps an UndeliverableException to inspect its cause. An interrupted cause is dropped silently.
     */
    private static void handleRxError(Throwable e) {
        if (e instanceof UndeliverableException) {
            e = e.getCause();
        }
        // Any other cause also reaches the end of the method with no action taken.
        if (e instanceof InterruptedException) {
            // Ignore exception.
            return;
        }
    }

    public DataSource.Factory createDataSourceFactory(String cookies, String referer) {
        return createDownloader(new DefaultDataSource.Factory(this, createRequestConfig(cookies,referer)),
                getDownloadCache());
    }

    public HttpDataSource.Factory createRequestConfig(String cookies, String referer) {
        // The cookies argument is used as the user agent. Example: ("X", "") yields a factory with
        // only user agent X; ("X", "R") also sets default headers user-agent X and Referer R.
        DefaultHttpDataSource.Factory requestFactory = new DefaultHttpDataSource.Factory().setUserAgent(cookies);
        if (!referer.equals("")){
            Map<String, String> headers = new HashMap<>();
            headers.put("user-agent",cookies);
            headers.put("Referer",referer);
            requestFactory.setDefaultRequestProperties(headers);
        }
        return requestFactory ;
    }

    public DownloadTracker getTrackedActions(String cookies, String referer) {
        // Lazy initialization happens here, so the arguments of the first call decide the
        // tracker's data sources.
        initActions(cookies,referer);
        return trackedActionStore;
    }

    public boolean isTestMode() {
        return false;
    }
}
