/*
 * Builds the poetry-era grid from the bundled qsaid_cat.json on the main thread when the view is
 * created, and routes each tap by the era's type. loadEras merges every entry whose name begins
 * with MODERN into one "modern" cell titled from a string resource, while other entries keep their
 * own name and id. The same eras list backs the adapter and the click lambda, so a grid position
 * indexes straight into it.
 */
package fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.example.qasaed.ui.QsaedModernCountriesGrid;
import com.example.qasaed.ui.QsaedPoetsActivity;
import com.galrino.cimodrama.R;

import f6.CategoryAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import models.CategoryItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Qsaed_Main's "كتابي" tab: the poetry eras of the asset qsaid_cat.json as a grid. The modern
 * era's entries (names starting "الحديث", one per country) are one cell that opens
 * QsaedModernCountriesGrid; any other era opens its poets (QsaedPoetsActivity).
 */
public class BookFragment extends Fragment {

    private static final String MODERN = "الحديث";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pcn_list, container, false);
        GridView grid = view.findViewById(R.id.grid_pcn);
        List<CategoryItem> eras = loadEras();
        grid.setAdapter(new CategoryAdapter(requireActivity(), R.layout.main_lsv_item, eras));
        grid.setOnItemClickListener((parent, v, position, id) -> {
            CategoryItem era = eras.get(position);
            // The type set in loadEras picks the target: "modern" opens the country grid with no
            // extras, since that one cell stands for several entries.
            if ("modern".equals(era.getType())) {
                startActivity(new Intent(getActivity(), QsaedModernCountriesGrid.class));
                return;
            }
            Intent i = new Intent(getActivity(), QsaedPoetsActivity.class);
            i.putExtra("title", era.getTitle());
            i.putExtra("cat_id", era.getCatId());
            i.putExtra("LOCAL_IMAGE", "sh10");
            startActivity(i);
        });
        return view;
    }

    private List<CategoryItem> loadEras() {
        List<CategoryItem> eras = new ArrayList<>();
        try (InputStream in = requireContext().getAssets().open("qsaid_cat.json")) {
            JSONArray array = new JSONArray(new String(in.readAllBytes(), "UTF-8"));
            boolean modernAdded = false;
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                String name = obj.getString("name");
                boolean modern = name.startsWith(MODERN);
                // Only the first modern entry makes a cell, and that cell keeps its id; e.g. one
                // classical entry followed by two modern ones yields two cells, the second
                // carrying the first modern entry's id.
                if (modern && modernAdded) continue;
                CategoryItem era = new CategoryItem();
                era.setTitle(modern ? getString(R.string.pcn_modern_era) : name);
                era.setCatId(obj.getInt("id"));
                era.setType(modern ? "modern" : "era");
                eras.add(era);
                modernAdded |= modern;
            }
        } catch (Exception e) {
            // Any read or parse failure, including an entry without "name" or "id", ends the loop;
            // eras parsed before it are still returned, and an unreadable asset gives an empty
            // grid.
            e.printStackTrace();
        }
        return eras;
    }
}
