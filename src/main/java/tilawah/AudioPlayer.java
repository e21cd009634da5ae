/*
 * Wraps one ExoPlayer: playAyah fixes the range end and starts an ayah, the player's end event
 * drives next, which repeats or advances, and a main-thread ticker polls the position while
 * playing. Playback settings live in the shared AyahInfo from getAudioInfo and are read on each
 * load, so changes take effect from the next ayah.
 */
package tilawah;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import data.QuranRepository;
import prefs.PrefsHelper;

/**
 * The recitation (media3): each ayah's audio is <host><reciter>/<SSS><AAA>.mp3 on the recitation
 * host (setting "tilawah_host" of the app's preferences). An ayah plays getRepeatCount() times,
 * then the next one, up to the range's end (AyahInfo); while an ayah plays, the word being
 * recited is reported, estimated from the position in the ayah's audio.
 */
public class AudioPlayer {

    public static final String DEFAULT_HOST = "https://everyayah.com/data/";

    private final Context context;
    private final ExoPlayer player;
    private final AyahInfo info = new AyahInfo();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlaybackListener listener;
    /**
     * played counts finished plays of the current ayah; lastWord is the last word index reported,
     * -1 before any.
     */
    private int surah, ayah, endSurah, endAyah, played;
    private int lastWord = -1;

    private final Runnable wordTicker = new Runnable() {
        @Override
        public void run() {
            reportWord();
            // Reschedules itself every 200 ms only while playing; onIsPlayingChanged posts it
            // again when playback resumes.
            if (player.isPlaying()) handler.postDelayed(this, 200);
        }
    };

    public AudioPlayer(Context context) {
        this.context = context.getApplicationContext();
        player = new ExoPlayer.Builder(context).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (listener == null) return;
                if (isPlaying) {
                    listener.onPlaying(surah, ayah);
                    handler.post(wordTicker);
                } else if (player.getPlaybackState() == Player.STATE_READY && !player.getPlayWhenReady()) {
                    listener.onPause();
                }
            }

            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_ENDED) next();
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                if (listener != null) listener.onError(error.getMessage());
            }
        });
    }

    public void setPlaybackListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public AyahInfo getAudioInfo() {
        return info;
    }

    /** Plays from this ayah to the range's end. */
    public void playAyah(int surah, int ayah) {
        endSurah = info.getEndSurah() > 0 ? info.getEndSurah() : surah;
        // With no range set, playAyah(2, 255) ends at the last ayah of surah 2; an end surah
        // without an end ayah also runs to that surah's last ayah.
        endAyah = info.getEndSurah() > 0 && info.getEndAyah() > 0 ? info.getEndAyah() : QuranRepository.ayahCount(context, endSurah);
        start(surah, ayah);
    }

    private void start(int s, int a) {
        surah = s;
        ayah = a;
        played = 0;
        load();
    }

    private void load() {
        lastWord = -1;
        if (listener != null) listener.onStopped();
        String host = PrefsHelper.getPrefs(context).getString("tilawah_host", DEFAULT_HOST);
        // Surah and ayah are padded to three digits, so surah 2 ayah 5 loads 002005.mp3 under the
        // reciter's folder.
        player.setMediaItem(MediaItem.fromUri(host + info.getReciterId() + "/" + String.format(java.util.Locale.ROOT, "%03d%03d.mp3", surah, ayah)));
        player.setPlaybackSpeed(info.getPlaybackSpeed());
        player.prepare();
        player.play();
    }

    private void next() {
        handler.removeCallbacks(wordTicker);
        // A repeat count of 3 plays the ayah three times; 0 or less still plays it once.
        if (++played < Math.max(1, info.getRepeatCount())) {
            player.seekTo(0);
            lastWord = -1;
            player.play();
            return;
        }
        int s = surah, a = ayah + 1;
        // Past a surah's last ayah, the next ayah is ayah 1 of the following surah.
        if (a > QuranRepository.ayahCount(context, s)) {
            s++;
            a = 1;
        }
        // Playback ends after surah 114 or past the range end, and the listener then gets
        // onComplete instead of onAyahChanged.
        if (s > 114 || s > endSurah || (s == endSurah && a > endAyah)) {
            player.stop();
            if (listener != null) listener.onComplete();
            return;
        }
        if (listener != null) listener.onAyahChanged(s, a);
        start(s, a);
    }

    private void reportWord() {
        long duration = player.getDuration();
        if (listener == null || duration <= 0) return;
        int words = QuranRepository.ayahText(context, surah, ayah).trim().split("\\s+").length;
        // Words are taken as evenly spread: with 4 words at 5000 of 8000 ms, 5000 times 4 over
        // 8000 gives word index 2, and the cap holds the last word once the position reaches the
        // duration.
        int word = (int) Math.min(words - 1, player.getCurrentPosition() * words / duration);
        if (word != lastWord) {
            lastWord = word;
            listener.onPlayingRange(surah, ayah, word);
        }
    }

    public void pause() {
        player.pause();
    }

    public void resume() {
        player.play();
    }

    public void stop() {
        // The ticker is removed first so it does not keep polling a stopped player.
        handler.removeCallbacks(wordTicker);
        player.stop();
    }

    public void release() {
        handler.removeCallbacks(wordTicker);
        player.release();
    }
}
