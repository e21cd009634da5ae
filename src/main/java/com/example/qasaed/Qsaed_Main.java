/*
 * Hosts a two-tab screen, with a book page and an audio page, for one category passed in through
 * the launching Intent. onCreate reads the Intent extras into fields, and fragments can pull them
 * back out through getMyBundle. It also sets up the toolbar, banner ad and pulsing chat button,
 * then attaches TabPagerAdapter to the ViewPager. The tab strip, pager, toolbar and page count are
 * public static fields, so other classes share the most recently created instance's views.
 */
package com.example.qasaed;

import fragments.BookFragment;
import fragments.ListenFragment;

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

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.AppConfig;
import com.example.util.GoogleAdsHelper;
import com.example.util.JsonUtils;
import com.google.android.material.tabs.TabLayout;
import com.galrino.cimodrama.R;

public class Qsaed_Main extends AppCompatActivity {
    public static TabLayout tabLayout;
    public static ViewPager viewPager;

    /**
     * Read by TabPagerAdapter.getCount, so it must not exceed the two positions that getItem can
     * build.
     */
    public static int pageCount = 2;
    public static Toolbar toolbar;
    String title,devLink,catId,type;
    int numInt;
    String ingoKey;
    /**
     * Repackages the values read from the Intent for fragments to read; the "section" extra is
     * stored under the "dev_link" key.
     */
    public Bundle getMyBundle(){
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("dev_link",devLink );
        bundle.putString("cat_id", catId);
        bundle.putString("type",type );
        bundle.putInt("num_int",numInt);
        bundle.putString("ingo_key",ingoKey);
        return bundle;
    }
    GoogleAdsHelper ads;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.incloud_tabs);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
       androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Ad loading is wrapped so that a failure here does not stop the rest of onCreate.
        try {
            ads=new GoogleAdsHelper();
            RelativeLayout admob=findViewById(R.id.admob_layout);
            ads.loadBanner(this,admob);
        }catch (Exception ex){}
        Intent i=getIntent();
        title=i.getStringExtra("title");
        devLink=i.getStringExtra("section");
        catId=i.getStringExtra("cat_id");
        type=i.getStringExtra("type");
        // Any exception in the chat-button setup is swallowed, so the tabs below are still set up.
        try {
            ingoKey = i.getStringExtra("ingo_key");
            Button send_ingo=findViewById(R.id.send_ingo);
            Typeface tf = Typeface.createFromAsset(getAssets(),"notosans.ttf");
            send_ingo.setTypeface(tf);

            // Fades the button between full and 0.6 opacity every 700 ms, reversing forever, to
            // make it pulse.
            Animation anim = new AlphaAnimation(1.0f, 0.6f);
            anim.setDuration(700);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE); //repeating indefinitely
            anim.setRepeatMode(Animation.REVERSE); //animation will start from end point once ended.
            send_ingo.startAnimation(anim); //to start animation
            // The chat button shows only when chat is enabled globally and the key is not the
            // literal "no".
            if (AppConfig.chatEnabled && !ingoKey.equals("no")) {
                String n = "";
                // The text before the first '#' names the chat, e.g. "poem#42" gives "poem";
                // without a '#' the screen title is used.
                if (ingoKey.contains("#"))
                    n = ingoKey.substring(0, ingoKey.indexOf("#"));
                else
                    n = title;
                String txt = "دردشة - شات حول " + n;
                send_ingo.setText(txt);
                send_ingo.setVisibility(View.VISIBLE);
                send_ingo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JsonUtils.open_cht(Qsaed_Main.this, ingoKey);
                    }
                });
            } else send_ingo.setVisibility(View.GONE);
        }catch (Exception ex){}
        toolbar.setTitle(title);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.container_pager);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        // Posted to the tab layout's queue so that linking runs after the view is attached; the
        // tabs then take their labels from getPageTitle.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });
        // The callback disables itself and re-dispatches, so the default back handling (finishing
        // the activity) runs once.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow is routed to the same back handling as the system back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



  /**
   * Builds a fresh fragment for each pager position; getCount and getPageTitle must agree on the
   * same positions.
   */
  public static  class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 and 1 map to a fragment; any other position returns null.
            switch (position) {
                case 0://صفحة الكتاب
                    return new BookFragment();
                case 1://صفحة التسجيلات الصوتية
                    return new ListenFragment();
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These titles become the tab labels through setupWithViewPager.
            switch (position) {
                case 0:
                    return "كتابي";
                case 1:
                    return "سماعي";
            }
            return null;
        }

    }

}
