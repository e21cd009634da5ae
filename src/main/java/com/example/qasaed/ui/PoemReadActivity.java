/*
 * Shows a single poem whose JSON is fetched from a URL passed in the Intent. PoemLoadTask fetches
 * and parses it off the main thread, then fills the poems list that the RecyclerView adapter
 * already wraps. The public static methods take the activity as a parameter, so the listener
 * objects created in bindListeners can change text size, toggle diacritics, share or toggle sound.
 * Text size is kept in the "poem_settings" preferences, and audio, when the Intent carries a
 * usable URL, is played by a lazily built ExoPlayer. onCreate's order matters: views must exist
 * before readIntent sets them, and loadTextSize must run before setupList passes the size to the
 * adapter.
 */
package com.example.qasaed.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.util.GoogleAdsHelper;
import com.galrino.cimodrama.R;

import parsing.PoemParser2;

import java.util.ArrayList;

public class PoemReadActivity extends AppCompatActivity {

    private TextView titleView;
    private TextView poetNameView;
    TextView poetNoteView;

    private TextView increaseButton;
    private TextView decreaseButton;
    private TextView shareButton;
    private TextView removeHarakatButton;
    private TextView soundButton;

    private ProgressBar progressBar;
    private ProgressBar soundProgressBar;

    private RecyclerView recyclerView;
    private adapters.PoemAdapter poemAdapter;

    private ArrayList<models.PoemLine> poems = new ArrayList<>();

    private String poemUrl = "";
    private String poemMethod = "";
    private String poemTitle = "";
    private String poetName = "";
    private String audioUrl = "";

    private ExoPlayer player;
    private boolean playing = false;
    private boolean harakatHidden = false;

    private float textSize = 20f;
    LinearLayout soundBar;
    GoogleAdsHelper ads;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poem_details);
        // Keeps the screen awake while the poem is open, e.g. during long readings or audio
        // playback.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Created before initViews, which loads the banner and interstitial through it.
        ads=new GoogleAdsHelper();

        initViews();
        loadTextSize();
        readIntent();
        setupList();
        bindListeners();
        new PoemLoadTask().execute(poemUrl);

        getOnBackPressedDispatcher().addCallback(this, new androidx.activity.OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Playback is paused before leaving, so audio does not continue while the activity
                // goes away.
                stopSound(PoemReadActivity.this);
                try {
                    if (ads!=null){
                    }
                }catch (Exception ex){}
                // Disabling this callback before re-dispatching lets the default back handling
                // finish the activity instead of looping back here.
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
    }
    private void readIntent() {
        Intent intent = getIntent();

        poemUrl = intent.getStringExtra("poem_url");
        poemMethod = intent.getStringExtra("poem_method");
        poemTitle = intent.getStringExtra("poem_title");
        poetName = intent.getStringExtra("poet_name");
        audioUrl = intent.getStringExtra("audio_url");

        // Missing extras become defaults so later code can call trim() and isEmpty() without null
        // checks; a missing title gets a generic label.
        if (poemUrl == null) poemUrl = "";
        if (poemMethod == null) poemMethod = "";
        if (poemTitle == null) poemTitle = "قصيدة";
        if (poetName == null) poetName = "";
        if (audioUrl == null) audioUrl = "";

        titleView.setText(poemTitle);
        poetNameView.setText(poetName);
    }
    /**
     * A blank URL or the literal text "null" in any case counts as no audio, e.g. " NULL " trims
     * to "NULL" and is rejected.
     */
    private boolean hasAudio() {
        return audioUrl != null
                && !audioUrl.trim().isEmpty()
                && !audioUrl.trim().equalsIgnoreCase("null");
    }

    private void initViews() {

        soundBar = findViewById(R.id.soundBar);
        Typeface font = Typeface
                .createFromAsset(getAssets(),
                        "noto.ttf");
        // A failed ad load is swallowed so the poem views below still get bound.
        try {
            RelativeLayout admob=findViewById(R.id.admob_layout);
            ads.loadBanner(this,admob);
            ads.loadInterstitial(this);
        }catch (Exception ex){}

        titleView = findViewById(R.id.tvPoemTitle);
        titleView.setTypeface(font);
        poetNameView = findViewById(R.id.tvPoetName);
        poetNoteView = findViewById(R.id.tvPoetNote);
        poetNameView.setTypeface(font);
        poetNoteView.setTypeface(font);

        increaseButton = findViewById(R.id.btnIncreaseText);
        decreaseButton = findViewById(R.id.btnDecreaseText);
        shareButton = findViewById(R.id.btnSharePoem);
        removeHarakatButton = findViewById(R.id.btnRemoveHarakat);
        soundButton = findViewById(R.id.btnSoundPoem);
        soundProgressBar = findViewById(R.id.progressBar_sound);

        recyclerView = findViewById(R.id.rvPoemContent);
        progressBar = findViewById(R.id.progressBar);
    }

    private void setupList() {
        // The adapter holds this same list object, so PoemLoadTask and toggleHarakat change lines
        // in place and then only call refresh().
        poemAdapter = new adapters.PoemAdapter(this, poems);
        poemAdapter.setTextSize(textSize);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(poemAdapter);
    }

    private void bindListeners() {

        increaseButton.setOnClickListener(new listeners.IncreaseTextListener(this));
        decreaseButton.setOnClickListener(new listeners.DecreaseTextListener(this));

        // Without a usable audio URL the whole sound bar is hidden and the sound listener is never
        // attached.
        if (hasAudio()){
            soundBar.setVisibility(View.VISIBLE);
            soundButton.setText("استماع");
            soundButton.setOnClickListener(new listeners.SoundClickListener(this));

        }
        else {
            soundBar.setVisibility(View.GONE);

        }
        shareButton.setText("مشاركة");
        shareButton.setOnClickListener(new listeners.ShareClickListener(this));
        removeHarakatButton.setOnClickListener(new listeners.RemoveHarakatListener(this));
    }

    static adapters.PoemAdapter getAdapter(PoemReadActivity activity) {
        return activity.poemAdapter;
    }

    static ExoPlayer getPlayer(PoemReadActivity activity) {
        return activity.player;
    }

    static TextView getSoundButton(PoemReadActivity activity) {
        return activity.soundButton;
    }

    static ArrayList getPoems(PoemReadActivity activity) {
        return activity.poems;
    }

    static String getPoemMethod(PoemReadActivity activity) {
        return activity.poemMethod;
    }

    static ProgressBar getProgressBar(PoemReadActivity activity) {
        return activity.progressBar;
    }

    static ProgressBar getSoundProgressBar(PoemReadActivity activity) {
        return activity.soundProgressBar;
    }

    static RecyclerView getRecyclerView(PoemReadActivity activity) {
        return activity.recyclerView;
    }

    static void setPlaying(PoemReadActivity activity, boolean playing) {
        activity.playing = playing;
    }

    static void stopSound(PoemReadActivity activity) {
        activity.pauseAndReset();
    }



    /**
     * Steps the size up by one and caps it at 28, e.g. 28 + 1 = 29 becomes 28. The new size is
     * then pushed to the adapter, redrawn and saved.
     */
    public static void increaseTextSize(PoemReadActivity activity, View view) {
        activity.textSize = activity.textSize + 1f;

        if (activity.textSize > 28f) {
            activity.textSize = 28f;
        }

        activity.poemAdapter.setTextSize(activity.textSize);
        activity.poemAdapter.refresh();
        activity.saveTextSize();
    }

    /**
     * Steps the size down by one and floors it at 12, so a stored size stays within 12 to 28.
     */
    public static void decreaseTextSize(PoemReadActivity activity, View view) {
        activity.textSize = activity.textSize - 1f;

        if (activity.textSize < 12f) {
            activity.textSize = 12f;
        }

        activity.poemAdapter.setTextSize(activity.textSize);
        activity.poemAdapter.refresh();
        activity.saveTextSize();
    }

    public static void onShareClick(PoemReadActivity activity, View view) {
        activity.sharePoem();
    }

    /**
     * Each shown* field is rebuilt from the unchanged originals, so switching diacritics back on
     * restores the exact source text. A null original becomes an empty string while diacritics are
     * hidden.
     */
    public static void toggleHarakat(PoemReadActivity activity, View view) {
        activity.harakatHidden = !activity.harakatHidden;

        for (models.PoemLine line : activity.poems) {
            if (activity.harakatHidden) {
                line.shownText = activity.stripDiacritics(line.text);
                line.shownSecond = activity.stripDiacritics(line.secondText);
                line.shownFull = activity.stripDiacritics(line.fullText);
            } else {
                line.shownText = line.text;
                line.shownSecond = line.secondText;
                line.shownFull = line.fullText;
            }
        }

        // The button label names the action the next press will take.
        activity.removeHarakatButton.setText(
                activity.harakatHidden ? "إرجاع التشكيل" : "إزالة التشكيل"
        );

        activity.poemAdapter.refresh();
    }

    public static void onSoundClick(PoemReadActivity activity, View view) {
        activity.toggleSound();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses when audio is available; with no audio URL, no player is ever built.
        if (hasAudio()) {
            pausePlayer();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player before the activity goes away; releasePlayer handles a player that
        // was never created.
        releasePlayer();
        super.onDestroy();
    }

    private class PoemLoadTask extends AsyncTask<String, Void, PoemParser2.ParseResult> {

        @Override
        protected void onPreExecute() {
            // The list is hidden while loading, so the user sees only the spinner.
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        protected PoemParser2.ParseResult doInBackground(String... params) {
            // Any network or parse exception yields null, which onPostExecute reports as a load
            // failure.
            try {
                String json = com.example.util.JsonUtils.getJSONString(params[0]);
                // The method string from the Intent picks how PoemParser2 reads this JSON.
                return parsing.PoemParser2.parse(poemMethod, json);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(PoemParser2.ParseResult result) {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // On failure or zero lines a toast is shown and the existing list is left as it was.
            if (result == null || result.lines == null || result.lines.isEmpty()) {
                Toast.makeText(PoemReadActivity.this, "لم يتم تحميل القصيدة", Toast.LENGTH_SHORT).show();
                return;
            }

            // Contents are swapped rather than the list replaced, because the adapter keeps a
            // reference to this exact list.
            poems.clear();
            poems.addAll(result.lines);
            poemAdapter.refresh();
        }
    }
    private void loadTextSize() {
        android.content.SharedPreferences prefs = getSharedPreferences("poem_settings", MODE_PRIVATE);
        // Falls back to 20 when no size has been saved yet.
        textSize = prefs.getFloat("poem_text_size", 20f);
    }

    /**
     * Used by the back handler; the label is reset only when the sound button is in use, and the
     * player stays allocated for a later resume.
     */
    private void pauseAndReset() {
        try {
            if (player != null) {
                player.pause();
            }
            playing = false;
            if (soundButton != null&&hasAudio())
                soundButton.setText("استماع");
        } catch (Exception ignored) {
        }
    }
    /**
     * Without audio the sound button acts as a share button. The first press builds the player,
     * and later presses switch between pause and resume according to playing.
     */
    private void toggleSound() {
        if (!hasAudio()) {
            sharePoem();
            return;
        }

        if (player == null) {
            startPlayer();
            return;
        }

        if (playing) {
            pausePlayer();
        } else {
            resumePlayer();
        }
    }

    private void startPlayer() {
        try {
            player = new ExoPlayer.Builder(this).build();

            if (soundProgressBar != null) {
                soundProgressBar.setVisibility(View.VISIBLE);
            }

            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {

                    // The sound spinner shows while buffering and hides once playback is ready.
                    if (state == Player.STATE_BUFFERING) {
                        if (getSoundProgressBar(PoemReadActivity.this) != null) {
                            getSoundProgressBar(PoemReadActivity.this).setVisibility(View.VISIBLE);
                        }
                    } else if (state == Player.STATE_READY) {
                        if (getSoundProgressBar(PoemReadActivity.this) != null) {
                            getSoundProgressBar(PoemReadActivity.this).setVisibility(View.GONE);
                        }
                    } else if (state == Player.STATE_ENDED) {
                        playing = false;
                        getSoundButton(PoemReadActivity.this).setText("استماع");
                        if (getSoundProgressBar(PoemReadActivity.this) != null) {
                            getSoundProgressBar(PoemReadActivity.this).setVisibility(View.GONE);
                        }

                        try {
                            getPlayer(PoemReadActivity.this).seekTo(0);
                        } catch (Exception ignored) {
                        }
                    }
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    if (getSoundProgressBar(PoemReadActivity.this) != null) {
                        getSoundProgressBar(PoemReadActivity.this).setVisibility(View.GONE);
                    }

                    playing = false;
                    getSoundButton(PoemReadActivity.this).setText("استماع");
                    Toast.makeText(PoemReadActivity.this, "خطأ في تشغيل الصوت", Toast.LENGTH_SHORT).show();
                }
            });
            // The URL is trimmed to match hasAudio's check, so surrounding spaces do not break the
            // URI.
            MediaItem mediaItem = MediaItem.fromUri(Uri.parse(audioUrl.trim()));
            player.setMediaItem(mediaItem);

            player.prepare();
            player.play();

            playing = true;
            soundButton.setText("إيقاف");
            // The note view is revealed only once playback has been started.
            poetNoteView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            if (soundProgressBar != null) {
                soundProgressBar.setVisibility(View.GONE);
            }
            playing = false;
            soundButton.setText("استماع");
            Toast.makeText(this, "تعذر تشغيل الصوت", Toast.LENGTH_SHORT).show();
        }
    }
    private void pausePlayer() {
        try {
            if (player != null) {
                player.pause();
            }
            playing = false;
            soundButton.setText("استماع");
        } catch (Exception ignored) {
        }
    }

    private void resumePlayer() {
        try {
            if (player != null) {
                // A player left idle, for example after a playback error, must be prepared again
                // before play() will produce sound.
                if (player.getPlaybackState() == Player.STATE_IDLE) {
                    player.prepare();
                }
                player.play();
                playing = true;
                soundButton.setText("إيقاف");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "تعذر تشغيل الصوت", Toast.LENGTH_SHORT).show();
        }
    }

    private void releasePlayer() {
        try {
            if (player != null) {
                player.release();
                // Clearing the reference makes a later toggleSound build a new player instead of
                // using a released one.
                player = null;
            }
            playing = false;
        } catch (Exception ignored) {
        }
    }



    private String stripDiacritics(String input) {
        // Returning an empty string keeps the shown* fields non-null for sharePoem's trim() calls.
        if (input == null) {
            return "";
        }

        // Arabic harakat and Quranic annotation marks
        return input.replaceAll("[\\u0610-\\u061A\\u064B-\\u065F\\u0670\\u06D6-\\u06ED]", "");
    }
    /**
     * Builds the shared text as the title, the poet if not blank, a blank line, then one line per
     * poem entry, and ends with a footer line. The shown* fields are used, so the shared text
     * matches what is on screen, with or without diacritics.
     */
    private void sharePoem() {
        StringBuilder builder = new StringBuilder();

        builder.append(poemTitle).append("\n");

        if (!poetName.trim().isEmpty()) {
            builder.append(poetName).append("\n");
        }

        builder.append("\n");

        for (models.PoemLine line : poems) {
            // Type 1 entries are two-part lines joined by five spaces, e.g. "A" and "B" give "A
            // B"; the second part is skipped when blank. Other types use the full text.
            if (line.type == 1) {
                builder.append(line.shownText);
                if (!line.shownSecond.trim().isEmpty()) {
                    builder.append("     ").append(line.shownSecond);
                }
            } else {
                builder.append(line.shownFull);
            }
            builder.append("\n");
        }

        builder.append("\n").append("قسم القصائد الشعرية - تطبيق سيمودراما");

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // trim() removes the trailing newline and any leading whitespace before the text is sent.
        sendIntent.putExtra(Intent.EXTRA_TEXT, builder.toString().trim());
        startActivity(Intent.createChooser(sendIntent, "مشاركة القصيدة"));
    }
    private void saveTextSize() {
        // apply() writes asynchronously, so rapid size taps do not block the UI thread.
        getSharedPreferences("poem_settings", MODE_PRIVATE)
                .edit()
                .putFloat("poem_text_size", textSize)
                .apply();
    }


}
