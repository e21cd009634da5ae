/*
 * Shows the Quran as one scrolling list of surah, page and juz header rows mixed with ayah rows,
 * and links it to an AudioPlayer that recites it. onCreate builds the list, scrolls it to a start
 * position chosen from the intent extras, wires the buttons, and registers a PlaybackListener.
 * Each listener callback runs on the UI thread and updates playbackState, the current surah and
 * ayah, the row or word highlight, and the auto-scroll. The settings sheet and the per-ayah
 * options dialog send selections back through the listener methods, which jump the list and start
 * playback after a short delay. Pressing back asks whether to save the reading position to shared
 * preferences, and the "continue" open type reads that position back.
 */
package com.example.quran.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.galrino.cimodrama.R;

import tilawah.AudioPlayer;
import tilawah.AyahInfo;
import tilawah.PlaybackListener;
import tilawah.TilawahSettingsSheet;

import model.Ayah;

import prefs.PrefsHelper;

import adapters.AyahAdapter;

import data.QuranRepository;

import java.util.ArrayList;

/**
 * Registers itself as the listener of every TilawahSettingsSheet it opens, so the sheet's play,
 * pause, stop and ayah-selection requests arrive through the overridden listener methods below.
 */
public class QuranReadActivity extends AppCompatActivity implements TilawahSettingsSheet.TilawahSettingsListener {

    private RecyclerView recyclerView;
    private AyahAdapter adapter;
    /**
     * The one AudioPlayer for the activity's lifetime; every playback action goes through it, and
     * onDestroy releases it.
     */
    private AudioPlayer player;
    private ImageView playPauseButton;
    private ProgressBar tilawahProgress;
    private SharedPreferences prefs;

    /**
     * Only the playback callbacks and onPlaybackStopped assign this. The play button, the touch
     * blocking and the options dialog all branch on its value.
     */
    private PlaybackState playbackState = PlaybackState.IDLE;

    /**
     * A flat list of header rows and ayah rows, told apart by getType(). Adapter positions and the
     * saved last_read_position are indices into this list.
     */
    private ArrayList<Ayah> ayahs;

    /**
     * Together with currentSurah, this is the 1-based ayah that the settings sheet and playback
     * start from. It is updated from scrolling, taps and player callbacks.
     */
    private int currentAyah = 1;

    /**
     * onCreate overwrites this with the stored size, which defaults to 22, before the adapter ever
     * uses it.
     */
    private float textSize = 20f;

    /**
     * The size buttons step by 2 inside these bounds. From the default of 22, increasing stops
     * once the size reaches 40, and decreasing stops once it reaches 16.
     */
    private final float minTextSize = 16f;

    private final float maxTextSize = 40f;

    private int currentSurah = 1;

    /**
     * Index of the word highlighted inside the current ayah, or -1 while the whole ayah is
     * highlighted.
     */
    private int highlightIndex = -1;

    /**
     * Set to -1 whenever playback ends or a new ayah is chosen, so that smoothScrollToAyah does
     * not skip a scroll to an ayah it reached earlier.
     */
    private int lastScrolledIndex = -1; // آخر موضع تمريش
    /**
     * Wall-clock milliseconds of the last smooth scroll started by smoothScrollToAyah. Word-level
     * scrolling waits until 3000 ms have passed since then.
     */
    private long lastScrollTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.activity_quran_read);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        recyclerView = findViewById(R.id.recycler_quran);
        playPauseButton = findViewById(R.id.button_play_pause);
        ImageView btnIncrease = findViewById(R.id.btn_increase);
        ImageView btnDecrease = findViewById(R.id.btn_decrease);
        CardView btnTilawahSettings = findViewById(R.id.btn_tilawah_settings);
        tilawahProgress = findViewById(R.id.progress_tilawah);
        prefs = PrefsHelper.getPrefs(this);
        textSize = prefs.getFloat("quran_text_size", 22f);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setupTouchListener();
        // With change animations off, repeated highlight updates redraw the affected rows in place
        // instead of crossfading them.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        ayahs = QuranRepository.loadAyahs(this);
        adapter = new AyahAdapter(this, ayahs, recyclerView);
        adapter.setTextSize(textSize);
        recyclerView.setAdapter(adapter);
        // Tapping any row goes to selectAyahAndShowOptions, which ignores header rows; the
        // position argument is not used.
        adapter.setOnAyahClickListener((view, ayah, position) ->
                selectAyahAndShowOptions(view, ayah));
        player = new AudioPlayer(this);
        playPauseButton.setVisibility(View.VISIBLE);
        playPauseButton.setImageResource(R.drawable.play);
        
        if (tilawahProgress != null) {
            tilawahProgress.setVisibility(View.GONE);
        }
        // In IDLE this button does not start audio: it sets the start ayah from the top of the
        // screen and opens the settings sheet, whose callbacks begin playback. In PLAYING and
        // PAUSED it only asks the player to pause or resume, and playbackState changes later, when
        // the player reports back.
        playPauseButton.setOnClickListener(v -> {
            if (player == null) return;
            switch (playbackState) {
                case IDLE:
                    syncCurrentAyahToFirstVisible();
                showSettingsSheet();
                    break;
                case PLAYING:
                player.pause();
                    break;
                case PAUSED:
                player.resume();
                    break;
            }
        });
        btnTilawahSettings.setOnClickListener(v -> {
            syncCurrentAyahToFirstVisible();
            showSettingsSheet();
        });

        btnIncrease.setOnClickListener(v -> {
            if (textSize < maxTextSize) {
                textSize += 2f;
                applyTextSize();
                prefs.edit().putFloat("quran_text_size", textSize).apply();
            }
        });
        btnDecrease.setOnClickListener(v -> {
            if (textSize > minTextSize) {
                textSize -= 2f;
                applyTextSize();
                prefs.edit().putFloat("quran_text_size", textSize).apply();
            }
        });
        // open_type chooses how the start row is found. A missing or unknown value leaves
        // targetPosition at -1, so the list stays at the top.
        String openType = getIntent().getStringExtra("open_type");
        int targetPosition = -1;

        if ("continue".equals(openType)) {
            // This is a raw index into ayahs written by saveLastReadPosition, so it only points at
            // the same row while the loaded list keeps the same order.
            targetPosition = prefs.getInt("last_read_position", -1);
        } else if ("surah".equals(openType)) {
            int surahNumber = getIntent().getIntExtra("surah_number", 1);
            // The find methods return 0 when nothing matches, so an unknown number scrolls to the
            // top of the list rather than leaving the scroll untouched.
            targetPosition = findSurahIndex(surahNumber);
        } else if ("juz".equals(openType)) {
            int juzNumber = getIntent().getIntExtra("juz_number", 1);
            targetPosition = findJuzIndex(juzNumber);
        } else if ("page".equals(openType)) {
            int pageNumber = getIntent().getIntExtra("page_number", 1);
            targetPosition = findPageIndex(pageNumber);
        }

        if (targetPosition >= 0) {
            recyclerView.scrollToPosition(targetPosition);
        }
        // Posted so that it runs after the list has laid out at the target position; run directly,
        // it would read the visible rows from before the scroll.
        recyclerView.post(() -> syncCurrentAyahToFirstVisible());
        // Back is always intercepted here. The activity only closes through the dialog's Yes or No
        // buttons.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                showSaveProgressDialog();
            }
        });
        // Every callback moves onto the UI thread before it touches views or fields, whatever
        // thread the player calls it from.
        player.setPlaybackListener(new PlaybackListener() {
            @Override
            public void onAyahChanged(int surah, int ayah) {
                runOnUiThread(() -> {
                    currentSurah = surah;
                    currentAyah = ayah;
                    // A new ayah clears any word highlight, so a following onPlaying highlights
                    // the whole ayah.
                    highlightIndex = -1;
                    if (adapter != null) {
                        adapter.highlightAyah(surah, ayah);
                    }
                    scrollToAyahFromCallback(surah, ayah);
                });
            }
            @Override
            public void onPlaying(int surah, int ayah) {
                runOnUiThread(() -> {
                    if (tilawahProgress != null) {
                        tilawahProgress.setVisibility(View.GONE);
                    }
                    // Stops any fling still running so it does not compete with the auto-scroll
                    // below.
                    recyclerView.stopScroll();
                    playPauseButton.setImageResource(R.drawable.pause);
                    currentSurah = surah;
                    currentAyah = ayah;
                    playbackState = PlaybackState.PLAYING;
                    if (adapter != null) {
                        // currentSurah and currentAyah were assigned just above, so this test
                        // comes down to whether a word highlight is active.
                        if (highlightIndex >= 0 && currentSurah == surah && currentAyah == ayah) {
                            adapter.highlightWord(surah, ayah, highlightIndex);
                        } else {
                            adapter.highlightAyah(surah, ayah);
                        }
                    }
                    scrollToAyahFromCallback(surah, ayah);
                });
            }
            @Override
            public void onPlayingRange(int surah, int ayah, int highlightWordIndex) {
                runOnUiThread(() -> {
                    currentSurah = surah;
                    currentAyah = ayah;
                    highlightIndex = highlightWordIndex;
                    if (adapter != null) {
                        adapter.highlightWord(surah, ayah, highlightWordIndex);
                    }
                    // This scroll only acts inside long ayahs; the thresholds are in
                    // scrollToWordOffsetFromCallback.
                    scrollToWordOffsetFromCallback(surah, ayah, highlightWordIndex);
                });
            }
            @Override
            public void onPause() {
                runOnUiThread(() -> {
                    if (tilawahProgress != null) {
                        tilawahProgress.setVisibility(View.GONE);
                    }
                    playPauseButton.setImageResource(R.drawable.play);
                    playbackState = PlaybackState.PAUSED;
                });
            }
            @Override
            public void onComplete() {
                runOnUiThread(() -> {
                    if (tilawahProgress != null) {
                        tilawahProgress.setVisibility(View.GONE);
                    }
                    playPauseButton.setImageResource(R.drawable.play);
                    // Completion and error both return to IDLE and clear the highlight and the
                    // scroll memory, so the next press of the play button opens the settings sheet
                    // again.
                    playbackState = PlaybackState.IDLE;
                    highlightIndex = -1;
                    lastScrolledIndex = -1;
                    if (adapter != null) {
                        adapter.clearHighlight();
                    }
                });
            }
            @Override
            public void onStopped() {
                // Shows the loading indicator while the audio is being prepared.
                runOnUiThread(() -> {
                    if (tilawahProgress != null) {
                        tilawahProgress.setVisibility(View.VISIBLE);
                    }
                });
            }
            @Override
            public void onError(String message) {
                runOnUiThread(() -> {
                    if (tilawahProgress != null) {
                        tilawahProgress.setVisibility(View.GONE);
                    }
                    playPauseButton.setImageResource(R.drawable.play);
                    playbackState = PlaybackState.IDLE;
                    highlightIndex = -1;
                    lastScrolledIndex = -1;
                    if (adapter != null) {
                        adapter.clearHighlight();
                    }
                });
            }
        });
    }
    // Blocks touch scrolling on the list while recitation is playing.
    private void setupTouchListener() {
        // Returns true, consuming the event, for down, move and up while PLAYING. In any other
        // state it returns false and the RecyclerView handles touches as usual.
        recyclerView.setOnTouchListener((v, event) -> playbackState == PlaybackState.PLAYING
                && (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_MOVE
                || event.getAction() == MotionEvent.ACTION_UP));
    }
    /**
     * A linear scan for the type-0 header row of the given surah. For example, surah 2 gives the
     * index of the first type-0 row whose surah number is 2.
     */
    private int findSurahIndex(int surahNumber) {
        for (int i = 0; i < ayahs.size(); i++) {
            Ayah item = ayahs.get(i);
            // type 0: surah header
            if (item.getType() == 0 && item.getSurahNumber() == surahNumber) {
                return i;
            }
        }
        return 0;
    }
    /**
     * Same scan for type-2 page headers; an unknown page gives 0.
     */
    private int findPageIndex(int pageNumber) {
        for (int i = 0; i < ayahs.size(); i++) {
            Ayah item = ayahs.get(i);
            // type 2: page header
            if (item.getType() == 2 && item.getPageNumber() == pageNumber) {
                return i;
            }
        }
        return 0;
    }
    /**
     * Same scan for type-3 juz headers; an unknown juz gives 0.
     */
    private int findJuzIndex(int juzNumber) {
        for (int i = 0; i < ayahs.size(); i++) {
            Ayah item = ayahs.get(i);
            // type 3: juz header
            if (item.getType() == 3 && item.getJuzNumber() == juzNumber) {
                return i;
            }
        }
        return 0;
    }
    /**
     * Sets the current surah and ayah from the top of the screen: the row itself if it is an ayah,
     * otherwise the nearest ayah below, otherwise the nearest ayah above. For example, if a surah
     * header is on top, the forward search lands on that surah's first ayah.
     */
    private void syncCurrentAyahToFirstVisible() {
        int index = getFirstVisibleAyahIndex();
        if (index < 0 || index >= ayahs.size()) return;

        Ayah ayah = ayahs.get(index);
        // type 1: ayah item
        if (ayah.getType() == 1) {
            currentSurah = ayah.getSurahNumber();
            currentAyah = ayah.getAyahNumber();
            return;
        }
        for (int i = index; i < ayahs.size(); i++) {
            Ayah next = ayahs.get(i);
            if (next.getType() == 1) {
                currentSurah = next.getSurahNumber();
                currentAyah = next.getAyahNumber();
                return;
            }
        }
        // This runs only when no ayah row follows index, that is, when only headers remain at the
        // end of the list.
        for (int i = index; i >= 0; i--) {
            Ayah prev = ayahs.get(i);
            if (prev.getType() == 1) {
                currentSurah = prev.getSurahNumber();
                currentAyah = prev.getAyahNumber();
                return;
            }
        }
    }
    /**
     * Returns the first ayah row among the visible positions. Without one it returns the first
     * visible row, and it returns 0 when nothing is laid out.
     */
    private int getFirstVisibleAyahIndex() {
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (lm == null) return 0;
        int first = lm.findFirstVisibleItemPosition();
        int last = lm.findLastVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION || last == RecyclerView.NO_POSITION)
            return 0;

        for (int i = first; i <= last; i++) {
            if (i >= 0 && i < ayahs.size()) {
                if (ayahs.get(i).getType() == 1) {
                    return i;
                }
            }
        }

        return (first >= 0 && first < ayahs.size()) ? first : 0;
    }
    /**
     * The sheet receives the start ayah, the player's current audio settings and the state as an
     * int, so it can show matching controls.
     */
    private void showSettingsSheet() {
        TilawahSettingsSheet sheet = TilawahSettingsSheet.newInstance(currentSurah, currentAyah);
        // 1 = playing, 2 = paused, 0 = idle
        int state = playbackState == PlaybackState.PLAYING ? 1 :
                    playbackState == PlaybackState.PAUSED ? 2 : 0;
        if (player != null) {
            sheet.setAudioInfo(player.getAudioInfo());
        }
        sheet.setPlaybackState(state);
        sheet.setListener(this);
        sheet.show(getSupportFragmentManager(), "TilawahSettingsBottomSheet");
    }

    @Override
    public void onPlayRequested() {
        // Play from the sheet only resumes. Starting from a chosen ayah goes through
        // onAyahSelectedFromSettings instead.
        if (player == null) return;
        player.resume();
    }

    @Override
    public void onPauseRequested() {
        if (player == null) return;
        player.pause();
    }

    @Override
    public void onPlaybackStopped() {
        if (player != null) {
            // Unlike the other paths, this resets the state, indicator, button icon and highlight
            // right away instead of waiting for a player callback.
            player.stop();
            playbackState = PlaybackState.IDLE;
            highlightIndex = -1;
            lastScrolledIndex = -1;
            if (tilawahProgress != null) {
                tilawahProgress.setVisibility(View.GONE);
            }
            playPauseButton.setImageResource(R.drawable.play);
            if (adapter != null) {
                adapter.clearHighlight();
            }
        }
    }
    @Override
    public void onAyahSelectedFromSettings(int surah, int ayah, AyahInfo audioInfo) {
        if (player == null || audioInfo == null) {
            return;
        }
        player.stop();
        AyahInfo current = player.getAudioInfo();
        current.setReciterId(audioInfo.getReciterId());
        current.setReciterName(audioInfo.getReciterName());
        current.setRepeatCount(audioInfo.getRepeatCount());
        current.setEndSurah(audioInfo.getEndSurah());
        current.setEndAyah(audioInfo.getEndAyah());
        current.setPlaybackSpeed(audioInfo.getPlaybackSpeed());
        
        currentSurah = surah;
        currentAyah = ayah;
        highlightIndex = -1;
        lastScrolledIndex = -1;
        if (adapter != null) {
            adapter.highlightAyah(surah, ayah);
        }
        jumpToAyah(surah, ayah);
        // playAyah is deferred by 120 ms on the list's message queue, so it runs after the jump.
        // It uses the surah and ayah parameters captured here.
        recyclerView.postDelayed(() -> {
            if (player != null) {
                player.playAyah(surah, ayah);
            }
        }, 120);
    }

    @Override
    public void onAyahChangedFromPlayer(int surah, int ayah, AyahInfo audioInfo) {
        if (player == null || audioInfo == null) return;

        AyahInfo current = player.getAudioInfo();
        current.setReciterId(audioInfo.getReciterId());
        current.setReciterName(audioInfo.getReciterName());
        current.setRepeatCount(audioInfo.getRepeatCount());
        current.setEndSurah(audioInfo.getEndSurah());
        current.setEndAyah(audioInfo.getEndAyah());
        current.setPlaybackSpeed(audioInfo.getPlaybackSpeed());

        currentSurah = surah;
        currentAyah = ayah;
        highlightIndex = -1;
        lastScrolledIndex = -1;

        if (adapter != null) {
            adapter.highlightAyah(surah, ayah);
        }
        jumpToAyah(surah, ayah);

        recyclerView.postDelayed(() -> {
            if (player != null) {
                player.playAyah(surah, ayah);
            }
        }, 120);
    }
    private void applyTextSize() {
        if (adapter != null) {
            adapter.setTextSize(textSize);
        }
    }
    /**
     * Only ayah rows (type 1) react. Taps on headers do nothing and keep the current ayah.
     */
    private void selectAyahAndShowOptions(View view, Ayah ayah) {
        if (ayah == null || ayah.getType() != 1) {
            return;
        }
        currentSurah = ayah.getSurahNumber();
        currentAyah = ayah.getAyahNumber();
        highlightIndex = -1;
        lastScrolledIndex = -1;
        if (adapter != null) {
            adapter.highlightAyah(currentSurah, currentAyah);
        }
        showAyahOptionsDialog(ayah);
    }
    private void showAyahOptionsDialog(Ayah ayah) {
        if (ayah == null || ayah.getType() != 1) {
            return;
        }
        Dialog dialog = new Dialog(this, R.style.AyahOptionsDialogTheme);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_ayah_options, null);
        dialog.setContentView(dialogView);
        Button btnTafsir = dialogView.findViewById(R.id.btn_option_tafsir);
        Button btnCopy = dialogView.findViewById(R.id.btn_option_copy);
        Button btnShare = dialogView.findViewById(R.id.btn_option_share);
        Button btnRead = dialogView.findViewById(R.id.btn_option_read);

        // Read is hidden while audio plays, so starting from another ayah through this dialog is
        // only offered when idle or paused.
        if (playbackState == PlaybackState.PLAYING) {
            btnRead.setVisibility(View.GONE);
        } else {
            btnRead.setVisibility(View.VISIBLE);
        }
        btnTafsir.setOnClickListener(v -> {
            dialog.dismiss();
            showTafsirSheet(ayah);
        });
        btnCopy.setOnClickListener(v -> {
            dialog.dismiss();
            copyAyahText(ayah);
        });
        btnShare.setOnClickListener(v -> {
            dialog.dismiss();
            shareAyahText(ayah);
        });
        btnRead.setOnClickListener(v -> {
            dialog.dismiss();
            selectAyahFromOptions(ayah);
        });
        dialog.show();
        if (dialog.getWindow() != null) {
            // Set after show(), once the dialog window exists, so the dialog wraps its content
            // instead of using the theme's size.
            dialog.getWindow().setLayout(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
    }
    /**
     * Starts playback from the tapped ayah without stopping the player or changing its settings.
     * The delayed runnable reads currentSurah and currentAyah when it runs 120 ms later, not at
     * tap time.
     */
    private void selectAyahFromOptions(Ayah ayah) {
        if (player == null) return;
        currentSurah = ayah.getSurahNumber();
        currentAyah = ayah.getAyahNumber();
        highlightIndex = -1;
        lastScrolledIndex = -1;
        if (adapter != null) {
            adapter.highlightAyah(currentSurah, currentAyah);
        }
        jumpToAyah(currentSurah, currentAyah);
        recyclerView.postDelayed(() -> {
            if (player != null) {
                player.playAyah(currentSurah, currentAyah);
            }
        }, 120);
    }
    private void showTafsirSheet(Ayah ayah) {
        BottomSheetDialog dialog =
                new BottomSheetDialog(this);
        View view = LayoutInflater.from(this)
                .inflate(R.layout.bottom_sheet_tafsir, null);
        dialog.setContentView(view);
        TextView tvAyahInfo = view.findViewById(R.id.tv_tafsir_ayah_info);
        TextView tvText = view.findViewById(R.id.tv_tafsir_text);
        ProgressBar progress = view.findViewById(R.id.progress_tafsir);
        Button btnCopy = view.findViewById(R.id.btn_copy_tafsir);
        Button btnShare = view.findViewById(R.id.btn_share_tafsir);
        tvAyahInfo.setText("سورة " + ayah.getSurahName() + " - الآية " + ayah.getAyahNumber());
        tvText.setText("جاري جلب التفسير ...");
        progress.setVisibility(View.VISIBLE);
        // The fetch runs on a new thread because a network call on the main thread throws
        // NetworkOnMainThreadException. Its results come back through runOnUiThread.
        new Thread(() -> fetchTafsir(ayah, progress, tvText)).start();
        dialog.show();
        // design_bottom_sheet is the container view of BottomSheetDialog. With it found, the sheet
        // is kept collapsed and cannot be dragged or swiped away.
        FrameLayout sheet = dialog.findViewById(com.galrino.cimodrama.R.id.design_bottom_sheet);
        if (sheet != null) {
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(sheet);
            behavior.setDraggable(false);
            behavior.setHideable(false);
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        // Both actions read tvText when clicked, so they include whatever it shows then: the
        // loading text, the error text, or the tafsir.
        btnCopy.setOnClickListener(v -> copyTafsirText(ayah, tvText, btnCopy));
        btnShare.setOnClickListener(v -> shareTafsirText(ayah, tvText, btnShare));
    }
    /**
     * Builds the request from the stored host plus the surah and ayah joined by a colon, then
     * reads the whole body. The tafsir is taken from data.text. Any exception ends in the error
     * text: a connect or read timeout after 10 s, an error status thrown by getInputStream, or
     * JSON without "data". A missing "text" leaves the view empty.
     */
    private void fetchTafsir(Ayah ayah,ProgressBar progress, TextView tvText) {
        try {
            // The tafsir host is the setting "tafsir_host" of the app's preferences.
            String url = prefs.getString("tafsir_host", "https://api.alquran.cloud/") + "v1/ayah/" +
                    ayah.getSurahNumber() + ":" + ayah.getAyahNumber() + "/ar.muyassar";
            java.net.HttpURLConnection conn =
                    (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.connect();
            java.io.InputStream is = conn.getInputStream();
            java.io.BufferedReader br = new java.io.BufferedReader(new java.io.InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops the line breaks, which still leaves the joined body valid JSON.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            is.close();
            conn.disconnect();

            org.json.JSONObject json = new org.json.JSONObject(sb.toString());
            org.json.JSONObject data = json.getJSONObject("data");
            String tafsirText = data.optString("text", "");
            runOnUiThread(() -> {
                progress.setVisibility(View.GONE);
                tvText.setText(tafsirText);
            });
        } catch (Exception e) {
            runOnUiThread(() -> {
                progress.setVisibility(View.GONE);
                tvText.setText("نعتذر حدث خطأ أثناء جلب التفسير");
            });
        }
    }
    private void copyTafsirText(Ayah ayah, TextView tvText, Button btn) {
        // The copied text holds the ayah in ornate brackets, the surah name and number, the ayah
        // number, the shown tafsir and a closing line.
        String combined = "﴿ " + ayah.getText() + " ﴾\n" +
                "سورة " + ayah.getSurahName() + " (" + ayah.getSurahNumber() + ") - الآية " + ayah.getAyahNumber() + "\n\n" +
                "التفسير:\n" + tvText.getText().toString() + "\n\n" +
                "قسم القرآن الكريم - تطبيق المثال";
        android.content.ClipboardManager clipboard =
                (android.content.ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        android.content.ClipData clip =
                android.content.ClipData.newPlainText("tafsir_text", combined);
        clipboard.setPrimaryClip(clip);
        android.widget.Toast.makeText(this, "تم نسخ التفسير", android.widget.Toast.LENGTH_SHORT).show();
    }
    private void shareTafsirText(Ayah ayah, TextView tvText, Button btn) {
        String combined = "﴿ " + ayah.getText() + " ﴾\n" +
                "سورة " + ayah.getSurahName() + " (" + ayah.getSurahNumber() + ") - الآية " + ayah.getAyahNumber() + "\n\n" +
                "التفسير:\n" + tvText.getText().toString() + "\n\n" +
                "قسم القرآن الكريم - تطبيق المثال";
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, combined);
        startActivity(Intent.createChooser(intent, "مشاركة التفسير"));
    }
    /**
     * Uses the same text as sharing, from buildAyahShareText, and confirms with a short toast.
     */
    private void copyAyahText(Ayah ayah) {
        String combined = buildAyahShareText(ayah);
        android.content.ClipboardManager clipboard =
                (android.content.ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        android.content.ClipData clip =
                android.content.ClipData.newPlainText("ayah_text", combined);
        clipboard.setPrimaryClip(clip);
        android.widget.Toast.makeText(this, "تم نسخ الآية", android.widget.Toast.LENGTH_SHORT).show();
    }
    private void scrollToAyahFromCallback(int surah, int ayah) {
        smoothScrollToAyah(surah, ayah);
    }
    /**
     * Does nothing when the ayah is not found, when it was the last scroll target, or when its row
     * already sits within 40 dp of the top. Otherwise it starts a snap-to-start smooth scroll and
     * records the time and the index.
     */
    private void smoothScrollToAyah(int surah, int ayah) {
        if (recyclerView == null || ayahs == null || ayahs.isEmpty()) return;
        int targetPosition = findAyahIndex(surah, ayah);
        if (targetPosition == RecyclerView.NO_POSITION) return;
        if (targetPosition == lastScrolledIndex) return;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager lm = (LinearLayoutManager) manager;
            View targetView = lm.findViewByPosition(targetPosition);
            if (targetView != null) {
                int viewTop = targetView.getTop();
                int visibleTopMargin = dpToPx(40);
                if (viewTop >= 0 && viewTop <= visibleTopMargin) {
                    lastScrolledIndex = targetPosition;
                    return;
                }
            }
            RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(this) {
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // The value is milliseconds per pixel. At 480 dpi it is 150/480 = 0.3125, so a
                    // 1000 px scroll takes about 312 ms.
                    return 150f / displayMetrics.densityDpi;
                }
                @Override
                protected int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };
            scroller.setTargetPosition(targetPosition);
            lm.startSmoothScroll(scroller);
            lastScrollTime = System.currentTimeMillis();
            lastScrolledIndex = targetPosition;
        }
    }
    /**
     * An instant scroll that puts the ayah row at offset 0 and records it, so an immediate smooth
     * scroll to the same ayah is skipped.
     */
    private void jumpToAyah(int surah, int ayah) {
        if (recyclerView == null || ayahs == null || ayahs.isEmpty()) return;
        int targetPosition = findAyahIndex(surah, ayah);
        if (targetPosition == RecyclerView.NO_POSITION) return;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager lm = (LinearLayoutManager) manager;
            lm.scrollToPositionWithOffset(targetPosition, 0);
            lastScrolledIndex = targetPosition;
        }
    }
    /**
     * Prefers the current ayah and falls back to the first visible row. It saves the list index,
     * which "continue" uses, along with the row's surah, ayah, page and juz.
     */
    private void saveLastReadPosition() {
        int targetIndex = -1;
        if (currentSurah > 0 && currentAyah > 0) {
            targetIndex = findAyahIndex(currentSurah, currentAyah);
        }
        if (targetIndex < 0) {
            targetIndex = getFirstVisibleAyahIndex();
        }

        if (targetIndex >= 0 && targetIndex < ayahs.size()) {
            Ayah target = ayahs.get(targetIndex);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("last_read_position", targetIndex);
            editor.putInt("last_read_surah", target.getSurahNumber());
            editor.putInt("last_read_ayah", target.getAyahNumber());
            editor.putInt("last_read_page", target.getPageNumber());
            editor.putInt("last_read_juz", target.getJuzNumber());
            editor.apply();
        }
    }
    private void scrollToWordOffsetFromCallback(int surah, int ayah, int highlightIndex) {
        // Words 0 to 10 never scroll; the check starts from index 11, the twelfth word. Scrolling
        // also waits 3000 ms after the last whole-ayah smooth scroll.
        if (highlightIndex <= 10) return;
        long now = System.currentTimeMillis();
        if (now - lastScrollTime < 3000) return;
        if (recyclerView == null || adapter == null) return;
        if (ayahs == null || ayahs.isEmpty()) return;
        int itemPosition = findAyahIndex(surah, ayah);
        if (itemPosition == RecyclerView.NO_POSITION) return;
        // A null holder means the ayah row is not laid out, so the code falls back to a whole-ayah
        // scroll.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(itemPosition);
        if (holder == null) {
            smoothScrollToAyah(surah, ayah);
            return;
        }
        TextView tv = holder.itemView.findViewById(R.id.tv_ayah_text);
        if (tv == null) return;
        CharSequence fullText = tv.getText();
        if (fullText == null || fullText.length() == 0) return;
        int[] range = findWordRange(String.valueOf(fullText), highlightIndex);
        if (range == null) return;
        // Posted because getLayout() can be null until the text view has been laid out.
        tv.post(() -> {
            Layout layout = tv.getLayout();
            if (layout == null) return;

            int topLimit = dpToPx(80);
            int bottomLimit = dpToPx(180);

            int line = layout.getLineForOffset(range[0]);
            int lineTop = layout.getLineTop(line);
            int lineBottom = layout.getLineBottom(line);

            // Converts the word's line into RecyclerView coordinates: the row top, plus the text
            // view's top in the row, plus its top padding, plus the line top in the text layout.
            int absLineTop = holder.itemView.getTop() + tv.getTop() + tv.getPaddingTop() + lineTop;
            int absLineBottom = holder.itemView.getTop() + tv.getTop() + tv.getPaddingTop() + lineBottom;

            int recyclerHeight = recyclerView.getHeight();
            int desiredBottom = recyclerHeight - bottomLimit;

            // Example at density 2 with a list height of 2000 px: desiredBottom is 2000 - 360 =
            // 1640. A line bottom of 1800 gives a delta of 160, which is above the 48 px minimum,
            // so the list scrolls 160 px.
            if (absLineBottom > desiredBottom) {
                int delta = absLineBottom - desiredBottom;
                if (Math.abs(delta) > dpToPx(24)) {
                    recyclerView.smoothScrollBy(0, delta);
                }
            } else if (absLineTop < topLimit) {
                int delta = absLineTop - topLimit;
                if (Math.abs(delta) > dpToPx(24)) {
                    recyclerView.smoothScrollBy(0, delta);
                }
            }
        });
    }
    /**
     * Returns the first ayah row with this surah and ayah, or NO_POSITION (-1) when there is none;
     * every caller checks for that.
     */
    private int findAyahIndex(int surah, int ayah) {
        for (int i = 0; i < ayahs.size(); i++) {
            Ayah item = ayahs.get(i);
            if (item.getType() == 1
                    && item.getSurahNumber() == surah
                    && item.getAyahNumber() == ayah) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }
    /**
     * Counts runs of non-whitespace and returns the start and end (end exclusive) of the word at
     * wordIndex, or null if there are fewer words. Example: for "ab cd" and index 1, the space at
     * 2 closes word 0, word 1 starts at 3, and the last char closes it, giving {3, 5}.
     */
    private int[] findWordRange(String fullText, int wordIndex) {
        if (fullText == null || fullText.isEmpty() || wordIndex < 0) {
            return null;
        }
        int currentIndex = 0;
        int start = -1;
        boolean inWord = false;
        for (int i = 0; i < fullText.length(); i++) {
            char c = fullText.charAt(i);
            boolean isSpace = Character.isWhitespace(c);

            if (!isSpace && !inWord) {
                inWord = true;
                start = i;
            }

            // A word ends at a whitespace char or at the last char; in the latter case end is i +
            // 1, so the final char is included.
            if (inWord && (isSpace || i == fullText.length() - 1)) {
                int end = isSpace ? i : i + 1;
                if (currentIndex == wordIndex) {
                    return new int[]{start, end};
                }
                currentIndex++;
                inWord = false;
                start = -1;
            }
        }
        return null;
    }
    private String buildAyahShareText(Ayah ayah) {
        return "﴿ " + ayah.getText() + " ﴾\n" +
                "سورة " + ayah.getSurahName() + " - الآية " + ayah.getAyahNumber() + "\n" +
                "القرآن الكريم - تطبيق المثال";
    }
    /**
     * The positive button saves the position, then finishes. The negative button finishes without
     * saving. The neutral button has no listener, so it only closes the dialog and the activity
     * stays open.
     */
    private void showSaveProgressDialog() {
        new AlertDialog.Builder(this)
                .setTitle("حفظ التقدم")
                .setMessage("هل تريد حفظ آخر آية وصلت إليها؟")
                .setPositiveButton("نعم", (dialogInterface, i) -> onExitSaveConfirmed(dialogInterface, i))
                .setNegativeButton("لا", (dialogInterface, i) -> onExitConfirmed(dialogInterface, i))
                .setNeutralButton("إلغاء", null)
                .show();
    }
    private void onExitSaveConfirmed(DialogInterface dialog, int which) {
        saveLastReadPosition();
        finish();
    }
    private void onExitConfirmed(DialogInterface dialog, int which) {
        finish();
    }
    private void shareAyahText(Ayah ayah) {
        String shareText = buildAyahShareText(ayah);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(shareIntent, "مشاركة الآية"));
    }

    /**
     * Rounds to the nearest pixel. For example, 40 dp at density 2.625 gives 105 px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
    @Override
    protected void onDestroy() {
        if (player != null) {
            // Releases the player before super.onDestroy(). Release happens on every destroy, with
            // or without the save dialog.
            player.release();
        }
        super.onDestroy();
    }

    enum PlaybackState {
        IDLE,
        PLAYING,
        PAUSED
    }
}
