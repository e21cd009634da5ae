// Stand-in for Facebook Audience Network's CacheFlag (SDK not served here): what an interstitial preloads.
package com.facebook.ads;

import java.util.EnumSet;

public enum CacheFlag {
    NONE, ICON, IMAGE, VIDEO;

    public static final EnumSet<CacheFlag> ALL = EnumSet.allOf(CacheFlag.class);
}
