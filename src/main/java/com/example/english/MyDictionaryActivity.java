/*
 * Shows the saved-word list from data.WordCounter in a RecyclerView, with a search box that
 * filters it and a label that counts the words. onCreate sets up the views, adapter and listeners,
 * then creates the store and loads it. onResume and the adapter's onWordsChanged callback both
 * reload from the store. `words` always holds the full list from the store; filterWords builds a
 * subset, and showWords displays a list and counts it against `words`.
 */
package com.example.english;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.util.GoogleAdsHelper;
import com.galrino.cimodrama.R;

import java.util.ArrayList;
import java.util.List;

import wordlist.SavedWordsAdapter;

import model.SavedWord;

public class MyDictionaryActivity extends AppCompatActivity implements SavedWordsAdapter.Listener  {

    private Toolbar toolbar;
    private EditText searchEdit;
    private ImageView clearButton;
    private TextView countText;

    private TextView emptyText;

    private LinearLayout emptyLayout;

    private RecyclerView wordList;

    private SavedWordsAdapter adapter;
    /**
     * The full, unfiltered list from the store; filtered results are passed to showWords and never
     * stored here, so the total count stays correct.
     */
    private List words = new ArrayList<>();
    private data.WordCounter dictionary;

    ViewGroup nativeAdContainer;
    GoogleAdsHelper adManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_dictionary);

        initViews();
        setupToolbar();
        setupRecycler();
        setupListeners();

        // Must be assigned before loadWords below, which reads from it.
        dictionary = new data.WordCounter(this);

        loadWords();
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadWords();
    }

    private void initViews() {

        toolbar = findViewById(R.id.toolbar);
        searchEdit = findViewById(R.id.edt_search);
        clearButton = findViewById(R.id.img_clear);
        countText = findViewById(R.id.txt_count);
        emptyText = findViewById(R.id.txt_empty);
        emptyLayout = findViewById(R.id.layout_empty);
        wordList = findViewById(R.id.recycler_words);

        nativeAdContainer = findViewById(R.id.nativeContainer);
        // Any exception from ad setup is swallowed, so the screen still opens without the ad.
        try {
            adManager = new GoogleAdsHelper();
            GoogleAdsHelper.loadNativeAd(this, nativeAdContainer);
        } catch (Exception r) {

        }

    }

    private void setupToolbar() {

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("قاموسي");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(v -> finish());

    }

    private void setupRecycler() {

        wordList.setLayoutManager(
                new LinearLayoutManager(this)
        );

        // Starts empty; showWords pushes items later through setWords. Passing the activity as the
        // last argument lets the adapter call back into onWordsChanged.
        adapter = new SavedWordsAdapter(
                this,
                new ArrayList<>(),
                this
        );

        wordList.setAdapter(adapter);
    }

    private void setupListeners() {

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(
                    CharSequence s,
                    int start,
                    int count,
                    int after
            ) {
            }

            @Override
            public void onTextChanged(
                    CharSequence s,
                    int start,
                    int before,
                    int count
            ) {

                // Trimmed, so a query of only spaces counts as empty: the clear button hides and
                // the full list shows.
                String text = s.toString().trim();

                clearButton.setVisibility(
                        text.isEmpty() ? View.GONE : View.VISIBLE
                );

                filterWords(text);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearButton.setOnClickListener(v -> {
            // Setting empty text triggers onTextChanged, which hides this button and restores the
            // full list.
            searchEdit.setText("");
        });

    }

    private void loadWords() {

        words = dictionary.getSavedWords();

        // A null result becomes an empty list, so filterWords and showWords can iterate and call
        // size() without null checks.
        if (words == null) {
            words = new ArrayList<>();
        }

        // Re-applies the current search after each reload, so a refresh from onResume or
        // onWordsChanged keeps the filtered view.
        String query = searchEdit.getText().toString().trim();

        if (!query.isEmpty()) {
            filterWords(query);
        } else {
            showWords(words);
        }

    }

    /**
     * An item matches if any of word, translation or note contains the query; once one field
     * matches, the rest are skipped. Example: query "Ap" becomes "ap", and the word "Apple"
     * lowercases to "apple", which contains it.
     */
    private void filterWords(String query) {

        if (query.isEmpty()) {
            showWords(words);
            return;
        }

        List result = new ArrayList<>();

        String lowerQuery = query.toLowerCase();

        for (SavedWord item : (List<SavedWord>) words) {

            boolean match = false;

            if (item.getWord() != null && item.getWord().toLowerCase().contains(lowerQuery)) {
                match = true;
            }

            // the translation is matched case-sensitively against the original query
            if (!match && item.getTranslation() != null && item.getTranslation().contains(query)) {
                match = true;
            }

            if (!match && item.getNote() != null && item.getNote().toLowerCase().contains(lowerQuery)) {
                match = true;
            }

            if (match) {
                result.add(item);
            }
        }

        showWords(result);
    }

    private void showWords(List list) {

        // With no items, the adapter keeps its previous contents but the RecyclerView is hidden.
        // The message depends on whether a search is active.
        if (list == null || list.isEmpty()) {

            wordList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

            if (!searchEdit.getText().toString().trim().isEmpty()) {
                emptyText.setText("لا توجد نتائج للبحث");
            } else {
                emptyText.setText("لا توجد كلمات محفوظة");
            }

            countText.setText("0 كلمة");

            return;
        }

        wordList.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);

        adapter.setWords(list);

        // With 10 saved words and 3 matches, the label is "3 من 10 كلمة"; when all 10 show, it is
        // "10 كلمة محفوظة".
        int total = words.size();
        int show = list.size();

        if (show == total) {
            countText.setText(total + " كلمة محفوظة");
        } else {
            countText.setText(show + " من " + total + " كلمة");
        }

    }

    /**
     * Called by the adapter when it reports a change; it reloads from the store and keeps any
     * active search.
     */
    @Override
    public void onWordsChanged() {
        loadWords();
    }

}
