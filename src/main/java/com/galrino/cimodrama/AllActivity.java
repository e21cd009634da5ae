/*
 * Shows a screen with a toolbar, a bottom banner ad, an optional pulsing chat button and two
 * swipeable tabs of video lists. onCreate reads its settings from the launching Intent, builds the
 * chat button from them and attaches AllTabsAdapter to the ViewPager. The tab strip is linked to
 * the pager only after layout, through a posted Runnable. The views and the tab count are held in
 * static fields, so they are shared by every instance of this screen and by the adapter.
 */
package com.galrino.cimodrama;

import app.util.AdManager;
import app.util.AppConfig;
import app.util.AppLauncher;
import app.videolist.VideoListFragment2;
import app.videolist.VideoListFragment;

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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class AllActivity extends AppCompatActivity{
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * Read by AllTabsAdapter.getCount; its switches only handle positions 0 and 1, so any larger
     * count would give null fragments and titles.
     */
    public static int pageCount = 2;
    public static  Toolbar toolbar;
    String title,devLink,catId,type;
    int numInt;
    String ingoKey;

    AdManager adManager;

    /**
     * Repacks the Intent values under the same keys onCreate reads them from, so it holds data
     * only after onCreate has run; before that the strings are null and numInt is 0.
     */
    public Bundle buildArguments() {
        Bundle args = new Bundle();

        args.putString("title",title);
        args.putString("dev_link",devLink);
        args.putString("cat_id",catId);
        args.putString("type",type);
        args.putInt("num_int",numInt);
        args.putString("ingo_key",ingoKey);

        return args;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.incloud_tabs);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Ad failures are swallowed, so the screen still opens without a banner.
        try {
            this.adManager = new AdManager();
            RelativeLayout adLayout = findViewById(R.id.admob_layout);
            this.adManager.loadBanner(this, adLayout);
        } catch (Exception exec) {
        }

        Intent i = getIntent();
        title = i.getStringExtra("title");
        devLink = i.getStringExtra("dev_link");
        catId = i.getStringExtra("cat_id");
        type = i.getStringExtra("type");
        numInt = i.getIntExtra("num_int",0);
        // The "type" extra must be present, because its length is read here outside any try block.
        int alen = type.length();
       if(alen>numInt){
            String mode = type.substring(numInt,numInt+1);
        }

        try {
            ingoKey = i.getStringExtra("ingo_key");

            Button Send_ingo = findViewById(R.id.send_ingo);
            Typeface tf = Typeface.createFromAsset(getAssets(),"notosans.ttf");
            Send_ingo.setTypeface(tf);
            // Fades between full and 0.6 opacity over 700 ms and then back again, so each full
            // pulse of the button takes 1.4 s.
            final Animation animation = new AlphaAnimation(1, 0.6f); // Fade from fully visible to partly transparent
            animation.setDuration(700);
            animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
            animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
            animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the button will fade back in
            Send_ingo.startAnimation(animation);
            // The check short-circuits: with chat disabled the button is hidden before ingoKey is
            // read. With chat enabled and no key, equals throws and the outer catch leaves the
            // button as the layout defines it.
            if((!AppConfig.chatEnabled) || (ingoKey.equals("no"))){
                Send_ingo.setVisibility(View.GONE);
            } else {
                String aText = " - شات حول ";
                String filter = "#";
                // The label uses the key's text before the first '#', e.g. "abc#12" gives "abc";
                // keys without '#' fall back to the screen title.
                if(ingoKey.contains(filter)){
                    aText = aText + ingoKey.substring(0, ingoKey.indexOf("#"));
                }
                else
                aText = aText + title;
                aText = "دردشة" + aText;
                Send_ingo.setText(aText);
                Send_ingo.setVisibility(View.VISIBLE);

                Send_ingo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        AppLauncher.openAppInStore(AllActivity.this,ingoKey);
                    }
                });
            }
        } catch (Exception ignored) {
        }
        toolbar.setTitle(title);

        tabLayout = (TabLayout) findViewById(R.id.tabs);

        viewPager = findViewById(R.id.container_pager);
        AllTabsAdapter adapt = new AllTabsAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapt);

        // Posting defers the link between the tabs and the pager until the tab strip's view has
        // been attached and can run queued work.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Makes the toolbar's up arrow act like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public static class AllTabsAdapter extends FragmentPagerAdapter {
        public AllTabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = "الفئات";
                    break;
                case 1:
                    title = "الأحدث";
                    break;
            }
            return title;
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is created for each call and given no arguments.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new VideoListFragment();
                    break;
                case 1:
                    fragment = new VideoListFragment2();
                    break;
            }
            return fragment;
        }

    }




}
