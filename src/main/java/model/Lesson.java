/*
 * Builds a whole lesson from one JSON object in its constructor, which walks each named array and
 * hands every element to the matching nested class's constructor. All nested classes share the
 * three static helpers, so absent keys become null texts or empty lists instead of exceptions. The
 * parsed texts and lists are final. The nested items also carry mutable learner state (saved flag,
 * chosen option, blank picks, text visibility, typed input, score) that screens write while the
 * learner works and that lasts only as long as this object. Getters return the live lists, not
 * copies.
 */
package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One English lesson as data.LessonParser reads it from the server's get_json.php: the header,
 * the video, and the sections the lesson page shows (vocabulary, script and dialogue, questions,
 * grammar fill-ins, listen-and-repeat clips, sentence building). The learner's answers are kept
 * on the items while the page is open.
 */
public class Lesson {

    /**
     * Each text is null when its key is missing or holds JSON null. lessonKey alone always gets a
     * value.
     */
    private final String title, accent, articleEn, description, videoUrl, videoType, category, duration, topic,
            lessonKey, level;
    /**
     * The section lists are created empty here and only filled by the constructor, so they are
     * never null, only possibly empty.
     */
    private final List<VocabWord> vocabulary = new ArrayList<>();
    private final List<ScriptLine> script = new ArrayList<>();
    private final List<QuestionItem> questions = new ArrayList<>();
    private final List<GrammarItem> grammar = new ArrayList<>();
    private final List<RepeatClip> repeatClips = new ArrayList<>();
    private final SentenceBuildSection sentenceBuilding;

    /** Reads the lesson object; a missing text is null, a missing section empty (no sentence section: null). */
    public Lesson(JSONObject o) {
        title = text(o, "title");
        accent = text(o, "accent");
        articleEn = text(o, "article_en");
        description = text(o, "description");
        videoUrl = text(o, "video_url");
        videoType = text(o, "video_type");
        category = text(o, "category");
        duration = text(o, "duration");
        topic = text(o, "topic");
        // Falls back to "lesson_" plus the numeric id. For example, id 12 gives "lesson_12"; with
        // no id at all, optInt yields 0 and the key becomes "lesson_0".
        lessonKey = o.optString("lesson_key", "lesson_" + o.optInt("id"));
        level = text(o, "level");
        // One array variable is reused for every section. A missing or non-array key gives an
        // empty array, so that section's loop runs zero times.
        JSONArray a = array(o, "vocabulary");
        // Every element must be a JSON object: optJSONObject gives null for any other element, and
        // the item constructors call methods on what they receive.
        for (int i = 0; i < a.length(); i++) vocabulary.add(new VocabWord(a.optJSONObject(i)));
        a = array(o, "script");
        for (int i = 0; i < a.length(); i++) script.add(new ScriptLine(a.optJSONObject(i)));
        a = array(o, "questions");
        for (int i = 0; i < a.length(); i++) questions.add(new QuestionItem(a.optJSONObject(i)));
        a = array(o, "grammar");
        for (int i = 0; i < a.length(); i++) grammar.add(new GrammarItem(a.optJSONObject(i)));
        a = array(o, "listen_repeat");
        for (int i = 0; i < a.length(); i++) repeatClips.add(new RepeatClip(a.optJSONObject(i)));
        // Unlike the list sections, a missing or non-object "sentence_building" leaves the field
        // null, so callers must check for null before using it.
        JSONObject sb = o.optJSONObject("sentence_building");
        sentenceBuilding = sb == null ? null : new SentenceBuildSection(sb);
    }

    /**
     * isNull is true both for an absent key and for JSON null, and either gives null. Otherwise
     * optString returns the value as text, so a number 5 becomes "5".
     */
    static String text(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key);
    }

    /**
     * Swaps a missing or non-array value for a fresh empty array so callers can loop without a
     * null check. The fresh array is not stored back into o.
     */
    static JSONArray array(JSONObject o, String key) {
        JSONArray a = o.optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    /**
     * Copies each element into a new list as text, so ["a", 3] becomes ["a", "3"]. A missing key
     * gives an empty list.
     */
    static List<String> strings(JSONObject o, String key) {
        JSONArray a = array(o, key);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) list.add(a.optString(i));
        return list;
    }

    public String getTitle() { return title; }
    public String getAccent() { return accent; }
    public String getArticleEn() { return articleEn; }
    public String getDescription() { return description; }
    public String getVideoUrl() { return videoUrl; }
    public String getVideoType() { return videoType; }
    public String getCategory() { return category; }
    public String getDuration() { return duration; }
    public String getTopic() { return topic; }
    public String getLessonKey() { return lessonKey; }
    public String getLevel() { return level; }
    public List<VocabWord> getVocabulary() { return vocabulary; }
    public List<ScriptLine> getScript() { return script; }
    public List<QuestionItem> getQuestions() { return questions; }
    public List<GrammarItem> getGrammar() { return grammar; }
    public List<RepeatClip> getRepeatClips() { return repeatClips; }
    public SentenceBuildSection getSentenceBuilding() { return sentenceBuilding; }

    /**
     * The saved flag is not read from JSON; it starts false and is set by the screen when the
     * learner stores the word.
     */
    public static class VocabWord {
        private final String wordId, word, type, definition, translation;
        private boolean saved;

        VocabWord(JSONObject o) {
            word = text(o, "word");
            // Falls back to the word itself when there is no "id" key, so two entries with the
            // same word and no id end up with the same id.
            wordId = o.optString("id", word);
            type = text(o, "type");
            definition = text(o, "definition");
            translation = text(o, "translation");
        }

        public String getWordId() { return wordId; }
        public String getWord() { return word; }
        public String getType() { return type; }
        public String getDefinition() { return definition; }
        public String getTranslation() { return translation; }
        public boolean isSaved() { return saved; }
        public void setSaved(boolean saved) { this.saved = saved; }
    }

    public static class ScriptLine {
        private final String speaker, text, translation;

        ScriptLine(JSONObject o) {
            speaker = text(o, "speaker");
            text = text(o, "text");
            translation = text(o, "translation");
        }

        public String getSpeaker() { return speaker; }
        public String getText() { return text; }
        public String getTranslation() { return translation; }
    }

    /**
     * answered and selectedIndex record the learner's pick for this question and start as false
     * and -1.
     */
    public static class QuestionItem {
        private final String question, translation;
        private final List<QuestionOption> options = new ArrayList<>();
        private boolean answered;
        /**
         * -1 means no option is chosen yet; any other value is meant as an index into options.
         */
        private int selectedIndex = -1;

        QuestionItem(JSONObject o) {
            question = text(o, "question");
            translation = text(o, "translation");
            JSONArray a = array(o, "options");
            for (int i = 0; i < a.length(); i++) options.add(new QuestionOption(a.optJSONObject(i)));
        }

        public String getQuestion() { return question; }
        public String getTranslation() { return translation; }
        public List<QuestionOption> getOptions() { return options; }
        public boolean isAnswered() { return answered; }
        public void setAnswered(boolean answered) { this.answered = answered; }
        public int getSelectedIndex() { return selectedIndex; }
        public void setSelectedIndex(int selectedIndex) { this.selectedIndex = selectedIndex; }
    }

    public static class QuestionOption {
        private final String text, translation;
        private final boolean correct;

        QuestionOption(JSONObject o) {
            text = text(o, "text");
            translation = text(o, "translation");
            // A missing "correct" key reads as false, so an option counts as correct only when the
            // JSON marks it so.
            correct = o.optBoolean("correct");
        }

        public String getText() { return text; }
        public String getTranslation() { return translation; }
        public boolean isCorrect() { return correct; }
    }

    /** A sentence with one or two blanks: before [1] between [2] after. */
    public static class GrammarItem {
        /**
         * answer1 and options1 belong to the first blank, and answer2 and options2 to the second.
         * For a one-blank sentence the second pair's keys may be absent, which gives null and an
         * empty list.
         */
        private final String textBefore, textBetween, textAfter, translation, answer1, answer2;
        private final List<String> options1, options2;
        /**
         * The learner's picks for the two blanks. They start null, meaning nothing is chosen yet.
         */
        private String selected1, selected2;

        GrammarItem(JSONObject o) {
            textBefore = text(o, "before");
            textBetween = text(o, "between");
            textAfter = text(o, "after");
            translation = text(o, "translation");
            answer1 = text(o, "answer1");
            answer2 = text(o, "answer2");
            options1 = strings(o, "options1");
            options2 = strings(o, "options2");
        }

        public String getTextBefore() { return textBefore; }
        public String getTextBetween() { return textBetween; }
        public String getTextAfter() { return textAfter; }
        public String getTranslation() { return translation; }
        public String getAnswer1() { return answer1; }
        public String getAnswer2() { return answer2; }
        public List<String> getOptions1() { return options1; }
        public List<String> getOptions2() { return options2; }
        public String getSelected1() { return selected1; }
        public void setSelected1(String selected1) { this.selected1 = selected1; }
        public String getSelected2() { return selected2; }
        public void setSelected2(String selected2) { this.selected2 = selected2; }
    }

    public static class RepeatClip {
        private final String text, translation, audioUrl;
        /**
         * Starts true, so each clip's text shows until a screen hides it.
         */
        private boolean textVisible = true;

        RepeatClip(JSONObject o) {
            text = text(o, "text");
            translation = text(o, "translation");
            // Read from the "audio" key and null when that key is absent.
            audioUrl = text(o, "audio");
        }

        public String getText() { return text; }
        public String getTranslation() { return translation; }
        public String getAudioUrl() { return audioUrl; }
        public boolean isTextVisible() { return textVisible; }
        public void setTextVisible(boolean textVisible) { this.textVisible = textVisible; }
    }

    /**
     * directions and tenseHint are null when absent, and the sentence list is empty when
     * "sentences" is missing.
     */
    public static class SentenceBuildSection {
        private final String directions, tenseHint;
        private final List<SentenceItem> sentences = new ArrayList<>();

        SentenceBuildSection(JSONObject o) {
            directions = text(o, "directions");
            tenseHint = text(o, "tense_hint");
            JSONArray a = array(o, "sentences");
            for (int i = 0; i < a.length(); i++) sentences.add(new SentenceItem(a.optJSONObject(i)));
        }

        public String getDirections() { return directions; }
        public String getTenseHint() { return tenseHint; }
        public List<SentenceItem> getSentences() { return sentences; }
    }

    /** Jumbled words to put in order; the typed input is scored against the answer. */
    public static class SentenceItem {
        private final String words, answer, translation;
        /**
         * Learner state: userInput, score and answerShown start as null, 0 and false until a
         * screen sets them. Nothing in this class computes the score.
         */
        private String userInput;
        private int score;
        private boolean answerShown;

        SentenceItem(JSONObject o) {
            words = text(o, "words");
            answer = text(o, "answer");
            translation = text(o, "translation");
        }

        public String getWords() { return words; }
        public String getAnswer() { return answer; }
        public String getTranslation() { return translation; }
        public void setUserInput(String userInput) { this.userInput = userInput; }
        public int getScore() { return score; }
        public void setScore(int score) { this.score = score; }
        public boolean isAnswerShown() { return answerShown; }
        public void setAnswerShown(boolean answerShown) { this.answerShown = answerShown; }
    }
}
