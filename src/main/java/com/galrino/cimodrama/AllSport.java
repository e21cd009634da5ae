/*
 * Shows a tabbed sports section whose tabs and order come from the comma-separated "sort_section"
 * extra, with ad banners, a chat button and an optional promotion dialog around it. Data moves
 * through a chain of AsyncTasks: when "sport_type" is "2", SportTask loads sport settings into
 * AppConfig and then starts ServersTask; for any other type, ServersTask starts directly.
 * ServersTask caches the servers reply by version, reads its "upd_decode" value and may start
 * DecodeTask, then attaches the pager. The static tab lists and tabCount are shared with the
 * static SportPagerAdapter and must be filled before it is built.
 */
package com.galrino.cimodrama;

import app.util.AdManager;
import app.util.AlertHelper;
import app.util.AppConfig;
import app.util.AppLauncher;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import prefs.PrefsHelper;

import app.videolist.CalendarFragment;
import app.videolist.MatchesFragment3;
import app.videolist.SportCategoryFragment;
import app.videolist.SportsListFragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllSport extends AppCompatActivity {
    SharedPreferences prefs;
    public static Toolbar toolbar;
    ProgressBar progreesBar;
    AlertHelper connectionAlert;
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * Set once per onCreate to the number of recognised section codes; getCount returns it, so it
     * must equal the sizes of tabTitles and tabFragments.
     */
    public static int tabCount;
    String title;
    String impLeague;
    String sportType;

    String sportApi;
    String devLink;
    String storeLink;
    String externalLink;
    String sortSection;
    /**
     * Raw servers reply after a short "ok" reply has been replaced with the cached copy; assigned
     * in ServersTask.onPostExecute.
     */
    String serverData;
    /**
     * Comes from DecodeTask's reply or from the cached "decode" preference, whichever path
     * ServersTask takes.
     */
    String decodeKey;
    /**
     * Filled by parseUpdDecode; compared with the stored "decodeupd" to decide whether DecodeTask
     * must run.
     */
    String updDecode;

    /**
     * Parallel lists: onCreate appends to both in the same branch, so title i always labels
     * fragment i.
     */
    static ArrayList<String> tabTitles;
    static ArrayList<Fragment> tabFragments;
    DecodeTask decodeTask;

    AdManager adHelper;

    /**
     * Values are read when this is called, so "serverMethod" and "decode" stay null until
     * ServersTask, and DecodeTask if it runs, have finished.
     */
    public Bundle createArguments() {
        Bundle arguments = new Bundle();

        arguments.putString("title", title);
        arguments.putString("s_api", sportApi);
        arguments.putString("sport_type", sportType);
        arguments.putString("imp_league", impLeague);
        arguments.putString("dev_link", devLink);
        arguments.putString("serverMethod", serverData);
        arguments.putString("decode", decodeKey);

        return arguments;
    }

    /**
     * Reads the outer class's static fields instead of holding its own data, so onCreate must fill
     * the lists and tabCount before this adapter is constructed.
     */
    public static class SportPagerAdapter extends FragmentPagerAdapter {

        public SportPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab counts of 2, 3 or 4 take the entry by this rule; other counts take the title at
            // the position.
            CharSequence pageTitle = null;
            if (tabCount == 4) {
                if (position == 0) {
                    pageTitle = tabTitles.get(0);
                } else if (position == 1) {
                    pageTitle = tabTitles.get(1);
                } else if (position == 2) {
                    pageTitle = tabTitles.get(2);
                } else if (position == 3) {
                    pageTitle = tabTitles.get(3);
                }
            } else if (tabCount == 3) {
                if (position == 0) {
                    pageTitle = tabTitles.get(0);
                } else if (position == 1) {
                    pageTitle = tabTitles.get(1);
                } else if (position == 2) {
                    pageTitle = tabTitles.get(2);
                }
            } else if (tabCount == 2) {
                if (position == 0) {
                    pageTitle = tabTitles.get(0);
                } else if (position == 1) {
                    pageTitle = tabTitles.get(1);
                }
            }
            // Each branch above picks the same index as the position, so for any in-range position
            // the result equals tabTitles.get(position); this fallback covers counts of 1 or more
            // than 4.
            if (pageTitle == null) {
                pageTitle = tabTitles.get(position);
            }
            return pageTitle;
        }



        @Override
        public Fragment getItem(int position) {
            // This follows the same count and position rule as the titles, so a position's title
            // and fragment always share an index. Other counts take the fragment at the position.
            Fragment fragment = null;
            if(tabCount == 4)
            {
                if (position == 0) {
                    fragment = tabFragments.get(0);
                } else if (position == 1) {
                    fragment = tabFragments.get(1);
                } else if (position == 2) {
                    fragment = tabFragments.get(2);
                } else if (position == 3) {
                    fragment = tabFragments.get(3);
                }
            }else if (tabCount == 3)
            {
                if (position == 0) {
                    fragment = tabFragments.get(0);
                } else if (position == 1) {
                    fragment = tabFragments.get(1);
                } else if (position == 2) {
                    fragment = tabFragments.get(2);
                }
            }
            else if (tabCount == 2)
            {
                if (position == 0) {
                    fragment = tabFragments.get(0);
                } else if (position == 1) {
                    fragment = tabFragments.get(1);
                }
            }
            if (fragment == null) {
                fragment = tabFragments.get(position);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // If sort_section holds no recognised codes, this is 0 and the pager shows no pages.
            return tabCount;
        }
    }

    // Reads "upd_decode" from the first JSON object found shortly before the key; falls back to "1"
    public void parseUpdDecode(String response, String k) {
        // Worked trace: with the key at index 150, the text is cut from 130, then from the first
        // "{" at or after 130, then up to the first "}". This only finds the right object when its
        // "{" lies within the 20 characters before the key and the object has no nested braces.
        try {
            int start = response.indexOf(k);
            // A missing key gives indexOf -1, so the begin index is -21. A key within the first 20
            // characters also gives a negative index. A missing "{" fails the same way. Each
            // throws, and the outer catch sets "1".
            String refinedResponse = response.substring(start - 20);
            refinedResponse = refinedResponse.substring(refinedResponse.indexOf("{"));
            String _refinedResponse = refinedResponse.substring(0, refinedResponse.indexOf("}") + 1);

            try {
                JSONObject server_jo = new JSONObject(_refinedResponse);
                // A JSONException, such as a missing "upd_decode", leaves updDecode at its
                // previous value instead of "1".
                updDecode = server_jo.getString("upd_decode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            updDecode = "1";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide every id looked up here and in ServersTask: toolbar,
        // progressBar1, tabs, container_pager, admob_layout, app_sport, app_sport_btn and
        // send_ingo.
        setContentView(R.layout.incloud_tabs);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        progreesBar = (ProgressBar) findViewById(R.id.progressBar1);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Recreated on every onCreate because the lists are static; reusing them would add new
        // tabs after the previous screen's tabs.
        tabTitles = new ArrayList<>();
        tabFragments = new ArrayList<>();

        final LinearLayout app_sport = (LinearLayout) findViewById(R.id.app_sport);
        final Button app_sport_btn = (Button) findViewById(R.id.app_sport_btn);

        // Ad setup errors are swallowed so the section still opens without ads.
        try {
            adHelper = new AdManager();
            RelativeLayout bannerContainer = (RelativeLayout) findViewById(R.id.admob_layout);
            adHelper.loadBanner(this, bannerContainer);

            adHelper.loadInterstitial(this);
        } catch (Exception ignored) {

        }

        prefs = PrefsHelper.getPrefs(this);
        connectionAlert = new AlertHelper();

        //recieve Intent Extra
        final Intent intent = getIntent();
        // sport_gp, sort_section and sport_type are dereferenced below with equals and split, so
        // the launching intent must supply them.
        devLink = intent.getStringExtra("dev_link");
        title = intent.getStringExtra("title");
        sportApi = intent.getStringExtra("s_api");
        sportType = intent.getStringExtra("sport_type");
        impLeague = intent.getStringExtra("imp_league");
        storeLink = intent.getStringExtra("sport_gp");
        externalLink = intent.getStringExtra("sport_out");
        sortSection = intent.getStringExtra("sort_section");

        toolbar.setTitle(title);
        // The promotion bar is shown only for a non-empty store link; otherwise it keeps its
        // layout visibility.
        if (!storeLink.equals("")) {
            app_sport.setVisibility(View.VISIBLE);
        }

        try {
            // Everything for the chat button is inside one try, so a missing "ingo_key" or font
            // asset skips the rest of the button setup without stopping the activity.
            final String k = intent.getStringExtra("ingo_key");

            Button ingo = (Button) findViewById(R.id.send_ingo);

            Typeface t = Typeface.createFromAsset(getAssets(), "notosans.ttf");
            ingo.setTypeface(t);

            // Pulses the button between full and 0.6 opacity, 700 ms each way, reversing forever.
            Animation anime = new AlphaAnimation(1.0f, 0.6f);
            anime.setDuration(700);
            anime.setInterpolator(new LinearInterpolator());
            anime.setRepeatCount(Animation.INFINITE);
            anime.setRepeatMode(Animation.REVERSE);
            ingo.startAnimation(anime);

            if (AppConfig.chatEnabled) {
                if (!k.equals("no")) {
                    String buttonString;

                    // The label is the text before the last "#": a key "abc#x" gives "abc". A key
                    // without "#" uses the section title. The click always passes the whole key,
                    // suffix included.
                    if (k.contains("#")) {
                        buttonString = k.substring(0, k.lastIndexOf("#"));
                    } else buttonString = title;

                    ingo.setText("دردشة - شات حول " + buttonString);
                    ingo.setVisibility(View.VISIBLE);

                    ingo.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            AppLauncher.openAppInStore(AllSport.this, k);
                        }
                    });

                } else ingo.setVisibility(View.GONE);
            } else ingo.setVisibility(View.GONE);
        } catch (Exception ignored) {

        }

        // Each code adds one tab in the order given: "4,1,9,2" gives MatchesFragment3,
        // CalendarFragment, then SportCategoryFragment, and the unknown "9" is skipped. Repeated
        // codes add repeated tabs.
        String[] tabArr = sortSection.split(",");

        for (int i = 0; i < tabArr.length; i++) {
            if (tabArr[i].equals("1")) {
                tabTitles.add("التقويم");
                tabFragments.add(new CalendarFragment());
            } else if (tabArr[i].equals("2")) {
                tabTitles.add("البطولات");
                tabFragments.add(new SportCategoryFragment());
            } else if (tabArr[i].equals("3")) {
                tabTitles.add("الفرق");
                tabFragments.add(new SportsListFragment());
            } else if (tabArr[i].equals("4")) {
                tabTitles.add("الأحدث");
                tabFragments.add(new MatchesFragment3());
            }
        }

        // Taken from the fragment list, which grows in step with the title list.
        tabCount = tabFragments.size();

        app_sport_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog dialog;
                // The positive button opens storeLink and the negative button opens externalLink,
                // each as an ACTION_VIEW intent; the dialog can be dismissed.
                AlertDialog.Builder builder = new AlertDialog.Builder(AllSport.this, R.style.AppTheme_Dark_Dialog);
                builder.setTitle("تطبيق رياضي تخصصي");
                builder.setMessage("حملوا تطبيقنا الرياضي المميز المتخصص في كرة القدم حيث يقدم لكم نتائج ومواعيد المباريات مع البث المباشر ومشاهدة الأهداف وترتيب الدوريات والهدافين وتفاصيل كبيرة لأحداث المباريات مع الاحصائيات والتشكيلة مع ميزة اشعارت متطورة مع أخبار الرياضة وتغطية شاملة لجميع بطولات العالم").setCancelable(true)
                        .setPositiveButton("من متجر جوجل", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent i = new Intent("android.intent.action.VIEW", Uri.parse(storeLink));
                                startActivity(i);
                            }

                        }).setNegativeButton("من رابط خارجي", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent i = new Intent("android.intent.action.VIEW", Uri.parse(externalLink));
                                startActivity(i);

                            }
                        });
                dialog = builder.create();
                dialog.setIcon(R.drawable.ic_launcher);
                dialog.show();
            }

        });

        // upd_cnt sends the cached version from preferences, or "0" when none is saved. The reply
        // handlers treat a short "ok" reply as a signal to reuse the cached copy.
        if (sportType.equals("2")) {

            if (!prefs.contains("sport_uv")) {
                SportTask task = new SportTask();
                task.execute(new String[]{Main0Activity.baseUrl + "upd/newupd2/other_sp_api2.php?version=5&for_tv=1&upd_cnt=0"});

            } else {
                String prefversion = prefs.getString("sport_uv", "0");

                SportTask task = new SportTask();
                task.execute(new String[]{Main0Activity.baseUrl + "upd/newupd2/other_sp_api2.php?version=5&for_tv=1&upd_cnt=" + prefversion});

            }

        } else {

            if (!prefs.contains("servers_uv")) {
                ServersTask task = new ServersTask();
                task.execute(new String[]{Main0Activity.baseUrl + "upd/newupd2/servers2.php?version=5&for_tv=1&upd_cnt=0"});
            } else {
                String servers_uv = prefs.getString("servers_uv", "0");

                ServersTask task = new ServersTask();
                task.execute(new String[]{Main0Activity.baseUrl + "upd/newupd2/servers2.php?version=5&for_tv=1&upd_cnt=" + servers_uv});
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The interstitial is attempted before the default back handling. Other keys return false
        // without calling super, so they are not handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                adHelper.showInterstitialIfEnabled(this);
            } catch (Exception ignored) {

            }
            return super.onKeyDown(keyCode, event);
        }
        return false;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow calls onBackPressed directly and does not pass through onKeyDown, so no
        // interstitial is attempted on this path.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Downloads on a background thread; onPostExecute runs on the UI thread, where it updates
     * preferences, AppConfig and the next task.
     */
    private class SportTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... uri) {
            return AppLauncher.loadWithMirrorFallback(uri[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progreesBar.setVisibility(View.GONE);

            // An empty reply, a null reply or the text "null" shows the connection alert and ends
            // the chain, so ServersTask never runs and no tabs are built.
            if (result == null || result.isEmpty() || result.equals("null")) {
                try {
                    connectionAlert.showAlert(AllSport.this, "تأكد من جودة اتصالك بالانترنيت", "يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة قم بالخطوات التالية : اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك", Boolean.FALSE);
                } catch (Exception ignored) {
                }
                return;
            }

            SharedPreferences.Editor editor;

            // A reply shorter than 6 characters that contains "ok" means the cache is current.
            // With nothing saved, the default "default value" fails JSON parsing below and leaves
            // AppConfig unchanged.
            if (result.length() < 6 && result.contains("ok")) {
                result = prefs.getString("sport_save", "default value");
            } else if (result.contains("sport_ver")) {
                try {
                    JSONObject test = new JSONObject(result);
                    JSONArray sport_ver = test.getJSONArray("sport_ver");
                    JSONObject oresObject = sport_ver.getJSONObject(0);
                    String sportuv = oresObject.getString("other_sport");
                    editor = prefs.edit();
                    editor.putString("sport_save", result);
                    editor.putString("sport_uv", sportuv);
                    editor.apply();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Copies URL settings from the first "Sport" element into static AppConfig fields. A
            // missing key throws at that getString, so the fields set before it keep their new
            // values and the later ones keep their old values.
            try {
                JSONObject lang = new JSONObject(result);
                JSONArray Sports = lang.getJSONArray("Sport");
                JSONObject resObject = Sports.getJSONObject(0);

                AppConfig.apiCln = resObject.getString("api_cln");
                AppConfig.apiLive = resObject.getString("api_live");
                AppConfig.versionedLogoUrl = resObject.getString("img_chm2");
                AppConfig.competitionLogoUrl = resObject.getString("img_chm1");
                AppConfig.teamLogoUrl = resObject.getString("img_team");
                AppConfig.detailsMatchUrl = resObject.getString("details_match_url");
                AppConfig.matchesLeague = resObject.getString("matches_league");
                AppConfig.orderLeague1 = resObject.getString("order_league1");
                AppConfig.orderLeague2 = resObject.getString("order_league2");
                AppConfig.leagueScorers = resObject.getString("leaque_scorers");
                AppConfig.PLAYER_IMAGE_URL = resObject.getString("player_img");
                AppConfig.leagueTeams = resObject.getString("leaque_teams");
                AppConfig.playerDetails = resObject.getString("player_details");
                AppConfig.playerStatistics = resObject.getString("player_statistics");
                AppConfig.teamMatches = resObject.getString("team_matches");
                AppConfig.teamOrder1 = resObject.getString("team_order1");
                AppConfig.teamPlayer = resObject.getString("team_player");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // ServersTask is started whether or not the parse above succeeded.
            if (!prefs.contains("servers_uv")) {
                ServersTask task = new ServersTask();
                task.execute(new String[]{Main0Activity.baseUrl + "upd/newupd2/servers2.php?version=5&for_tv=1&upd_cnt=0"});
            } else {
                String servers_uv = prefs.getString("servers_uv", "0");

                ServersTask task = new ServersTask();
                task.execute(new String[]{Main0Activity.baseUrl + "upd/newupd2/servers2.php?version=5&for_tv=1&upd_cnt=" + servers_uv});
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progreesBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the decode value; it is stored together with the current updDecode so the next
     * ServersTask finds matching versions and uses the cached value.
     */
    private class DecodeTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... uri) {
            return AppLauncher.loadWithMirrorFallback(uri[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progreesBar.setVisibility(View.GONE);

            // An empty reply leaves decodeKey unassigned by this path and the stored preferences
            // unchanged.
            if (result == null || result.length() == 0)
                return;

            SharedPreferences.Editor editor = prefs.edit();
            // Saving updDecode as "decodeupd" records which version the saved "decode" belongs to.
            editor.putString("decodeupd", updDecode);
            editor.putString("decode", result);
            editor.apply();
            decodeKey = result;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progreesBar.setVisibility(View.VISIBLE);
        }
    }

    private class ServersTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... uri) {
            return AppLauncher.loadWithMirrorFallback(uri[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progreesBar.setVisibility(View.GONE);
            if (result == null || result.isEmpty() || result.equals("null")) {
                try {
                    connectionAlert.showAlert(AllSport.this, "تأكد من جودة اتصالك بالانترنيت", "يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة قم بالخطوات التالية : اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك", Boolean.FALSE);
                } catch (Exception ignored) {
                }
                return;
            }

            if (result.equals("")) {
                return;
            }

            SharedPreferences.Editor editor;

            // Same cache rule as SportTask, using the "servers_save" and "servers_uv" preferences
            // and the "servers1" version from "servers_ver".
            if (result.length() < 6 && result.contains("ok")) {
                result = prefs.getString("servers_save", "default value");
            } else if (result.contains("servers_ver")) {
                try {
                    JSONObject test = new JSONObject(result);
                    JSONArray sport_ver = test.getJSONArray("servers_ver");
                    JSONObject oresObject = sport_ver.getJSONObject(0);
                    String servers1 = oresObject.getString("servers1");
                    editor = prefs.edit();
                    editor.putString("servers_save", result);
                    editor.putString("servers_uv", servers1);
                    editor.apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            serverData = result;

            // Searches for the "upd_decode" value in the JSON object just before the first
            // occurrence of "decode.com".
            parseUpdDecode(serverData, "decode.com");

            String decodeupd = prefs.getString("decodeupd", "default value");
            String decode = prefs.getString("decode", "default value");

            // On the first run the stored value is "default value", which differs from updDecode
            // even when updDecode is null, so DecodeTask runs. When the versions match, the cached
            // value is used at once.
            if (!decodeupd.equals(updDecode)) {
                String _url = Main0Activity.baseUrl + "upd/newupd/decode.php";
                decodeTask = new DecodeTask();
                decodeTask.execute(_url);


            } else decodeKey = decode;

            // The pager is attached here without waiting for DecodeTask, so the tabs can appear
            // while decodeKey is still being fetched.
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            viewPager = (ViewPager) findViewById(R.id.container_pager);
            viewPager.setAdapter(new SportPagerAdapter(getSupportFragmentManager()));

            // setupWithViewPager is posted to the TabLayout's queue, so it runs after this
            // callback returns rather than inside it.
            tabLayout.post(new Runnable() {
                              @Override
                              public void run() {
                                  tabLayout.setupWithViewPager(viewPager);
                              }
                          });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // All three tasks show and hide the same progress bar. When DecodeTask runs after
            // ServersTask, the bar is shown again until the decode reply arrives.
            progreesBar.setVisibility(View.VISIBLE);
        }
    }
}
