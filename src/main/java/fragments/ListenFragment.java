/*
 * Lists recited poems. It first loads the server list through NewManager and takes from it the
 * poem rule that PoemReadActivity needs. It then fetches the section's audio poems on a background
 * thread and shows each as "name - poet". The rule is kept in poemMethod and shared by every later
 * tap, and the poem fetch starts only in onSuccess, so no row appears before the rule is known. On
 * a servers error the fetch never runs, and if the fragment is still attached the internet error
 * is shown.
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

import com.example.qasaed.Qsaed_Main;
import com.example.qasaed.ui.PoemReadActivity;
import com.example.util.JsonUtils;
import com.example.util.NewManager;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Qsaed_Main's "سماعي" tab: the recited poems of the section ({dev_link}/get_audio.php), each
 * opening its poem page with its recording (audio_url). The poem page reads the text by the
 * poem rule of the servers' "qsaedmethod" entry, as a poet's list does.
 */
public class ListenFragment extends Fragment {

    private final List<JSONObject> poems = new ArrayList<>();
    /**
     * Stays empty until the servers load; rows are added only after that, so no tap can read it
     * sooner.
     */
    private String poemMethod = "";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pcn_list, container, false);
        ListView list = view.findViewById(R.id.lsv_pcn);
        ProgressBar progress = view.findViewById(R.id.progress_pcn);
        view.findViewById(R.id.grid_pcn).setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), R.layout.qasaed_simple_row);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, v, position, id) -> open(poems.get(position)));
        // The host must be Qsaed_Main, which supplies dev_link.
        Bundle args = ((Qsaed_Main) requireActivity()).getMyBundle();
        String url = Main0Activity.baseUrl + args.getString("dev_link") + "/get_audio.php";
        NewManager.loadServers(requireContext(), progress, new NewManager.ServersCallback() {
            @Override
            public void onSuccess(String servers) {
                poemMethod = poemMethod(servers);
                new Thread(() -> {
                    String json = JsonUtils.getJSONString(url);
                    list.post(() -> show(json, adapter));
                }).start();
            }

            @Override
            public void onError(String error) {
                // isAdded guards requireActivity, which throws if the fragment has left its
                // activity before the callback arrives.
                if (isAdded()) NewManager.showInternetError(requireActivity());
            }
        }, list);
        return view;
    }

    /**
     * Rows come from the response's "data" array; poems and the adapter gain one entry each per
     * element, keeping positions aligned. A failure stops the loop, and the poems read before it
     * are kept.
     */
    private void show(String json, ArrayAdapter<String> adapter) {
        poems.clear();
        try {
            JSONArray data = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject poem = data.getJSONObject(i);
                poems.add(poem);
                adapter.add(poem.optString("name") + " - " + poem.optString("poet"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void open(JSONObject poem) {
        Intent i = new Intent(getActivity(), PoemReadActivity.class);
        i.putExtra("poem_url", poem.optString("link"));
        i.putExtra("poem_method", poemMethod);
        i.putExtra("poem_title", poem.optString("name"));
        i.putExtra("poet_name", poem.optString("poet"));
        i.putExtra("audio_url", poem.optString("audio_url"));
        startActivity(i);
    }

    /** The "#methodQaseda#" part of the servers' qsaedmethod entry ("" when there is none). */
    static String poemMethod(String servers) {
        try {
            int keyIndex = servers.indexOf("qsaedmethod");
            // Starts up to 20 characters before the key, so the first "{" found is the one that
            // opens the entry. With no key the negative index throws, and the catch returns "".
            String block = servers.substring(keyIndex < 0 ? keyIndex : Math.max(0, keyIndex - 20));
            block = block.substring(block.indexOf("{"));
            // Parses from that brace to the first "}" and reads MethodString; 14 is the length of
            // "#methodQaseda#", so e.g. "x#methodQaseda#y" gives "y".
            String method = new JSONObject(block.substring(0, block.indexOf("}") + 1)).getString("MethodString");
            return method.substring(method.indexOf("#methodQaseda#") + 14);
        } catch (Exception e) {
            return "";
        }
    }
}
