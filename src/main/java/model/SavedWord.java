/*
 * Holds a saved word's text values, each written by its setter and read back as stored. The word
 * id and the lesson key together tell saved words apart, so the same word id under two lessons
 * makes two entries. getNote returns what setDefinition stored, so the definition is read back
 * under that other name.
 */
package model;

/**
 * A vocabulary word the learner saved to the dictionary from a lesson (EnglishLessonActivity), as
 * data.WordCounter stores it and MyDictionaryActivity lists it. A word is one per lesson: the word
 * id and the lesson key name it.
 */
public class SavedWord {

    /**
     * wordId and lessonKey form the pair that names a saved word; neither is checked for null or
     * empty here.
     */
    private String wordId;
    private String lessonKey;
    private String lessonTitle;
    private String word;
    private String type;
    private String definition;
    private String translation;
    private String category;

    public String getWordId() {
        return wordId;
    }

    public void setWordId(String wordId) {
        this.wordId = wordId;
    }

    public String getLessonKey() {
        return lessonKey;
    }

    public void setLessonKey(String lessonKey) {
        this.lessonKey = lessonKey;
    }

    public String getLessonTitle() {
        return lessonTitle;
    }

    public void setLessonTitle(String lessonTitle) {
        this.lessonTitle = lessonTitle;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** The English definition, which the dictionary shows (and searches) as the word's note. */
    public String getNote() {
        return definition;
    }

    /**
     * Writes the value that getNote returns; no getter carries the definition's own name.
     */
    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
