/*
 * An immutable row value: every field is set once in the constructor and only read afterwards, so
 * one object can be shared by the list.
 */
package model;

/**
 * One row of the Quran reader's list: an ayah (type 1) or a header that opens a surah (0), a page
 * (2) or a juz (3). A header carries the numbers of the ayah that follows it.
 */
public class Ayah {

    private final int type, surahNumber, ayahNumber, pageNumber, juzNumber;
    private final String surahName, text;

    public Ayah(int type, int surahNumber, int ayahNumber, int pageNumber, int juzNumber, String surahName, String text) {
        this.type = type;
        this.surahNumber = surahNumber;
        this.ayahNumber = ayahNumber;
        this.pageNumber = pageNumber;
        this.juzNumber = juzNumber;
        this.surahName = surahName;
        this.text = text;
    }

    /**
     * Compare this against the values 0 to 3 described above to tell ayahs from the three header
     * kinds.
     */
    public int getType() { return type; }
    public int getSurahNumber() { return surahNumber; }
    public int getAyahNumber() { return ayahNumber; }
    public int getPageNumber() { return pageNumber; }
    public int getJuzNumber() { return juzNumber; }
    public String getSurahName() { return surahName; }
    public String getText() { return text; }
}
