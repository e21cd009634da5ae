/*
 * Tests the lesson page, EnglishLessonActivity, after the program's start, using lesson 1 as the
 * server serves it. Each test opens the page through lesson(), which waits until the title is
 * shown. The tests then work through its sections: the header and video, the script, the
 * vocabulary with speech and saving, the scored questions and grammar, the sentence building, and
 * the dialogue and repeat clips. The speech engine and the media player are Robolectric shadows.
 * Tests that need speech call speechReady only after the page has created its TextToSpeech.
 */
package com.example.english;

import static com.example.english.EnglishScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.galrino.cimodrama.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Locale;

import data.WordCounter;

/** A lesson page, opened from EnglishVideosActivity with the lesson's id and the section's dev_link. */
@RunWith(RobolectricTestRunner.class)
public class EnglishLessonActivityTest {

    /**
     * The clip the repeat section plays for its first row. It has to be registered with
     * ShadowMediaPlayer before the tap, or the shadow player has no media info for that data
     * source.
     */
    private static final String CLIP = "http://127.0.0.1:8765/english/clip.wav";

    /** The rows of a section's list. */
    private static ViewGroup list(EnglishLessonActivity a, int section, int list) {
        // The section is looked up first, so the list id is searched only inside that section.
        return a.findViewById(section).findViewById(list);
    }

    /** The device's speech engine: US English installed, started. */
    private static void speechReady() {
        // Marks US English as available, then fires the init callback of the newest TextToSpeech
        // with SUCCESS. It must run after the page has built its TextToSpeech, or it reaches an
        // older instance or none.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    @Test
    public void showsTheHeaderTheVideoTheScriptAndTheLearningPlan() {
        programStart();
        EnglishLessonActivity a = lesson(1);
        assertEquals("At the Airport", text(a, R.id.tv_lesson_title));
        assertEquals("Travel · 4 min · Airport", text(a, R.id.tv_lesson_subtitle));
        assertEquals("American", text(a, R.id.tv_lesson_accent_badge));
        assertEquals("Level A", text(a, R.id.tv_level));
        assertEquals("Anna checks in for her flight and finds her gate.", text(a, R.id.tv_lesson_desc_en));
        WebView video = a.findViewById(R.id.webview_video);
        // The video is loaded as inline HTML, so the check is that the loaded data contains the
        // embed address.
        assertTrue(shadowOf(video).getLastLoadDataWithBaseURL().data
                .contains("https://www.youtube-nocookie.com/embed/aaaaaaaaaaa?rel=0"));

        View line = list(a, R.id.section_script, R.id.ll_script_list).getChildAt(1);
        assertEquals("Anna:", text(line, R.id.tv_script_speaker));
        assertEquals(View.GONE, line.findViewById(R.id.tv_script_ar).getVisibility());
        // The script's Arabic lines start hidden. The toggle shows them and fills in the text.
        a.findViewById(R.id.btn_script_toggle_translation).performClick();
        assertEquals("تفضل.", text(line, R.id.tv_script_ar));
        assertEquals(View.VISIBLE, line.findViewById(R.id.tv_script_ar).getVisibility());

        a.findViewById(R.id.btn_learning_plan).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ui.LearningPlanDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void vocabularyWordsAreSpokenAndSavedToTheDictionary() {
        programStart();
        EnglishLessonActivity a = lesson(1);
        speechReady();
        ViewGroup words = list(a, R.id.section_vocabulary, R.id.ll_vocab_list);
        assertEquals(3, words.getChildCount());
        assertEquals("3 كلمة", text(a, R.id.tv_vocab_count));
        View passport = words.getChildAt(0);
        // Tapping the play icon speaks the word through the shadow engine, which records the last
        // text spoken.
        passport.findViewById(R.id.iv_vocab_play).performClick();
        assertEquals("passport", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        passport.findViewById(R.id.iv_vocab_save).performClick();
        // A fresh WordCounter reads the same store the page wrote to, keyed by word id "w1" and
        // "lesson_1".
        WordCounter store = new WordCounter(a);
        assertTrue(store.isWordSaved("w1", "lesson_1"));
        assertEquals("جواز سفر", store.getSavedWords().get(0).getTranslation());
        // A second tap on the same save icon removes the word, so the count drops back to 0.
        passport.findViewById(R.id.iv_vocab_save).performClick();
        assertEquals(0, store.getWordCount());
    }

    @Test
    public void questionsAreScoredGrammarAndSentencesChecked() {
        programStart();
        EnglishLessonActivity a = lesson(1);
        ViewGroup questions = list(a, R.id.section_questions, R.id.ll_questions_list);
        // The score counts correct answers over the number of questions and starts at 0 with two
        // questions.
        assertEquals("0/2", text(a, R.id.tv_questions_score));
        ((ViewGroup) questions.getChildAt(0).findViewById(R.id.ll_question_options)).getChildAt(1).performClick();
        ((ViewGroup) questions.getChildAt(1).findViewById(R.id.ll_question_options)).getChildAt(1).performClick();
        ((ViewGroup) questions.getChildAt(1).findViewById(R.id.ll_question_options)).getChildAt(0).performClick();
        // After three taps across the two questions, only one answer counts as correct.
        assertEquals("1/2", text(a, R.id.tv_questions_score));

        // The grammar section is opened through its header before its spinner is used.
        a.findViewById(R.id.ll_grammar_header).performClick();
        View grammar = list(a, R.id.section_grammar, R.id.ll_grammar_list).getChildAt(0);
        ((Spinner) grammar.findViewById(R.id.sp_grammar_1)).setSelection(1);
        // Spinner selection is reported through posted work, so the looper is drained before the
        // feedback is read.
        idle();
        assertEquals("✗ الإجابة الصحيحة: walks", text(grammar, R.id.tv_grammar_feedback));
        ((Spinner) grammar.findViewById(R.id.sp_grammar_1)).setSelection(2);
        idle();
        assertEquals("✓ صحيح", text(grammar, R.id.tv_grammar_feedback));

        ViewGroup sentences = list(a, R.id.section_sentbuild, R.id.ll_sentbuild_list);
        ((EditText) sentences.getChildAt(1).findViewById(R.id.et_sentbuild_input)).setText("where is");
        // A partial answer of two words shows 50% and a preview with the first letter capitalised.
        assertEquals("50%", text(sentences.getChildAt(1), R.id.tv_sentbuild_percent));
        assertEquals("Where is", text(sentences.getChildAt(1), R.id.tv_sentbuild_preview));
        ((EditText) sentences.getChildAt(0).findViewById(R.id.et_sentbuild_input)).setText("here is my passport");
        // Only the first sentence, now typed in full, counts toward the progress.
        assertEquals("1/2", text(a, R.id.tv_sentbuild_progress));
    }

    @Test
    public void dialogueLinesHideAndShowAndClipsPlayForRepeating() {
        programStart();
        EnglishLessonActivity a = lesson(1);
        ViewGroup lines = list(a, R.id.section_dialogue, R.id.ll_dialogue_list);
        a.findViewById(R.id.btn_hide_all).performClick();
        assertEquals(View.GONE, lines.getChildAt(2).findViewById(R.id.tv_script_en).getVisibility());
        a.findViewById(R.id.btn_show_all).performClick();
        assertEquals(View.VISIBLE, lines.getChildAt(2).findViewById(R.id.tv_script_en).getVisibility());

        speechReady();
        // MediaInfo(500, 0) is a 500 ms clip that prepares without delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CLIP), new ShadowMediaPlayer.MediaInfo(500, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // Records the MediaPlayer the page creates, so its data source and state can be checked.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        ViewGroup clips = list(a, R.id.section_listen_repeat, R.id.ll_repeat_list);
        clips.getChildAt(0).findViewById(R.id.iv_repeat_play).performClick();
        // Draining the looper lets the player's preparation finish, so it has reached STARTED by
        // the check.
        idle();
        assertEquals(DataSource.toDataSource(CLIP), shadowOf(player[0]).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
        // The second repeat row is spoken by the speech engine instead of by a player.
        clips.getChildAt(1).findViewById(R.id.iv_repeat_play).performClick();
        assertEquals("Have a nice flight.", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        clips.getChildAt(1).findViewById(R.id.iv_repeat_toggle).performClick();
        assertEquals(View.GONE, clips.getChildAt(1).findViewById(R.id.tv_repeat_text).getVisibility());
    }

    @Test
    public void aLessonTheServerDoesNotHaveSaysSo() {
        programStart();
        // Lesson 2 is asked for directly, without waiting for a title, because no title is ever
        // shown.
        EnglishLessonActivity a = start(EnglishLessonActivity.class,
                intent(EnglishLessonActivity.class, "lesson_id", 2, "dev_link", DEV_LINK));
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("فشل تحميل الدرس", ShadowToast.getTextOfLatestToast());
        // After the failure the title stays empty.
        assertEquals("", text(a, R.id.tv_lesson_title));
    }
}
