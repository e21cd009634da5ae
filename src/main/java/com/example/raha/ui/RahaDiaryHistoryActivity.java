/*
 * Shows the diary entries saved on the device and lets the user view, delete or clear them. Each
 * onResume reloads up to 500 entries from ResultDatabase into the entries list, which is shared
 * with the adapter. A tap opens a details dialog, and a long press or the clear button opens a
 * confirmation dialog. After a successful database delete or clear, refreshList runs again.
 */
package com.example.raha.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.util.GoogleAdsHelper;
import com.galrino.cimodrama.R;

import java.util.ArrayList;
import java.util.List;

import adapters.DiaryHistoryAdapter;
import core.ResultDatabase;
import models.DiaryEntry;

/**
 * "سجل مشاعري" المحلي.
 *
 * يقرأ تحليلات "افهم شعورك" المحفوظة على الجهاز ويعرضها في قائمة.
 * عند الضغط على أي عنصر تظهر نافذة بالتفاصيل (الشعور، الشدة، ملاحظتي، الرد)،
 * والضغط المطوّل يحذفه بعد التأكيد. يمكن مسح السجل كاملاً من زر المسح.
 */
public class RahaDiaryHistoryActivity extends AppCompatActivity {

    private ListView historyList;
    private LinearLayout emptyView;
    private LinearLayout clearButton;

    /**
     * The adapter holds this same list, so refreshList must change it in place rather than
     * reassign it.
     */
    private final List<DiaryEntry> entries = new ArrayList<>();

    private DiaryHistoryAdapter historyAdapter;
    private ResultDatabase diaryDatabase;

    GoogleAdsHelper adsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raha_diary_history);

        // Any error while loading the interstitial is swallowed so the rest of the screen still
        // sets up.
        try {
            adsHelper = new GoogleAdsHelper();
            adsHelper.loadInterstitial(this);
        } catch (Exception e) { }

        Toolbar toolbar = findViewById(R.id.raha_history_toolbar);
        toolbar.setTitle("سجل مشاعري");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        diaryDatabase = new ResultDatabase(getApplicationContext());

        historyList = findViewById(R.id.raha_history_list);
        emptyView = findViewById(R.id.raha_history_empty_view);
        clearButton = findViewById(R.id.raha_history_clear_btn);

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps at positions outside entries are ignored so get cannot throw.
                if (position < 0 || position >= entries.size()) return;
                showEntryDetails(entries.get(position));
            }
        });

        historyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves an out-of-range long press unconsumed, while true
                // consumes it so no click follows.
                if (position < 0 || position >= entries.size()) return false;
                showDeleteDialog(entries.get(position));
                return true;
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { showClearAllDialog(); }
        });

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed() {
                try { GoogleAdsHelper helper = adsHelper; } catch (Exception e) { e.printStackTrace(); }
                // The callback disables itself before re-dispatching, so the second dispatch
                // reaches the default back handling instead of looping back into this callback.
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up entries saved on the diary screen while this one was
        // in the background.
        refreshList();
    }

    @Override
    public boolean onSupportNavigateUp() { finish(); return true; }

    /** يُعيد تحميل القائمة من قاعدة البيانات. */
    private void refreshList() {
        entries.clear();
        // At most 500 entries are loaded, in whatever order the database returns them.
        entries.addAll(diaryDatabase.getEntries(500));

        // With no entries, the list and clear button are hidden and only the empty view shows.
        if (entries.isEmpty()) {
            historyList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.GONE);
            return;
        }

        historyList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        clearButton.setVisibility(View.VISIBLE);

        // The adapter is created once over entries. Later refreshes only notify it, because the
        // list itself was refilled.
        if (historyAdapter == null) {
            historyAdapter = new DiaryHistoryAdapter(this, R.layout.raha_history_item, entries);
            historyList.setAdapter(historyAdapter);
        } else {
            historyAdapter.notifyDataSetChanged();
        }
    }

    private void showEntryDetails(DiaryEntry entry) {
        if (entry == null) return;
        StringBuilder sb = new StringBuilder();
        // Builds a header such as icon, two spaces, name and the intensity over 10. A saved
        // intensity of 7 shows as 7/10.
        sb.append(entry.getEmotionIcon()).append("  ").append(entry.getEmotionName())
          .append("  (شدة ").append(entry.getIntensity()).append("/10)").append("\n\n");
        // The note and response blocks are added only when non-null and non-empty, so an entry
        // with neither shows just the header.
        if (entry.getUserNote() != null && !entry.getUserNote().isEmpty()) {
            sb.append("ما كتبتَ:\n").append(entry.getUserNote()).append("\n\n");
        }
        if (entry.getResponseText() != null && !entry.getResponseText().isEmpty()) {
            sb.append("الرد:\n").append(entry.getResponseText());
        }

        // A null positive listener means the button only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle("تفاصيل السجل")
                .setMessage(sb.toString())
                .setPositiveButton("إغلاق", null)
                .show();
    }

    private void showDeleteDialog(final DiaryEntry entry) {
        if (entry == null) return;
        new AlertDialog.Builder(RahaDiaryHistoryActivity.this)
                .setTitle("حذف سجل")
                .setMessage("هل تريد حذف هذا السجل نهائياً؟")
                .setPositiveButton("نعم، احذف", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // The list is refreshed only when deleteEntry reports success. On failure
                        // the shown list is left as it was.
                        if (diaryDatabase.deleteEntry(entry.getId())) {
                            Toast.makeText(RahaDiaryHistoryActivity.this, "تم الحذف", Toast.LENGTH_SHORT).show();
                            refreshList();
                        } else {
                            Toast.makeText(RahaDiaryHistoryActivity.this, "تعذّر الحذف", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("إلغاء", null)
                .show();
    }

    private void showClearAllDialog() {
        new AlertDialog.Builder(RahaDiaryHistoryActivity.this)
                .setTitle("مسح كل السجل")
                .setMessage("هل تريد مسح كل سجلات مشاعرك نهائياً؟\nلا يمكن التراجع.")
                .setPositiveButton("نعم، امسح الكل", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // As with single deletes, the list is reloaded only after clearAll
                        // succeeds, and the reload then switches to the empty view.
                        if (diaryDatabase.clearAll()) {
                            Toast.makeText(RahaDiaryHistoryActivity.this, "تم مسح السجل", Toast.LENGTH_SHORT).show();
                            refreshList();
                        } else {
                            Toast.makeText(RahaDiaryHistoryActivity.this, "تعذّر المسح", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("إلغاء", null)
                .show();
    }
}
