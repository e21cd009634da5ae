/*
 * Shows one recipe type of a cooking category as a list, loaded from the server on a background
 * thread, and opens each recipe in the recipe page. The host activity's bundle supplies dev_link,
 * cat_id, MethodString and ingo_key. type() is the only thing subclasses change, and it goes both
 * into the request and into the recipe page's extras. Parsed recipes fill recipes, then rows is
 * rebuilt from them for the adapter, and taps read rows so positions follow what the adapter
 * shows.
 */
package fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import adapters.ItemAdapter;

import com.example.cooking.ui.AlCookingActivity;
import com.example.cooking.ui.CookingReedActivity;
import com.example.util.GoogleAdsHelper;
import com.example.util.JsonUtils;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import java.util.ArrayList;
import java.util.List;

import listing.ListEntry;
import models.CookingItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AlCookingActivity's first tab: the category's video recipes ({dev_link}/recipes.php with the
 * category and the type), each opening its recipe page (CookingReedActivity) with the screen's
 * MethodString and chat key. WrittenRecipesFragment lists the written ones the same way.
 */
public class CookingVideosFragment extends Fragment {

    /**
     * Both lists are changed only inside list.post, on the main thread, so the adapter never sees
     * them half updated.
     */
    private final List<CookingItem> recipes = new ArrayList<>();
    private final List<ListEntry> rows = new ArrayList<>();

    /** The recipe type of this tab, as the server and the recipe page name it. */
    protected String type() {
        return "video";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pcn_list, container, false);
        // The shared layout holds both a grid and a list; this tab hides the grid and shows the
        // list.
        view.findViewById(R.id.grid_pcn).setVisibility(View.GONE);
        ListView list = view.findViewById(R.id.lsv_pcn);
        list.setVisibility(View.VISIBLE);
        ProgressBar progress = view.findViewById(R.id.progress_pcn);
        TextView empty = view.findViewById(R.id.txt_pcn_empty);
        // The host must be AlCookingActivity; any other host makes this cast throw
        // ClassCastException.
        Bundle args = ((AlCookingActivity) requireActivity()).getMyBundle();
        String baseUrl = Main0Activity.baseUrl;
        ItemAdapter adapter = new ItemAdapter(requireActivity(), R.layout.allvideos_lsv_item, baseUrl, recipes, rows);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, v, position, id) -> {
            CookingItem recipe = (CookingItem) rows.get(position).getContent();
            Intent i = new Intent(getActivity(), CookingReedActivity.class);
            i.putExtra("title", recipe.getTitle());
            i.putExtra("image", ItemAdapter.fullUrl(baseUrl, recipe.getImage()));
            i.putExtra("MethodString", args.getString("MethodString"));
            i.putExtra("link", ItemAdapter.fullUrl(baseUrl, recipe.getLink()));
            i.putExtra("type", type());
            i.putExtra("ingo_key", args.getString("ingo_key"));
            startActivity(i);
        });
        // E.g. dev_link "/cook" and cat_id "5" on the video tab give baseUrl +
        // "/cook/recipes.php?cat_id=5&type=video".
        String url = baseUrl + args.getString("dev_link") + "/recipes.php?cat_id=" + args.getString("cat_id") + "&type=" + type();
        progress.setVisibility(View.VISIBLE);
        new Thread(() -> {
            String json = JsonUtils.getJSONString(url);
            list.post(() -> {
                progress.setVisibility(View.GONE);
                show(json);
                rows.clear();
                rows.addAll(GoogleAdsHelper.NativeListAds.wrapOnlyContent(recipes));
                adapter.notifyDataSetChanged();
                // The empty message follows recipes, so a failed download or a body that is not a
                // JSON array shows it.
                empty.setVisibility(recipes.isEmpty() ? View.VISIBLE : View.GONE);
            });
        }).start();
        return view;
    }

    /**
     * Replaces recipes with the elements of the JSON array; the opt getters put 0 or "" in missing
     * fields, so an incomplete entry still makes a row. A body that does not parse leaves recipes
     * empty, and a bad element stops the loop with the earlier recipes kept.
     */
    private void show(String json) {
        recipes.clear();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                CookingItem recipe = new CookingItem();
                recipe.setId(o.optInt("id"));
                recipe.setTitle(o.optString("name"));
                recipe.setImage(o.optString("img"));
                recipe.setLink(o.optString("link"));
                recipes.add(recipe);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
