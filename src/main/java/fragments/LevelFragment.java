/*
 * Fetches a list of English lesson groups on a background thread and shows each group as its title
 * plus an optional subtitle; a tap opens EnglishVideosActivity with that group's key. Subclasses
 * change only listPath() and videosType(), which pick the request address and the type sent on.
 * items holds the raw JSON objects in the same order as the adapter's strings, and the click
 * handler looks them up by position.
 */
package fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.example.english.AllEnglishActivity;
import com.example.english.EnglishVideosActivity;
import com.example.util.JsonUtils;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AllEnglishActivity's "حسب المستوى" tab: the levels of the English lessons
 * ({dev_link}/get_levels.php), each opening EnglishVideosActivity with the lessons of that level.
 * ContentFragment is the same list for the topics.
 */
public class LevelFragment extends Fragment {

    /**
     * Filled only on the main thread inside list.post, with one object per adapter row, so a row's
     * position is its index here.
     */
    private final List<JSONObject> items = new ArrayList<>();

    /** The list's address under dev_link. */
    protected String listPath() {
        return "/get_levels.php";
    }

    /** The "type" EnglishVideosActivity gets: "level" lists a level's lessons, any other a topic's. */
    protected String videosType() {
        return "level";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_english_list, container, false);
        ListView list = view.findViewById(R.id.lsv_english_sections);
        ProgressBar progress = view.findViewById(R.id.progress_english);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), R.layout.english_section_row);
        list.setAdapter(adapter);
        // The host must be AllEnglishActivity; its bundle's dev_link is used both for the request
        // and for the next screen.
        Bundle args = ((AllEnglishActivity) requireActivity()).getMyBundle();
        list.setOnItemClickListener((parent, v, position, id) -> {
            JSONObject item = items.get(position);
            Intent intent = new Intent(requireContext(), EnglishVideosActivity.class);
            intent.putExtra("key", item.optString("key"));
            intent.putExtra("title", item.optString("title"));
            intent.putExtra("type", videosType());
            intent.putExtra("dev_link", args.getString("dev_link"));
            startActivity(intent);
        });
        // E.g. dev_link "/en" gives baseUrl + "/en/get_levels.php" here and baseUrl +
        // "/en/get_topics.php" in ContentFragment.
        String url = Main0Activity.baseUrl + args.getString("dev_link") + listPath();
        new Thread(() -> {
            String json = JsonUtils.getJSONString(url);
            list.post(() -> {
                progress.setVisibility(View.GONE);
                items.clear();
                try {
                    // The response must be an object holding a "data" array; anything else is
                    // caught, and the progress bar is already hidden, so the list simply stays
                    // without rows.
                    JSONArray data = new JSONObject(json).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        items.add(item);
                        String subtitle = item.optString("subtitle");
                        // E.g. title "A1" with subtitle "Beginner" shows as two lines; an empty or
                        // absent subtitle shows the title alone.
                        adapter.add(item.optString("title") + (subtitle.isEmpty() ? "" : "\n" + subtitle));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }).start();
        return view;
    }
}
