/*
 * Lists the thirty juz as fixed labels and opens QuranReadActivity on a tap with open_type "juz"
 * and the juz number. The row at position 0 is juz 1, so the listener adds one; e.g. the last row,
 * at position 29, sends juz_number 30. Nothing is fetched, so the list shows at once.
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

/** The Quran home's juz tab: the 30 juz; a tap opens the reader at the juz. */
public class JuzListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quran_list, container, false);
        String[] rows = new String[30];
        for (int j = 1; j <= 30; j++) rows[j - 1] = "الجزء " + j;
        ListView list = view.findViewById(R.id.lv_quran);
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, row, position, id) -> startActivity(
                new Intent(requireContext(), QuranReadActivity.class)
                        .putExtra("open_type", "juz").putExtra("juz_number", position + 1)));
        return view;
    }
}
