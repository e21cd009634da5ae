/*
 * Builds the 114 surah rows when the view is created, each from QuranRepository's name and verse
 * count for that number, and opens QuranReadActivity on a tap with open_type "surah".
 */
package fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.example.quran.ui.QuranReadActivity;
import com.galrino.cimodrama.R;

import data.QuranRepository;

/** The Quran home's surah tab: the 114 surahs; a tap opens the reader at the surah. */
public class SurahListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quran_list, container, false);
        String[] rows = new String[114];
        for (int s = 1; s <= 114; s++) {
            // Each row reads "number. سورة name (count آية)"; the repository is asked with
            // one-based numbers, matching the position + 1 sent on a tap, so the row at position 0
            // is surah 1.
            rows[s - 1] = s + ". سورة " + QuranRepository.surahName(requireContext(), s)
                    + " (" + QuranRepository.ayahCount(requireContext(), s) + " آية)";
        }
        ListView list = view.findViewById(R.id.lv_quran);
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, row, position, id) -> startActivity(
                new Intent(requireContext(), QuranReadActivity.class)
                        .putExtra("open_type", "surah").putExtra("surah_number", position + 1)));
        return view;
    }
}
