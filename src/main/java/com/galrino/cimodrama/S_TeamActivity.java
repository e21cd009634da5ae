/*
 * Shows a team screen that reuses the league layout. It reads the team id, title, logo URL and
 * league id from the launching intent, shows the title and logo in the header, and hosts three
 * tabbed fragments through TeamPagerAdapter. buildArguments exposes the team and league ids that
 * onCreate stored. The static tab layout and pager are bound by a posted runnable after onCreate,
 * and the interstitial loaded at start is offered on back or up navigation.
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

import app.videolist.MatchesFragment;
import app.videolist.TeamOrderFragment;
import app.videolist.TeamPlayersFragment;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class S_TeamActivity extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * TeamPagerAdapter is a static nested class, so it reads this static field as its page count.
     * getItem covers positions 0 to 2, and any higher position yields a null fragment.
     */
    public static int pageCount = 3;
    String teamId;
    String teamTitle,teamLogo,leagueId;
    /**
     * Returns the team id under "teamId" and the league id under "league_id", the same keys the
     * intent extras use. Both values are null before onCreate reads them.
     */
    public  Bundle buildArguments() {
        Bundle args = new Bundle();
        args.putString("teamId",teamId);
        args.putString("league_id",leagueId);
        return args;
    }
    /**
     * These are static, so each new instance overwrites them in onCreate, and the posted runnable
     * reads them through the class.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    ImageView logoView;
    TextView titleView;
    AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen reuses activity_league, so its header views are the league_logo and
        // league_title views of that layout.
        setContentView(R.layout.activity_league);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);

        }
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.O_MR1){
            Window window = this.getWindow();
            window.setNavigationBarColor(getColor( R.color.navigation_color));
        }

        // Load extras
        Intent intent = getIntent();
        Bundle extras = getIntent().getExtras();
         // The extras are kept in fields so that buildArguments can return the team and league ids
         // later.
         teamId = getIntent().getStringExtra("teamId");
         teamTitle = getIntent().getStringExtra("teamTitle");
         teamLogo = getIntent().getStringExtra("teamLogo");
         leagueId = getIntent().getStringExtra("league_id");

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

        titleView.setText(teamTitle);
        RequestCreator r;
        // An empty teamLogo falls back to the bundled team_logo drawable. The same drawable also
        // serves as the placeholder and as the error image.
        if(!teamLogo.isEmpty()) {

            r = Picasso.get().load(teamLogo);
        }
        else
        {
            r = Picasso.get().load(R.drawable.team_logo);
        }

        r.placeholder(R.drawable.team_logo).error(R.drawable.team_logo).into(logoView);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = findViewById(R.id.container_pager);
        S_TeamActivity.TeamPagerAdapter pagerAdapter = new S_TeamActivity.TeamPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The tab binding is posted so it runs after onCreate returns. setupWithViewPager then
        // creates one tab per page, labelled by getPageTitle.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                S_TeamActivity.tabLayout.setupWithViewPager(S_TeamActivity.viewPager);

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

    public static class TeamPagerAdapter extends FragmentPagerAdapter {

        public TeamPagerAdapter(FragmentManager fm) {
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
            // Positions 0 to 2 map to the players, order and matches fragments, and each call
            // creates a new instance.
            switch (position) {
                case 0:
                    return new TeamPlayersFragment();
                case 1:
                    return new TeamOrderFragment();
                case 2:
                    return new MatchesFragment();
                default:
                    return null;
            }
        }

        // Returns the title to show in the tab
        @Override
        public CharSequence getPageTitle(int position) {
            // The titles follow the same position order as getItem, so tab i labels the fragment
            // at position i.
            switch (position) {
                case 0:
                    return "اللاعبين";
                case 1:
                    return "الترتيب";
                case 2:
                    return "المباريات";
                default:
                    return null;
            }
        }
    }




}
