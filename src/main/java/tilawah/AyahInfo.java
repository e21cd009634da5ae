/*
 * Holds a recitation's settings as plain mutable fields with defaults: a default reciter, one play
 * per ayah, normal speed, and an end of 0/0 that TilawahSettingsSheet reads as the end of the
 * starting surah.
 */
package tilawah;

/**
 * What the recitation plays: the reciter (its folder on the recitation host and its name), how
 * often each ayah repeats, the last ayah of the range (0: to the end of the first ayah's surah) and
 * the speed.
 */
public class AyahInfo {

    private String reciterId = "Alafasy_64kbps";
    private String reciterName = "مشاري العفاسي";
    /**
     * Repeats of each ayah; the sheet clamps what the user types to at least 1, but this setter
     * takes any value.
     */
    private int repeatCount = 1;
    /**
     * 0 in either field means unset; the sheet then shows the starting surah and that surah's last
     * ayah.
     */
    private int endSurah, endAyah;
    /**
     * A multiplier where 1 is normal speed; the sheet offers only the values of its SPEEDS table.
     */
    private float playbackSpeed = 1f;

    public String getReciterId() { return reciterId; }
    public void setReciterId(String reciterId) { this.reciterId = reciterId; }
    public String getReciterName() { return reciterName; }
    public void setReciterName(String reciterName) { this.reciterName = reciterName; }
    public int getRepeatCount() { return repeatCount; }
    public void setRepeatCount(int repeatCount) { this.repeatCount = repeatCount; }
    public int getEndSurah() { return endSurah; }
    public void setEndSurah(int endSurah) { this.endSurah = endSurah; }
    public int getEndAyah() { return endAyah; }
    public void setEndAyah(int endAyah) { this.endAyah = endAyah; }
    public float getPlaybackSpeed() { return playbackSpeed; }
    public void setPlaybackSpeed(float playbackSpeed) { this.playbackSpeed = playbackSpeed; }
}
