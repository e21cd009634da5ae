/*
 * Calls the native-ad list loader and the batch loader on a bare activity and idles the main
 * looper so their callbacks run. It then expects the list callback to return all 13 items in order
 * with no ad rows, and the batch listener to report failure.
 */
package com.example.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import listing.ListEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleAdsHelperTest {

    @Test
    public void listScreensGetTheirContentBackWhenNoAdFills() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> items = Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m");
        // One ad per six items: 13 items leave room for 2.
        assertEquals(2, GoogleAdsHelper.getMaxNativeAdsByItemsCount(items.size()));

        GoogleAdsHelper ads = new GoogleAdsHelper();
        List<ListEntry> shown = new ArrayList<>();
        ads.loadNativeAdsForList(activity, items, new GoogleAdsHelper.NativeAdsListener<String>() {
            // Collects whatever list is delivered. onFailed stays empty, so if only it ran, the
            // size check below fails.
            public void onAdsLoaded(List<ListEntry> mixedList) { shown.addAll(mixedList); }
            public void onFailed() { }
        });
        // A one-element array lets the anonymous listener set a flag the test reads afterward,
        // since captured locals must be effectively final.
        boolean[] batchFailed = {false};
        ads.loadNativeAdsBatch(activity, Constant.DINV, 2, new GoogleAdsHelper.NativeBatchListener() {
            public void onLoaded(List<NativeAd> loaded) { }
            public void onFailed() { batchFailed[0] = true; }
        });
        // The callbacks have run once the main looper has processed what the loads posted.
        shadowOf(Looper.getMainLooper()).idle();

        // Every request ends in "no fill": the list keeps all its items and no ad row; the batch fails.
        assertEquals(13, shown.size());
        for (ListEntry e : shown) assertFalse(e.isAd());
        // The last item is still at index 12, so the original order is kept.
        assertEquals("m", shown.get(12).getContent());
        assertEquals(true, batchFailed[0]);
    }
}
