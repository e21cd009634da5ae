/*
 * Shows the English-learning home screen: a toolbar with an up arrow, a banner ad, a card that
 * opens the personal dictionary and shows its word count, an optional pulsing chat button, and a
 * two-tab pager of level and content fragments. onCreate wires all of these once. onResume
 * recounts the dictionary words each time the screen comes back to the front. onDestroy clears the
 * shared static view fields only while they still point at this instance's views, so fields
 * already taken over by a newer instance are kept.
 */
package com.example.english;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.AppConfig;
import com.example.util.GoogleAdsHelper;
import com.example.util.JsonUtils;
import com.google.android.material.tabs.TabLayout;
import com.galrino.cimodrama.R;

public class AllEnglishActivity extends AppCompatActivity {

    /**
     * Read by LessonPagerAdapter.getCount; it must not exceed the two positions getItem handles,
     * or the pager receives null fragments.
     */
    public static int tabCount = 2;

    /**
     * Static view fields shared across instances; onCreate sets them and onDestroy clears them
     * only if they still belong to the instance being destroyed.
     */
    public static Toolbar toolbar;
    public static TabLayout tabLayout;
    public static ViewPager viewPager;

    GoogleAdsHelper adsHelper;

    String title, devLink, infoKey;

    private CardView myDictionaryCard;
    private TextView dictionaryCountText;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Packs the three strings under the same keys onCreate reads, including "ingo_key" spelled as
     * it stands; title holds its value only after onCreate has run.
     */
    public Bundle getMyBundle() {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("dev_link", devLink);
        args.putString("ingo_key", infoKey);
        return args;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.english_tabs);

        // Initialize Toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Initialize My Dictionary Card
        myDictionaryCard = findViewById(R.id.btn_my_dictionary);
        dictionaryCountText = findViewById(R.id.txt_dictionary_count);
        myDictionaryCard.setOnClickListener(v -> openMyDictionary(this, v));


        // A failed banner load is swallowed so the screen still opens without an ad.
        try {
            adsHelper = new GoogleAdsHelper();
            RelativeLayout adLay = this.findViewById(R.id.admob_layout);
            adsHelper.loadBanner(this, adLay);
        } catch (Exception ignored) {
        }

        Intent i = getIntent();

        // The title is fixed here rather than read from the intent; it is used for the toolbar and
        // as the fallback chat label.
        title = "تعلم الانجليزية";

        devLink = i.getStringExtra("dev_link");
        // The whole chat-button setup sits in one try. Any exception skips the rest, for instance
        // infoKey.equals throwing when the "ingo_key" extra is absent, and the button then keeps
        // its layout-defined state.
        try {
            infoKey = i.getStringExtra("ingo_key");
            Button ingoBtn = findViewById(R.id.send_ingo);
            Typeface face = Typeface.createFromAsset(getAssets(), "notosans.ttf");
            ingoBtn.setTypeface(face);

            // Fades between full and 60% opacity over 700 ms, reversing forever, so the button
            // pulses.
            Animation anim = new AlphaAnimation(1.0f, 0.6f);
            anim.setDuration(700); //You can manage the time of the blink with this parameter
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.REVERSE);
            ingoBtn.startAnimation(anim);

            // The button appears only when chat is enabled in AppConfig and the key is not "no".
            // The label uses the text before the first '#', so "grammar#12" gives "grammar"; a key
            // without '#' falls back to the screen title.
            if (AppConfig.chatEnabled && !infoKey.equals("no")) {
                ingoBtn.setText("دردشة - شات حول " + (infoKey.contains("#") ? infoKey.substring(0, infoKey.indexOf("#")) : title));

                ingoBtn.setVisibility(View.VISIBLE);
                ingoBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The full key, including anything after '#', is passed to the chat.
                        JsonUtils.open_cht(AllEnglishActivity.this, infoKey);
                    }
                });
            } else ingoBtn.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }


        toolbar.setTitle(title);

        tabLayout = findViewById(R.id.tabs);


        viewPager = findViewById(R.id.container_pager);
        viewPager.setAdapter(new LessonPagerAdapter(getSupportFragmentManager()));

        // Posting defers the tab hookup to a later main-thread turn, after onCreate returns and
        // the pager has its adapter.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });
    }

    /**
     * Position 0 gives LevelFragment and position 1 gives ContentFragment, and getPageTitle uses
     * the same order; any other position gives null.
     */
    public static class LessonPagerAdapter extends FragmentPagerAdapter {

        public LessonPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new fragments.LevelFragment();
                case 1:
                    return new fragments.ContentFragment();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "حسب المستوى";
                case 1:
                    return "حسب المحتوى";
                default:
                    return null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recounting here means the count reflects words added in MyDictionaryActivity once the
        // user returns.
        updateWordCount();
    }

    @Override
    protected void onDestroy() {
        // Each static field is cleared only when it is the same view this activity inflated.
        if (toolbar == findViewById(R.id.toolbar)) toolbar = null;
        if (tabLayout == findViewById(R.id.tabs)) tabLayout = null;
        if (viewPager == findViewById(R.id.container_pager)) viewPager = null;
        super.onDestroy();
    }

    /**
     * Update the word count display
     */
    private void updateWordCount() {
        try {
            data.WordCounter counter = new data.WordCounter(this);
            int count = counter.getWordCount();
            
            if (dictionaryCountText != null) {
                if (count == 0) {
                    dictionaryCountText.setText("فارغ");
                } else if (count == 1) {
                    dictionaryCountText.setText("1 كلمة");
                } else if (count == 2) {
                    dictionaryCountText.setText("كلمتان");
                } else if (count <= 10) {
                    dictionaryCountText.setText(count + " كلمات");
                } else {
                    dictionaryCountText.setText(count + " كلمة");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Open My Dictionary activity
     */
    public static void openMyDictionary(AllEnglishActivity activity, View view) {
        Intent intent = new Intent(activity, MyDictionaryActivity.class);
        activity.startActivity(intent);
    }
}
