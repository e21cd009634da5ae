/*
 * Reads both asset tables into static fields on first use and serves every later call from memory.
 * Each public method calls the synchronized load first, so the methods can be called in any order.
 * load builds three things: the names indexed by surah number, each surah's last ayah number, and
 * a flat row list. In that list, header rows (type 0 surah, 3 juz, 2 page) come before the type 1
 * ayah row they introduce.
 */
package data;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import model.Ayah;

/**
 * The Quran text of the assets (quran/ayahs.tsv: surah, ayah, juz, page and text of each ayah, one
 * a line; quran/surahs.tsv: each surah's number and name), read once. The reader's list puts a
 * surah header before a surah's first ayah, then a juz header where a juz begins and a page header
 * where a page begins.
 */
public final class QuranRepository {

    private static String[] surahNames;
    private static int[] ayahCounts;
    /**
     * rows is assigned last and serves as the loaded flag; once it is non-null, all three fields
     * have been filled.
     */
    private static ArrayList<Ayah> rows;

    private QuranRepository() {
    }

    private static synchronized void load(Context context) {
        if (rows != null) return;
        // Size 115 lets the surah numbers 1..114 index the arrays directly, leaving index 0
        // unused.
        String[] names = new String[115];
        int[] counts = new int[115];
        ArrayList<Ayah> list = new ArrayList<>();
        try (BufferedReader s = open(context, "quran/surahs.tsv"); BufferedReader a = open(context, "quran/ayahs.tsv")) {
            for (String line; (line = s.readLine()) != null; ) {
                String[] f = line.split("\t");
                // Lines that don't split into exactly two tab-separated fields are ignored.
                if (f.length == 2) names[Integer.parseInt(f[0])] = f[1];
            }
            int surah = 0, juz = 0, page = 0;
            for (String line; (line = a.readLine()) != null; ) {
                // The limit of 5 keeps any tab inside the ayah text in the last field; lines with
                // fewer fields are skipped.
                String[] f = line.split("\t", 5);
                if (f.length < 5) continue;
                int su = Integer.parseInt(f[0]), ay = Integer.parseInt(f[1]), ju = Integer.parseInt(f[2]), pa = Integer.parseInt(f[3]);
                String name = names[su];
                // When several values change at one ayah, the headers go in the order surah, juz,
                // page. For example, an ayah that starts a new surah and a new page gets a surah
                // row, then a page row, then its own row.
                if (su != surah) list.add(new Ayah(0, su, ay, pa, ju, name, name));
                if (ju != juz) list.add(new Ayah(3, su, ay, pa, ju, name, "الجزء " + ju));
                if (pa != page) list.add(new Ayah(2, su, ay, pa, ju, name, "صفحة " + pa));
                list.add(new Ayah(1, su, ay, pa, ju, name, f[4]));
                // The ayahs are read in order, so the last number stored for a surah is its ayah
                // count.
                counts[su] = ay;
                surah = su;
                juz = ju;
                page = pa;
            }
        } catch (IOException e) {
            // The exception leaves rows null, so the next call tries to read the assets again. A
            // number that fails to parse also escapes without setting anything.
            throw new IllegalStateException("the Quran text asset can't be read", e);
        }
        surahNames = names;
        ayahCounts = counts;
        rows = list;
    }

    private static BufferedReader open(Context context, String asset) throws IOException {
        return new BufferedReader(new InputStreamReader(context.getAssets().open(asset), StandardCharsets.UTF_8));
    }

    /** Every row of the reader: headers and ayahs, in the mushaf's order. A copy the caller may keep. */
    public static ArrayList<Ayah> loadAyahs(Context context) {
        load(context);
        return new ArrayList<>(rows);
    }

    /** The name of surah 1..114. */
    public static String surahName(Context context, int surah) {
        load(context);
        return surahNames[surah];
    }

    /** The number of ayahs of surah 1..114. */
    public static int ayahCount(Context context, int surah) {
        load(context);
        return ayahCounts[surah];
    }

    /** The text of one ayah, or "" when there is no such ayah. */
    public static String ayahText(Context context, int surah, int ayah) {
        load(context);
        // This is a linear scan over every row, and the type 1 test skips the header rows.
        for (Ayah row : rows) {
            if (row.getType() == 1 && row.getSurahNumber() == surah && row.getAyahNumber() == ayah) return row.getText();
        }
        return "";
    }
}
