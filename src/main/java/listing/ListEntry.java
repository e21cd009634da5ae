/*
 * Wraps either a content object or a NativeAd, with a flag saying which, so one list can hold both
 * kinds of row.
 */
package listing;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * One row of a list that mixes content with native ads: either a content item or an ad.
 */
public class ListEntry {

    private final Object content;
    private final boolean ad;

    /**
     * The constructor is private, so rows are made only through the factories, which set the flag
     * to match what they wrap. Callers check isAd before casting getContent.
     */
    private ListEntry(Object content, boolean ad) {
        this.content = content;
        this.ad = ad;
    }

    public static ListEntry ofContent(Object content) {
        return new ListEntry(content, false);
    }

    public static ListEntry ofAd(NativeAd nativeAd) {
        return new ListEntry(nativeAd, true);
    }

    public boolean isAd() {
        return ad;
    }

    /** The content item, or the NativeAd for an ad row. */
    public Object getContent() {
        return content;
    }
}
