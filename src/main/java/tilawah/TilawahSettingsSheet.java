/*
 * Shows a bottom sheet that edits a copy of the recitation settings and hands the result to a
 * listener. The host creates it with newInstance, which puts the start surah and ayah in the
 * arguments. It then calls setAudioInfo, setPlaybackState and setListener before the sheet is
 * shown, because onCreateView reads all three once to fill the fields and to choose which buttons
 * appear. Each button reports through the listener, if one is set, and then dismisses the sheet.
 */
package tilawah;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrino.cimodrama.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import data.QuranRepository;

/**
 * The recitation settings: reciter, the range's end (surah and ayah), repeats of each ayah and
 * speed, from the ayah the reader is at. Start plays from that ayah (onAyahSelectedFromSettings
 * when nothing plays, onAyahChangedFromPlayer while a recitation is on); the second button pauses
 * (state 1: playing) or resumes (state 2: paused); stop ends the recitation.
 */
public class TilawahSettingsSheet extends BottomSheetDialogFragment {

    /**
     * Receives the sheet's choices; every call happens on a button click, just before the sheet
     * dismisses itself.
     */
    public interface TilawahSettingsListener {
        void onPlayRequested();
        void onPauseRequested();
        void onPlaybackStopped();
        void onAyahSelectedFromSettings(int surah, int ayah, AyahInfo audioInfo);
        void onAyahChangedFromPlayer(int surah, int ayah, AyahInfo audioInfo);
    }

    /**
     * The speed spinner shows these as labels like 1.25x, and its selected position indexes back
     * into this array, so labels and values must keep the same order.
     */
    private static final float[] SPEEDS = {0.75f, 1f, 1.25f, 1.5f};

    /**
     * Only read to prefill the fields; Start builds a new AyahInfo, so the one passed to
     * setAudioInfo is never changed here.
     */
    private AyahInfo audioInfo = new AyahInfo();
    /**
     * 0 means nothing plays and only Start shows; 1 means playing; any other nonzero value is
     * treated as paused by the toggle's label and click.
     */
    private int playbackState;
    private TilawahSettingsListener listener;

    public static TilawahSettingsSheet newInstance(int surah, int ayah) {
        TilawahSettingsSheet sheet = new TilawahSettingsSheet();
        Bundle args = new Bundle();
        args.putInt("surah", surah);
        args.putInt("ayah", ayah);
        sheet.setArguments(args);
        return sheet;
    }

    /**
     * A null info keeps the default AyahInfo.
     */
    public void setAudioInfo(AyahInfo info) {
        if (info != null) audioInfo = info;
    }

    public void setPlaybackState(int state) {
        playbackState = state;
    }

    public void setListener(TilawahSettingsListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sheet_tilawah_settings, container, false);
        // Missing arguments fall back to surah 1, ayah 1.
        int surah = requireArguments().getInt("surah", 1);
        int ayah = requireArguments().getInt("ayah", 1);
        String[] ids = getResources().getStringArray(R.array.tilawah_reciter_ids);
        String[] names = getResources().getStringArray(R.array.tilawah_reciter_names);
        Spinner reciter = v.findViewById(R.id.spinner_reciter);
        reciter.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, names));
        // Selects the row whose id equals the current reciter id; with no match the first row
        // stays selected. The ids and names arrays must line up index by index, since Start reads
        // both at the same position.
        for (int i = 0; i < ids.length; i++) if (ids[i].equals(audioInfo.getReciterId())) reciter.setSelection(i);
        Spinner speed = v.findViewById(R.id.spinner_speed);
        String[] speeds = new String[SPEEDS.length];
        for (int i = 0; i < SPEEDS.length; i++) {
            speeds[i] = SPEEDS[i] + "x";
            // The tag records the index of an exact match; with none, the selection falls back to
            // index 1, which is 1x. Exact float equality works because saved speeds come from this
            // same table.
            if (SPEEDS[i] == audioInfo.getPlaybackSpeed()) speed.setTag(i);
        }
        speed.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, speeds));
        speed.setSelection(speed.getTag() == null ? 1 : (Integer) speed.getTag());
        ((TextView) v.findViewById(R.id.tv_tilawah_from)).setText(
                "من سورة " + QuranRepository.surahName(requireContext(), surah) + " - الآية " + ayah);
        EditText endSurah = v.findViewById(R.id.et_end_surah);
        EditText endAyah = v.findViewById(R.id.et_end_ayah);
        EditText repeat = v.findViewById(R.id.et_repeat);
        // es is the end surah shown and also the fallback when the end-surah field can't be
        // parsed; starting at surah 2 with no saved end shows 2 and that surah's ayah count.
        int es = audioInfo.getEndSurah() > 0 ? audioInfo.getEndSurah() : surah;
        endSurah.setText(String.valueOf(es));
        endAyah.setText(String.valueOf(audioInfo.getEndAyah() > 0 ? audioInfo.getEndAyah() : QuranRepository.ayahCount(requireContext(), es)));
        repeat.setText(String.valueOf(Math.max(1, audioInfo.getRepeatCount())));

        Button start = v.findViewById(R.id.btn_tilawah_start);
        Button toggle = v.findViewById(R.id.btn_tilawah_toggle);
        Button stop = v.findViewById(R.id.btn_tilawah_stop);
        toggle.setVisibility(playbackState == 0 ? View.GONE : View.VISIBLE);
        stop.setVisibility(playbackState == 0 ? View.GONE : View.VISIBLE);
        toggle.setText(playbackState == 1 ? "إيقاف مؤقت" : "استئناف");
        start.setOnClickListener(b -> {
            AyahInfo chosen = new AyahInfo();
            int r = reciter.getSelectedItemPosition();
            chosen.setReciterId(ids[r]);
            chosen.setReciterName(names[r]);
            // End surah is clamped to 1..114 and end ayah to 1..the ayah count of that clamped
            // surah: typing 120 and 999 gives surah 114 and its last ayah. An unparseable end ayah
            // becomes 1.
            chosen.setEndSurah(Math.max(1, Math.min(114, number(endSurah, es))));
            chosen.setEndAyah(Math.max(1, Math.min(QuranRepository.ayahCount(requireContext(), chosen.getEndSurah()), number(endAyah, 1))));
            // Repeats below 1, or ones that can't be parsed, become 1.
            chosen.setRepeatCount(Math.max(1, number(repeat, 1)));
            chosen.setPlaybackSpeed(SPEEDS[speed.getSelectedItemPosition()]);
            if (listener != null) {
                // The start ayah always comes from the arguments and is not editable here; which
                // callback fires depends only on playbackState.
                if (playbackState == 0) listener.onAyahSelectedFromSettings(surah, ayah, chosen);
                else listener.onAyahChangedFromPlayer(surah, ayah, chosen);
            }
            dismiss();
        });
        toggle.setOnClickListener(b -> {
            if (listener != null) {
                if (playbackState == 1) listener.onPauseRequested();
                else listener.onPlayRequested();
            }
            dismiss();
        });
        stop.setOnClickListener(b -> {
            if (listener != null) listener.onPlaybackStopped();
            dismiss();
        });
        return v;
    }

    /**
     * Parses the trimmed field text; empty or non-numeric text, or a number outside int range,
     * throws NumberFormatException and yields fallback.
     */
    private static int number(EditText field, int fallback) {
        try {
            return Integer.parseInt(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
