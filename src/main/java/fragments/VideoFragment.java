/*
 * Loads the Quran video categories from the app server on a background thread, lists their names,
 * and on a tap opens QU_CategoryItem with that category's fields. categories keeps each category
 * object in the same order as the names shown, so a row's position finds its object. The category
 * name is handed over through the shared static Constant.CATEGORY_TITLE, set just before the
 * activity starts; the other fields go as extras.
 */
package fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.quran.ui.QU_CategoryItem;
import com.example.util.Constant;
import com.example.util.JsonUtils;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The Quran home's video tab: the Quran video categories of the app's server
 * (v7/upd/api.php?section=quran: HDvideo[] of cid, category_name, category_image, cat_img_url,
 * type, ingo); a tap opens the category's videos (QU_CategoryItem).
 */
public class VideoFragment extends Fragment {

    /**
     * Written only on the main thread, in the posted result.
     */
    private final List<JSONObject> categories = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quran_list, container, false);
        ListView list = view.findViewById(R.id.lv_quran);
        ProgressBar progress = view.findViewById(R.id.progress_quran_list);
        TextView empty = view.findViewById(R.id.txt_quran_empty);
        progress.setVisibility(View.VISIBLE);
        String link = Main0Activity.baseUrl;
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String json = JsonUtils.getJSONString(link + "v7/upd/api.php?section=quran");
            main.post(() -> {
                // The fetch may finish after the fragment is detached; without this check,
                // requireContext below would throw.
                if (!isAdded()) return;
                progress.setVisibility(View.GONE);
                List<String> names = new ArrayList<>();
                categories.clear();
                try {
                    JSONArray rows = new JSONObject(json).getJSONArray("HDvideo");
                    for (int i = 0; i < rows.length(); i++) {
                        categories.add(rows.getJSONObject(i));
                        names.add(rows.getJSONObject(i).getString("category_name"));
                    }
                } catch (Exception e) {
                    // A category without category_name is added to categories before the throw, so
                    // both lists are emptied to keep them aligned; one bad entry therefore empties
                    // the whole list.
                    categories.clear();
                    names.clear();
                }
                empty.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
                // The adapter is set only once the data arrives; until then the list has no rows,
                // so no tap reaches categories.
                list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
            });
        }).start();
        list.setOnItemClickListener((parent, row, position, id) -> {
            JSONObject c = categories.get(position);
            Constant.CATEGORY_TITLE = c.optString("category_name");
            Intent i = new Intent(requireContext(), QU_CategoryItem.class);
            i.putExtra("POSITION", c.optInt("cid"));
            i.putExtra("CONSTANT_LINK", link);
            i.putExtra("CAT_IMAGE_URL", c.optString("category_image"));
            i.putExtra("CAT_IMAGE_Link", c.optString("cat_img_url"));
            i.putExtra("type", c.optString("type"));
            i.putExtra("num_int", 0);
            i.putExtra("ingo_key", c.optString("ingo", "no"));
            startActivity(i);
        });
        return view;
    }
}
