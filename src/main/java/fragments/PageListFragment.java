/*
 * Lists the 604 mushaf pages as fixed labels and opens QuranReadActivity on a tap with open_type
 * "page" and a one-based page number. Position 0 sends page_number 1, and the last row, at
 * position 603, sends 604. The labels are built once per view and nothing is loaded, so the list
 * shows at once.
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

/** The Quran home's page tab: the 604 pages of the mushaf; a tap opens the reader at the page. */
public class PageListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quran_list, container, false);
        String[] rows = new String[604];
        for (int p = 1; p <= 604; p++) rows[p - 1] = "صفحة " + p;
        ListView list = view.findViewById(R.id.lv_quran);
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, row, position, id) -> startActivity(
                new Intent(requireContext(), QuranReadActivity.class)
                        .putExtra("open_type", "page").putExtra("page_number", position + 1)));
        return view;
    }
}
