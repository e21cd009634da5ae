/*
 * Holds the server's diary reply as three strings fixed at construction; hasDoctorNote() tells a
 * caller whether there is a note to show.
 */
package models;

/** The server's reply to a diary entry (get_diary_response.php). */
public class DiaryResponse {

    private final String text, doctorNote, badge;

    public DiaryResponse(String text, String doctorNote, String badge) {
        this.text = text;
        this.doctorNote = doctorNote;
        this.badge = badge;
    }

    public String getText() { return text; }
    /**
     * Null and "" both count as no note: new DiaryResponse("t", "", "b").hasDoctorNote() is false.
     */
    public boolean hasDoctorNote() { return doctorNote != null && !doctorNote.isEmpty(); }
    public String getDoctorNote() { return doctorNote; }
    public String getBadge() { return badge; }
}
