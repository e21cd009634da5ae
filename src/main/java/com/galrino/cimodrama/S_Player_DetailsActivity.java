/*
 * Shows a player profile: it takes a player key and name from the launching intent, loads a photo
 * from a URL built on AppConfig.PLAYER_IMAGE_URL, and fetches the player's JSON in a background
 * LoadPlayerTask. Only when a usable response arrives does onPostExecute store it, derive
 * playerType from the first athlete's PosName, and attach the two-page PlayerPagerAdapter. By the
 * time the pages exist, buildArguments can therefore return the response and the type. The static
 * tab layout and pager are bound together by a posted runnable.
 */
package com.galrino.cimodrama;

import app.util.AdManager;
import app.util.AppConfig;
import app.util.AppLauncher;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.videolist.PlayerDetailsFragment;
import app.videolist.PlayerStatisticsFragment;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class S_Player_DetailsActivity extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * This is the page count used by PlayerPagerAdapter. getItem covers positions 0 and 1 only,
     * and any higher position returns null.
     */
    public static int pageCount = 2;
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    ProgressBar progressBar;
    String result,playerUrl,playerId;
    /**
     * The value starts as "normal" and changes only when the response parses and PosName is
     * non-empty.
     */
    public String playerType = "normal";
     AdManager adManager;


    /**
     * Bundles the raw response, playerType and the player key. Until LoadPlayerTask succeeds,
     * result is null and playerType is still "normal".
     */
    public  Bundle buildArguments() {
        Bundle args = new Bundle();
        args.putString("result",result);
        args.putString("type_player",playerType);
        args.putString("player_id_img",playerId);
        return args;
    }

    TextView titleView;
    CircleImageView photoView;

    String imageBaseUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);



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
        // Unlike the league and team screens, this screen loads and shows an interstitial on
        // entry. Any failure is swallowed so the profile still builds.
        try {
            adManager = new AdManager();
            RelativeLayout layout = findViewById(R.id.admob_layout);
            adManager.loadBanner( this, layout);
            adManager.loadAndShowInterstitial(this);

        } catch (Exception e) {
        }

        progressBar = findViewById(R.id.progressBar_pl);
        photoView = findViewById(R.id.player_photo);
        titleView = findViewById(R.id.player_title);

        // Load extras
        Bundle extras = getIntent().getExtras();
        Intent intent = getIntent();
        playerId = getIntent().getStringExtra("playerKey");
        String player_name = getIntent().getStringExtra("player_name");

        // The size segment "w_150,h_150" in the base URL becomes "w_300,h_300" before the key is
        // appended; for key 123 the URL ends in 123. If the segment is absent, replace leaves the
        // base unchanged.
        imageBaseUrl = AppConfig.PLAYER_IMAGE_URL;
        imageBaseUrl = imageBaseUrl.replace("w_150,h_150", "w_300,h_300");
        String imageUrl = imageBaseUrl + playerId;

        titleView.setText(player_name);
        RequestCreator c;
        // An empty key skips the network image and shows the bundled player_img. The same drawable
        // also serves as the placeholder and as the error image.
        if(!playerId.isEmpty()) {

            c = Picasso.get().load(imageUrl);
        }
        else
        {
            c = Picasso.get().load(R.drawable.player_img);
        }

        c.placeholder(R.drawable.player_img).error(R.drawable.player_img).into(photoView);
        playerUrl = AppConfig.playerDetails + playerId;
        // The pager is not created here. LoadPlayerTask attaches it after the response arrives.
        new S_Player_DetailsActivity.LoadPlayerTask().execute(playerUrl);

    }


    /** Loads the player info asynchronously. */
    private class LoadPlayerTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            // Runs off the UI thread. The single argument is the details URL, which is fetched
            // through AppLauncher.loadWithMirrorFallback.
            String url = args[0];
            String result = AppLauncher.loadWithMirrorFallback(url);

            return result;
        }

        /** When the player info is available, configure the activity. */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The progress bar is hidden for every outcome. Tabs are built only for a response
            // that is non-null, non-empty and not the text "null"; for any other response the
            // screen is left without pages.
            progressBar.setVisibility(View.GONE);


            if (result != null && !result.isEmpty() && !result.equals("null")) {


                // The response is stored on the activity before parsing, so buildArguments returns
                // the raw text even if the parsing below fails.
                S_Player_DetailsActivity.this.result = result;
                try {

                    JSONObject resultJsonObject = new JSONObject(result);

                    JSONArray Athletes =  resultJsonObject.getJSONArray("Athletes");

                    // Only the first entry of the Athletes array is read. An empty array or a
                    // missing key throws JSONException, which is logged and leaves playerType
                    // unchanged.
                    JSONObject player_details = Athletes.getJSONObject(0);
                    String PosName = player_details.getString("PosName");
                    if (!PosName.equals("")) {

                      // A position name containing the given text sets playerType to "goaler". Any
                      // other non-empty name sets it to "normal".
                      if (  player_details.getString("PosName").contains("حارس") ){
                              playerType = "goaler";
                      }
                      else {
                          playerType = "normal";

                      }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // This is reached even after a JSONException, so the pages still appear, with
                // whatever playerType was set before the failure.
                tabLayout = (TabLayout) findViewById(R.id.tabs);
                viewPager = findViewById(R.id.container_pager);
                S_Player_DetailsActivity.PlayerPagerAdapter pagerAdapter = new S_Player_DetailsActivity.PlayerPagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(pagerAdapter);
                tabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        S_Player_DetailsActivity.tabLayout.setupWithViewPager(S_Player_DetailsActivity.viewPager);

                    }
                });
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bar is shown before the background fetch starts and is hidden again in
            // onPostExecute.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public static class PlayerPagerAdapter extends FragmentPagerAdapter {

        public PlayerPagerAdapter(FragmentManager fm) {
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
            // Position 0 is the profile page and position 1 the statistics page, in the same order
            // as getPageTitle.
            switch (position) {
                case 0:
                    return new PlayerDetailsFragment();
                case 1:
                    return new PlayerStatisticsFragment();
                default:
                    return null;
            }
        }

        // Returns the title to show in the tab
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "ملف اللاعب";
                case 1:
                    return "الاحصائيات";
                default:
                    return null;
            }
        }



    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Unlike the league and team screens, up navigation here goes straight to onBackPressed
        // with no interstitial.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }



}
