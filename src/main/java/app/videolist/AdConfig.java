/*
 * Supplies banner and interstitial ad unit IDs, an app ID, two encoded keys, a channel code, a
 * server address and a URL scheme, each built by joining static string fragments. Every getter
 * first compares AppConfig.packageName with a package name joined from four of those fragments and
 * returns an empty string on any mismatch, so callers must treat "" as the not-available result.
 * The getters need no call order; each one recomputes its value and overwrites its own instance
 * field.
 */
package app.videolist;

import app.util.AppConfig;

// Every value is assembled from fragments and is only returned when the app runs under its expected package name.
public class AdConfig {
    /**
     * The fragments are static, and several getters read them in an order unrelated to their
     * declaration order, so editing one fragment can change more than one returned value; for
     * example adIdPartOne and adIdPartTwo appear in both ad unit IDs and in the app ID.
     */
    private static String pathSeparator = "/";
    private static String adIdPartOne = "00000000";
    private static String adIdPartTwo = "00000000";
    private static String bannerIdSuffix = "0000000000";
    private static String interstitialIdSuffix = "0000000000";

    private static String appIdPartOne = "00000";
    private static String appIdPartTwo = "00000";
    private static String appIdSeparator = "~";
    private static String channelPartOne = "497";
    private static String channelPartTwo = "5666";
    private static String pkgPartOne =  "co";
    private static String keyPartOne = "Y2lt2";
    private static String pkgPartTwo = "m.new";
    private static String keySharedPartOne = "U2lb2";
    private static String pkgPartThree = "pk.cim";
    private static String pkgPartFour =  "RyYL";
    private static String urlPartOne = "p.exam";
    private static String keySharedPartTwo = "mNv=";
    private static String urlPartTwo = "ap";
    private static String urlPartThree = "odrama";
    private static String urlPartFour = "ple/";
    private static String urlPartFive = "ia-";
    private static String adPrefix = "med";
    private static String appWord = "ca";
    private static String pubLetter = "app";
    private static String pubSuffix = "p";
    private static String dash = "ub";
    private static String DASH_UNUSED = "-";

    /**
     * Each of these fields keeps only the latest value returned by its getter and is overwritten
     * on every call.
     */
    private String bannerAdUnitId;
    private String interstitialAdUnitId;
    private String appId;
    private String encodedKeyOne;
    private String encodedKeyTwo;
    private String channelCode;
    private String serverUrl;

    private String urlScheme;

    public String getBannerAdUnitId() {
        // compareTo returns 0 only for an exact, case-sensitive match, so any difference in the
        // runtime package name, including case, yields "".
        if (AppConfig.packageName.compareTo(pkgPartOne + pkgPartTwo + pkgPartThree + urlPartThree) != 0) {
            bannerAdUnitId = "";
        }else {
            // Three word fragments are joined by the hyphen held in DASH_UNUSED, then come the two
            // 8-character ID parts, a slash and the 10-character banner suffix; the interstitial
            // ID differs only in that last suffix.
            bannerAdUnitId = appWord + DASH_UNUSED + pubLetter + DASH_UNUSED + pubSuffix + dash + DASH_UNUSED
                    + adIdPartOne + adIdPartTwo + pathSeparator + bannerIdSuffix;
        }
        return bannerAdUnitId;
    }

    public String getUrlScheme() {
        if (AppConfig.packageName.compareTo(pkgPartOne + pkgPartTwo + pkgPartThree + urlPartThree) != 0) {
            urlScheme = "";
        }else {
            urlScheme =  "https://app-data.example".replace("://app-data.example", "") + "://";
        }
        return urlScheme;
    }

    public String getInterstitialAdUnitId() {
        if (AppConfig.packageName.compareTo(pkgPartOne + pkgPartTwo + pkgPartThree + urlPartThree) != 0) {
            interstitialAdUnitId = "";
        }else {
            interstitialAdUnitId = appWord + DASH_UNUSED + pubLetter + DASH_UNUSED + pubSuffix + dash + DASH_UNUSED
                    + adIdPartOne + adIdPartTwo+pathSeparator+interstitialIdSuffix;
        }
        return interstitialAdUnitId;
    }

    public String getAppId() {
        if (AppConfig.packageName.compareTo(pkgPartOne + pkgPartTwo + pkgPartThree + urlPartThree) != 0) {
            appId = "";
        }else {
            // Uses the same prefix as the ad unit IDs, but a tilde and the two 5-character app ID
            // parts replace the slash and suffix.
            appId = appWord + DASH_UNUSED + pubLetter + DASH_UNUSED + pubSuffix + dash + DASH_UNUSED + adIdPartOne + adIdPartTwo + appIdSeparator + appIdPartOne + appIdPartTwo;
        }
        return appId;
    }

    public String getEncodedKeyOne(){
        if (AppConfig.packageName.compareTo(pkgPartOne + pkgPartTwo + pkgPartThree + urlPartThree) != 0) {
            encodedKeyOne = "";
        }else {
            // Both keys end with pkgPartFour and keySharedPartTwo and differ only in their first
            // fragment.
            encodedKeyOne = keyPartOne + pkgPartFour + keySharedPartTwo;
        }
        return encodedKeyOne;
    }

    public String getEncodedKeyTwo(){
        if (AppConfig.packageName.compareTo(pkgPartOne + pkgPartTwo + pkgPartThree + urlPartThree) != 0) {
            encodedKeyTwo = "";
        }else {
            encodedKeyTwo = keySharedPartOne + pkgPartFour + keySharedPartTwo;
        }
        return encodedKeyTwo;
    }

    public String getChannelCode(){
        if (AppConfig.packageName.compareTo(pkgPartOne + pkgPartTwo + pkgPartThree + urlPartThree) != 0) {
            channelCode = "";
        }else {
            channelCode = channelPartOne + channelPartTwo;
        }
        return channelCode;
    }

    public String getServerUrl(){
        if (AppConfig.packageName.compareTo(pkgPartOne + pkgPartTwo + pkgPartThree + urlPartThree) != 0) {
            serverUrl = "";
        }else {
            // The order is adPrefix, urlPartFive, urlPartTwo, urlPartOne, urlPartFour, not the
            // numeric order of the names; urlPartFour ends in a slash, so the value ends in "/".
            serverUrl =  adPrefix + urlPartFive + urlPartTwo + urlPartOne + urlPartFour;
        }
        return serverUrl;
    }
}
