/*
 * Static pass-through layer: every method hands its arguments unchanged to the matching
 * AppLauncher method and returns that result, so all behaviour and failure handling live in
 * AppLauncher.
 */
package com.example.util;

import android.app.Activity;
import android.content.Context;

import app.util.AppLauncher;

/**
 * The com.example parts' name for the app's network and launch helpers; each call is handed on
 * to {@link AppLauncher}, which does the work for the main app.
 */
public class JsonUtils {

    /**
     * The constructor ignores its context and stores nothing; every member is static, so no
     * instance is ever needed.
     */
    public JsonUtils(Context context) {
    }

    /** Text at url (with the mirror fallback), or null when every attempt fails. Off the main thread. */
    public static String getJSONString(String url) {
        return AppLauncher.loadWithMirrorFallback(url);
    }

    public static boolean isNetworkAvailable(Activity activity) {
        return AppLauncher.isNetworkConnected(activity);
    }

    /** Starts {@code <AppConfig.packageName>.<actClass>} with the ids as extras, or offers the partner app. */
    public static void intent_to_other(Context context, String id, String eps, String cat,
                                       String serverMethod, String decode, String actClass) {
        // The six strings go on in the same order AppLauncher.startActivityWithIds takes them;
        // reordering these parameters would silently swap the extras the started screen reads.
        AppLauncher.startActivityWithIds(context, id, eps, cat, serverMethod, decode, actClass);
    }

    /** Opens the chat link in the partner app, else the dialog to get it. */
    public static void open_cht(Context context, String key) {
        AppLauncher.openAppInStore(context, key);
    }

    /** Opens a problem report in the partner app, else the chat-problem dialog. */
    public static void open_cht_pr(Context context, String key) {
        AppLauncher.openAppInStoreWithFallback(context, key);
    }
}
