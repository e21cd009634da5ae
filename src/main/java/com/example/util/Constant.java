/*
 * Mutable static settings read across the app. In GoogleAdsHelper, DIDB, DIDN and DINV are passed
 * as the banner, interstitial and native ad unit ids, and showInterstitialExtra shows an ad only
 * when VIEW_ADS equals 1.
 */
package com.example.util;

/**
 * Values shared by the com.example parts: ad unit ids, server-controlled switches and the
 * category last opened. Static only.
 */
public final class Constant {

    private Constant() {
    }

    public static String DIDB = "";
    public static String DIDN = "";
    public static String DINV = "";
    public static int VIEW_ADS;
    public static String MASTER_CODE;
    public static int CATEGORY_ID;
    public static String CATEGORY_TITLE = "";
    public static int CHOICE;
    public static String FaceLINK = "";
    public static String GYM_FAMOUS_DIETS = "";
    public static boolean INGO_ENABLE;
    public static String INGO_PROB = "no";
    public static boolean LOCK_ON;
    public static boolean TRYAGAIN;
    public static String WEB_SITE = "";
}
