/*
 * Shows a league screen: it reads a league id, title and logo URL from the launching intent, fills
 * the header, and hosts four tabbed fragments in a ViewPager through LeaguePagerAdapter. The tab
 * layout and pager live in static fields and are bound together by a posted runnable once onCreate
 * has returned, and their tab labels come from getPageTitle. A banner and an interstitial are
 * loaded at start. The interstitial is offered when the user leaves by the back key or the up
 * arrow.
 */
package com.galrino.cimodrama;

import app.util.AdManager;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.videolist.ScheduleFragment;
import app.videolist.StandingsFragment;
import app.videolist.LeagueScorersFragment;
import app.videolist.LeagueTeamsFragment;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class S_LeagueActivity extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * LeaguePagerAdapter is a static nested class, so it reads this static field as its page
     * count. The value must not exceed the four positions getItem handles, because any higher
     * position yields a null fragment.
     */
    public static int pageCount = 4;
    public  String leagueId;
    /**
     * Returns the league id read from the intent under the key "LeagueId". It holds null until
     * onCreate has read the extras.
     */
    public  Bundle buildArguments() {
        Bundle args = new Bundle();
        args.putString("LeagueId",leagueId);
        return args;
    }
    /**
     * These are static, so each onCreate overwrites the views of any earlier instance. The posted
     * runnable reaches them through the class rather than through this instance.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    ImageView logoView;
    TextView titleView;
    AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_league);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);

        }
 // The navigation bar colour is set only on API 27 (O_MR1) and newer, and older devices keep the
 // theme's colour.
 int currentapiVersion = Build.VERSION.SDK_INT;
 if (currentapiVersion >= Build.VERSION_CODES.O_MR1){
     Window window = this.getWindow();
     window.setNavigationBarColor(getColor( R.color.navigation_color));
 }
        // Ad setup failures are swallowed so the screen still builds. If the constructor throws,
        // adManager stays null, and the later ad calls are wrapped in their own catch blocks.
        try {
            adManager = new AdManager();
            RelativeLayout layout = findViewById(R.id.admob_layout);
            adManager.loadBanner( this, layout);
            adManager.loadInterstitial(this);

        } catch (Exception e) {
        }

        logoView = findViewById(R.id.league_logo);
        titleView = findViewById(R.id.league_title);

        // Load extras
        Bundle extras = getIntent().getExtras();
        Intent intent = getIntent();
        leagueId = getIntent().getStringExtra("LeagueId");
        String logo_url = getIntent().getStringExtra("logo_url");
        String league_title = getIntent().getStringExtra("league_title");


        titleView.setText(league_title);
        RequestCreator r;
        // An empty logo_url falls back to the bundled team_logo drawable. The same drawable also
        // serves as the placeholder while loading and as the image on a load error.
        if(!logo_url.isEmpty()) {

            r = Picasso.get().load(logo_url);
        }
        else
        {
            r = Picasso.get().load(R.drawable.team_logo);
        }

        r.placeholder(R.drawable.team_logo).error(R.drawable.team_logo).into(logoView);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = findViewById(R.id.container_pager);
        // The adapter uses this activity's support fragment manager, so the page fragments it
        // creates belong to this activity.
        S_LeagueActivity.LeaguePagerAdapter pagerAdapter = new S_LeagueActivity.LeaguePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The tab binding is posted to the tab layout's message queue, so it runs after onCreate
        // returns. setupWithViewPager then creates one tab per page, labelled by getPageTitle.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                S_LeagueActivity.tabLayout.setupWithViewPager(S_LeagueActivity.viewPager);

            }
        });

    }
    @Override
    public void onResume() {
        super.onResume();

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back offers the interstitial, finishes the activity and still passes the event to
            // the superclass. Any other key returns false without calling the superclass.
            case KeyEvent.KEYCODE_BACK:
                try {
                    adManager.showInterstitialIfEnabled( this);
                } catch (Exception e) {
                }
                finish();
                return super.onKeyDown(keyCode, event);
        }
        return false;


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow offers the same interstitial as the back key, then delegates to
            // onBackPressed.
            case android.R.id.home:

try {
    adManager.showInterstitialIfEnabled( this);
} catch (Exception e) {
}
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class LeaguePagerAdapter extends FragmentPagerAdapter {

        public LeaguePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return pageCount;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 3 map to the standings, scorers, teams and schedule fragments, and
            // each call builds a new fragment instance.
            switch (position) {
                case 0:
                    return new StandingsFragment();
                case 1:
                    return new LeagueScorersFragment();
                case 2:
                    return new LeagueTeamsFragment();
                case 3:
                    return new ScheduleFragment();
                default:
                    return null;
            }
        }

        // Returns the title to show in the tab
        @Override
        public CharSequence getPageTitle(int position) {
            // The titles are fixed strings in the same position order as getItem, so tab i labels
            // the fragment at position i.
            switch (position) {
                case 0:
                    return "الترتيب";
                case 1:
                    return "الهدافين";
                case 2:
                    return "الفرق";
                case 3:
                    return "المباريات";
                default:
                    return null;
            }
        }
    }




}
