/*
 * Builds the Quran home screen: a toolbar with an up button, a tab pager holding surah, juz and
 * page lists, a prayer-times button and a "continue reading" note. The titles and fragments lists
 * are held by both the activity and TabPagerAdapter, so entries must be appended to both together
 * and in the same order. An asynchronous connectivity check later calls showConnectionState, which
 * moves to the UI thread and either appends a video tab or hides the prayer-times button. The note
 * is refreshed from the saved last-read position in onCreate and on every onResume, and permission
 * results are passed on to PrayerTimesHelper.
 */
package com.example.quran;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import prefs.PrefsHelper;
import com.example.quran.ui.QuranReadActivity;
import com.google.android.material.tabs.TabLayout;
import com.galrino.cimodrama.ConnectionDetector;
import com.galrino.cimodrama.R;
import fragments.JuzListFragment;
import fragments.PageListFragment;
import fragments.SurahListFragment;
import fragments.VideoFragment;
import prayer.PrayerTimesHelper;

import java.util.ArrayList;

public class Quran_Main extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Index i of titles labels index i of fragments; getPageTitle indexes titles with positions
     * counted from fragments, so the two lists must keep equal sizes.
     */
    private final ArrayList<String> titles = new ArrayList<>();
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private TabPagerAdapter adapter;

    public Toolbar toolbar;
    private PrayerTimesHelper prayerTimes;

    FrameLayout prayerTimesButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quran_main_tabs);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Helpers
        prayerTimes = new PrayerTimesHelper(this);

        // زر المواقيت
        prayerTimesButton = findViewById(R.id.btn_prayer_times);
        prayerTimesButton.setOnClickListener(v -> refreshPrayerTimes(this, v));

        // تجهيز القائمة
        titles.clear();
        // Both lists are cleared together so the pairing of titles to fragments starts from index
        // zero.
        fragments.clear();

        // ترتيب التبويبات: السور – الأجزاء – الصفحات – الفيديو
        titles.add("السور");
        fragments.add(new SurahListFragment());

        titles.add("الأجزاء");
        fragments.add(new JuzListFragment());

        titles.add("الصفحات");
        fragments.add(new PageListFragment());

        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.container_pager);

        // The adapter keeps references to these same lists rather than copies, so later appends
        // become visible after notifyDataSetChanged.
        adapter = new TabPagerAdapter(getSupportFragmentManager(), titles, fragments);
        viewPager.setAdapter(adapter);
        // Keeps up to four pages on each side of the current one alive, so with three or four tabs
        // no tab fragment is torn down while swiping.
        viewPager.setOffscreenPageLimit(4);
        // Builds one tab per adapter page, taking each label from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        // تحقق من الإنترنت
        new ConnectionDetector(getApplicationContext()).checkInternetAsync(connected -> showConnectionState(this, connected));

        updateContinueNote();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code and grant results reach the helper; the permission names are not
        // passed on.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (prayerTimes != null) {
            prayerTimes.onRequestPermissionsResult(requestCode, grantResults);
        }
    }

    public static void refreshPrayerTimes(Quran_Main m, View v) {
        m.prayerTimes.showPrayerTimes();
    }

    public static void showConnectionState(Quran_Main m, boolean connected) {
        // runOnUiThread posts the change to the main thread, or runs it at once if already there,
        // because the tab and view changes must happen on that thread.
        m.runOnUiThread(() -> setVideoTabVisible(m, connected));
    }

    // مع الإنترنت يُضاف تبويب الفيديو، وبدونه يُخفى زر المواقيت
    public static void setVideoTabVisible(Quran_Main m, boolean show) {
        if (show) {
            // The title check stops a second connected report from adding a fifth tab or a second
            // VideoFragment.
            if (!m.titles.contains("الفيديو")) {
                m.titles.add("الفيديو");
                m.fragments.add(new VideoFragment());
                // With getItemPosition returning POSITION_NONE, this makes the pager re-query its
                // items; setupWithViewPager is run again so the tab strip also shows the new
                // title.
                m.adapter.notifyDataSetChanged();
                m.tabLayout.setupWithViewPager(m.viewPager);
            }
        } else {
           // When offline, the existing tabs are left as they are.
           m.prayerTimesButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the same "continue" intent as the note's click listener in updateContinueNote.
     */
    public static void openContinueReading(Quran_Main a, View v) {
        Intent i = new Intent(a, QuranReadActivity.class);
        i.putExtra("open_type", "continue");
        a.startActivity(i);
    }

    private void updateContinueNote() {
        final SharedPreferences sp = PrefsHelper.getPrefs(this);
        // -1 is the default meaning no position has been saved; any other value, including 0,
        // shows the note.
        int lastPos = sp.getInt("last_read_position", -1);

        FrameLayout noteFrame = findViewById(R.id.top_note_frame);
        FrameLayout topNoteFrame = findViewById(R.id.top_note_frame);

        if (lastPos == -1) {
            topNoteFrame.setVisibility(View.GONE);
            return;
        } else {
            topNoteFrame.setVisibility(View.VISIBLE);
        }

        // عند الضغط – ينتقل لـ QuranReadActivity
        noteFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Quran_Main.this, QuranReadActivity.class);
                i.putExtra("open_type", "continue");
                startActivity(i);
            }
        });
    }



    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Any exception from refreshing the note is swallowed so that it does not interrupt
            // resuming the activity.
            updateContinueNote();
        } catch (Exception ignored) {
        }
    }

    public static class TabPagerAdapter extends FragmentPagerAdapter {
        private final ArrayList<String> titles;
        private final ArrayList<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fm, ArrayList<String> titles, ArrayList<Fragment> fragments) {
            // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
            super(fm, 1);
            this.titles = titles;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every object marks all current items as changed, so each
            // notifyDataSetChanged call makes the pager rebuild its pages from the lists.
            return POSITION_NONE;
        }
    }
}
