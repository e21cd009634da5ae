/*
 * Shows one content item whose fields all arrive as intent extras, and shapes the screen by the
 * item's type string. onCreate reads the extras, closes with a toast when the type is empty, looks
 * up every view, then calls bindContent. bindContent fills the shared fields and dispatches to one
 * per-type layout method. Only the audio type builds a MediaPlayer, which prepares asynchronously;
 * the isPrepared and isPlaying flags gate the play button, the seek bar and a 500 ms progress loop
 * on the main-thread handler, and onPause and onDestroy pause or release the player.
 */
package com.example.raha.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galrino.cimodrama.R;

/**
 * Raha Soul Content Detail Activity.
 * Layout adapts per type:
 *  - article: reading time + main paragraph + article body card
 *  - audio: author + player section
 *  - story: reading time + story card + takeaway card
 *  - dua/quote/quran: larger main text + optional note or reflection card
 */
public class RahaSoulDetailActivity extends AppCompatActivity {

    private TextView iconView, titleView, itemMeta;

    // Main card
    private LinearLayout mainCard;
    private TextView mainText;
    private TextView sourceView;

    // Secondary card (article body, story, notes and reflections)
    private LinearLayout secondaryCard;
    private TextView secondaryLabel, secondaryText;

    // Takeaway card (stories)
    private LinearLayout takeawayCard;
    private TextView takeawayText;

    // Audio player
    private LinearLayout audioPlayer;
    private SeekBar audioSeekbar;
    private Button audioBtnPlay;
    private TextView audioCurrent, audioTotal;

    private MediaPlayer mediaPlayer;
    /**
     * Bound to the main looper so the progress runnable can update views directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable progressRunnable;
    /**
     * True only between a start() call and the next pause, completion or onPause; togglePlayPause
     * reads it to decide which way to switch.
     */
    private boolean isPlaying = false;
    /**
     * Set by the prepared callback; until then togglePlayPause and the seek listener ignore input,
     * since the player cannot yet be started or sought.
     */
    private boolean isPrepared = false;

    // Data
    private String itemType, itemTitle, itemIcon, itemMain, itemSecondary, itemSource, itemTakeaway;
    private String itemAuthor;
    /**
     * Duration in seconds, used only for the initial total-time label before the player reports
     * its own length.
     */
    private int itemDuration;
    private String audioUrl;
    /**
     * Minutes shown in the meta line for articles and stories; 0, the default when the extra is
     * absent, leaves the meta line unchanged.
     */
    private int readingMinutes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raha_soul_detail);

        itemType = getIntent().getStringExtra("soul_item_type");
        itemTitle = getIntent().getStringExtra("soul_item_title");
        itemIcon = getIntent().getStringExtra("soul_item_icon");
        itemMain = getIntent().getStringExtra("soul_item_main");
        itemSecondary = getIntent().getStringExtra("soul_item_secondary");
        itemSource = getIntent().getStringExtra("soul_item_source");
        itemTakeaway = getIntent().getStringExtra("soul_item_takeaway");
        itemAuthor = getIntent().getStringExtra("soul_item_author");
        itemDuration = getIntent().getIntExtra("soul_item_duration", 0);
        audioUrl = getIntent().getStringExtra("soul_item_audio_url");
        readingMinutes = getIntent().getIntExtra("soul_item_reading", 0);

        // Without a type, bindContent's switch would throw on a null string, so the screen closes
        // before any view is looked up.
        if (TextUtils.isEmpty(itemType)) {
            Toast.makeText(this, "نوع المحتوى غير صحيح", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.raha_soul_detail_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        iconView = findViewById(R.id.raha_soul_detail_icon);
        titleView = findViewById(R.id.raha_soul_detail_title);
        itemMeta = findViewById(R.id.raha_soul_detail_meta);

        mainCard = findViewById(R.id.raha_soul_detail_main_card);
        mainText = findViewById(R.id.raha_soul_detail_main_text);
        sourceView = findViewById(R.id.raha_soul_detail_source);

        secondaryCard = findViewById(R.id.raha_soul_detail_secondary_card);
        secondaryLabel = findViewById(R.id.raha_soul_detail_secondary_label);
        secondaryText = findViewById(R.id.raha_soul_detail_secondary_text);

        takeawayCard = findViewById(R.id.raha_soul_detail_takeaway_card);
        takeawayText = findViewById(R.id.raha_soul_detail_takeaway_text);

        audioPlayer = findViewById(R.id.raha_soul_detail_audio_player);
        audioSeekbar = findViewById(R.id.raha_soul_audio_seekbar);
        audioBtnPlay = findViewById(R.id.raha_soul_audio_btn_play);
        audioCurrent = findViewById(R.id.raha_soul_audio_current);
        audioTotal = findViewById(R.id.raha_soul_audio_total);

        // Must follow every findViewById above, because bindContent and the layout methods write
        // to these views.
        bindContent();
    }

    /**
     * Fields common to all types are set only when non-empty, so the layout's defaults stay
     * otherwise; the switch then applies type-specific styling and cards. An unknown type hits
     * default and keeps only the common fields.
     */
    private void bindContent() {
        if (!TextUtils.isEmpty(itemIcon)) {
            iconView.setText(itemIcon);
        }
        // Quran and quote items keep the title hidden even when one is given.
        if (!TextUtils.isEmpty(itemTitle) && !"quran".equals(itemType) && !"quote".equals(itemType)) {
            titleView.setText(itemTitle);
            titleView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(itemMain)) {
            mainText.setText(itemMain);
        }
        if (!TextUtils.isEmpty(itemSource)) {
            // The source is prefixed with an em dash, so a source of "X" displays as "— X".
            sourceView.setText("— " + itemSource);
            sourceView.setVisibility(View.VISIBLE);
        }

        switch (itemType) {
            case "article":
                applyArticleLayout();
                break;
            case "audio":
                applyAudioLayout();
                break;
            case "story":
                applyStoryLayout();
                break;
            case "dua":
                applyDuaLayout();
                break;
            case "quran":
                applyQuranLayout();
                break;
            case "quote":
                applyQuoteLayout();
                break;
            default:
            break;
        }
    }

    private void applyArticleLayout() {
        // A value of 5 shows "~5" before the reading-time text; 0 or a negative value leaves the
        // meta line as the layout defines it.
        if (readingMinutes > 0) {
            itemMeta.setText("⏱  ~" + readingMinutes + " دقائق قراءة");
            itemMeta.setVisibility(View.VISIBLE);
        }
        mainText.setTextSize(17);
        mainText.setGravity(Gravity.CENTER);
        // Article body in the secondary card, with bold and heading markers stripped
        if (!TextUtils.isEmpty(itemSecondary)) {
            secondaryLabel.setText("✍️  المقال");
            // The first pattern keeps only the text between double asterisks, so "**a** b" becomes
            // "a b"; the lazy match stops at the nearest closing pair. The second pattern has no
            // multiline flag, so "^" matches only at the start of the whole string and only a
            // leading "# " or "## " of the first line is removed.
            String cleaned = itemSecondary
                    .replaceAll("\\*\\*(.+?)\\*\\*", "$1")
                    .replaceAll("^#+ ", "");
            secondaryText.setText(cleaned);
            secondaryText.setTextSize(15);
            secondaryText.setLineSpacing(0, 1.4f);
            secondaryCard.setVisibility(View.VISIBLE);
        }
    }

    private void applyAudioLayout() {
        if (mainCard != null) {
            // The null check lets the layout omit the main card; audio items show no main text.
            mainCard.setVisibility(View.GONE);
        }
        // Show author in meta area
        if (!TextUtils.isEmpty(itemAuthor)) {
            itemMeta.setText("🎙️  " + itemAuthor);
            itemMeta.setVisibility(View.VISIBLE);
        }
        // Audio player
        audioPlayer.setVisibility(View.VISIBLE);
        // Set from the extra straight away; the prepared callback replaces it with the player's
        // own duration when that is positive.
        audioTotal.setText(formatTime(itemDuration));

        // With no URL the player is never created, so the button stays disabled and the listeners
        // below are never attached.
        if (TextUtils.isEmpty(audioUrl)) {
            Toast.makeText(this, "رابط الصوت غير متوفّر", Toast.LENGTH_SHORT).show();
            audioBtnPlay.setEnabled(false);
            return;
        }

        // Setup media player
        prepareMediaPlayer();

        // Setup player controls
        audioBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
        audioSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the progress loop's own setProgress calls arrive with
                // fromUser false and so do not feed back into seekTo.
                if (fromUser && mediaPlayer != null && isPrepared) {
                    try {
                        // Treats progress as a percentage of the track: progress 25 on a 200000 ms
                        // track seeks to 50000 ms and shows "00:50".
                        int seekTo = (int) ((double) progress / 100.0 * mediaPlayer.getDuration());
                        mediaPlayer.seekTo(seekTo);
                        audioCurrent.setText(formatTime(seekTo / 1000));
                    } catch (Exception ignored) {
                    }
                }
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });
    }

    private void applyStoryLayout() {
        if (readingMinutes > 0) {
            itemMeta.setText("⏱  ~" + readingMinutes + " دقائق قراءة");
            itemMeta.setVisibility(View.VISIBLE);
        }
        mainText.setTextSize(17);
        // Forces right-to-left direction on the story's main text, which no other type does.
        mainText.setTextDirection(View.TEXT_DIRECTION_RTL);
        mainText.setGravity(Gravity.CENTER);

        if (!TextUtils.isEmpty(itemSecondary)) {
            secondaryLabel.setText("📖  القصة");
            secondaryText.setText(itemSecondary);
            secondaryText.setTextSize(15);
            secondaryCard.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(itemTakeaway)) {
            takeawayText.setText(itemTakeaway);
            takeawayCard.setVisibility(View.VISIBLE);
        }
    }

    private void applyDuaLayout() {
        mainText.setTextSize(19);
        mainText.setLineSpacing(0, 1.5f);
        // If secondary exists, show as a "ملاحظة" note
        if (!TextUtils.isEmpty(itemSecondary)) {
            secondaryLabel.setText("💡  ملاحظة");
            secondaryText.setText(itemSecondary);
            secondaryCard.setVisibility(View.VISIBLE);
        }
    }

    private void applyQuoteLayout() {
        mainText.setTextSize(20);
        mainText.setLineSpacing(0, 1.5f);
        mainText.setTypeface(null, android.graphics.Typeface.ITALIC);
        // Replaces the text bindContent set with the same text wrapped in decorative quote marks.
        String wrapped = "❝  " + itemMain + "  ❞";
        mainText.setText(wrapped);

        if (!TextUtils.isEmpty(itemSecondary)) {
            secondaryLabel.setText("💭  تأمّل");
            secondaryText.setText(itemSecondary);
            secondaryCard.setVisibility(View.VISIBLE);
        }
    }

    private void applyQuranLayout() {
        mainText.setTextSize(22);
        mainText.setLineSpacing(0, 1.4f);
        if (!TextUtils.isEmpty(itemSecondary)) {
            secondaryLabel.setText("💭  تأمّل");
            secondaryText.setText(itemSecondary);
            secondaryCard.setVisibility(View.VISIBLE);
        }
    }

    // ─────────────────── Audio Player ───────────────────

    private String formatTime(int seconds) {
        // Zero or negative input gives "00:00". 3725 gives h=1, m=2, s=5, shown as "1:02:05"; 125
        // gives "02:05", with the hours part dropped when it is zero.
        if (seconds <= 0) return "00:00";
        int h = seconds / 3600;
        int m = (seconds % 3600) / 60;
        int s = seconds % 60;
        return h > 0
                ? String.format("%d:%02d:%02d", h, m, s)
                : String.format("%02d:%02d", m, s);
    }

    /**
     * The button is disabled with a loading label until onPrepared fires, because prepareAsync
     * returns at once and the callbacks below run later.
     */
    private void prepareMediaPlayer() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(audioUrl);
            audioBtnPlay.setText("جاري التحميل...");
            audioBtnPlay.setEnabled(false);

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Re-enables playback and swaps in the real duration, converted from
                    // milliseconds to seconds; a non-positive reported duration keeps the
                    // extra-based label.
                    isPrepared = true;
                    audioBtnPlay.setEnabled(true);
                    audioBtnPlay.setText("▶ تشغيل");
                    try {
                        int dur = mp.getDuration() / 1000;
                        if (dur > 0) {
                            audioTotal.setText(formatTime(dur));
                        }
                    } catch (Exception ignored) { }
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Resets the button, seek bar and time label to the start and stops the
                    // progress loop, so the next tap calls start() again.
                    isPlaying = false;
                    audioBtnPlay.setText("▶ تشغيل");
                    audioSeekbar.setProgress(0);
                    audioCurrent.setText("00:00");
                    cancelProgressUpdates();
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener.
                    Toast.makeText(RahaSoulDetailActivity.this,
                            "تعذّر تشغيل الصوت", Toast.LENGTH_SHORT).show();
                    audioBtnPlay.setEnabled(false);
                    return true;
                }
            });

            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Toast.makeText(this, "خطأ في تجهيز الصوت", Toast.LENGTH_SHORT).show();
            audioBtnPlay.setEnabled(false);
        }
    }

    private void startProgressUpdates() {
        // Removes any earlier runnable first so repeated toggles never leave two loops running.
        cancelProgressUpdates();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // The loop re-posts itself every 500 ms only while playing; once isPlaying turns
                // false, or an exception is caught, it stops rescheduling.
                if (mediaPlayer != null && isPlaying && isPrepared) {
                    try {
                        int current = mediaPlayer.getCurrentPosition();
                        int total = mediaPlayer.getDuration();
                        if (total > 0) {
                            // Position as a percentage: 30000 ms of 120000 ms gives progress 25
                            // and the label "00:30".
                            int progress = (int) ((double) current / total * 100.0);
                            audioSeekbar.setProgress(progress);
                            audioCurrent.setText(formatTime(current / 1000));
                        }
                        handler.postDelayed(this, 500);
                    } catch (Exception ignored) {
                    }
                }
            }
        };
        handler.post(progressRunnable);
    }

    private void cancelProgressUpdates() {
        if (progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
    }

    private void togglePlayPause() {
        // Taps before preparation finishes, or after a failed setup, do nothing.
        if (mediaPlayer == null || !isPrepared) return;
        try {
            if (isPlaying) {
                mediaPlayer.pause();
                isPlaying = false;
                audioBtnPlay.setText("▶ تشغيل");
                cancelProgressUpdates();
            } else {
                mediaPlayer.start();
                isPlaying = true;
                audioBtnPlay.setText("⏸ إيقاف");
                startProgressUpdates();
            }
        } catch (Exception ignored) { }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the progress loop before releasing, so it cannot query a released player; nulling
        // the field makes later checks skip it.
        cancelProgressUpdates();
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            } catch (Exception ignored) { }
            mediaPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing when the screen leaves the foreground stops audio from playing in the
        // background; playback resumes only when the user taps play again.
        if (mediaPlayer != null && isPlaying) {
            try {
                mediaPlayer.pause();
                isPlaying = false;
                audioBtnPlay.setText("▶ تشغيل");
                cancelProgressUpdates();
            } catch (Exception ignored) { }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation just closes this screen instead of launching a parent activity.
        finish();
        return true;
    }
}
