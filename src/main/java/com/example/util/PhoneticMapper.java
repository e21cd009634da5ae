package com.example.util;

import java.util.Locale;

/**
 * Writes a Latin word (a server's host name) in Arabic letters by sound, for the server list when a
 * server has no nickname: "vidoza" gives "فيدوزا", "streamo" gives "ستريمو".
 * Letter pairs first (sh, th, kh, ch, gh, ph, ou, oo, ee, ea), then single letters; other
 * characters are kept.
 */
public class PhoneticMapper {

    /**
     * All ten keys are distinct two-letter strings, so at most one can match at a given index.
     * Each match consumes two input characters.
     */
    private static final String[][] PAIRS = {
            {"sh", "ش"}, {"th", "ث"}, {"kh", "خ"}, {"ch", "تش"}, {"gh", "غ"}, {"ph", "ف"},
            {"ou", "و"}, {"oo", "و"}, {"ee", "ي"}, {"ea", "ي"}};
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz";
    /**
     * Parallel to LETTERS: ARABIC[k] spells LETTERS.charAt(k), so both must keep 26 entries in the
     * same order.
     */
    private static final String[] ARABIC = {
            "ا", "ب", "ك", "د", "ي", "ف", "ج", "ه", "ي", "ج", "ك", "ل", "م",
            "ن", "و", "ب", "ك", "ر", "س", "ت", "و", "ف", "و", "كس", "ي", "ز"};

    public static String transformWord(String word) {
        if (word == null) return "";
        // Locale.ROOT keeps lower-casing independent of the device language, so an upper-case
        // Latin letter always lands on a character that LETTERS contains.
        String w = word.toLowerCase(Locale.ROOT);
        StringBuilder out = new StringBuilder();
        int i = 0;
        outer:
        while (i < w.length()) {
            for (String[] pair : PAIRS) {
                if (w.startsWith(pair[0], i)) {
                    out.append(pair[1]);
                    i += 2;
                    continue outer;
                }
            }
            char c = w.charAt(i);
            int k = LETTERS.indexOf(c);
            // A vowel inside the word ("e", "i" after a consonant) is mostly not written in Arabic.
            boolean innerShortVowel = (c == 'e') && i > 0 && i < w.length() - 1;
            if (k >= 0 && !innerShortVowel) out.append(ARABIC[k]);
            else if (k < 0) out.append(c);
            i++;
        }
        return out.toString();
    }
}
