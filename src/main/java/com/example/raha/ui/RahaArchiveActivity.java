/*
 * Shows one newest-first archive of three kinds of saved results (test, compass and personality),
 * read from ResultDatabase. Tabs filter the list by kind, a tap opens the matching result screen,
 * and a long press offers view, rename or delete. A background task rebuilds the master list
 * `results` on create and on every resume. applyFilter then refills `filteredResults` in place and
 * notifies the adapter built on it. The type strings "test", "compass" and "personality" are set
 * when items are built, matched by the tabs, and used to choose the target screen, the rename call
 * and the delete call.
 */
package com.example.raha.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.util.GoogleAdsHelper;
import com.galrino.cimodrama.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import p8.ArchiveAdapter;
import q8.ArchiveItem;
import q8.CompassResultEntry;
import q8.TestResult;
import s8.NameDialog;
import s8.ResultDatabase;

public class RahaArchiveActivity extends AppCompatActivity {

    private GoogleAdsHelper adsHelper;

    private Toolbar  toolbar;
    private TextView allTab, testsTab, compassTab, personalityTab, infoBar;
    private ListView  listView;
    private View      emptyStateView;
    private ArchiveAdapter adapter;

    /**
     * `results` holds every loaded item, sorted newest first. `filteredResults` is the visible
     * subset and is the same list object handed to the adapter, so it must be cleared and refilled
     * in place, never reassigned, or the adapter would keep showing the old list.
     */
    private final List<ArchiveItem> results         = new ArrayList<>();
    private final List<ArchiveItem> filteredResults = new ArrayList<>();
    /**
     * Either "all" or one of the three item type strings; "all" skips type matching in
     * applyFilter, and any other value keeps only items whose type equals it exactly.
     */
    private           String currentFilter = "all";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raha_archive);
        this.adsHelper = new GoogleAdsHelper();
        // A failure while loading the interstitial is swallowed so the archive screen still opens.
        try {
            this.adsHelper.loadInterstitial(this);
        } catch (Exception ignored) {
        }
        toolbar         = findViewById(R.id.raha_archive_toolbar);
        allTab          = findViewById(R.id.raha_archive_tab_all);
        testsTab        = findViewById(R.id.raha_archive_tab_tests);
        compassTab      = findViewById(R.id.raha_archive_tab_compass);
        personalityTab  = findViewById(R.id.raha_archive_tab_personality);
        infoBar         = findViewById(R.id.raha_archive_info_bar);
        listView        = findViewById(R.id.raha_archive_list);
        emptyStateView  = findViewById(R.id.raha_archive_empty_state);

        toolbar.setTitle("📚  سجل اختباراتي");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The adapter receives filteredResults by reference, which is why applyFilter and the
        // rename and delete callbacks only need notifyDataSetChanged afterwards.
        adapter = new ArchiveAdapter(this, R.layout.raha_archive_lsv_item, filteredResults);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside the current visible list are ignored instead of throwing from
                // get.
                if (position < 0 || position >= filteredResults.size()) return;
                ArchiveItem item = filteredResults.get(position);
                if (item != null) startResultActivity(item);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false for an out-of-range or null entry leaves the long press
                // unconsumed, so no options dialog appears.
                if (position < 0 || position >= filteredResults.size()) return false;
                ArchiveItem item = filteredResults.get(position);
                if (item == null) return false;
                showOptionsDialog(item);
                return true;
            }
        });

        allTab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { setFilter("all"); }
        });
        testsTab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { setFilter("test"); }
        });
        compassTab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { setFilter("compass"); }
        });
        personalityTab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { setFilter("personality"); }
        });

        // Colors the tabs for the initial "all" filter before any data arrives.
        updateTabColors();
        // onResume also calls startLoading, so opening the screen starts two loads; each one
        // replaces `results` wholesale in onPostExecute, so the list reflects whichever load
        // finishes last.
        startLoading();

        // Back handling runs once here and then hands the press on to the default behavior.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                try {
                    GoogleAdsHelper ads = RahaArchiveActivity.this.adsHelper;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The callback must be disabled before re-dispatching, otherwise onBackPressed
                // would route the press straight back into this same callback again and again.
                this.setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
    }

    /**
     * Reloading on every resume picks up results that were added, renamed or deleted on other
     * screens before returning here.
     */
    @Override protected void onResume() { super.onResume(); startLoading(); }

    @Override
    public boolean onSupportNavigateUp() { finish(); return true; }

    private void startLoading() { new ResultsLoadTask().execute(); }

    /**
     * Builds ArchiveItems from three sources, each inside its own try, so a failure in one source
     * still keeps the items already read from the others. onPostExecute runs on the main thread
     * and is the only step that touches `results`.
     */
    private class ResultsLoadTask extends AsyncTask<Void, Void, List<ArchiveItem>> {
        @Override protected List<ArchiveItem> doInBackground(Void... v) {
            List<ArchiveItem> merged = new ArrayList<>();
            try {
                ResultDatabase db = new ResultDatabase(getApplicationContext());
                try {
                    // The caps are 200 tests, 50 compass entries and 200 personality rows, so a
                    // single load holds at most 450 items.
                    List<TestResult> tests = db.getTestResults(200);
                    if (tests != null) {
                        for (TestResult r : tests) {
                            if (r == null) continue;
                            ArchiveItem it = new ArchiveItem();
                            it.setId(r.getId());
                            it.setType("test");
                            it.setTestKey(r.getTestKey());
                            it.setTitle(r.getTestTitle());
                            it.setResultText(r.getResultLabel());
                            it.setColor(r.getColor());
                            it.setCreatedAt(r.getCreatedAt());
                            it.setIcon(levelIconFor(r.getLevel()));
                            // The subject name is fetched with a separate database call for each
                            // row, not with the result row itself.
                            it.setSubjectName(db.getTestSubjectName(r.getId()));
                            merged.add(it);
                        }
                    }
                } catch (Exception ignored) { }
                try {
                    List<CompassResultEntry> compass = db.getCompassResults(50);
                    if (compass != null) {
                        for (CompassResultEntry c : compass) {
                            if (c == null) continue;
                            ArchiveItem it = new ArchiveItem();
                            it.setId(c.getId());
                            it.setType("compass");
                            it.setTitle("بوصلة الشخصية");
                            // The dominant trait key is shown in translated form; for example
                            // "openness" becomes its Arabic label, and an empty key becomes a
                            // dash.
                            it.setResultText(translateTraitKey(c.getDominantTrait()));
                            it.setIcon("🧭");
                            // Every compass item uses the same fixed color, as every personality
                            // item does below; only test items take their color from the stored
                            // result.
                            it.setColor("#9C27B0");
                            it.setCreatedAt(c.getCreatedAt());
                            it.setSubjectName(db.getCompassSubjectName(c.getId()));
                            merged.add(it);
                        }
                    }
                } catch (Exception ignored) { }
                try { merged.addAll(queryPersonalityResults(db)); } catch (Exception ignored) {}
                // newest first
                Collections.sort(merged, new Comparator<ArchiveItem>() {
                    @Override public int compare(ArchiveItem a, ArchiveItem b) {
                        // Comparing b to a gives descending order. For example, with a at 100 and
                        // b at 200, Long.compare(200, 100) is positive, so a sorts after b and the
                        // 200 entry comes first.
                        return Long.compare(b.getCreatedAt(), a.getCreatedAt());
                    }
                });
            } catch (Exception e) { }
            return merged;
        }
        /**
         * Replaces the master list rather than appending to it, so repeated loads never duplicate
         * items; a null result leaves the list empty.
         */
        @Override protected void onPostExecute(List<ArchiveItem> items) {
            results.clear();
            if (items != null) results.addAll(items);
            applyFilter();
        }
    }

    /**
     * Reads the personality table directly with a raw query, newest first and capped at 200 rows.
     * Each row is built inside its own try, so a row that fails is skipped, while the cursor is
     * closed in finally on every path.
     */
    private List<ArchiveItem> queryPersonalityResults(ResultDatabase db) {
        List<ArchiveItem> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase rdb = db.getReadableDatabase();
            cursor = rdb.rawQuery(
                "SELECT * FROM raha_personality_results ORDER BY created_at DESC LIMIT 200", null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    try {
                        ArchiveItem it = new ArchiveItem();
                        // getColumnIndexOrThrow throws when a column is missing. Because every row
                        // has the same columns, a missing column makes every row fail its inner
                        // try, and the method returns an empty list.
                        it.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                        it.setType("personality");
                        it.setTestKey(cursor.getString(cursor.getColumnIndexOrThrow("test_key")));
                        it.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("test_title")));
                        String domCode = cursor.getString(cursor.getColumnIndexOrThrow("dominant_code"));
                        String domName = cursor.getString(cursor.getColumnIndexOrThrow("dominant_name"));
                        // For "love_languages" the result text is dominant_name, falling back to
                        // dominant_code when the name is empty. Every other key, including "mbti"
                        // and "enneagram", shows dominant_code.
                        String testKey = it.getTestKey();
                        // MBTI/Enneagram نعرض domCode
                        if      ("mbti".equals(testKey))       it.setResultText(domCode);
                        else if ("enneagram".equals(testKey))  it.setResultText(domCode);
                        else if ("love_languages".equals(testKey)) it.setResultText(TextUtils.isEmpty(domName) ? domCode : domName);
                        else                           it.setResultText(domCode);
                        it.setDominantName(domName);
                        String icon = cursor.getString(cursor.getColumnIndexOrThrow("dominant_icon"));
                        // An empty or null stored icon falls back to the mask emoji.
                        it.setIcon(TextUtils.isEmpty(icon) ? "🎭" : icon);
                        it.setColor("#E91E63");
                        it.setCreatedAt(cursor.getLong(cursor.getColumnIndexOrThrow("created_at")));
                        it.setSubjectName(cursor.getString(cursor.getColumnIndexOrThrow("subject_name")));
                        list.add(it);
                    } catch (Exception rowEx) { /* skip */ }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) { try { cursor.close(); } catch (Exception ig) {} }
        }
        return list;
    }

    /**
     * Records the new filter, then repaints the tabs and rebuilds the visible list.
     */
    private void setFilter(String filter) {
        currentFilter = filter;
        updateTabColors();
        applyFilter();
    }

    /**
     * "all" copies every item, nulls included; a typed filter keeps only non-null items whose type
     * equals currentFilter.
     */
    private void applyFilter() {
        filteredResults.clear();
        if ("all".equals(currentFilter)) {
            filteredResults.addAll(results);
        } else {
            for (ArchiveItem it : results) {
                if (it != null && currentFilter.equals(it.getType())) {
                    filteredResults.add(it);
                }
            }
        }
        if (adapter != null) adapter.notifyDataSetChanged();
        // Exactly one of the list and the empty-state view is visible at any time.
        if (filteredResults.isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyStateView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyStateView.setVisibility(View.GONE);
        }
        updateInfoBar();
    }

    /**
     * Builds the info bar text from the visible count and the active filter. For example, the
     * "compass" filter with 3 items shows the compass-results label, ": 3" and the long-press
     * hint, while a count of 0 shows only the no-results text.
     */
    private void updateInfoBar() {
        if (infoBar == null) return;
        int n = filteredResults.size();
        if (n == 0) { infoBar.setText("📊  لا توجد نتائج"); return; }
        String label;
        if      ("test".equals(currentFilter))        label = "اختبارات نفسية";
        else if ("compass".equals(currentFilter))     label = "نتائج البوصلة";
        else if ("personality".equals(currentFilter)) label = "اختبارات شخصية";
        else                                          label = "النتائج";
        infoBar.setText("📊  " + label + ": " + n + "    ✋  اضغط مطوّلاً للخيارات");
    }

    /**
     * Gives the selected background and text colors to the single tab that matches currentFilter
     * and the unselected colors to the rest. If reading a color throws, every tab keeps its
     * previous colors.
     */
    private void updateTabColors() {
        try {
            int selColor   = getResources().getColor(R.color.color_bright);
            int unselColor = getResources().getColor(R.color.color_medium2);
            int selText    = getResources().getColor(R.color.color_text);
            int unselText  = getResources().getColor(R.color.color_text2);
            allTab.setBackgroundColor(        "all".equals(currentFilter)         ? selColor : unselColor);
            allTab.setTextColor(              "all".equals(currentFilter)         ? selText  : unselText);
            testsTab.setBackgroundColor(      "test".equals(currentFilter)        ? selColor : unselColor);
            testsTab.setTextColor(            "test".equals(currentFilter)        ? selText  : unselText);
            compassTab.setBackgroundColor(    "compass".equals(currentFilter)     ? selColor : unselColor);
            compassTab.setTextColor(          "compass".equals(currentFilter)     ? selText  : unselText);
            personalityTab.setBackgroundColor("personality".equals(currentFilter) ? selColor : unselColor);
            personalityTab.setTextColor(      "personality".equals(currentFilter) ? selText  : unselText);
        } catch (Exception ex) {}
    }

    /**
     * Each type opens its own result screen, and each screen gets its own extra key for the id.
     * All three also receive view_mode "archive" and section "/raha". An item with any other type
     * opens nothing.
     */
    private void startResultActivity(ArchiveItem item) {
        if (item == null) return;
        Intent intent = null;
        if ("test".equals(item.getType())) {
            intent = new Intent(this, RahaTestResultActivity.class);
            intent.putExtra("test_result_id", item.getId());
            intent.putExtra("view_mode", "archive");
        } else if ("compass".equals(item.getType())) {
            intent = new Intent(this, RahaCompassResultActivity.class);
            intent.putExtra("compass_result_id", item.getId());
            intent.putExtra("view_mode", "archive");
        } else if ("personality".equals(item.getType())) {
            intent = new Intent(this, RahaPersonalityTestResultActivity.class);
            intent.putExtra("personality_result_id", item.getId());
            intent.putExtra("view_mode", "archive");
        }
        if (intent != null) {
            intent.putExtra("section", "/raha");
            startActivity(intent);
        }
    }

    /**
     * The dialog title is the item title, plus a second line with the subject name when one is
     * set.
     */
    private void showOptionsDialog(final ArchiveItem item) {
        if (item == null) return;
        String preview = item.getTitle();
        if (!TextUtils.isEmpty(item.getSubjectName())) {
            preview += "\n👤 " + item.getSubjectName();
        }
        AlertDialog.Builder builder;
        // Tries the app's dark dialog style first and falls back to the default theme if building
        // with it throws.
        try {
            builder = new AlertDialog.Builder(this, R.style.AppTheme_Dark_Dialog);
        } catch (Exception ex) {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(preview);
        builder.setItems(new String[]{
                "👁️  عرض النتيجة كاملة",
                "✏️  تعديل اسم الشخص",
                "🗑️  حذف هذه النتيجة",
                "إلغاء"
        }, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface d, int which) {
                // Index 0 views, 1 renames and 2 deletes; index 3 ("cancel") matches no branch, so
                // the dialog simply closes.
                if      (which == 0) startResultActivity(item);
                else if (which == 1) showRenameDialog(item);
                else if (which == 2) showDeleteDialog(item);
            }
        });
        builder.show();
    }

    private void showRenameDialog(final ArchiveItem item) {
        // The name dialog is prefilled with the current subject name, and the entered name is
        // handed straight to saveRename.
        s8.NameDialog.show(this, item.getSubjectName(),
            new s8.NameDialog.NameCallback() {
                @Override public void onNameEntered(String name) {
                    saveRename(item, name);
                }
            });
    }

    /**
     * Picks the update call by item type and returns FALSE for an unknown type or any exception.
     * On success it changes the same item object that `results` and `filteredResults` share, so
     * notifying the adapter is enough and no reload is needed.
     */
    private void saveRename(final ArchiveItem item, final String name) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override protected Boolean doInBackground(Void... v) {
                try {
                    ResultDatabase db = new ResultDatabase(getApplicationContext());
                    String type = item.getType();
                    if      ("test".equals(type))        return db.updateTestSubjectName(item.getId(), name);
                    else if ("compass".equals(type))     return db.updateCompassSubjectName(item.getId(), name);
                    else if ("personality".equals(type)) return db.updatePersonalitySubjectName(item.getId(), name);
                } catch (Exception ig) {}
                return Boolean.FALSE;
            }
            @Override protected void onPostExecute(Boolean ok) {
                // The null check guards the unboxing of ok; on success an empty name gets the
                // "name removed" toast instead of "name updated".
                if (ok != null && ok) {
                    item.setSubjectName(name);
                    if (adapter != null) adapter.notifyDataSetChanged();
                    Toast.makeText(RahaArchiveActivity.this,
                        TextUtils.isEmpty(name) ? "تم حذف الاسم" : "تم تحديث الاسم",
                        Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(RahaArchiveActivity.this,
                        "تعذّر التحديث", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Deleting always requires confirmation; the negative button has a null listener, so it only
     * dismisses the dialog.
     */
    private void showDeleteDialog(final ArchiveItem item) {
        AlertDialog.Builder builder;
        try {
            builder = new AlertDialog.Builder(this, R.style.AppTheme_Dark_Dialog);
        } catch (Exception ex) {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("🗑️  حذف النتيجة")
            .setMessage("هل أنت متأكد من حذف هذه النتيجة؟ لا يمكن التراجع.")
            .setPositiveButton("حذف", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface d, int w) {
                    deleteInBackground(item);
                }
            })
            .setNegativeButton("إلغاء", null)
            .show();
    }

    /**
     * Picks the delete call by item type, in the same way saveRename picks its update call.
     */
    private void deleteInBackground(final ArchiveItem item) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override protected Boolean doInBackground(Void... v) {
                try {
                    ResultDatabase db = new ResultDatabase(getApplicationContext());
                    String type = item.getType();
                    if      ("test".equals(type))        return db.deleteTestResult(item.getId());
                    else if ("compass".equals(type))     return db.deleteCompassResult(item.getId());
                    else if ("personality".equals(type)) return db.deletePersonalityResult(item.getId());
                } catch (Exception e) {}
                return Boolean.FALSE;
            }
            @Override protected void onPostExecute(Boolean ok) {
                if (ok != null && ok) {
                    // Removes the item from the master list, then applyFilter rebuilds the visible
                    // list, the empty state and the info bar, so the row disappears without
                    // reloading.
                    results.remove(item);
                    applyFilter();
                    Toast.makeText(RahaArchiveActivity.this, "تم الحذف", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(RahaArchiveActivity.this, "تعذّر الحذف", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Maps the five trait keys to Arabic labels; null or empty input gives a dash, and any other
     * key is returned unchanged.
     */
    private String translateTraitKey(String k) {
        if (TextUtils.isEmpty(k)) return "—";
        switch (k) {
            case "openness":          return "الانفتاح";
            case "conscientiousness": return "الانضباط";
            case "extraversion":      return "الانبساط";
            case "agreeableness":     return "اللطف";
            case "neuroticism":       return "العاطفة";
            default:                  return k;
        }
    }

    /**
     * Several levels share an icon, for example "minimal", "good" and "low" all give the same
     * plant icon; a null or unrecognized level gives the clipboard icon.
     */
    private String levelIconFor(String level) {
        if (level == null) return "📋";
        switch (level) {
            case "minimal":   return "🌿";
            case "mild":      return "🌱";
            case "good":      return "🌿";
            case "moderate":  return "⚡";
            case "high":      return "💛";
            case "severe":    return "💛";
            case "very_poor": return "💛";
            case "poor":      return "⚠️";
            case "mod_severe":return "⚠️";
            case "low":       return "🌿";
            default:          return "📋";
        }
    }
}
