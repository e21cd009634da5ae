/*
 * Flags text that contains any listed phrase. Both the text and each phrase go through the same
 * normalization, so spelling variants still match.
 */
package core;

import android.content.Context;

import com.galrino.cimodrama.R;

import java.util.Locale;

/**
 * The Raha diary's local safety check: a note that holds one of the phrases of
 * R.array.raha_safety_phrases (self-harm and crisis wording) is flagged, so that the safety gate
 * shows before the reply.
 */
public class TextSafetyChecker {

    public static boolean isFlagged(Context context, String text) {
        // Null text is never flagged.
        if (text == null) return false;
        String t = normalize(text);
        for (String phrase : context.getResources().getStringArray(R.array.raha_safety_phrases)) {
            if (!phrase.isEmpty() && t.contains(normalize(phrase))) return true;
        }
        return false;
    }

    /** Lower case, Arabic diacritics and tatweel dropped, alef and ya forms unified. */
    static String normalize(String s) {
        // Locale.ROOT keeps the lower-casing the same whatever the device's language is.
        return s.toLowerCase(Locale.ROOT)
                .replaceAll("[\u064B-\u0652\u0640]", "")
                .replaceAll("[\u0622\u0623\u0625]", "\u0627")
                .replace('\u0649', '\u064A');
    }
}
