/*
 * Shows one English lesson. onCreate reads a lesson id and link fragment from the intent,
 * LessonLoadTask downloads the JSON off the main thread, and onLessonLoaded fills the header, the
 * video and up to seven collapsible practice sections. Those sections write selections, scores,
 * bookmarks and visibility flags back into the parsed Lesson objects, and the score helpers read
 * them again. Text without an audio link is spoken by one TextToSpeech engine, while audio links
 * play through one MediaPlayer driven by the playing/prepared flags. The WebView hosts the video,
 * and its custom-view callbacks move the player into a full-window overlay, then restore the saved
 * window state.
 */
package com.example.english;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.util.GoogleAdsHelper;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import data.LessonParser;
import data.WordCounter;
import model.Lesson;
import model.SavedWord;

import ui.LearningPlanDialog;

/**
 * Keeps all view references and lesson state for one screen. Renderers and player callbacks change
 * views directly, so they rely on the main thread; only the JSON download is moved to a worker
 * thread, by LessonLoadTask.
 */
public class EnglishLessonActivity extends AppCompatActivity {

    // ── WebView + Fullscreen ──────────────────────────────────────────────────
    private WebView webView;
    private FrameLayout fullscreenLayout;
    /**
     * Non-null exactly while the WebView's fullscreen view is attached to the decor view; the back
     * handler and exitFullscreen test it to see whether fullscreen is active, and onShowCustomView
     * uses it to refuse a second request.
     */
    private View customView;

    /**
     * Base address read from Main0Activity.baseUrl in onCreate; loadLessonData puts it in front of
     * devLink to form the JSON endpoint.
     */
    String hostUrl; // Main0Activity.hosink
    /**
     * Path fragment from the "dev_link" intent extra, placed between hostUrl and "/get_json.php".
     */
    String devLink;
    /**
     * Callback received in onShowCustomView; exitFullscreen calls it once and then clears it, so
     * the WebView learns the overlay was removed.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * System UI flags read when fullscreen starts and written back by exitFullscreen.
     */
    private int savedSystemUi;
    /**
     * Requested orientation from before fullscreen, restored by exitFullscreen after the forced
     * landscape.
     */
    private int savedOrientation;
    /**
     * Created in onCreate inside a try block, so a failure there only prints a stack trace and the
     * lesson still loads.
     */
    GoogleAdsHelper adManager;
    // ── Progress ──────────────────────────────────────────────────────────────
    private ProgressBar videoProgress;
    /**
     * Shown by loadLessonData and hidden by onPostExecute, on both success and failure.
     */
    private ProgressBar lessonProgress;

    // ── Fullscreen button ─────────────────────────────────────────────────────
    private ImageView fullscreenButton;

    // ── Header ────────────────────────────────────────────────────────────────
    private View learningPathButton;
    private TextView accentBadge, levelText, descriptionText;

    // ── Views ─────────────────────────────────────────────────────────────────
    private TextView lessonTitle, lessonSubtitle;
    private ImageView lessonBackButton;
    private ImageView lessonBookmarkButton;

    // ── State ─────────────────────────────────────────────────────────────────
    private int lessonId;
    /**
     * Set when onPostExecute parses the JSON and left null when the download fails, which is why
     * onLessonLoaded checks for null. The renderers and score helpers read and change its nested
     * items.
     */
    private Lesson currentLesson;

    // ── WordStore ─────────────────────────────────────────────────────────────
    private WordCounter wordStore;

    // ── Translation toggle states ─────────────────────────────────────────────
    private boolean vocabTranslationVisible = false;
    /**
     * Each section has its own translation flag. A renderer applies the current flag to each row
     * it inflates, and the section's toggle button flips the flag and walks the container's
     * children to update rows already on screen.
     */
    private boolean scriptTranslationVisible = false;
    private boolean questionsTranslationVisible = false;
    private boolean dialogueTranslationVisible = false;
    private boolean grammarTranslationVisible = false;
    private boolean repeatTranslationVisible = false;
    private boolean sentenceBuildTranslationVisible = false;

    // ── Section views ─────────────────────────────────────────────────────────
    private View sectionVocabulary;
    private View sectionScript;
    private View sectionQuestions;
    private View sectionGrammar;
    private View sectionDialogue;
    private View sectionListenRepeat;
    private View sectionSentenceBuild;

    /**
     * True from a successful start until a pause, completion, error or release; the progress
     * runnable re-posts itself only while this is set.
     */
    private boolean playing = false;
    /**
     * True once onPlayerPrepared has run for the current player. playAudio treats a repeated URL
     * as pause/resume only when this is set, and an error clears it so the next tap builds a new
     * player.
     */
    private boolean prepared = false;
    /**
     * Link of the clip loaded into mediaPlayer, which playAudio compares to tell a repeated tap
     * from a new clip.
     */
    private String currentAudioUrl = null;
    /**
     * The player controls below are only used behind null checks, so playback runs whether or not
     * they are bound to views.
     */
    private ImageButton playButton;
    private SeekBar seekBar;
    private TextView positionText, durationText;
    /**
     * Created on the main looper the first time startProgressUpdates runs.
     */
    private Handler handler;
    private Runnable progressRunnable;
    private MediaPlayer mediaPlayer;
    private TextToSpeech tts;
    /**
     * Set only by onTtsInit, when the engine started and accepts US English; speak refuses to talk
     * while it is false.
     */
    private boolean ttsReady = false;

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_lesson);


        getWindow().setStatusBarColor(getResources().getColor(R.color.color_dark));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.color_dark));


        try {
            adManager = new GoogleAdsHelper();
            adManager.getAdddsInShow(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        hostUrl = Main0Activity.baseUrl;

        Intent intent = getIntent();
        // Falls back to lesson 1 when the launching intent carries no id.
        lessonId = intent.getIntExtra("lesson_id", 1);
        devLink= intent.getStringExtra("dev_link");

        // WordCounter gets the activity as context and is the store behind the vocabulary
        // bookmarks: isWordSaved, saveWord and removeWord.
        wordStore = new WordCounter(this);

        // Order matters: views must be bound before setupWebView configures the WebView and before
        // loadLessonData shows the loading spinner. The speech engine is started before the lesson
        // loads, so it can become ready while the download runs.
        initViews();
        initTts();
        setupWebView();

        loadLessonData();
        // Back first leaves video fullscreen; only when no fullscreen view is showing does it fall
        // through to the default back action.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (customView != null) {
                    exitFullscreen();
                } else {
                    // Disabling this callback before re-dispatching lets the dispatcher run the
                    // next handler, normally finishing the activity; left enabled, onBackPressed
                    // would land in this same method again.
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The WebView pauses with the activity, speech stops mid-utterance and a playing clip is
        // paused but not released, so tapping the same clip after returning resumes where it
        // stopped.
        if (webView != null) webView.onPause();
        if (tts != null && tts.isSpeaking()) {
            tts.stop();
        }
        if (mediaPlayer != null && playing) {
            pausePlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the WebView is resumed; speech and audio stay stopped until the user taps play
        // again.
        if (webView != null) webView.onResume();
    }

    @Override
    protected void onDestroy() {
        // The speech engine is stopped, then shut down to free its resources, and the field is
        // cleared.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        if (webView != null) {
            // A blank page is loaded first so the embedded video stops before the WebView is
            // destroyed.
            webView.loadUrl("about:blank");
            webView.destroy();
        }
        // releasePlayer also removes the pending progress runnable.
        releasePlayer();
        super.onDestroy();
    }

    // ── Init ──────────────────────────────────────────────────────────────────

    private void initViews() {
        // ── Toolbar ──
        Toolbar toolbar = findViewById(R.id.toolbar_lesson);
        // The toolbar becomes the action bar with its title hidden, because title and subtitle
        // have their own TextViews.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayShowTitleEnabled(false);

        // ── Video ──
        webView = findViewById(R.id.webview_video);
        fullscreenLayout = findViewById(R.id.fl_video_container);
        videoProgress = findViewById(R.id.pb_video_loading);
        lessonProgress = findViewById(R.id.pb_lesson_loading);
        fullscreenButton = findViewById(R.id.iv_fullscreen);

        // ── Header ──
        accentBadge = findViewById(R.id.tv_lesson_accent_badge);
        levelText = findViewById(R.id.tv_level);
        descriptionText = findViewById(R.id.tv_lesson_desc_en);

        // ── Sections ──
        sectionVocabulary = findViewById(R.id.section_vocabulary);
        sectionScript = findViewById(R.id.section_script);
        sectionQuestions = findViewById(R.id.section_questions);
        sectionGrammar = findViewById(R.id.section_grammar);
        sectionDialogue = findViewById(R.id.section_dialogue);
        sectionListenRepeat = findViewById(R.id.section_listen_repeat);
        sectionSentenceBuild = findViewById(R.id.section_sentbuild);

        // ── Title bar ──
        lessonTitle = findViewById(R.id.tv_lesson_title);
        lessonSubtitle = findViewById(R.id.tv_lesson_subtitle);
        lessonBackButton = findViewById(R.id.iv_lesson_back);
        lessonBookmarkButton = findViewById(R.id.iv_lesson_bookmark);
        // The back arrow finishes at once and does not pass through the fullscreen check in the
        // back callback.
        lessonBackButton.setOnClickListener(v -> finish());
        learningPathButton = findViewById(R.id.btn_learning_plan);
        // A new LearningPlanDialog is built on each tap.
        learningPathButton.setOnClickListener(v -> new LearningPlanDialog(this).show());
        // ── Fullscreen ──
        fullscreenButton.setOnClickListener(v -> enterWebFullscreen());

       }

    // ── TTS ───────────────────────────────────────────────────────────

    private void initTts() {
        // Engine creation is asynchronous: the listener passes the outcome to onTtsInit, and
        // ttsReady stays false until then.
        tts = new TextToSpeech(this, status -> onTtsInit(status));
    }

    /**
     * Marks speech usable only when the engine started and US English is installed and supported;
     * any other result leaves ttsReady false, so speak shows a notice instead.
     */
    private void onTtsInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result = tts.setLanguage(Locale.US);
            if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                ttsReady = true;
                // 0.75 is three quarters of the engine's normal rate of 1.0; pitch stays at the
                // normal 1.0.
                tts.setSpeechRate(0.75f);
                tts.setPitch(1.0f);
            } else {
                ttsReady = false;
            }
        } else {
            ttsReady = false;
        }
    }

    /**
     * Called by the vocabulary, script, dialogue, listen-and-repeat and sentence-building play
     * buttons. Null or empty text, or an engine that is not ready, shows a short notice and
     * returns.
     */
    private void speak(String text) {
        if (!ttsReady || text == null || text.isEmpty()) {
            Toast.makeText(this, "النطق غير متاح", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stopping first and queuing with QUEUE_FLUSH both make a new tap replace the current
        // utterance instead of waiting behind it; every request uses the same fixed utterance id.
        if (tts.isSpeaking()) tts.stop();
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "english_lesson_utt");
    }

    // ── WebView + Fullscreen ──────────────────────────────────────────────────

    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        // JavaScript is needed by the embedded player and by the iframe script in
        // enterWebFullscreen; DOM storage is enabled alongside it.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Lets media in the page start without a tap inside the WebView.
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);

        // A black background matches the black page built by loadLessonVideo, so no white frame
        // shows while it loads.
        webView.setBackgroundColor(0xFF000000);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Once a load has started, this callback hides the video spinner, and it is the
                // only place that makes the fullscreen button visible.
                videoProgress.setVisibility(View.GONE);
                // Show the fullscreen button once the page is ready
                fullscreenButton.setVisibility(View.VISIBLE);
            }
        });

        // The page's fullscreen request arrives as onShowCustomView with the player's view, and
        // leaving fullscreen arrives as onHideCustomView.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Prevent double-fullscreen
                if (customView != null) {
                    // A second request while an overlay is attached is declined at once through
                    // its callback, so at most one custom view sits in the decor view.
                    callback.onCustomViewHidden();
                    return;
                }
                customView = view;
                customViewCallback = callback;

                // Save current state so we can restore exactly
                savedSystemUi = getWindow().getDecorView().getSystemUiVisibility();
                // exitFullscreen restores these saved values, so they must be read before the
                // flags and orientation below are changed.
                savedOrientation = getRequestedOrientation();

                ((FrameLayout) getWindow().getDecorView()).addView(
                        customView, new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                        ));

                // Immersive sticky mode hides the status and navigation bars, and the layout flags
                // keep content stable and drawn under them; a swipe shows the bars only for a
                // moment.
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                );

                // Sensor landscape allows either landscape direction; the screen stays on until
                // exitFullscreen clears the flag.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            @Override
            public void onHideCustomView() {
                // When the page leaves fullscreen, it goes through the same teardown as the back
                // button.
                exitFullscreen();
            }
        });
    }

    /** Removes the fullscreen view and restores the saved window state. */
    private void exitFullscreen() {
        // This guard makes repeated calls harmless: the back handler and onHideCustomView can both
        // reach this method, and only the first call does the work.
        if (customView == null) return;

        ((FrameLayout) getWindow().getDecorView()).removeView(customView);
        // The field is cleared before the WebView is notified, so any call made while
        // onCustomViewHidden runs returns at the guard.
        customView = null;

        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }

        // Restores exactly the UI flags and orientation saved in onShowCustomView, then lets the
        // screen sleep again.
        getWindow().getDecorView().setSystemUiVisibility(savedSystemUi);
        setRequestedOrientation(savedOrientation);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Asks the first iframe on the page to go fullscreen, trying the standard call first and then
     * the WebKit-prefixed one; without an iframe nothing happens. If the page grants the request,
     * the WebView reports it through onShowCustomView.
     */
    private void enterWebFullscreen() {
        String js =
                "(function() {"
                        + "var iframe = document.querySelector('iframe');"
                        + "if (iframe && iframe.requestFullscreen) iframe.requestFullscreen();"
                        + "else if (iframe && iframe.webkitRequestFullscreen) iframe.webkitRequestFullscreen();"
                        + "})();";
        // The null callback discards the script's return value.
        webView.evaluateJavascript(js, null);
    }

    // ── Data loading ──────────────────────────────────────────────────────────

    private void loadLessonData() {
        // Show the spinner while data is loading in the background
        lessonProgress.setVisibility(View.VISIBLE);

        // Build the JSON endpoint URL using the lesson ID
        String url =hostUrl+devLink+"/get_json.php?id=" + lessonId;

        // Kick off the async download + parse
        new LessonLoadTask().execute(url);
    }

    /**
     * Inner AsyncTask that downloads lesson JSON off the main thread and
     * parses it into a {@link Lesson} object.
     *
     * <p>Doc:
     * <ol>
     * <li>{@code doInBackground} — downloads the JSON on a worker thread.</li>
     * <li>{@code onPostExecute} — hides spinner, parses and stores result, calls
     *     {@link #onLessonLoaded()} which populates all UI sections.</li>
     * </ol>
     * </p>
     */
    private class LessonLoadTask extends AsyncTask<String, Void, String> {

        /** Runs on a background thread — fetches the lesson JSON. */
        @Override
        protected String doInBackground(String... params) {
            try {
                // Fetches the URL built by loadLessonData; only the first parameter is used.
                return LessonParser.fetchJson(params[0]);
            } catch (Exception e) {
                return null; // null signals failure to onPostExecute
            }
        }

        /** Runs on the main thread after background work completes. */
        @Override
        protected void onPostExecute(String result) {
            lessonProgress.setVisibility(View.GONE); // hide loading spinner

            // An empty body is treated like a failed download, so neither one reaches the JSON
            // parser.
            if (result == null || result.isEmpty()) {
                Toast.makeText(EnglishLessonActivity.this, "فشل تحميل الدرس", Toast.LENGTH_LONG).show();
                return;
            }

            try {
                // Parsing runs here on the main thread. Any exception in this block, including one
                // thrown by onLessonLoaded, is caught and shown as a read-error toast.
                JSONObject json = new JSONObject(result);
                currentLesson = LessonParser.parseLesson(json);
                onLessonLoaded(); // populate header + all sections
            } catch (Exception e) {
                Toast.makeText(EnglishLessonActivity.this, "خطأ في قراءة بيانات الدرس", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Populates the header and every content section with data from
     * the parsed {@link #currentLesson}. Called once the JSON has been parsed.
     *
     * <p>Flow:
     * <ol>
     * <li>Set accent badge + level text.</li>
     * <li>Set description ({@code articleEn} if present, else plain body).</li>
     * <li>Load lesson video via {@link #loadLessonVideo}.</li>
     * <li>Render each section (each call is wrapped in try-catch so one
     *     section's failure never crashes the others).</li>
     * <li>Set title / subtitle.</li>
     * </ol>
     * </p>
     */
    private void onLessonLoaded() {
        // Returns early when no lesson was parsed.
        if (currentLesson == null) return;

        // ── Header badges ──
        accentBadge.setText(currentLesson.getAccent() != null ? currentLesson.getAccent() : "");
        // Plain concatenation: level 2 gives "Level 2". The try discards anything getLevel throws.
        try { levelText.setText("Level " + currentLesson.getLevel()); } catch (Exception e) { }

        // ── Description ──
          try {
              String articleEn = currentLesson.getArticleEn();
              descriptionText.setText((articleEn != null && !articleEn.isEmpty())
                      ? currentLesson.getArticleEn()
                      : currentLesson.getDescription());
          } catch (Exception e) { }



        // ── Video ──
        loadLessonVideo(currentLesson.getVideoUrl(), currentLesson.getVideoType());

        try { renderVocabulary(); } catch (Exception e) { e.toString(); }
        try { renderScript(); } catch (Exception e) { e.toString(); }
        try { renderQuestions(); } catch (Exception e) { e.toString(); }
        try { renderGrammar(); } catch (Exception e) { e.toString(); }
        try { renderDialogue(); } catch (Exception e) { e.toString(); }
        try { renderRepeat(); } catch (Exception e) { e.toString(); }
        try { renderSentenceBuild(); } catch (Exception e) { e.toString(); }

        // ── Title / subtitle ──
        lessonTitle.setText(currentLesson.getTitle() != null ? currentLesson.getTitle() : "");

        // Joins the present parts with " · ": category "Travel", duration "5 min" and an empty
        // topic give "Travel · 5 min". Category only has to be non-null to be added, while
        // duration and topic must also be non-empty.
        String subtitle = "";
        if (currentLesson.getCategory() != null) subtitle = "" + currentLesson.getCategory();
        if (currentLesson.getDuration() != null && !currentLesson.getDuration().isEmpty()) subtitle += " · " + currentLesson.getDuration();
        if (currentLesson.getTopic() != null && !currentLesson.getTopic().isEmpty()) subtitle += " · " + currentLesson.getTopic();

        lessonSubtitle.setText(subtitle);

    }

    /**
     * Prepares text for word-by-word comparison: it lowercases, turns each punctuation character
     * into a space, collapses whitespace runs and trims. "Don't stop!" becomes "don t stop", three
     * words instead of two. Null becomes an empty string.
     */
    private String normalizeText(String text) {
        if (text == null) return "";
        return text.toLowerCase()
                .replaceAll("[\\p{Punct}]", " ")
                .replaceAll("\\s+", " ")
                .trim();
    }
    // ─────────────────────────────────────────────────────────────────────────
    // SECTION RENDERERS
    // ─────────────────────────────────────────────────────────────────────────

    private void renderVocabulary() {
        // A missing or empty list hides the whole section; the renderers below start with the same
        // check.
        if (currentLesson.getVocabulary() == null || currentLesson.getVocabulary().isEmpty()) {
            sectionVocabulary.setVisibility(View.GONE);
            return;
        }

        // Lookups are scoped to sectionVocabulary, so this section's own header, body, list and
        // toggle are found.
        LinearLayout header = sectionVocabulary.findViewById(R.id.ll_vocab_header);
        LinearLayout content = sectionVocabulary.findViewById(R.id.ll_vocab_content);
        ImageView arrow = sectionVocabulary.findViewById(R.id.iv_vocab_arrow);
        TextView countTv = sectionVocabulary.findViewById(R.id.tv_vocab_count);
        LinearLayout wordsContainer = sectionVocabulary.findViewById(R.id.ll_vocab_list);
        View toggleBtn = sectionVocabulary.findViewById(R.id.btn_vocab_toggle_translation);
        TextView toggleTv = sectionVocabulary.findViewById(R.id.tv_vocab_toggle_translation);

        // The count label shows the list size followed by a word suffix.
        countTv.setText(currentLesson.getVocabulary().size() + " كلمة");

        // Tapping the header collapses or expands the body through toggleSection.
        header.setOnClickListener(v -> toggleSection(content, arrow));

        // Old rows are cleared first, so running the renderer again does not duplicate entries.
        wordsContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);

        for (Lesson.VocabWord word : currentLesson.getVocabulary()) {
            View item = inflater.inflate(R.layout.item_vocabulary_word, wordsContainer, false);

            TextView wordTv = item.findViewById(R.id.tv_vocab_word);
            TextView typeTv = item.findViewById(R.id.tv_vocab_type);
            TextView defTv = item.findViewById(R.id.tv_vocab_definition);
            TextView trTv = item.findViewById(R.id.tv_vocab_translation);
            ImageView saveBtn = item.findViewById(R.id.iv_vocab_save);
            ImageView speakBtn = item.findViewById(R.id.iv_vocab_play);

            wordTv.setText(word.getWord() != null ? word.getWord() : "");
            typeTv.setText("[" + (word.getType() != null ? word.getType() : "?") + "]");
            defTv.setText(word.getDefinition() != null ? word.getDefinition() : "");
            trTv.setText(word.getTranslation() != null ? word.getTranslation() : "");
            // New rows follow the current translation flag, so rows built after a toggle match the
            // rows already shown.
            trTv.setVisibility(vocabTranslationVisible ? View.VISIBLE : View.GONE);

            // Bookmark state
            word.setSaved(wordStore.isWordSaved(word.getWordId(), currentLesson.getLessonKey()));
            // Saved state is read from the store on each render and cached on the word;
            // toggleWordBookmark then flips it.
            saveBtn.setImageResource(word.isSaved()
                    ? R.drawable.ic_bookmark_filled
                    : R.drawable.ic_bookmark_outline);

            // The listeners capture this word and its own icon, so a tap changes only this row.
            saveBtn.setOnClickListener(v -> toggleWordBookmark(word, saveBtn));
            speakBtn.setOnClickListener(v -> speak(word.getWord()));

            wordsContainer.addView(item);
        }

        toggleBtn.setOnClickListener(v -> {
            vocabTranslationVisible = !vocabTranslationVisible;
            toggleTv.setText(vocabTranslationVisible ? "إخفاء الترجمة" : "إظهار الترجمة");
            // Walks the rows added above; a child without the translation view is skipped by the
            // null check.
            for (int i = 0; i < wordsContainer.getChildCount(); i++) {
                TextView tr = wordsContainer.getChildAt(i).findViewById(R.id.tv_vocab_translation);
                if (tr != null) tr.setVisibility(vocabTranslationVisible ? View.VISIBLE : View.GONE);
            }
        });
    }

    // ──────────────────────────────────────────────────────────────────────────

    private void renderScript() {
        if (currentLesson.getScript() == null || currentLesson.getScript().isEmpty()) {
            sectionScript.setVisibility(View.GONE);
            return;
        }

        LinearLayout header = sectionScript.findViewById(R.id.ll_script_header);
        LinearLayout content = sectionScript.findViewById(R.id.ll_script_content);
        ImageView arrow = sectionScript.findViewById(R.id.iv_script_arrow);
        TextView countTv = sectionScript.findViewById(R.id.tv_script_count);
        LinearLayout linesContainer = sectionScript.findViewById(R.id.ll_script_list);
        View toggleBtn = sectionScript.findViewById(R.id.btn_script_toggle_translation);
        TextView toggleTv = sectionScript.findViewById(R.id.tv_script_toggle_translation);

        // Shows the script line count followed by a line suffix.
        countTv.setText(currentLesson.getScript().size() + " سطر");
        header.setOnClickListener(v -> toggleSection(content, arrow));

        // Speaker → colour mapping
        int[] speakerColors = {
                Color.parseColor("#E23C99"), Color.parseColor("#A6249C"),
                Color.parseColor("#FAC775"), Color.parseColor("#5DCAA5"),
                Color.parseColor("#85B7EB"), Color.parseColor("#F0997B"),
                Color.parseColor("#C0DD97")
        };
        // Colours are given out in order of first appearance and cycle after seven distinct
        // speakers. Speakers A, B, A, C get the first, second, first and third colours, and an
        // eighth distinct speaker reuses the first.
        Map<String, Integer> speakerColorMap = new HashMap<>();
        // A one-element array serves as the counter for the next colour to hand out.
        int[] colorIdx = {0};

        linesContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);

        for (Lesson.ScriptLine line : currentLesson.getScript()) {
            View item = inflater.inflate(R.layout.item_script_line, linesContainer, false);

            TextView speakerTv = item.findViewById(R.id.tv_script_speaker);
            TextView enTv = item.findViewById(R.id.tv_script_en);
            TextView arTv = item.findViewById(R.id.tv_script_ar);
            ImageView playBtn = item.findViewById(R.id.iv_script_play);

            // Assign a stable colour per speaker
            if (!speakerColorMap.containsKey(line.getSpeaker())) {
                speakerColorMap.put(line.getSpeaker(), speakerColors[colorIdx[0] % speakerColors.length]);
                colorIdx[0]++;
            }
            // HashMap accepts a null key, so lines without a speaker share one colour and get a
            // generic speaker label.
            speakerTv.setTextColor(speakerColorMap.get(line.getSpeaker()));
            speakerTv.setText((line.getSpeaker() != null ? line.getSpeaker() : "Speaker") + ":");

            enTv.setText(line.getText() != null ?line.getText() : "");
            arTv.setText(line.getTranslation() != null ? line.getTranslation() : "");
            arTv.setVisibility(scriptTranslationVisible ? View.VISIBLE : View.GONE);

            // Each line's button speaks its English text through TTS.
            playBtn.setOnClickListener(v -> speak(line.getText()));

            linesContainer.addView(item);
        }

        toggleBtn.setOnClickListener(v -> {
            scriptTranslationVisible = !scriptTranslationVisible;
            toggleTv.setText(scriptTranslationVisible ? "إخفاء الترجمة" : "إظهار الترجمة");
            for (int i = 0; i < linesContainer.getChildCount(); i++) {
                TextView tr = linesContainer.getChildAt(i).findViewById(R.id.tv_script_ar);
                if (tr != null) tr.setVisibility(scriptTranslationVisible ? View.VISIBLE : View.GONE);
            }
        });
    }

    // ──────────────────────────────────────────────────────────────────────────

    private void renderQuestions() {
        if (currentLesson.getQuestions() == null || currentLesson.getQuestions().isEmpty()) {
            sectionQuestions.setVisibility(View.GONE);
            return;
        }

        LinearLayout header = sectionQuestions.findViewById(R.id.ll_questions_header);
        LinearLayout content = sectionQuestions.findViewById(R.id.ll_questions_content);
        ImageView arrow = sectionQuestions.findViewById(R.id.iv_questions_arrow);
        TextView scoreTv = sectionQuestions.findViewById(R.id.tv_questions_score);
        LinearLayout qContainer = sectionQuestions.findViewById(R.id.ll_questions_list);
        View toggleBtn = sectionQuestions.findViewById(R.id.btn_questions_toggle_translation);
        TextView toggleTv = sectionQuestions.findViewById(R.id.tv_questions_toggle_translation);

        // Shows the score before the rows exist. With nothing answered it reads 0/N; answered
        // flags already stored on the questions are counted too.
        updateQuestionScore(scoreTv);
        header.setOnClickListener(v -> toggleSection(content, arrow));

        qContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);

        // An index loop supplies both the visible number and the question position.
        for (int i = 0; i < currentLesson.getQuestions().size(); i++) {
            final Lesson.QuestionItem q = currentLesson.getQuestions().get(i);

            View qItem = inflater.inflate(R.layout.item_question, qContainer, false);

            TextView numTv = qItem.findViewById(R.id.tv_question_en);
            TextView qText = qItem.findViewById(R.id.tv_question_ar);
            LinearLayout optionsContainer = qItem.findViewById(R.id.ll_question_options);

            // The view named tv_question_en holds the number and the English question, so index 0
            // gives "1. " plus the text; tv_question_ar holds the translation.
            numTv.setText((i + 1) + ". " + (q.getQuestion() != null ? q.getQuestion() : ""));
            qText.setText(q.getTranslation() != null ? q.getTranslation() : "");
            qText.setVisibility(questionsTranslationVisible ? View.VISIBLE : View.GONE);

            if (q.getOptions() != null) {
                for (int j = 0; j < q.getOptions().size(); j++) {
                    final Lesson.QuestionOption opt = q.getOptions().get(j);
                    // optIndex is a final copy of j because the click lambda cannot capture the
                    // changing loop variable; onOptionSelected uses it as the index into
                    // q.getOptions().
                    final int optIndex = j;

                    View optView = inflater.inflate(R.layout.item_question_option, optionsContainer, false);
                    TextView optEn = optView.findViewById(R.id.tv_option_en);
                    TextView optAr = optView.findViewById(R.id.tv_option_ar);
                    ImageView optIcon = optView.findViewById(R.id.iv_option_icon);
                    LinearLayout optRoot = optView.findViewById(R.id.ll_option_root);

                    optEn.setText(opt.getText() != null ? opt.getText() : "");
                    optAr.setText(opt.getTranslation() != null ? opt.getTranslation() : "");
                    optAr.setVisibility(questionsTranslationVisible ? View.VISIBLE : View.GONE);

                    // Passing this question's own options container lets onOptionSelected restyle
                    // only its rows.
                    optView.setOnClickListener(v -> onOptionSelected(
                            q, optIndex, optionsContainer, scoreTv));

                    optionsContainer.addView(optView);
                }
            }

            qContainer.addView(qItem);
        }

        // The toggle hides or shows each question translation and each option translation, walking
        // two levels of children.
        toggleBtn.setOnClickListener(v -> {
            questionsTranslationVisible = !questionsTranslationVisible;
            toggleTv.setText(questionsTranslationVisible ? "إخفاء الترجمة" : "إظهار الترجمة");
            for (int i = 0; i < qContainer.getChildCount(); i++) {
                View child = qContainer.getChildAt(i);
                TextView tr = child.findViewById(R.id.tv_question_ar);
                if (tr != null) tr.setVisibility(questionsTranslationVisible ? View.VISIBLE : View.GONE);
                LinearLayout options = child.findViewById(R.id.ll_question_options);
                if (options != null) {
                    for (int j = 0; j < options.getChildCount(); j++) {
                        TextView optTr = options.getChildAt(j).findViewById(R.id.tv_option_ar);
                        if (optTr != null) optTr.setVisibility(questionsTranslationVisible ? View.VISIBLE : View.GONE);
                    }
                }
            }
        });
    }

    // ──────────────────────────────────────────────────────────────────────────

    private void renderGrammar() {
        if (currentLesson.getGrammar() == null || currentLesson.getGrammar().isEmpty()) {
            sectionGrammar.setVisibility(View.GONE);
            return;
        }

        LinearLayout header = sectionGrammar.findViewById(R.id.ll_grammar_header);
        LinearLayout content = sectionGrammar.findViewById(R.id.ll_grammar_content);
        ImageView arrow = sectionGrammar.findViewById(R.id.iv_grammar_arrow);
        LinearLayout exContainer = sectionGrammar.findViewById(R.id.ll_grammar_list);
        View toggleBtn = sectionGrammar.findViewById(R.id.btn_grammar_toggle_translation);
        TextView toggleTv = sectionGrammar.findViewById(R.id.tv_grammar_toggle_translation);

        header.setOnClickListener(v -> toggleSection(content, arrow));

        exContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);

        for (Lesson.GrammarItem item : currentLesson.getGrammar()) {
            View view = inflater.inflate(R.layout.item_grammar, exContainer, false);

            TextView sentenceTv = view.findViewById(R.id.tv_grammar_sentence);
            TextView translationTv = view.findViewById(R.id.tv_grammar_translation);
            Spinner spinner1 = view.findViewById(R.id.sp_grammar_1);
            Spinner spinner2 = view.findViewById(R.id.sp_grammar_2);
            TextView feedbackTv = view.findViewById(R.id.tv_grammar_feedback);

            // Build the sentence with highlighted [___] blanks
            String before = item.getTextBefore() != null ? item.getTextBefore() : "";
            String after  = item.getTextBetween() != null ? item.getTextBetween() : "";
            // Builds HTML with a highlighted [___] blank between textBefore and textBetween, plus
            // a second blank before textAfter when that is non-empty. "I", "to school" and "every
            // day" give I [___] to school [___] every day.
            String html = before + " <font color='#E23C99'>[___]</font> " + after;
            if (item.getTextAfter() != null && !item.getTextAfter().isEmpty())
                html += " <font color='#E23C99'>[___]</font> " + item.getTextAfter();

            // Html.fromHtml with a mode flag exists from API 24 (N) on; older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sentenceTv.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
            } else {
                sentenceTv.setText(Html.fromHtml(html));
            }

            translationTv.setText(item.getTranslation() != null ? item.getTranslation() : "");
            translationTv.setVisibility(grammarTranslationVisible ? View.VISIBLE : View.GONE);

            // Spinner 1 — options for the first blank
            List<String> opts1 = new ArrayList<>();
            // Index 0 is the placeholder "---", so real options start at 1, which matches pos in
            // the listener.
            opts1.add("---");
            if (item.getOptions1() != null) opts1.addAll(item.getOptions1());

            // The adapter subclass only overrides the closed-spinner view to use the app text
            // colour at 13sp; dropdown rows use the platform layout set below.
            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
                    this, android.R.layout.simple_spinner_item, opts1) {
                @Override
                public View getView(int pos, View cv, ViewGroup parent) {
                    TextView tv = (TextView) super.getView(pos, cv, parent);
                    tv.setTextColor(getResources().getColor(R.color.color_text));
                    tv.setTextSize(13);
                    return tv;
                }
            };
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner1.setAdapter(adapter1);

            spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                    // A Spinner reports its first selection, position 0, after the adapter is set;
                    // skipping pos 0 keeps the placeholder from being stored as an answer. Picking
                    // the placeholder again later leaves the earlier choice in place.
                    if (pos > 0) {
                        item.setSelected1(opts1.get(pos));
                        showGrammarFeedback(item, feedbackTv);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });

            // Spinner 2 — only for items that have a second blank
            if (item.getOptions2() != null && !item.getOptions2().isEmpty()) {
                // The second spinner is shown only when options2 has entries; otherwise its layout
                // visibility is left as is, and showGrammarFeedback judges the first blank alone.
                spinner2.setVisibility(View.VISIBLE);
                List<String> opts2 = new ArrayList<>();
                opts2.add("---");
                opts2.addAll(item.getOptions2());

                ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
                        this, android.R.layout.simple_spinner_item, opts2) {
                    @Override
                    public View getView(int pos, View cv, ViewGroup parent) {
                        TextView tv = (TextView) super.getView(pos, cv, parent);
                        tv.setTextColor(getResources().getColor(R.color.color_text));
                        tv.setTextSize(13);
                        return tv;
                    }
                };
                adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner2.setAdapter(adapter2);

                spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                        if (pos > 0) {
                            item.setSelected2(opts2.get(pos));
                            showGrammarFeedback(item, feedbackTv);
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}
                });
            }

            exContainer.addView(view);
        }

        toggleBtn.setOnClickListener(v -> {
            grammarTranslationVisible = !grammarTranslationVisible;
            toggleTv.setText(grammarTranslationVisible ? "إخفاء الترجمة" : "إظهار الترجمة");
            for (int i = 0; i < exContainer.getChildCount(); i++) {
                TextView tr = exContainer.getChildAt(i).findViewById(R.id.tv_grammar_translation);
                if (tr != null) tr.setVisibility(grammarTranslationVisible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Judges a grammar item once each of its blanks has a selection stored by the spinner
     * listeners; until then the feedback keeps its layout visibility.
     */
    private void showGrammarFeedback(Lesson.GrammarItem item, TextView feedbackTv) {
        boolean spinner1Selected = item.getSelected1() != null && !item.getSelected1().isEmpty();
        boolean hasSpinner2 = item.getOptions2() != null && !item.getOptions2().isEmpty();
        boolean spinner2Selected = item.getSelected2() != null && !item.getSelected2().isEmpty();

        if (!spinner1Selected) return;
        if (hasSpinner2 && !spinner2Selected) return;  // wait for both to be picked

        // Compares exactly, case included, with the stored answers; without a second spinner the
        // second blank counts as correct. With answers "go" and "went" and picks "go" and "gone",
        // blank1Ok is true and blank2Ok false, so the item is wrong.
        boolean blank1Ok = item.getSelected1().equals(item.getAnswer1());
        boolean blank2Ok = !hasSpinner2 || item.getSelected2().equals(item.getAnswer2());
        boolean correct  = blank1Ok && blank2Ok;

        feedbackTv.setVisibility(View.VISIBLE);

        if (correct) {
            feedbackTv.setText("✓ صحيح");
            feedbackTv.setTextColor(Color.parseColor("#97C459"));
        } else {
            // The wrong-answer text lists the expected words, joined as "go / went" when there are
            // two.
            String ans = item.getAnswer1();
            if (hasSpinner2) ans += " / " + item.getAnswer2();
            feedbackTv.setText("✗ الإجابة الصحيحة: " + ans);
            feedbackTv.setTextColor(Color.parseColor("#E24B4A"));
        }
    }

    // ──────────────────────────────────────────────────────────────────────────

    private void renderDialogue() {
        // Dialogue reuses the script lines and the script row layout, so it is hidden exactly when
        // the script section is.
        if (currentLesson.getScript() == null || currentLesson.getScript().isEmpty()) {
            sectionDialogue.setVisibility(View.GONE);
            return;
        }

        LinearLayout header = sectionDialogue.findViewById(R.id.ll_dialogue_header);
        LinearLayout content = sectionDialogue.findViewById(R.id.ll_dialogue_content);
        ImageView arrow = sectionDialogue.findViewById(R.id.iv_dialogue_arrow);
        LinearLayout linesContainer = sectionDialogue.findViewById(R.id.ll_dialogue_list);
        View hideAllBtn = sectionDialogue.findViewById(R.id.btn_hide_all);
        View showAllBtn = sectionDialogue.findViewById(R.id.btn_show_all);
        View toggleBtn = sectionDialogue.findViewById(R.id.btn_dialogue_toggle_translation);
        TextView toggleTv = sectionDialogue.findViewById(R.id.tv_dialogue_toggle_translation);

        header.setOnClickListener(v -> toggleSection(content, arrow));

        linesContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        // Collects the English text views, so hide-all and show-all can reach them without
        // searching the rows.
        List<TextView> lineTvList = new ArrayList<>();

        for (Lesson.ScriptLine line : currentLesson.getScript()) {
            View item = inflater.inflate(R.layout.item_script_line, linesContainer, false);

            TextView speakerTv = item.findViewById(R.id.tv_script_speaker);
            TextView enTv = item.findViewById(R.id.tv_script_en);
            TextView arTv = item.findViewById(R.id.tv_script_ar);
            ImageView playBtn = item.findViewById(R.id.iv_script_play);

            // Every speaker gets the same accent colour here, unlike the per-speaker colours in
            // renderScript.
            speakerTv.setTextColor(Color.parseColor("#E23C99"));
            speakerTv.setText((line.getSpeaker() != null ? line.getSpeaker() : "Speaker") + ":");
            enTv.setText(line.getText() != null ? line.getText() : "");
            arTv.setText(line.getTranslation() != null ? line.getTranslation() : "");
            arTv.setVisibility(dialogueTranslationVisible ? View.VISIBLE : View.GONE);

            // Tap to toggle text visibility
            enTv.setOnClickListener(v ->
                    enTv.setVisibility(enTv.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));

            playBtn.setOnClickListener(v -> speak(line.getText()));

            lineTvList.add(enTv);
            linesContainer.addView(item);
        }

        // Hide-all and show-all set the visibility of each collected line; translations are left
        // alone, since they have their own toggle.
        hideAllBtn.setOnClickListener(v -> {
            for (TextView tv : lineTvList) tv.setVisibility(View.GONE);
        });
        showAllBtn.setOnClickListener(v -> {
            for (TextView tv : lineTvList) tv.setVisibility(View.VISIBLE);
        });
        toggleBtn.setOnClickListener(v -> {
            dialogueTranslationVisible = !dialogueTranslationVisible;
            toggleTv.setText(dialogueTranslationVisible ? "إخفاء الترجمة" : "إظهار الترجمة");
            for (int i = 0; i < linesContainer.getChildCount(); i++) {
                TextView tr = linesContainer.getChildAt(i).findViewById(R.id.tv_script_ar);
                if (tr != null) tr.setVisibility(dialogueTranslationVisible ? View.VISIBLE : View.GONE);
            }
        });
    }

    // ──────────────────────────────────────────────────────────────────────────

    private void renderRepeat() {
        if (currentLesson.getRepeatClips() == null || currentLesson.getRepeatClips().isEmpty()) {
            sectionListenRepeat.setVisibility(View.GONE);
            return;
        }

        LinearLayout header = sectionListenRepeat.findViewById(R.id.ll_repeat_header);
        LinearLayout content = sectionListenRepeat.findViewById(R.id.ll_repeat_content);
        ImageView arrow = sectionListenRepeat.findViewById(R.id.iv_repeat_arrow);
        LinearLayout clipsContainer = sectionListenRepeat.findViewById(R.id.ll_repeat_list);
        View toggleBtn = sectionListenRepeat.findViewById(R.id.btn_repeat_toggle_translation);
        TextView toggleTv = sectionListenRepeat.findViewById(R.id.tv_repeat_toggle_translation);

        header.setOnClickListener(v -> toggleSection(content, arrow));

        clipsContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);

        // An index loop supplies the 1-based clip label.
        for (int i = 0; i < currentLesson.getRepeatClips().size(); i++) {
            final Lesson.RepeatClip clip = currentLesson.getRepeatClips().get(i);
            View clipItem = inflater.inflate(R.layout.item_repeat_clip, clipsContainer, false);

            TextView numTv = clipItem.findViewById(R.id.tv_repeat_label);
            TextView enTv = clipItem.findViewById(R.id.tv_repeat_text);
            TextView arTv = clipItem.findViewById(R.id.tv_repeat_ar);
            ImageView playBtn = clipItem.findViewById(R.id.iv_repeat_play);
            ImageView eyeBtn = clipItem.findViewById(R.id.iv_repeat_toggle);

            // The label is a prefix word followed by i + 1, so the first clip is number 1.
            numTv.setText("جملة " + (i + 1));
            enTv.setText(clip.getText() != null ? clip.getText() : "");
            arTv.setText(clip.getTranslation() != null ? clip.getTranslation() : "");

            // The English text starts shown or hidden by the flag stored on the clip, so the eye
            // toggle's state lives in the model.
            enTv.setVisibility(clip.isTextVisible() ? View.VISIBLE : View.GONE);
            arTv.setVisibility(repeatTranslationVisible ? View.VISIBLE : View.GONE);

            // Play — use audio URL if available, otherwise TTS
            String audioUrl = clip.getAudioUrl();
            // Clips with an audio link play through MediaPlayer; clips without one fall back to
            // speaking their text.
            if (audioUrl != null && !audioUrl.isEmpty()) {
                // A link not starting with "http" is treated as relative and given a fixed site
                // root; "https" links pass the check too and stay unchanged.
                if (!audioUrl.startsWith("http"))  audioUrl =  "https://www.listeninenglish.com/"+audioUrl;

                // A final copy is needed because audioUrl was reassigned, and a lambda can capture
                // only effectively final locals.
                final String playUrl = audioUrl;
                playBtn.setOnClickListener(v -> playAudio(playUrl));
            } else {
                playBtn.setOnClickListener(v -> speak(clip.getText()));
            }

            // Eye — toggle per-clip visibility
            eyeBtn.setOnClickListener(v -> {
                // Flips the stored flag, then shows the text with the eye-off icon when it becomes
                // visible, or hides it with the eye icon.
                clip.setTextVisible(!clip.isTextVisible());
                enTv.setVisibility(clip.isTextVisible() ? View.VISIBLE : View.GONE);
                eyeBtn.setImageResource(clip.isTextVisible() ? R.drawable.ic_eye_off : R.drawable.ic_eye);
            });

            clipsContainer.addView(clipItem);
        }

        toggleBtn.setOnClickListener(v -> {
            repeatTranslationVisible = !repeatTranslationVisible;
            toggleTv.setText(repeatTranslationVisible ? "إخفاء الترجمة" : "إظهار الترجمة");
            for (int i = 0; i < clipsContainer.getChildCount(); i++) {
                TextView tr = clipsContainer.getChildAt(i).findViewById(R.id.tv_repeat_ar);
                if (tr != null) tr.setVisibility(repeatTranslationVisible ? View.VISIBLE : View.GONE);
            }
        });
    }

    // ──────────────────────────────────────────────────────────────────────────

    private void renderSentenceBuild() {
        // Hidden unless the lesson has a sentence-building block with at least one sentence.
        if (currentLesson.getSentenceBuilding() == null
                || currentLesson.getSentenceBuilding().getSentences() == null
                || currentLesson.getSentenceBuilding().getSentences().isEmpty()) {
            sectionSentenceBuild.setVisibility(View.GONE);
            return;
        }

        LinearLayout header = sectionSentenceBuild.findViewById(R.id.ll_sentbuild_header);
        LinearLayout content = sectionSentenceBuild.findViewById(R.id.ll_sentbuild_content);
        ImageView arrow = sectionSentenceBuild.findViewById(R.id.iv_sentbuild_arrow);
        TextView progressTv = sectionSentenceBuild.findViewById(R.id.tv_sentbuild_progress);
        TextView dirArTv = sectionSentenceBuild.findViewById(R.id.tv_sentbuild_directions_ar);
        TextView tenseTv = sectionSentenceBuild.findViewById(R.id.tv_sentbuild_tense_hint);
        LinearLayout sentContainer = sectionSentenceBuild.findViewById(R.id.ll_sentbuild_list);
        View toggleBtn = sectionSentenceBuild.findViewById(R.id.btn_sentbuild_toggle_translation);
        TextView toggleTv = sectionSentenceBuild.findViewById(R.id.tv_sentbuild_toggle_translation);

        Lesson.SentenceBuildSection sb = currentLesson.getSentenceBuilding();
        dirArTv.setText(sb.getDirections() != null ? sb.getDirections() : "");
        tenseTv.setText(sb.getTenseHint() != null ? sb.getTenseHint() : "");
        // The completed counter starts at "0/N" and is recomputed by updateSentenceProgress on
        // each keystroke.
        progressTv.setText("0/" + sb.getSentences().size());

        header.setOnClickListener(v -> toggleSection(content, arrow));

        sentContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);

        for (int i = 0; i < sb.getSentences().size(); i++) {
            final Lesson.SentenceItem sItem = sb.getSentences().get(i);
            View item = inflater.inflate(R.layout.item_sentence_building, sentContainer, false);

            TextView numTv = item.findViewById(R.id.tv_sentbuild_number);
            TextView wordsTv = item.findViewById(R.id.tv_sentbuild_words);
            EditText inputEt = item.findViewById(R.id.et_sentbuild_input);
            TextView previewTv = item.findViewById(R.id.tv_sentbuild_preview);
            ProgressBar pb = item.findViewById(R.id.pb_sentbuild_progress);
            TextView percTv = item.findViewById(R.id.tv_sentbuild_percent);
            ImageView checkIv = item.findViewById(R.id.iv_sentbuild_check);
            LinearLayout playBtn = item.findViewById(R.id.btn_sentbuild_play);
            LinearLayout showBtn = item.findViewById(R.id.btn_sentbuild_show_answer);
            TextView showLabel = item.findViewById(R.id.tv_sentbuild_show_answer_label);
            LinearLayout answerBox = item.findViewById(R.id.ll_sentbuild_answer_box);
            TextView enTv = item.findViewById(R.id.tv_sentbuild_answer_en);
            TextView arTv = item.findViewById(R.id.tv_sentbuild_answer_ar);

            numTv.setText("Sentence " + (i + 1));
            wordsTv.setText(sItem.getWords() != null ? sItem.getWords() : "");
            enTv.setText(sItem.getAnswer() != null ? sItem.getAnswer() : "");
            arTv.setText(sItem.getTranslation() != null ? sItem.getTranslation() : "");
            arTv.setVisibility(sentenceBuildTranslationVisible ? View.VISIBLE : View.GONE);

            // Live word-score as the user types
            inputEt.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String typed = s.toString();
                    // Each edit stores the raw input on the item, scores it against the answer
                    // with matchAnswer and copies the result into the preview, progress bar and
                    // percent label.
                    sItem.setUserInput(typed);

                    MatchResult r = matchAnswer(typed, sItem.getAnswer());
                    sItem.setScore(r.percent);
                    previewTv.setText(r.text);

                    pb.setProgress(r.percent);
                    percTv.setText(r.percent + "%");

                    // Only a full 100 counts as complete and shows the check icon and green
                    // percent; a lower score hides the icon and restores the normal colour.
                    if (r.percent == 100) {
                        checkIv.setVisibility(View.VISIBLE);
                        percTv.setTextColor(Color.parseColor("#97C459"));
                    } else {
                        checkIv.setVisibility(View.GONE);
                        percTv.setTextColor(getResources().getColor(R.color.color_text));
                    }

                    // Recounts every sentence, not only this one, so the header stays correct when
                    // any sentence drops below 100.
                    updateSentenceProgress(progressTv);
                }

                @Override public void afterTextChanged(Editable s) {}
            });

            // Speak sentence
            playBtn.setOnClickListener(v -> speak(sItem.getAnswer()));

            // Show/hide answer
            showBtn.setOnClickListener(v -> {
                // Whether the answer is shown is kept on the item, and the label switches between
                // the show and hide texts.
                sItem.setAnswerShown(!sItem.isAnswerShown());
                if (sItem.isAnswerShown()) {
                    answerBox.setVisibility(View.VISIBLE);
                    showLabel.setText("إخفاء الجواب");
                } else {
                    answerBox.setVisibility(View.GONE);
                    showLabel.setText("إظهار الجواب");
                }
            });

            sentContainer.addView(item);
        }

        toggleBtn.setOnClickListener(v -> {
            sentenceBuildTranslationVisible = !sentenceBuildTranslationVisible;
            toggleTv.setText(sentenceBuildTranslationVisible ? "إخفاء الترجمة" : "إظهار الترجمة");
            for (int i = 0; i < sentContainer.getChildCount(); i++) {
                TextView tr = sentContainer.getChildAt(i).findViewById(R.id.tv_sentbuild_answer_ar);
                if (tr != null) tr.setVisibility(sentenceBuildTranslationVisible ? View.VISIBLE : View.GONE);
            }
        });
    }

    // ─────────────────────────────────────────────────────────────────────────
    // HELPER METHODS
    // ─────────────────────────────────────────────────────────────────────────

    private void toggleSection(LinearLayout content, ImageView arrow) {
        // The state is read from the body's current visibility, so the layout decides the starting
        // state; an expanded body gets a down chevron, a collapsed one a left chevron.
        if (content.getVisibility() == View.VISIBLE) {
            content.setVisibility(View.GONE);
            arrow.setImageResource(R.drawable.ic_chevron_left);
        } else {
            content.setVisibility(View.VISIBLE);
            arrow.setImageResource(R.drawable.ic_chevron_down);
        }
    }

    /**
     * Flips a vocabulary word between saved and unsaved. Removal is keyed by word id plus lesson
     * key; saving copies the word's fields and the lesson's title, key and category into a
     * SavedWord. The cached flag is updated in both branches so the icon and the next tap agree
     * with the store.
     */
    private void toggleWordBookmark(Lesson.VocabWord word, ImageView saveBtn) {
        if (word.isSaved()) {
            wordStore.removeWord(word.getWordId(), currentLesson.getLessonKey());
            word.setSaved(false);
            Toast.makeText(this, "تم حذف الكلمة من قاموسك", Toast.LENGTH_SHORT).show();
        } else {
            SavedWord savedWord = new SavedWord();
            savedWord.setWordId(word.getWordId());
            savedWord.setLessonKey(currentLesson.getLessonKey());
            savedWord.setLessonTitle(currentLesson.getTitle());
            savedWord.setWord(word.getWord());
            savedWord.setType(word.getType());
            savedWord.setDefinition(word.getDefinition());
            savedWord.setTranslation(word.getTranslation());
            savedWord.setCategory(currentLesson.getCategory());
            wordStore.saveWord(savedWord);
            word.setSaved(true);
            Toast.makeText(this, "تم حفظ الكلمة في قاموسك ✓", Toast.LENGTH_SHORT).show();
        }
        saveBtn.setImageResource(word.isSaved()
                ? R.drawable.ic_bookmark_filled
                : R.drawable.ic_bookmark_outline);
    }

    /**
     * Locks a question after its first answer: the chosen index and the answered flag are stored
     * on the question, then the option rows are restyled and the score refreshed.
     */
    private void onOptionSelected(Lesson.QuestionItem q, int selectedIndex,
                                  LinearLayout optionsContainer, TextView scoreTv) {
        // Later taps on an answered question do nothing.
        if (q.isAnswered()) return;
        q.setSelectedIndex(selectedIndex);
        q.setAnswered(true);

        // Row i belongs to option i, because renderQuestions adds one row per option in list
        // order.
        for (int i = 0; i < optionsContainer.getChildCount(); i++) {
            View child = optionsContainer.getChildAt(i);
            Lesson.QuestionOption opt = q.getOptions().get(i);
            LinearLayout optRoot = child.findViewById(R.id.ll_option_root);
            ImageView optIcon = child.findViewById(R.id.iv_option_icon);
            // The correct option's row gets the correct background and check icon whatever was
            // picked; a wrong pick gets the wrong background and close icon, and other rows keep
            // their look.
            if (opt.isCorrect()) {
                optRoot.setBackgroundResource(R.drawable.bg_question_option_correct);
                optIcon.setImageResource(R.drawable.ic_check_circle);
            } else if (i == selectedIndex) {
                optRoot.setBackgroundResource(R.drawable.bg_question_option_wrong);
                optIcon.setImageResource(R.drawable.ic_close);
            }
        }
        updateQuestionScore(scoreTv);
    }

    /**
     * Counts questions answered with a correct option. Five questions, three answered and two of
     * those correctly, show "2/5".
     */
    private void updateQuestionScore(TextView scoreTv) {
        int correct = 0;
        int total = currentLesson.getQuestions().size();
        for (Lesson.QuestionItem q : currentLesson.getQuestions()) {
            // The index check comes first, so a negative index is not used to read the options
            // list.
            if (q.isAnswered() && q.getSelectedIndex() >= 0
                    && q.getOptions().get(q.getSelectedIndex()).isCorrect()) {
                correct++;
            }
        }
        scoreTv.setText(correct + "/" + total);
    }

    /**
     * Counts sentences whose last score is exactly 100 and shows count/total, so 2 of 4 shows
     * "2/4".
     */
    private void updateSentenceProgress(TextView progressTv) {
        int correct = 0;
        int total = currentLesson.getSentenceBuilding().getSentences().size();
        for (Lesson.SentenceItem s : currentLesson.getSentenceBuilding().getSentences()) {
            if (s.getScore() == 100) correct++;
        }
        progressTv.setText(correct + "/" + total);
    }

    /**
     * Compares the typed words with the answer from the start and stops at the
     * first mismatch; returns the matched share in percent and the matched
     * words in their original spelling.
     */
    private MatchResult matchAnswer(String typed, String answer) {
        MatchResult result = new MatchResult();
        result.percent = 0;
        result.text = "";
        // A null or empty side scores 0 with an empty preview.
        if (typed == null || typed.isEmpty() || answer == null || answer.isEmpty()) return result;

        // Both sides are normalised, so differences in case and punctuation are not mismatches.
        String[] typedWords = normalizeText(typed).split("\\s+");
        String[] answerWords = normalizeText(answer).split("\\s+");
        if (answerWords.length == 0) return result;

        StringBuilder matched = new StringBuilder();
        // The preview takes words from the raw answer split on whitespace, keeping their original
        // case and punctuation.
        String[] originalWords = answer.split("\\s+");
        int matchedCount = 0;
        // The loop stops at the shorter list or at the first differing word, so words after a
        // mistake are not credited, and extra typed words beyond the answer do not lower the
        // score.
        for (int i = 0; i < Math.min(typedWords.length, answerWords.length)
                && typedWords[i].equalsIgnoreCase(answerWords[i]); i++) {
            matchedCount++;
            if (i < originalWords.length) {
                if (matched.length() > 0) matched.append(" ");
                matched.append(originalWords[i]);
            }
        }
        result.percent = (int) Math.round(matchedCount * 100.0 / answerWords.length);
        result.text = matched.toString();
        return result;
    }

/**
 * Result holder for matchAnswer: a percent from 0 to 100 and the matched opening words of the
 * answer as written.
 */
private static class MatchResult {
        int percent;
        String text;
    }

    // —————————————————————————————————————————————————————————————————————————
    // PLAYER
    // —————————————————————————————————————————————————————————————————————————

    private void playAudio(String url) {
        // Blank or whitespace-only links are rejected with a notice before the player is touched.
        if (url == null || url.trim().isEmpty()) {
            Toast.makeText(this, "رابط الصوت غير صالح", Toast.LENGTH_SHORT).show();
            return;
        }
        // Same clip already loaded: toggle pause/resume
        if (mediaPlayer != null && prepared && url.equals(currentAudioUrl)) {
            // The second tap on the loaded clip pauses it and the third resumes it.
            if (playing) {
                pausePlayback();
            } else {
                resumePlayback();
            }
            return;
        }
        // Any other link, or the same link before it finished preparing, discards the current
        // player and starts a new one.
        releasePlayer();
        currentAudioUrl = url;
        preparePlayer(url);
    }

    /**
     * Builds a new MediaPlayer for the link and prepares it asynchronously; playback starts in
     * onPlayerPrepared. The listeners are attached before prepareAsync, so no preparation event is
     * missed.
     */
    private void preparePlayer(String url) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioAttributes(new android.media.AudioAttributes.Builder()
                    .setContentType(2)
                    .setUsage(1)
                    .build());

            mediaPlayer.setDataSource(url);

            Toast.makeText(this, "جاري التحميل...", Toast.LENGTH_SHORT).show();

            mediaPlayer.setOnPreparedListener(mp -> onPlayerPrepared(mp));
            mediaPlayer.setOnCompletionListener(mp -> onPlaybackCompleted(mp));
            mediaPlayer.setOnErrorListener((mp, what, extra) -> onPlaybackError(what));

            // prepareAsync returns at once, so loading does not block the main thread; the toast
            // above announces it.
            mediaPlayer.prepareAsync();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "فشل التشغيل: " + e.getMessage(), Toast.LENGTH_LONG).show();
            // A failure during setup, such as a rejected data source, shows its message and tears
            // down the half-built player.
            releasePlayer();
        }
    }

    private void onPlayerPrepared(MediaPlayer mp) {
        // The flags are set before start, so pause and resume see a prepared player that is
        // playing.
        prepared = true;
        playing = true;
        mp.start();
        if (playButton != null) playButton.setImageResource(android.R.drawable.ic_media_pause);
        // The SeekBar maximum is the clip length in ms, matching the positions the progress
        // runnable writes.
        if (seekBar != null) seekBar.setMax(mp.getDuration());
        if (durationText != null) durationText.setText(formatTime(mp.getDuration()));
        startProgressUpdates();
    }

    private void onPlaybackCompleted(MediaPlayer mp) {
        // prepared stays true, so a later tap on the same link resumes through resumePlayback from
        // the start, after the seek to 0 below.
        playing = false;
        if (playButton != null) playButton.setImageResource(android.R.drawable.ic_media_play);
        if (seekBar != null) seekBar.setProgress(0);
        if (positionText != null) positionText.setText("00:00");
        try {
            mp.seekTo(0);
        } catch (Exception ignored) {}
        stopProgressUpdates();
    }

    /**
     * Maps MediaPlayer error codes to a notice and marks the player unusable. Returning true tells
     * MediaPlayer the error was handled, so the completion listener is not called. With prepared
     * now false, the next tap builds a fresh player.
     */
    private boolean onPlaybackError(int what) {
        String message;
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            message = "خطأ بالسيرفر";
        } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            message = "خطأ غير معروف";
        } else if (what == MediaPlayer.MEDIA_ERROR_IO) {
            message = "تحقق من الإنترنت";
        } else if (what == MediaPlayer.MEDIA_ERROR_MALFORMED) {
            message = "ملف صوتي تالف";
        } else if (what == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
            message = "صيغة غير مدعومة";
        } else if (what == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            message = "انتهت مهلة الاتصال";
        } else {
            message = "خطأ بتشغيل الصوت";
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        playing = false;
        prepared = false;
        if (playButton != null) playButton.setImageResource(android.R.drawable.ic_media_play);
        return true;
    }

    private void pausePlayback() {
        // Does nothing when no clip is playing; the progress runnable stops re-posting on its own
        // once playing is false.
        if (mediaPlayer == null || !playing) return;
        try {
            mediaPlayer.pause();
            playing = false;
            if (playButton != null) playButton.setImageResource(android.R.drawable.ic_media_play);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resumePlayback() {
        // Resumes only a prepared, paused player, then restarts the progress updates that ended
        // during the pause.
        if (mediaPlayer == null || !prepared || playing) return;
        try {
            mediaPlayer.start();
            playing = true;
            if (playButton != null) playButton.setImageResource(android.R.drawable.ic_media_pause);
            startProgressUpdates();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears down the current player and resets both flags. Each step has its own try, so a failing
     * stop still lets reset and release run.
     */
    private void releasePlayer() {
        stopProgressUpdates();
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            } catch (Exception ignored) {}
            try {
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (Exception ignored) {}
            // Clearing the field makes later calls treat the player as absent.
            mediaPlayer = null;
        }
        playing = false;
        prepared = false;
    }

    // —————————————————————————————————————————————————————————————————————————
    // PROGRESS
    // —————————————————————————————————————————————————————————————————————————

    private void startProgressUpdates() {
        // The handler is bound to the main looper, so the runnable can update views.
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Each run writes the position and reschedules itself 500 ms later only while
                    // the player is still playing; after a pause or the end of the clip the chain
                    // ends by itself.
                    if (mediaPlayer != null && playing && mediaPlayer.isPlaying()) {
                        int position = mediaPlayer.getCurrentPosition();
                        if (seekBar != null) seekBar.setProgress(position);
                        if (positionText != null) positionText.setText(formatTime(position));
                        handler.postDelayed(this, 500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The first update runs as soon as the main thread reaches it.
        handler.post(progressRunnable);
    }

    /**
     * Removes whichever runnable progressRunnable currently holds.
     */
    private void stopProgressUpdates() {
        if (handler != null && progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
    }

    // —————————————————————————————————————————————————————————————————————————
    // UTILS
    // —————————————————————————————————————————————————————————————————————————

    private String formatTime(long ms) {
        // Negative times show as 00:00.
        if (ms < 0) ms = 0;
        // Shows minutes and seconds only: 125000 ms gives 02:05, and 3725000 ms (one hour, two
        // minutes, five seconds) also gives 02:05 because the modulo drops hours.
        long seconds = (ms / 1000) % 60;
        long minutes = (ms / 1000 / 60) % 60;
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }



    /**
     * Turns a link or a bare id into a YouTube embed URL on the no-cookie domain with the rel and
     * modestbranding options; input without a recognisable id gives about:blank, so the iframe
     * loads an empty page.
     */
    private String buildEmbedUrl(String input) {
        String videoId = extractYoutubeId(input);
        if (videoId == null) return "about:blank";
        return "https://www.youtube-nocookie.com/embed/" + videoId + "?rel=0&modestbranding=1";
    }

    private String extractYoutubeId(String input) {
        if (input == null) return null;
        input = input.trim();

        // An input that is exactly 11 letters, digits, '_' or '-' is taken as a bare video id.
        if (input.matches("^[a-zA-Z0-9_-]{11}$")) return input;

        Pattern p1 = Pattern.compile("youtube\\.com\\/embed\\/([a-zA-Z0-9_-]{11})");
        Matcher m1 = p1.matcher(input);
        if (m1.find()) return m1.group(1);

        Pattern p2 = Pattern.compile("[?&]v=([a-zA-Z0-9_-]{11})");
        Matcher m2 = p2.matcher(input);
        if (m2.find()) return m2.group(1);

        Pattern p3 = Pattern.compile("youtu\\.be\\/([a-zA-Z0-9_-]{11})");
        Matcher m3 = p3.matcher(input);
        if (m3.find()) return m3.group(1);

        Pattern p4 = Pattern.compile("youtube\\.com\\/(shorts|live)\\/([a-zA-Z0-9_-]{11})");
        Matcher m4 = p4.matcher(input);
        if (m4.find()) return m4.group(2);

        // The last resort takes the first run of 11 id characters anywhere in the input, so any
        // string containing such a run produces an id.
        Pattern p5 = Pattern.compile("([a-zA-Z0-9_-]{11})");
        Matcher m5 = p5.matcher(input);
        if (m5.find()) return m5.group(1);

        return null;
    }

    /**
     * Loads the lesson video into the WebView. Without a link the spinner is hidden and the
     * WebView is left as is; otherwise the spinner shows until onPageFinished.
     */
    private void loadLessonVideo(String url, String type) {
        if (url == null || url.isEmpty()) {
            videoProgress.setVisibility(View.GONE);
            return;
        }
        videoProgress.setVisibility(View.VISIBLE);
        // A type of "youtube", in any case, gets a generated page; any other type loads the link
        // directly.
        if ("youtube".equalsIgnoreCase(type)) {
            // The page fills the viewport with one borderless iframe on black, with fullscreen
            // allowed so enterWebFullscreen and the player's own button can use it.
            String html = "<!doctype html><html><head><meta charset='utf-8' />"
                    + "<meta name='viewport' content='width=device-width,initial-scale=1' />"
                    + "<style>html,body{margin:0;height:100%;background:#000}"
                    + "iframe{width:100%;height:100%;border:0}</style></head>"
                    + "<body><iframe allow='accelerometer; autoplay; clipboard-write; encrypted-media; gyroscope; picture-in-picture; web-share' allowfullscreen "
                    + "src='" + buildEmbedUrl(url) + "'></iframe></body></html>";
            // The HTML is loaded as data under a fixed https base URL, which becomes the origin of
            // the page that hosts the iframe.
            webView.loadDataWithBaseURL("https://imo.com/", html, "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(url);
        }
    }
}
