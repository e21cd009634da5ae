/*
 * Runs HTTP fetches off the main thread and delivers their text back on it, showing a progress bar
 * and hiding a set of views while each request runs. Each public loader shows loading, creates its
 * own single-thread executor and a main-looper Handler, and runs a fetch Runnable that calls
 * JsonUtils.getJSONString. That Runnable posts a parse Runnable, which hides loading, invokes the
 * callback and shuts the executor down. The three server loaders and the update-info loader also
 * share one preferences file, where they cache the last payload and a version so a short "ok"
 * reply can be answered from cache. runTask applies the same flow to arbitrary background work,
 * and extractServerName is a standalone host-label helper.
 */
package com.example.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.galrino.cimodrama.Main0Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the only static fields are final constants, so no state is shared
 * between calls; each call carries its own executor, handler, bar and views through its runnables.
 */
public class NewManager {

    // ###################################################
    // #  Helper Classes  |
    // ###################################################
    // مثال لدالة مساعدة للتحقق من النص
    public static boolean isValidResult(String result) {
        // True only for non-null text whose trimmed form is non-empty and is not the word null in
        // any letter case; e.g. "  NULL " returns false, so a server replying with null is handled
        // like no reply at all.
        return result != null && !result.trim().isEmpty() && !result.trim().equalsIgnoreCase("null");
    }
    // دالة إخفاء التحميل (مساعدة)
    public static void hideLoading(ProgressBar loadingProgressBar, View... views) {
        // The bar, the array and any entry may each be null; nulls are skipped. The bar becomes
        // INVISIBLE, so it keeps its layout space, while the views are forced to VISIBLE whatever
        // visibility they had before showLoading collapsed them.
        if (loadingProgressBar != null)
            loadingProgressBar.setVisibility(View.INVISIBLE);
        if (views != null) {
            for (View view : views) { if (view != null) view.setVisibility(View.VISIBLE); }
        }
    }

    // ###################################################
    // #  Returns URL, Loading, Execute  |
    // ###################################################   

    // ##########################
    // ¤ زانیاری وەشانی سێڤەرەکان وەگرتن 
    // ##########################
    // لود السيرفرات الرئيسية
    public static void loadServers(Context context,
                        ProgressBar pb,
                        final ServersCallback callback,
                        View... hideViews) {

        // A null context ends the call before any loading UI is shown, so the bar is never left
        // spinning on this path; the callback receives "context_null" synchronously on the
        // caller's thread.
        if (context == null) {
            if (callback != null) callback.onError("context_null");
            return;
        }

        // Preferences are opened through the application context; every loader here uses the same
        // file, separated only by the key constants below.
        Context appContext = context.getApplicationContext();
        SharedPreferences sp = appContext.getSharedPreferences("cimodrama_prefs", Context.MODE_PRIVATE);

        // Loading is shown before the request starts; each outcome in handleServersResult begins
        // with hideLoading, which reverses this.
        showLoading(pb, hideViews);

        // قراءة رقم الإصدار المحلي (الطلب يستخدم upd_cnt=0 دائماً)
        if (sp.contains(KEY_SERVERS_UV)) {
            sp.getString(KEY_SERVERS_UV, "0");
        }

        // upd_cnt is fixed at 0 for this list, unlike the sport loader, which sends its stored
        // version.
        String URL = Main0Activity.baseUrl + "v7/upd/servers.php?version=71&for_tv=0&upd_cnt=0";

        // تنفيذ الـ Executor
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        // The Handler is bound to the main looper, so the posted parse runnable runs on the UI
        // thread even when this method is called from another thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        // The executor is handed down the chain so the main-thread handler can shut it down once
        // this single request is finished; each call creates and retires its own worker thread.
        executor.execute(new ServersFetchRunnable(
                URL, mainHandler, pb, hideViews, sp, callback, executor
        ));
    }
    // Executor جزئي
    private static class ServersFetchRunnable implements Runnable {
        /**
         * Holds everything the main-thread step needs, since this runnable only fetches and
         * forwards.
         */
        private final String URL;
        private final Handler mainHandler;
        private final ProgressBar pb;
        private final View[] hideViews;
        private final SharedPreferences sp;
        private final ServersCallback callback;
        private final ExecutorService executor;

        public ServersFetchRunnable(String URL, Handler mainHandler, ProgressBar pb,
                                    View[] hideViews, SharedPreferences sp, ServersCallback callback,
                                    ExecutorService executor) {
            this.URL = URL;
            this.mainHandler = mainHandler;
            this.pb = pb;
            this.hideViews = hideViews;
            this.sp = sp;
            this.callback = callback;
            this.executor = executor;
        }

        @Override
        public void run() {
            // Runs on the executor thread. The blocking fetch happens here, and its result,
            // possibly null or empty, is passed to the main thread unchanged; all validation
            // happens there.
            final String finalJson = JsonUtils.getJSONString(URL);

            // العودة إلى Main Thread
            mainHandler.post(new ServersParseRunnable(pb, hideViews, finalJson, sp, callback, executor));
        }
    }
    /**
     * Carries the fetched text onto the main thread and forwards it to handleServersResult, which
     * makes every decision about caching and callbacks.
     */
    private static class ServersParseRunnable implements Runnable {
        private final ProgressBar pb;
        private final View[] hideViews;
        private final String json;
        private final SharedPreferences sp;
        private final ServersCallback cb;
        private final ExecutorService executor;

        ServersParseRunnable(ProgressBar pb, View[] hideViews, String json,
                             SharedPreferences sp, ServersCallback cb, ExecutorService executor) {
            this.pb = pb; this.hideViews = hideViews; this.json = json;
            this.sp = sp; this.cb = cb; this.executor = executor;
        }

        @Override public void run() {
            handleServersResult(pb, hideViews, json, sp, cb, executor);
        }
    }
    // ##########################
    // ¤ زانیاری وەشانی سێڤەر ئۆکەیەکان وەگرتن
    // ##########################
    // لود السيرفرات الأولية
    public static void loadServers_ok(Context context,
                        ProgressBar pb,
                        final ServersCallback callback,
                        View... hideViews) {

        // Same flow as loadServers but against get_servers_ok.php, with results cached under the
        // _OK keys; its handler returns only the Servers field instead of the whole reply.
        if (context == null) {
            if (callback != null) callback.onError("context_null");
            return;
        }

        Context appContext = context.getApplicationContext();
        SharedPreferences sp = appContext.getSharedPreferences("cimodrama_prefs", Context.MODE_PRIVATE);

        showLoading(pb, hideViews);

        // التحقق من وجود رقم الإصدار المحلي (الطلب يستخدم upd_cnt=0 دائماً)
        sp.contains(KEY_SERVERS_OK_UV);

        String URL = Main0Activity.baseUrl + "v7/upd/get_servers_ok.php?version=71&for_tv=0&upd_cnt=0";

        // تنفيذ الـ Executor
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        // As in loadServers, the executor travels with the request so the main-thread handler can
        // shut it down after the callback.
        executor.execute(new ServersOkFetchRunnable(
                URL, mainHandler, pb, hideViews, sp, callback, executor
        ));
    }
    // Executor جزئي
    private static class ServersOkFetchRunnable implements Runnable {
        private final String URL;
        private final Handler mainHandler;
        private final ProgressBar pb;
        private final View[] hideViews;
        private final SharedPreferences sp;
        private final ServersCallback callback;
        private final ExecutorService executor;

        public ServersOkFetchRunnable(String URL, Handler mainHandler, ProgressBar pb,
                                    View[] hideViews, SharedPreferences sp, ServersCallback callback,
                                    ExecutorService executor) {
            this.URL = URL;
            this.mainHandler = mainHandler;
            this.pb = pb;
            this.hideViews = hideViews;
            this.sp = sp;
            this.callback = callback;
            this.executor = executor;
        }

        @Override
        public void run() {
            // Background-thread fetch only; parsing and caching are left to handleServersOkResult
            // on the main thread.
            final String finalJson = JsonUtils.getJSONString(URL);

            // العودة إلى Main Thread
            mainHandler.post(new ServersOkParseRunnable(pb, hideViews, finalJson, sp, callback, executor));
        }
    }
    private static class ServersOkParseRunnable implements Runnable {
        private final ProgressBar pb;
        private final View[] hideViews;
        private final String json;
        private final SharedPreferences sp;
        private final ServersCallback cb;
        private final ExecutorService executor;

        ServersOkParseRunnable(ProgressBar pb, View[] hideViews, String json,
                             SharedPreferences sp, ServersCallback cb, ExecutorService executor) {
            this.pb = pb; this.hideViews = hideViews; this.json = json;
            this.sp = sp; this.cb = cb; this.executor = executor;
        }

        @Override public void run() {
            handleServersOkResult(pb, hideViews, json, sp, cb, executor);
        }
    }
    
    // ##########################
    // ¤ زانیاری وەشانی سێڤەر سپۆرتەکان وەگرتن
    // ##########################
    // لود السيرفرات سبورت
    public static void loadServers_sport(Context context,
                        ProgressBar pb,
                        final ServersCallback callback,
                        View... hideViews) {

        // Null context fails synchronously before loading is shown, as in the other loaders.
        if (context == null) {
            if (callback != null) callback.onError("context_null");
            return;
        }

        Context appContext = context.getApplicationContext();
        SharedPreferences sp = appContext.getSharedPreferences("cimodrama_prefs", Context.MODE_PRIVATE);

        showLoading(pb, hideViews);

        // قراءة رقم الإصدار المحلي
        String upd_cnt;
        // The stored sport version is sent as upd_cnt; when nothing has been stored yet, "0" is
        // sent instead.
        if (sp.contains(KEY_SERVERS_UV_SPORT)) {
            upd_cnt = sp.getString(KEY_SERVERS_UV_SPORT, "0");
        } else {
            upd_cnt = "0";
        }

        // e.g. a stored version "5" yields ...servers_sp.php?version=71&for_tv=0&upd_cnt=5
        // appended to the base URL.
        String URL = Main0Activity.baseUrl + "v7/upd/servers_sp.php?version=71&for_tv=0&upd_cnt=" + upd_cnt;

        // تنفيذ الـ Executor
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        executor.execute(new ServersSportFetchRunnable(
                URL, mainHandler, pb, hideViews, sp, callback, executor
        ));
    }
    // Executor جزئي
    private static class ServersSportFetchRunnable implements Runnable {
        private final String URL;
        private final Handler mainHandler;
        private final ProgressBar pb;
        private final View[] hideViews;
        private final SharedPreferences sp;
        private final ServersCallback callback;
        private final ExecutorService executor;

        public ServersSportFetchRunnable(String URL, Handler mainHandler, ProgressBar pb,
                                    View[] hideViews, SharedPreferences sp, ServersCallback callback,
                                    ExecutorService executor) {
            this.URL = URL;
            this.mainHandler = mainHandler;
            this.pb = pb;
            this.hideViews = hideViews;
            this.sp = sp;
            this.callback = callback;
            this.executor = executor;
        }

        @Override
        public void run() {
            // Background-thread fetch; the result goes to handleServersSportResult on the main
            // thread.
            final String finalJson = JsonUtils.getJSONString(URL);

            // العودة إلى Main Thread
            mainHandler.post(new ServersSportParseRunnable(pb, hideViews, finalJson, sp, callback, executor));
        }
    }
    /**
     * Main-thread step for the sport list; it only forwards to handleServersSportResult.
     */
    private static class ServersSportParseRunnable implements Runnable {
        private final ProgressBar pb;
        private final View[] hideViews;
        private final String json;
        private final SharedPreferences sp;
        private final ServersCallback cb;
        private final ExecutorService executor;

        ServersSportParseRunnable(ProgressBar pb, View[] hideViews, String json,
                             SharedPreferences sp, ServersCallback cb, ExecutorService executor) {
            this.pb = pb; this.hideViews = hideViews; this.json = json;
            this.sp = sp; this.cb = cb; this.executor = executor;
        }

        @Override public void run() {
            handleServersSportResult(pb, hideViews, json, sp, cb, executor);
        }
    }
    // جميع القيم الخاصة بالمفاتيح
    private static final String KEY_SERVERS_UV = "servers_uv";
    /**
     * The _UV keys store the version string taken from the first array element's servers1 field;
     * only the sport one is read back into a request URL.
     */
    private static final String KEY_SERVERS_OK_UV = "servers_ok_uv";
    private static final String KEY_SERVERS_UV_SPORT = "servers_uv_sport";
    /**
     * The _SAVE keys hold the payload replayed when the server answers with a short ok: the whole
     * response for the main and sport lists, but only the Servers field for the ok list.
     */
    private static final String KEY_SERVERS_SAVE = "servers_save";
    private static final String KEY_SERVERS_OK_SAVE = "servers_ok_save";
    private static final String KEY_SERVERS_SAVE_SPORT = "servers_save_sport";
    // معالجة النتائج لـ servers
    private static void handleServersResult(ProgressBar pb, View[] hideViews,
                                     String result, SharedPreferences sp, ServersCallback cb,
                                     ExecutorService executor) {
        // Runs on the main thread, with loading hidden first so every outcome restores the views.
        // There are three outcomes. A short reply containing ok is answered from the cached
        // payload. A reply containing servers_ver is cached together with its version and then
        // passed on. Any other non-empty reply is passed on without caching.
        hideLoading(pb, hideViews);

        if (isValidResult(result)) {
            // Short means fewer than 6 characters, e.g. "ok" (2 chars) or a quoted "ok" (4 chars).
            // The cached copy replaces the reply, and this branch shuts down and returns early so
            // the shared onSuccess below is not reached a second time.
            if (result.length() < 6 && result.contains("ok")) {
                String servers = sp.getString(KEY_SERVERS_SAVE, "");
                if (isValidResult(servers)) {
                    if (cb != null) cb.onSuccess(servers);
                } else {
                    // No earlier servers_ver response has been cached, so an ok reply has nothing
                    // to return.
                    if (cb != null) cb.onError("no_cached_servers");
                }
                executor.shutdown();
                return;
            } else if (result.contains("servers_ver")) {
                try {
                    // Parsing is done only to pull the version. If the JSON is malformed or lacks
                    // servers_ver[0].servers1, the exception is logged, nothing is cached, and the
                    // raw reply is still delivered below.
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray dataArray = jsonObject.getJSONArray("servers_ver");
                    String serversUpd = dataArray.getJSONObject(0).getString("servers1");

                    SharedPreferences.Editor editor = sp.edit();
                    // The full response text is cached, not just the array, so a later ok reply
                    // gives callers the same shape as a fresh response.
                    editor.putString(KEY_SERVERS_SAVE, result);
                    editor.putString(KEY_SERVERS_UV, serversUpd);
                    // apply updates the in-memory preferences at once and writes to disk
                    // asynchronously, so an immediately following read already sees the new
                    // values.
                    editor.apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached both after caching a servers_ver reply and for any other non-empty text,
            // which is passed through as-is.
            if (cb != null) cb.onSuccess(result);
        } else {
            if (cb != null) cb.onError("empty_result");
        }
        // Reached on both the success and the empty-result paths, so the worker thread ends after
        // every request.
        executor.shutdown();
    }    
   // معالجة النتائج لـ servers_ok
    private static void handleServersOkResult(ProgressBar pb, View[] hideViews,
                                     String result, SharedPreferences sp, ServersCallback cb,
                                     ExecutorService executor) {
        hideLoading(pb, hideViews);

        if (isValidResult(result)) {
            // Starts empty. A non-empty reply that is neither a short ok nor contains servers_ver
            // therefore reaches onSuccess with an empty string. So does a servers_ver reply whose
            // parse throws before servers is assigned.
            String servers = "";
            if (result.length() < 6 && result.contains("ok")) {
                servers = sp.getString(KEY_SERVERS_OK_SAVE, "");
                // Missing or blank cache ends with an error and an early shutdown, so the
                // onSuccess below is skipped.
                if (!isValidResult(servers)) {
                    if (cb != null) cb.onError("no_cached_servers");
                    executor.shutdown();
                    return;
                }
            } else if (result.contains("servers_ver")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray dataArray = jsonObject.getJSONArray("servers_ver");
                    String serversUpd = dataArray.getJSONObject(0).getString("servers1");
                    // optString returns the Servers value as text, or empty when the key is
                    // absent; the object is parsed a second time only to read this field.
                    servers = (new JSONObject(result)).optString("Servers", "");

                    SharedPreferences.Editor editor = sp.edit();
                    // Only the extracted Servers string is cached, so a later ok reply returns
                    // exactly what a fresh reply delivered.
                    editor.putString(KEY_SERVERS_OK_SAVE, servers);
                    editor.putString(KEY_SERVERS_OK_UV, serversUpd);
                    editor.apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Delivers the cached or extracted Servers text, never the whole response body.
            if (cb != null) cb.onSuccess(servers);
        } else {
            if (cb != null) cb.onError("empty_result");
        }
        executor.shutdown();
    }
    // معالجة النتائج لـ servers_sport
    private static void handleServersSportResult(ProgressBar pb, View[] hideViews,
                                     String result, SharedPreferences sp, ServersCallback cb,
                                     ExecutorService executor) {
        // Same three-way logic as handleServersResult, but keyed on servers_ver_sport and the
        // _SPORT preference keys. The version stored here becomes the next sport request's
        // upd_cnt.
        hideLoading(pb, hideViews);

        if (isValidResult(result)) {
            // e.g. a 2-character ok reply returns the cached sport payload, or no_cached_servers
            // if nothing is stored.
            if (result.length() < 6 && result.contains("ok")) {
                String value = sp.getString(KEY_SERVERS_SAVE_SPORT, "");
                if (isValidResult(value)) {
                    if (cb != null) cb.onSuccess(value);
                } else {
                    if (cb != null) cb.onError("no_cached_servers");
                }
                executor.shutdown();
                return;
            } else if (result.contains("servers_ver_sport")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray dataArray = jsonObject.getJSONArray("servers_ver_sport");
                    String updValue = dataArray.getJSONObject(0).getString("servers1");

                    SharedPreferences.Editor editor = sp.edit();
                    // The whole response is stored, so an ok reply later hands back the same full
                    // payload.
                    editor.putString(KEY_SERVERS_SAVE_SPORT, result);
                    editor.putString(KEY_SERVERS_UV_SPORT, updValue);
                    editor.apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (cb != null) cb.onSuccess(result);
        } else {
            if (cb != null) cb.onError("empty_result");
        }
        executor.shutdown();
    }
    
    // ###################################################
    // # get_updates.php جلب بيانات
    // ###################################################
    // مفاتيح SharedPreferences للـ update JSON
    public static final String KEY_UPDATE_JSON_SAVE = "update_json_save";
    /**
     * Unlike the server versions, this version is an int supplied by the caller rather than read
     * from the response.
     */
    public static final String KEY_UPDATE_JSON_VER = "update_json_ver";
    // Callbacks
    public interface UpdateInfoCallback {
        void onSuccess(String json);
        void onError(String error);
    }
    // تحميل بيانات التحديث من الموقع عبر get_updates.php مع كاش النسخة
    public static void loadUpdateInfo(Context context, ProgressBar progressBar, int serversUv,
                                      final UpdateInfoCallback callback, View... hideViewsWhileLoadingScreen) {
        // A null context returns before loading is shown, delivering "context_null" synchronously.
        if (context == null) {
            if (callback != null) callback.onError("context_null");
            return;
        }

        SharedPreferences sp = context.getApplicationContext()
                .getSharedPreferences("cimodrama_prefs", Context.MODE_PRIVATE);

        showLoading(progressBar, hideViewsWhileLoadingScreen);

        // Checking that the key exists matters because getInt's default 0 would otherwise match a
        // serversUv of 0. e.g. stored 3 with serversUv 3 and a cached JSON object returns the
        // cache, while serversUv 4 fetches afresh.
        boolean hasVersion = sp.contains(KEY_UPDATE_JSON_VER) && sp.getInt(KEY_UPDATE_JSON_VER, 0) == serversUv;
        String cachedJson = sp.getString(KEY_UPDATE_JSON_SAVE, "");
        if (hasVersion && isValidJsonObject(cachedJson)) {
            // Loading was shown just above, so it is hidden again before the synchronous cache
            // hit; no thread is started on this path.
            hideLoading(progressBar, hideViewsWhileLoadingScreen);
            if (callback != null) callback.onSuccess(cachedJson);
            return;
        }

        // The request itself does not depend on serversUv, which is used only to tag the cached
        // copy.
        String URL = Main0Activity.baseUrl + "v7/upd/get_updates.php?version=71&for_tv=0&upd_cnt=0";

        final ExecutorService executor = Executors.newSingleThreadExecutor();
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        // serversUv travels with the runnables so the version written next to a fresh response is
        // the one the caller passed.
        executor.execute(new UpdateInfoFetchRunnable(
                URL, mainHandler, progressBar, hideViewsWhileLoadingScreen, sp, serversUv, callback, executor
        ));
    }
    // Executor جزئي لجلب البيانات
    private static class UpdateInfoFetchRunnable implements Runnable {
        private final String URL;
        private final Handler mainHandler;
        private final ProgressBar pb;
        private final View[] hideViews;
        private final SharedPreferences sp;
        private final int version;
        private final UpdateInfoCallback cb;
        private final ExecutorService executor;

        UpdateInfoFetchRunnable(String URL, Handler mainHandler, ProgressBar pb, View[] hideViews,
                                SharedPreferences sp, int version, UpdateInfoCallback cb, ExecutorService executor) {
            this.URL = URL; this.mainHandler = mainHandler; this.pb = pb; this.hideViews = hideViews;
            this.sp = sp; this.version = version; this.cb = cb; this.executor = executor;
        }

        @Override public void run() {
            // Background-thread fetch; caching and the fallback to a stored copy happen on the
            // main thread.
            final String jsonResponse = JsonUtils.getJSONString(URL);
            mainHandler.post(new UpdateInfoParseRunnable(pb, hideViews, jsonResponse, sp, version, cb, executor));
        }
    }
    /**
     * Main-thread step that forwards the fetched text and the requested version to
     * handleUpdateInfoResult.
     */
    private static class UpdateInfoParseRunnable implements Runnable {
        private final ProgressBar pb;
        private final View[] hideViews;
        private final String json;
        private final SharedPreferences sp;
        private final int version;
        private final UpdateInfoCallback cb;
        private final ExecutorService executor;

        UpdateInfoParseRunnable(ProgressBar pb, View[] hideViews, String json,
                                SharedPreferences sp, int version, UpdateInfoCallback cb, ExecutorService executor) {
            this.pb = pb; this.hideViews = hideViews; this.json = json;
            this.sp = sp; this.version = version; this.cb = cb; this.executor = executor;
        }

        @Override public void run() {
            handleUpdateInfoResult(pb, hideViews, json, sp, version, cb, executor);
        }
    }
    // معالجة نتائج get_updates.php مع كاش النسخة للحفظ والإرجاع
    private static void handleUpdateInfoResult(ProgressBar pb, View[] hideViews,
                                     String result, SharedPreferences sp, int version,
                                     UpdateInfoCallback cb, ExecutorService executor) {
        // A reply that parses as a JSON object replaces both the cached text and its version.
        // Anything else falls back to whatever object was cached before, whatever version it was
        // saved with. e.g. a failed fetch after the caller's version changed still returns the
        // older payload through onSuccess, and onError fires only when no usable cache exists.
        hideLoading(pb, hideViews);

        if (isValidJsonObject(result)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_UPDATE_JSON_SAVE, result);
            editor.putInt(KEY_UPDATE_JSON_VER, version);
            editor.apply();
            if (cb != null) cb.onSuccess(result);
        } else {
            String saved = sp.getString(KEY_UPDATE_JSON_SAVE, "");
            if (isValidJsonObject(saved)) {
                if (cb != null) cb.onSuccess(saved);
            } else {
                if (cb != null) cb.onError("invalid_update_json");
            }
        }
        // Shut down on every path, after the callback has run.
        executor.shutdown();
    }
    // تحقق من صحة JSON كائن
    public static boolean isValidJsonObject(String value) {
        // True only for text that org.json accepts as an object. e.g. an array like [1], a bare
        // word or blank text returns false. Trimming first lets surrounding whitespace or newlines
        // pass.
        if (value == null) return false;
        String trimmed = value.trim();
        if (trimmed.isEmpty()) return false;
        try {
            // The parsed object is discarded; the constructor is called only for whether it
            // throws.
            new JSONObject(trimmed);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    // ###################################################
    // #  Services |
    // ###################################################   
    
    // دالة مساعدة لإظهار التحميل
    public static void showLoading(ProgressBar loadingProgressBar, View... views) {
        // Shows the bar and collapses the views with GONE, so they release their layout space
        // until hideLoading makes them VISIBLE. A null bar, a null array and null entries are all
        // tolerated.
        if (loadingProgressBar != null)
            loadingProgressBar.setVisibility(View.VISIBLE);
        if (views != null) {
            for (View view : views) { if (view != null) view.setVisibility(View.GONE); }
        }
    }    
    public static void showInternetError(Context context) {
        // A null context returns without showing anything. Every exception thrown while building
        // or showing the dialog is swallowed, so this method never throws. The dialog shows a
        // fixed Arabic title and message with one button whose listener is null, so tapping it
        // only closes the dialog.
        if (context == null) return;

        try {
            new AlertDialog.Builder(context)
                .setTitle("تأكد من جودة اتصالك بالانترنيت")
                .setMessage( "يرجى اعادة محاولة فتح القسم مرة أخرى" +
                    " وفي حال لم تحل المشكلة قم بالخطوات التالية : " +
                    "اعد تشغيل الواي فاي" +
                    " - ان لم يظهر اعد تشغيل جهاز هاتفك" +
                    " - ان لم يظهر اعد تشغيل الراوتر لديك")
                .setPositiveButton("حسناً", null)
                .show();
        } catch (Exception ignored) { }
    }

    // ###################################################
    // #  Functions Callback, Load, Json, Other |
    // ###################################################

    // Callbacks
    public interface JsonCallback {
        void onSuccess(String result);
        void onError(String error);
    }
    /**
     * Used by the three server loaders; the error strings passed to onError are context_null,
     * no_cached_servers and empty_result.
     */
    public interface ServersCallback {
        void onSuccess(String result);
        void onError(String error);
    }
    /**
     * Plain fetch with no caching. A null or blank url fails synchronously with "url_empty" before
     * loading is shown. Otherwise the reply is delivered if isValidResult accepts it, and
     * "empty_result" is reported if not.
     */
    public static void loadJson(String url,
                            ProgressBar pb,
                            JsonCallback callback,
                            View... hideViews) {
        // تحقق من الرابط
        if (url == null || url.trim().isEmpty()) {
            if (callback != null) callback.onError("url_empty");
            return;
        }

        showLoading(pb, hideViews);

        final ExecutorService executor = Executors.newSingleThreadExecutor();
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        // As elsewhere, the executor is passed along so the main-thread step can shut it down.
        executor.execute(new JsonLoadRunnable(
                url, mainHandler, pb, hideViews, callback, executor
        ));
    }
    private static class JsonLoadRunnable implements Runnable {
        private final String URL;
        private final Handler mainHandler;
        private final ProgressBar pb;
        private final View[] hideViews;
        private final JsonCallback callback;
        private final ExecutorService executor;

        public JsonLoadRunnable(String URL, Handler mainHandler, ProgressBar pb,
                                View[] hideViews, JsonCallback callback,
                                ExecutorService executor) {
            this.URL = URL;
            this.mainHandler = mainHandler;
            this.pb = pb;
            this.hideViews = hideViews;
            this.callback = callback;
            this.executor = executor;
        }

        @Override
        public void run() {
            // Blocking fetch on the worker thread; the text is posted to the main thread
            // unchecked.
            final String finalJson = JsonUtils.getJSONString(URL);

            // العودة إلى Main Thread
            mainHandler.post(new JsonParseRunnable(pb, hideViews, finalJson, callback, executor));
        }
    }
    // منفذ Runnable العام لمعالجة الـ JSON داخل Main Thread
    private static class JsonParseRunnable implements Runnable {
        /**
         * Holds the fetched text and UI references until the main thread runs handleJsonResult.
         */
        private final ProgressBar progressBar;
        private final View[] hideViewsWhileLoadingScreen;
        private final String result;
        private final JsonCallback callback;
        private final ExecutorService executor;

        JsonParseRunnable(ProgressBar progressBar,
                 View[] hideViewsWhileLoadingScreen,
                 String result,
                 JsonCallback callback,
                 ExecutorService executor) {
            this.progressBar = progressBar;
            this.hideViewsWhileLoadingScreen = hideViewsWhileLoadingScreen;
            this.result = result;
            this.callback = callback;
            this.executor = executor;
        }

        @Override
        public void run() {
            handleJsonResult(progressBar,
                    hideViewsWhileLoadingScreen,
                    result,
                    callback,
                    executor);
        }
    }

    // معالجة نتائج الطلب الخاص بـ JSON
    private static void handleJsonResult(ProgressBar progressBar, View[] hideViewsWhileLoadingScreen,
                                     String result, JsonCallback callback,
                                     ExecutorService executor) {
        // No parsing is done. Any non-blank text other than null counts as success, so callers
        // must cope with bodies that are not JSON.
        hideLoading(progressBar, hideViewsWhileLoadingScreen);

        if (isValidResult(result)) {
            if (callback != null) callback.onSuccess(result);
        } else {
            if (callback != null) callback.onError("empty_result");
        }
        // Runs after either callback, ending the worker thread for this request.
        executor.shutdown();
    }

    // ###################################################
    // #  Functions Task Loader |
    // ###################################################
            
    // Task قابل لإعادة الاستخدام لأي API
    public interface TaskCallback<T> {
        /**
         * doInBackground runs on the executor thread; onSuccess and onError run on the main thread
         * after loading has been hidden.
         */
        T doInBackground();
        void onSuccess(T result);
        void onError(Exception e);
    }
    // Executor عام
    private static class TaskRunnable<T> implements Runnable {
        private final TaskCallback<T> callback;
        private final Handler mainHandler;
        private final ProgressBar pb;
        private final View[] hideViews;
        private final ExecutorService executor;

        TaskRunnable(TaskCallback<T> callback, Handler mainHandler, ProgressBar pb,
                     View[] hideViews, ExecutorService executor) {
            this.callback = callback;
            this.mainHandler = mainHandler;
            this.pb = pb;
            this.hideViews = hideViews;
            this.executor = executor;
        }

        @Override
        public void run() {
            // An Exception from doInBackground is routed to onError on the main thread; a null
            // result is still posted, so onSuccess can receive null.
            try {
                T result = callback.doInBackground();
                mainHandler.post(new TaskSuccessRunnable<>(pb, hideViews, callback, result, executor));
            } catch (Exception e) {
                mainHandler.post(new TaskErrorRunnable<>(pb, hideViews, callback, e, executor));
            }
        }
    }
    // Runnable منفصل لمعالجة النجاح داخل Main Thread
    private static class TaskSuccessRunnable<T> implements Runnable {
        private final ProgressBar pb;
        private final View[] hideViews;
        private final TaskCallback<T> callback;
        /**
         * The background result is held here until the main thread delivers it.
         */
        private final T result;
        private final ExecutorService executor;

        TaskSuccessRunnable(ProgressBar pb, View[] hideViews,
                            TaskCallback<T> callback, T result, ExecutorService executor) {
            this.pb = pb;
            this.hideViews = hideViews;
            this.callback = callback;
            this.result = result;
            this.executor = executor;
        }

        @Override
        public void run() {
            handleTaskSuccess(pb, hideViews, callback, result, executor);
        }
    }
    // Runnable منفصل لمعالجة الخطأ داخل Main Thread
    private static class TaskErrorRunnable<T> implements Runnable {
        private final ProgressBar pb;
        private final View[] hideViews;
        private final TaskCallback<T> callback;
        private final Exception e;
        private final ExecutorService executor;

        TaskErrorRunnable(ProgressBar pb, View[] hideViews,
                          TaskCallback<T> callback, Exception e, ExecutorService executor) {
            this.pb = pb;
            this.hideViews = hideViews;
            this.callback = callback;
            this.e = e;
            this.executor = executor;
        }

        @Override
        public void run() {
            handleTaskError(pb, hideViews, callback, e, executor);
        }
    }
    // تنفيذ Task قابل لإعادة الاستخدام
    public static <T> void runTask(ProgressBar pb,
                                   TaskCallback<T> callback,
                                   View... hideViews) {
        // A null callback returns before any UI change, so loading is never shown without a task
        // to end it.
        if (callback == null) return;

        showLoading(pb, hideViews);

        // A fresh single-thread executor per task keeps tasks from sharing a worker thread or
        // queueing behind one another.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        executor.execute(new TaskRunnable<>(
                callback, mainHandler, pb, hideViews, executor
        ));
    }
    // معالجة النتائج داخل Main Thread
    private static <T> void handleTaskSuccess(ProgressBar pb, View[] hideViews,
                                      TaskCallback<T> callback, T result,
                                      ExecutorService executor) {
        // Loading is hidden before the callback, so onSuccess sees the views already restored.
        hideLoading(pb, hideViews);
        callback.onSuccess(result);
        executor.shutdown();
    }
    private static <T> void handleTaskError(ProgressBar pb, View[] hideViews,
                                    TaskCallback<T> callback, Exception e,
                                    ExecutorService executor) {
        // Mirrors the success path: hide loading, report the exception, then end the worker
        // thread.
        hideLoading(pb, hideViews);
        callback.onError(e);
        executor.shutdown();
    }

    // ###################################################
    // #  Functions extractServerName |
    // ###################################################
    // دالة لاستخراج اسم الخادم من أي رابط
    public static String extractServerName(String url) {
        try {
            if (url == null || url.trim().isEmpty()) {
                return "server";
            }
            
            // تنظيف الرابط
            url = url.trim().toLowerCase();
            
            // إزالة البروتوكول (http://, https://)
            if (url.contains("://")) {
                // Only the first :// is used; everything up to and including it is dropped.
                url = url.substring(url.indexOf("://") + 3);
            }
            
            // إزالة المسار والمنفذ (كل ما بعد / أو :)
            if (url.contains("/")) {
                url = url.substring(0, url.indexOf("/"));
            }
            if (url.contains(":")) {
                url = url.substring(0, url.indexOf(":"));
            }
            
            // إزالة www. إذا كانت موجودة
            if (url.startsWith("www.")) {
                url = url.substring(4);
            }
            
            // إزالة embed. إذا كانت موجودة
            if (url.startsWith("embed.")) {
                url = url.substring(6);
            }
            
            // إزالة النطاق (TLD)
            String[] parts = url.split("\\.");
            if (parts.length == 0) {
                return "server";
            }
            
            // إذا كان لدينا 3 أجزاء أو أكثر، نأخذ الجزء الذي قبل النطاق
            if (parts.length >= 3) {
                // نحتاج للتحقق من النطاقات المركبة مثل .co.uk
                String lastPart = parts[parts.length - 1];
                // The check compares label text only. e.g. cdn.example.com has second-to-last
                // label example and returns example, while a.net.io returns a because net is
                // second-to-last. A single label such as localhost is returned as-is.
                String secondLastPart = parts[parts.length - 2];
                
                // إذا كان النطاق مركباً مثل .co.uk أو .com.br
                if (secondLastPart.equals("co") || secondLastPart.equals("com") || 
                    secondLastPart.equals("net") || secondLastPart.equals("org")) {
                    // أخذ الجزء قبل النطاق المركب
                    return parts[parts.length - 3];
                } else {
                    // أخذ الجزء قبل آخر جزء (النطاق)
                    return parts[parts.length - 2];
                }
            } else if (parts.length == 2) {
                // رابط بسيط من جزأين
                return parts[0];
            } else {
                // رابط قصير جداً، نأخذ الجزء الأول
                return parts[0];
            }
        } catch (Exception e) {
            // في حالة الخطأ، نعيد قيمة افتراضية
            return "server";
        }
    }
}
