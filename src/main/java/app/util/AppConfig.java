/*
 * Process-wide static fields that screens, adapters and the application class read and write
 * directly. There are no accessors, no synchronization and no persistence, so every value returns
 * to its initializer when the process restarts. Strings start as "" (two start as "no"), so
 * readers need no null check unless someone assigns null. Ints start at 0 except choiceIndex, and
 * booleans start at false. The private constructor stops the class from being instantiated.
 */
package app.util;

/**
 * Values shared by the whole app: ad ids copied in by MyApplication, server-controlled switches
 * set by the main screen, and the item last chosen in a list. Static only.
 */
public final class AppConfig {

    private AppConfig() {
    }

    /**
     * An int switch rather than a boolean; it is 0 until something assigns it.
     */
    public static int adEnabled;
    public static String apiCln = "";
    public static String apiLive = "";
    public static String appId = "";
    public static String appKeyOne = "";
    public static String appKeyTwo = "";
    public static int appMode;
    public static String appName = "";
    public static String appPackage = "";
    public static String appSuffix = "";
    public static String bannerAdUnitId = "";
    /**
     * CAT_ID, categoryId, selectedCategoryId and selectedCatId are four separate variables.
     * Writing one leaves the others unchanged, so the writer and the reader must agree on which
     * one to use.
     */
    public static int CAT_ID;
    public static String CAT_IMAGE_LINK = "";
    public static String CAT_IMAGE_URL = "";
    public static int categoryId;
    public static int categoryPosition;
    public static String channelCode = "";
    public static boolean chatEnabled;
    /**
     * The only int that does not start at 0.
     */
    public static int choiceIndex = 1;
    public static String competitionLogoUrl = "";
    public static String CONFIG_VALUE = "";
    public static int configMode;
    public static String CONSTANT_LINK = "";
    public static boolean detailOpened;
    public static String DETAILS_LINK = "";
    public static String detailsMatchUrl = "";
    public static int directMode;
    /**
     * Like every boolean here, it starts false and stays so until a screen sets it.
     */
    public static boolean gameLock;
    public static String googleStoreUrl = "";
    public static String imageBaseUrl = "";
    public static String imageHosts = "";
    public static String imageUrl = "";
    public static String ingoTitle = "";
    public static String interstitialAdUnitId = "";
    /**
     * Flags such as this one are read and written from several screens without locking, so each
     * holds only the last value written.
     */
    public static boolean inVideoPlay;
    public static String leagueScorers = "";
    public static String leagueTeams = "";
    public static String mainLink = "";
    public static String matchesLeague = "";
    public static boolean openedFromMatch;
    public static String orderLeague1 = "";
    public static String orderLeague2 = "";
    public static String packageName = "";
    public static String PLAYER_IMAGE_URL = "";
    public static String playerDetails = "";
    public static int playerState;
    public static String playerStatistics = "";
    public static int playerType;
    public static String proxyBase = "";
    /**
     * reportPrefix and supportChatLink are the only strings that start as "no" rather than "".
     */
    public static String reportPrefix = "no";
    public static String resolverUrl = "";
    public static boolean restartFlag;
    public static boolean restartPending;
    public static boolean resumeFlag;
    public static boolean retryNextChoice;
    public static String SCHEDULE_URL = "";
    public static int sectionType;
    public static int selectedCategoryId;
    public static String selectedCategoryImage = "";
    public static String selectedCategoryLink = "";
    public static int selectedCatId;
    /**
     * selectedEnable and selectedEnabled are two distinct fields. A value stored in one is not
     * seen through the other.
     */
    public static String selectedEnable = "";
    public static String selectedEnabled = "";
    /**
     * The selected* fields hold the last item chosen in a list until the next choice overwrites
     * them; nothing clears them.
     */
    public static int selectedId;
    public static String selectedImageLink = "";
    public static String selectedImageUrl = "";
    public static String selectedInfo = "";
    public static String selectedLink = "";
    public static String selectedOtherTitle = "";
    public static String selectedThumbnail = "";
    public static String selectedTitle = "";
    public static String shareLink1 = "";
    public static String shareLink2 = "";
    public static boolean showInterstitialOnStart;
    public static String STANDINGS_URL = "";
    public static String storeUrlPrefix = "";
    public static String supportChatLink = "no";
    public static String teamLogoUrl = "";
    public static String teamMatches = "";
    public static String teamOrder1 = "";
    public static String teamPlayer = "";
    public static boolean useLauncher;
    /**
     * 0 until assigned, so a comparison made before that sees version 0.
     */
    public static int versionCode;
    public static String versionedLogoUrl = "";
    public static boolean videoPageOpen;
    public static String webUrl = "";
    public static String yDriveLink = "";
    public static String yDriveServer = "";
    public static String yDriveVersion = "";
}
