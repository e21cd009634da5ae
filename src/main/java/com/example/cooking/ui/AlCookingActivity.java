/*
 * Shows a tabbed cooking screen with a pager of two pages: cooking videos and written recipes.
 * onCreate inflates the layout, sets up the toolbar with an up arrow, tries to load a banner ad,
 * reads the title, link, category, chat key and method string from the launching intent, and then
 * links the pager to the tab strip. The pager, toolbar and tab layout are static fields, so every
 * instance shares them and they hold the views of the most recently created screen. getMyBundle
 * packs the intent values back into a Bundle for callers.
 */
package com.example.cooking.ui;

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

import app.util.AppConfig;
import com.example.util.GoogleAdsHelper;
import com.example.util.JsonUtils;
import com.google.android.material.tabs.TabLayout;
import com.galrino.cimodrama.R;

import fragments.CookingVideosFragment;
import fragments.WrittenRecipesFragment;

public class AlCookingActivity extends AppCompatActivity {

    /**
     * getCount returns this value, and getItem only builds fragments for positions 0 and 1, so it
     * must stay at most 2.
     */
    public static int pageCount = 2;
    public static ViewPager viewPager;
    public static Toolbar toolbar;
    public static TabLayout tabLayout;

    String title, dev_link, cat_id, ingo_key, MethodString;

    GoogleAdsHelper ads;

    /**
     * Maps pager position 0 to the video fragment and position 1 to the written-recipe fragment.
     * FragmentPagerAdapter keeps created fragments in the fragment manager, so getItem is asked
     * for a page's fragment only when the manager has none for it yet.
     */
    public static class CookingPagerAdapter extends FragmentPagerAdapter {
        public CookingPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new CookingVideosFragment();

                case 1:
                    return new WrittenRecipesFragment();

                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * The titles line up with getItem by index, and setupWithViewPager copies them onto the
         * tabs.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "فيديوهات تعليمية";

                case 1:
                    return "وصفات مكتوبة";
            }
            return null;
        }
    }

    /**
     * Puts each intent value into a new Bundle under the same key it was read from. The values
     * stay null until onCreate has read the intent.
     */
    public Bundle getMyBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("dev_link", dev_link);
        bundle.putString("cat_id", cat_id);
        bundle.putString("ingo_key", ingo_key);
        bundle.putString("MethodString", MethodString);
        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.incloud_tabs);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A failure in ad setup, such as a missing ad container, is swallowed so that the rest of
        // the screen still builds.
        try {
            ads = new GoogleAdsHelper();
            RelativeLayout ad_lay = (RelativeLayout) findViewById(R.id.admob_layout);
            ads.loadBanner(AlCookingActivity.this, ad_lay);
        } catch (Exception unused) {
        }

        Intent intent = getIntent();
        this.title = intent.getStringExtra("title");
        this.MethodString = intent.getStringExtra("MethodString");
        this.dev_link = intent.getStringExtra("dev_link");
        this.cat_id = intent.getStringExtra("cat_id");

        // The chat key is read inside the try block. If the extra is absent, the equals call below
        // throws, the catch drops the error, and the button keeps whatever state the layout gives
        // it.
        try {
            this.ingo_key = intent.getStringExtra("ingo_key");
            Button button = (Button) findViewById(R.id.send_ingo);
            button.setTypeface(Typeface.createFromAsset(getAssets(), "notosans.ttf"));

            // Pulses the button: alpha runs from 1.0 to 0.6 over 700 ms and then back, and a
            // repeat count of -1 makes it repeat without end.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.6f);
            alphaAnimation.setDuration(700L);
            alphaAnimation.setInterpolator(new LinearInterpolator());
            alphaAnimation.setRepeatCount(-1);
            alphaAnimation.setRepeatMode(Animation.REVERSE);
            button.startAnimation(alphaAnimation);

            if (AppConfig.chatEnabled && !this.ingo_key.equals("no")) {
                // The label uses the chat key's text before the first '#'. For example, "Soup#12"
                // gives "Soup". Without a '#', the label falls back to the screen title.
                button.setText("دردشة - شات حول " + (this.ingo_key.contains("#") ? this.ingo_key.substring(0, this.ingo_key.indexOf("#")) : this.title));
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JsonUtils.open_cht(AlCookingActivity.this, AlCookingActivity.this.ingo_key);
                    }
                });
            } else {
                button.setVisibility(View.GONE);
            }
        } catch (Exception unused) {
        }

        toolbar.setTitle(this.title);
        tabLayout = findViewById(R.id.tabs);
        AlCookingActivity.viewPager = (ViewPager) findViewById(R.id.container_pager);

        AlCookingActivity.viewPager.setAdapter(new AlCookingActivity.CookingPagerAdapter(getSupportFragmentManager()));
        // Tab linking is posted to the tab layout's queue, so it runs after onCreate returns and
        // the adapter is already set. The tabs are then built from getPageTitle.
        AlCookingActivity.tabLayout.post(new Runnable() {
            @Override
            public void run() {
                AlCookingActivity.tabLayout.setupWithViewPager(AlCookingActivity.viewPager);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Tapping the toolbar item with this id acts like the back key. Every other item goes to
        // the superclass.
        if (menuItem.getItemId() == 16908332) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }


}
