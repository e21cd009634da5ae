/*
 * Shows one episode fetched from an API by its position, lists the working server links it
 * returns, and hands a chosen link to a player or downloader activity. playVideo and startDownload
 * pick the target activity from the link's substrings and a one-character player type, either
 * through AppLauncher when AppConfig.useLauncher is set or through explicit intents. When the
 * launching intent has no serverMethod extra, the end of VideoInfoTask starts ServersTask, which
 * caches the server list and its version in preferences. ServersTask may then start
 * DecodeUpdateTask to refresh decodeKey. The tasks share the static progressDialog and fill
 * serversJson, decodeKey, urlCount, videoUrls and servers, which the button handlers read later.
 */
package com.galrino.cimodrama;

import app.util.AdManager;
import app.util.AlertHelper;
import app.util.AppConfig;
import app.util.AppLauncher;
import app.adapters.ServerAdapter;
import androidx.appcompat.app.AppCompatActivity;
import prefs.PrefsHelper;
import database.FavoritesDatabase;
import model.ServerItem;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.example.play_ut.YoutubePlay;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Episode screen: onCreate reads the intent and starts VideoInfoTask, and its two floating buttons
 * route either a single link or a tapped server row into playVideo or startDownload.
 */
public class Q_VideoPlay extends AppCompatActivity {

       /**
        * Static and shared by all three tasks: each onPreExecute replaces it with a new dialog,
        * onPostExecute hides the current one, and onPause dismisses whatever instance is current
        * at that moment.
        */
       public static ProgressDialog progressDialog;
       /**
        * Index into type; the character of type at this index becomes playerType.
        */
       int numInt;
       String type;
       private Menu optionsMenu;
       /**
        * Starts as "X". "Y" and "Z" make playVideo skip the link checks and go straight to
        * X_PlayerActivity or Z_PlayerActivity.
        */
       String playerType;
       ListView serversList;
       ServerAdapter serverAdapter;
       /**
        * Filled in step with videoUrls, and only with links containing "http". List row i is
        * therefore not video_url_(i+1) once any earlier link was skipped.
        */
       List<ServerItem> servers;
       private ServerItem currentServer;
       AlertHelper dialogHelper;
       AlertDialog alertDialog;
       String videoId;
       String videoTitle;
       String videoDescription;
       String shareTitle,shareCategory;
       ArrayList<String> videoUrls;
       String category;
       /**
        * Taken from the highest video_url_N key in the API reply, not from the number of working
        * links. A value of 1 makes both buttons act on videoUrls' first entry directly.
        */
       int urlCount = 0;
       FloatingActionButton fabDown;
       Toolbar toolbar;
       SharedPreferences prefs;
       Button sendProblemButton;
       String constantLink;
       /**
        * Server-list JSON passed on to the launched activities; it comes from the intent extra or
        * from ServersTask.
        */
       String serversJson;
       /**
        * Passed on with serversJson; it comes from the intent extra, the cached "decode"
        * preference or DecodeUpdateTask.
        */
       String decodeKey;
       AdManager adManager;
       /**
        * True when the intent lacked serverMethod, so VideoInfoTask must fetch the server list
        * itself once it finishes.
        */
       boolean needsServerFetch;
    DecodeUpdateTask decodeTask;
    /**
     * Version string read by parseDecodeUpdate and compared with the cached "decodeupd"
     * preference.
     */
    String decodeUpdate;
    /**
     * Episode position from the intent; used as the API id and forwarded as the vid_id extra to
     * X_PlayerActivity.
     */
    int position;

    public void startDownload(String url, String videoEpisode, String category) {
        if (!url.contains("http")){
            dialogHelper.showAlert(this,"هناك مشكلة","هذا الرابط لا يعمل أو لا يتوفر نهائياً روابط لهذه الحلقة يرجى ابلاغنا بذلك لنحل المشكلة",false);
            return;
        }
        // An ".mp4" link on the excluded host falls through to the later checks, usually ending in
        // Download_direct.
        if(url.contains(".mp4")&&!url.contains("wintv.live")){
            if(AppConfig.useLauncher){
                // The launcher path always receives serversJson and decodeKey, while the explicit
                // Download_normal intent carries only id, eps and cat.
                AppLauncher.startActivityWithIds(this,url,videoEpisode,category,serversJson,decodeKey,"Download_normal");
            }
            else{
                Intent downloadu = new Intent(Q_VideoPlay.this, Download_normal.class);
                downloadu.putExtra("id", url);
                downloadu.putExtra("eps", videoEpisode);
                downloadu.putExtra("cat", category);
                startActivity(downloadu);
            }
        }
        else if(url.contains(".flv")){
            if(AppConfig.useLauncher){
                AppLauncher.startActivityWithIds(this,url,videoEpisode,category,serversJson,decodeKey,"Download_normal");
            }
            else {
                Intent downloadu = new Intent(Q_VideoPlay.this, Download_normal.class);
                downloadu.putExtra("id", url);
                downloadu.putExtra("eps", videoEpisode);
                downloadu.putExtra("cat", category);
                startActivity(downloadu);
            }
        }
        else if(url.contains("?myads")){
            // Links tagged "?myads" open in whatever app handles ACTION_VIEW for that URI, not in
            // an in-app downloader.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        }
        else if(url.contains("#")){
            alertDialog = new AlertDialog.Builder(Q_VideoPlay.this).create();
            alertDialog.setTitle("اختار الجزء");
            alertDialog.setMessage("هذا الفيديو مقسم الى جزئين قم بتحميل الجزء الذي تريد مشاهدته");
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "الجزء 1",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String redited=url.substring(0,url.indexOf("#"));
                    // The global directMode flag is set to 1 before each Download_direct launch in
                    // this method.
                    AppConfig.directMode=1;
                    if(AppConfig.useLauncher){
                        AppLauncher.startActivityWithIds(Q_VideoPlay.this, redited, videoEpisode, category,
                                serversJson, decodeKey, "Download_direct");
                    }
                    else {
                        Intent idownloadu = new Intent(Q_VideoPlay.this, Download_direct.class);
                        idownloadu.putExtra("id", redited);
                        idownloadu.putExtra("eps", videoEpisode);
                        idownloadu.putExtra("cat", category);
                        idownloadu.putExtra("serverMethod", serversJson);
                        idownloadu.putExtra("decode", decodeKey);
                        startActivity(idownloadu);
                    }
                }
            });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "الجزء 2",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String redited=url.substring(url.indexOf("#")+1);
                    AppConfig.directMode=1;
                    if(AppConfig.useLauncher){
                        AppLauncher.startActivityWithIds(Q_VideoPlay.this, redited, videoEpisode, category,
                                serversJson, decodeKey, "Download_direct");
                    }
                    else {
                        Intent idownloadu = new Intent(Q_VideoPlay.this, Download_direct.class);
                        idownloadu.putExtra("id", redited);
                        idownloadu.putExtra("eps", videoEpisode);
                        idownloadu.putExtra("cat", category);
                        idownloadu.putExtra("serverMethod", serversJson);
                        idownloadu.putExtra("decode", decodeKey);
                        startActivity(idownloadu);
                    }
                }
            });
            alertDialog.show();
        }
        else{
            // Fallback for any other http link, such as stream playlists or page links.
            AppConfig.directMode=1;
            if(AppConfig.useLauncher){
                AppLauncher.startActivityWithIds(Q_VideoPlay.this, url, videoEpisode, category,
                        serversJson, decodeKey, "Download_direct");
            }
            else {
                Intent downloadu = new Intent(Q_VideoPlay.this, Download_direct.class);
                downloadu.putExtra("id", url);
                downloadu.putExtra("eps", videoEpisode);
                downloadu.putExtra("cat", category);
                downloadu.putExtra("serverMethod", serversJson);
                downloadu.putExtra("decode", decodeKey);
                // Only this fallback branch adds CLEAR_TOP and NEW_TASK; the two-part branches
                // above launch Download_direct without them.
                downloadu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                downloadu.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(downloadu);
            }
        }
    }
    /**
     * Chooses a player. An id without "00" goes to YoutubePlay with the id, and url is ignored.
     * Otherwise playerType "Y" sends url unchecked to X_PlayerActivity, "Z" sends it to
     * Z_PlayerActivity, and any other type runs the same ordered link checks as startDownload,
     * with an extra ".mp3" case.
     */
    public void playVideo(String url, String id,String videoEpisode, String category) {
        // ids without "00" are played with the YouTube player
        if(!id.contains("00")){
            if(AppConfig.useLauncher){
                AppLauncher.startActivityWithIds(Q_VideoPlay.this, id, videoEpisode, category,
                        serversJson, decodeKey, "YoutubePlay");
            }
            else {
                Intent myIntenty = new Intent(Q_VideoPlay.this, YoutubePlay.class);
                myIntenty.putExtra("id", id);
                startActivity(myIntenty);
            }
        }
        else if(!playerType.equals("Y")){
            if(!playerType.equals("Z")) {
                // Only this path checks for "http". An empty link, as passed when videoUrls is
                // empty, stops here with an alert.
                if (!url.contains("http")) {
                    dialogHelper.showAlert(this, "هناك مشكلة بتشغيل هذه الحلقة", "هذا الرابط لا يعمل أو لا يتوفر نهائياً روابط لهذه الحلقة يرجى ابلاغنا بذلك لنحل المشكلة", false);
                    return;
                }
                // As in startDownload, ".mp4" links on the excluded host fall through to the later
                // branches.
                if (url.contains(".mp4") && !url.contains("wintv.live")) {
                    if(AppConfig.useLauncher){
                        AppLauncher.startActivityWithIds(Q_VideoPlay.this, url, videoEpisode, category,
                                serversJson, decodeKey, "PlayerActivity_mp4");
                    }
                    else {
                        Intent myIntent = new Intent(Q_VideoPlay.this, PlayerActivity_mp4.class);
                        myIntent.putExtra("id", url);
                        startActivity(myIntent);
                    }
                } else if (url.contains(".mp3")) {
                    if(AppConfig.useLauncher){
                        AppLauncher.startActivityWithIds(Q_VideoPlay.this, url, videoEpisode, category,
                                serversJson, decodeKey, "Z_PlayerActivity");
                    }
                    else {
                        Intent myIntentM = new Intent(Q_VideoPlay.this, Z_PlayerActivity.class);
                        myIntentM.putExtra("id", url);
                        myIntentM.putExtra("eps", videoEpisode);
                        myIntentM.putExtra("cat", category);
                        myIntentM.putExtra("serverMethod", serversJson);
                        myIntentM.putExtra("decode", decodeKey);
                        startActivity(myIntentM);
                    }
                } else if (url.contains(".flv")) {
                    if(AppConfig.useLauncher){
                        AppLauncher.startActivityWithIds(Q_VideoPlay.this, url, videoEpisode, category,
                                serversJson, decodeKey, "VideoViewBuffer");
                    }
                    else {
                        Intent myIntent = new Intent(Q_VideoPlay.this, VideoViewBuffer.class);
                        myIntent.putExtra("id", url);
                        startActivity(myIntent);
                    }
                } else if (url.contains("?myads")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                } else if (url.contains("#")) {
                    // Same first-"#" split as in startDownload, but each part opens in
                    // X_PlayerActivity.
                    alertDialog = new AlertDialog.Builder(Q_VideoPlay.this).create();
                    alertDialog.setTitle("اختار الجزء");
                    alertDialog.setMessage("هذا الفيديو مقسم الى جزئين قم يتشغيل الجزء الذي تريد مشاهدته");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "الجزء 1", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String redited = url.substring(0, url.indexOf("#"));
                            AppConfig.directMode=1;
                            if(AppConfig.useLauncher){
                                AppLauncher.startActivityWithIds(Q_VideoPlay.this, redited, videoEpisode, category,
                                        serversJson, decodeKey, "X_PlayerActivity");
                            }
                            else {
                                Intent myIntent = new Intent(Q_VideoPlay.this, X_PlayerActivity.class);
                                myIntent.putExtra("id", redited);
                                // vid_id carries the activity's position field.
                                myIntent.putExtra("vid_id", position);
                                myIntent.putExtra("eps", videoEpisode);
                                myIntent.putExtra("cat", category);
                                myIntent.putExtra("serverMethod", serversJson);
                                myIntent.putExtra("decode", decodeKey);
                                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(myIntent);
                            }

                        }
                    });
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "الجزء 2", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String redited = url.substring(url.indexOf("#") + 1);
                            AppConfig.directMode=1;
                            if(AppConfig.useLauncher){
                                AppLauncher.startActivityWithIds(Q_VideoPlay.this, redited, videoEpisode, category,
                                        serversJson, decodeKey, "X_PlayerActivity");
                            }
                            else {
                                Intent myIntent = new Intent(Q_VideoPlay.this, X_PlayerActivity.class);
                                myIntent.putExtra("id", redited);
                                myIntent.putExtra("vid_id", position);
                                myIntent.putExtra("eps", videoEpisode);
                                myIntent.putExtra("cat", category);
                                myIntent.putExtra("serverMethod", serversJson);
                                myIntent.putExtra("decode", decodeKey);
                                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(myIntent);
                            }
                        }
                    });
                    alertDialog.show();
                } else {
                    // Generic links end in X_PlayerActivity with directMode set and the activity
                    // stack cleared above it.
                    AppConfig.directMode=1;
                    if(AppConfig.useLauncher){
                        AppLauncher.startActivityWithIds(Q_VideoPlay.this, url, videoEpisode, category,
                                serversJson, decodeKey, "X_PlayerActivity");
                    }
                    else {
                        Intent myIntent = new Intent(Q_VideoPlay.this, X_PlayerActivity.class);
                        myIntent.putExtra("id", url);
                        myIntent.putExtra("vid_id", position);
                        myIntent.putExtra("eps", videoEpisode);
                        myIntent.putExtra("cat", category);
                        myIntent.putExtra("serverMethod", serversJson);
                        myIntent.putExtra("decode", decodeKey);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(myIntent);
                    }
                }
            }
            else {
                // playerType "Z" sends the link to Z_PlayerActivity with no "http" check.
                if(AppConfig.useLauncher){
                    AppLauncher.startActivityWithIds(Q_VideoPlay.this, url, videoEpisode, category,
                            serversJson, decodeKey, "Z_PlayerActivity");
                }
                else {
                    Intent myIntentZ = new Intent(Q_VideoPlay.this, Z_PlayerActivity.class);
                    myIntentZ.putExtra("id", url);
                    myIntentZ.putExtra("eps", videoEpisode);
                    myIntentZ.putExtra("cat", category);
                    myIntentZ.putExtra("serverMethod", serversJson);
                    myIntentZ.putExtra("decode", decodeKey);
                    startActivity(myIntentZ);
                }
            }
        }
        else{
            // Unlike the other X_PlayerActivity launches, this one sets neither directMode nor the
            // intent flags.
            if(AppConfig.useLauncher){
                AppLauncher.startActivityWithIds(Q_VideoPlay.this, url, videoEpisode, category,
                        serversJson, decodeKey, "X_PlayerActivity");
            }
            else {
                Intent myIntentY = new Intent(Q_VideoPlay.this, X_PlayerActivity.class);
                myIntentY.putExtra("id", url);
                myIntentY.putExtra("vid_id", position);
                myIntentY.putExtra("eps", videoEpisode);
                myIntentY.putExtra("cat", category);
                myIntentY.putExtra("serverMethod", serversJson);
                myIntentY.putExtra("decode", decodeKey);
                startActivity(myIntentY);
            }
        }
    }
    /**
     * Finds a small JSON object near keyword in result and stores its upd_decode value in
     * decodeUpdate. A JSONException leaves decodeUpdate unchanged, unlike the outer catch, which
     * sets it to "1".
     */
    public void parseDecodeUpdate(String result, String keyword) {
        try {
            // If keyword sits in the first 20 characters, the search starts at index 0. If it is
            // missing (indexOf gives -1), substring throws. That lands in the outer catch and sets
            // decodeUpdate to "1". A missing "{" or "}" ends the same way.
            int keyIndex = result.indexOf(keyword);
            String fromKeyword = result.substring(keyIndex < 0 ? keyIndex : Math.max(0, keyIndex - 20));
            // The object starts at the first "{" at or after the search start, so a brace more
            // than 20 characters before keyword is missed.
            String fromBrace = fromKeyword.substring(fromKeyword.indexOf("{"));
            // Cuts at the first "}". Example: "…{\"host\":\"decode.com\",\"upd_decode\":\"7\"}…"
            // yields that object and sets decodeUpdate to "7". A nested object would be cut short
            // and fail to parse.
            String extractedJson = fromBrace.substring(0,fromBrace.indexOf("}") + 1);
            try {
                JSONObject obj = new JSONObject(extractedJson);
                decodeUpdate = obj.getString("upd_decode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        catch (Exception e){
            decodeUpdate="1";
        }
    }

    /**
     * Builds a fresh adapter over the shared servers list on each call. A failure in setAdapter is
     * swallowed, so the list simply shows nothing new.
     */
    public void updateServerAdapter(){
        serverAdapter = new ServerAdapter(this, R.layout.servers_lsv_item, servers);
        try{
            serversList.setAdapter(serverAdapter);
        }
        catch (Exception e){
        }
    }
    public void showToast(String msg){
        Toast.makeText(Q_VideoPlay.this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Steps run in order: layout, toolbar, ads, intent extras, player type, chat button, then
     * VideoInfoTask, then button listeners. Until the task finishes, urlCount is 0, so both
     * buttons only toggle the server panel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplay);
        prefs = PrefsHelper.getPrefs(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConfig.selectedTitle);
        setSupportActionBar(toolbar);
        dialogHelper=new AlertHelper();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        AppConfig.inVideoPlay=true;
        // Ad setup errors are swallowed so the page still loads; onKeyDown guards its use of
        // adManager the same way.
        try {
            adManager=new AdManager();
            RelativeLayout admob_container = findViewById(R.id.admob_layout);
            adManager.loadBanner(Q_VideoPlay.this, admob_container);
            adManager.loadInterstitial(Q_VideoPlay.this);
        } catch (Exception e) {
        }
        videoUrls = new ArrayList<>();
        servers = new ArrayList<>();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        new FavoritesDatabase(Q_VideoPlay.this);
        setTitle("");
        Intent i = getIntent();
        // Receiving the position from previous intent
        needsServerFetch=false;
        Intent intent = getIntent();
        // Default player type, used when type is shorter than numInt + 1.
        playerType="X";
        position = i.getIntExtra("POSITION",0);
        // The serverMethod extra decides whether server data comes from the caller or from
        // ServersTask later.
        if(intent.hasExtra("serverMethod")) {
            serversJson = getIntent().getStringExtra("serverMethod");
            decodeKey = getIntent().getStringExtra("decode");
        }
        else{
            needsServerFetch = true;
        }
        constantLink = getIntent().getStringExtra("constantLink");
        type = getIntent().getStringExtra("type");
        numInt = getIntent().getIntExtra("num_int",0);
        // Example: type "XYZ" with numInt 1 gives playerType "Y". With numInt 3 or more the
        // default "X" stays.
        if(type.length()>numInt){
            playerType=type.substring(numInt,numInt+1);
        }
        sendProblemButton=findViewById(R.id.send_prob);
        // A failure anywhere in this block, such as a missing ingo_key while chat is enabled, is
        // caught and leaves both buttons as the layout declares them.
        try{
            String ingoKey = intent.getStringExtra("ingo_key");
            Button ingoBtn = (Button) findViewById(R.id.send_ingo);
            Typeface typeFace2 = Typeface.createFromAsset(getAssets(), "notosans.ttf");
            ingoBtn.setTypeface(typeFace2);
            // The button fades between full and 60% opacity, 700 ms each way, reversing without
            // end.
            Animation anim = new AlphaAnimation(1.0f, 0.6f); //fades the button between full and 60% opacity
            anim.setDuration(700); //700 ms for each animation cycle
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE); //repeating indefinitely
            anim.setRepeatMode(Animation.REVERSE); //animation will start from end point once ended.
            ingoBtn.startAnimation(anim);
            // The chat button replaces the problem button only when chat is enabled and ingo_key
            // is not "no".
            if(AppConfig.chatEnabled&&!ingoKey.equals("no")) {
                // Example: ingo_key "Drama#pkg" labels the button with "Drama"; a key without "#"
                // uses the selected title instead.
                ingoBtn.setText("دردشة - شات حول " + (ingoKey.contains("#")?ingoKey.substring(0, ingoKey.indexOf("#")):AppConfig.selectedTitle));
                ingoBtn.setVisibility(View.VISIBLE);
                sendProblemButton.setVisibility(View.GONE);
                ingoBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The whole ingo_key, including any "#" part, is passed to openAppInStore.
                        AppLauncher.openAppInStore(Q_VideoPlay.this, ingoKey);
                    }
                });
            }
            else{
                ingoBtn.setVisibility(View.GONE);
                sendProblemButton.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e){}

        serversList =  findViewById(R.id.list_servers);
        new VideoInfoTask();
        // Example: position 42 requests constantLink + "/api2.php?id=42".
        new VideoInfoTask().execute(constantLink+"/api2.php?id="+position);
        final ImageButton fab = findViewById(R.id.fab);
        fabDown = findViewById(R.id.fabDown);
        LinearLayout url_layout =  findViewById(R.id.url_layout);
        NestedScrollView nestedScrollView =  findViewById(R.id.nestedScroll);
        try {
            nestedScrollView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }

        // add button listener
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // With one server the link plays at once. An empty videoUrls gives "", which fails
                // the "http" check unless playerType or the id routes around it.
                if(urlCount ==1){ // if just one server
                    playVideo(videoUrls.isEmpty() ? "" : videoUrls.get(0), videoId, shareTitle, shareCategory);
                }
                else {
                    // With several or no servers, each tap toggles between the scroll area and
                    // url_layout.
                    if (nestedScrollView.getVisibility() == View.VISIBLE) {
                        nestedScrollView.setVisibility(View.GONE);
                        url_layout.setVisibility(View.VISIBLE);
                    } else {
                        nestedScrollView.setVisibility(View.VISIBLE);
                        url_layout.setVisibility(View.GONE);
                    }
                    // Each tap replaces the list's click listener. Whichever button was tapped
                    // last decides whether a server row plays or downloads. The lambda's position
                    // is the row index and hides the field.
                    serversList.setOnItemClickListener((parent, view, position, id) -> {
                        currentServer = servers.get(position);
                        String url = currentServer.getUrl();
                        playVideo(url, videoId, shareTitle, shareCategory);
                    });
                }
            }
        });
        fabDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Same single-server shortcut as the play button, but it feeds startDownload.
                if(urlCount ==1){ // if just one server
                    startDownload(videoUrls.isEmpty() ? "" : videoUrls.get(0), shareTitle, shareCategory);
                }
                else {
                    if (nestedScrollView.getVisibility() == View.VISIBLE) {
                        nestedScrollView.setVisibility(View.GONE);
                        url_layout.setVisibility(View.VISIBLE);
                    } else {
                        nestedScrollView.setVisibility(View.VISIBLE);
                        url_layout.setVisibility(View.GONE);
                    }
                    // Sets the list to download mode and overrides any play listener left by the
                    // other button.
                    serversList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            currentServer = servers.get(position);
                            String url = currentServer.getUrl();
                            startDownload(url, shareTitle, shareCategory);
                        }
                    });
                }
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.video_menu2, menu);//Menu Resource, Menu
        // Keeps a reference to the inflated menu.
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows an interstitial if one is ready, then runs the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            try {
                adManager.showInterstitialIfReady(Q_VideoPlay.this);
            } catch (Exception e) {
            }

            return super.onKeyDown(keyCode, event);
        }

        // Other keys are reported as not handled, and the superclass never sees them.
        return false;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's up arrow behaves like back, but it does not go through onKeyDown's
            // interstitial.
            onBackPressed();
            return true;
        } else if (id == R.id.menu_share) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            // The share text is built from the selected title, the app name, two string resources
            // and the two share links in AppConfig.
            share.putExtra(Intent.EXTRA_TEXT,
                    "يمكنك مشاهدة حلقات المسلسل " + AppConfig.selectedTitle
                            + " شاهدها الآن من خلال تحميل تطبيق "
                            + getString(R.string.app_name)
                            +" "+getString(R.string.share_text1)
                            + AppConfig.shareLink1 + getString(R.string.share_text2) + AppConfig.shareLink2);
            share.setType("text/plain");
            startActivity(share);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause() {
        super.onPause();

        // Dismisses the dialog of whichever task created it last, so a task still running keeps
        // going without a visible dialog.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
        catch (Exception e){}
    }
    /**
     * Loads the episode JSON off the main thread and, on the main thread, fills the server lists,
     * texts and problem button, then starts ServersTask if needed.
     */
    private class VideoInfoTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String targetUrl = params[0];
            return AppLauncher.loadWithMirrorFallback(targetUrl);
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            // Hides the dialog this task's onPreExecute stored in the shared static field.
            progressDialog.hide();
            // An empty or null reply stops here, so the lists stay empty and no server fetch
            // starts.
            if (data == null || data.length() == 0) {
                showToast("هناك مشكلة بجودة اتصالك بالانترنيت يرجى التأكد من جودة اتصالك");
                return;
            }
            try {
                // Reset so a reply without any video_url_ key leaves 0 and leads to the no-links
                // alert.
                urlCount = 0; //reset url count if needed
                if(data.contains("video_url_")) {
                    // Reads the number after the last "video_url_" in the raw text, up to the next
                    // quote. Example: …"video_url_3":"http…" gives "3". This assumes the
                    // highest-numbered key comes last in the text.
                    String str = data.substring(data.lastIndexOf("video_url_") + 10);
                    String urlCountStr = str.substring(0, str.indexOf("\""));
                    urlCount = Integer.parseInt(urlCountStr);
                }
                JSONObject object = new JSONObject(data);
                videoTitle = object.getString("video_title");
                String currentUrl; //key of the current server url
                //get all urls and add them to the video list
                if (urlCount != 0) {
                    // Asks for video_url_1 through video_url_N. A missing key throws, jumps to the
                    // catch, and leaves description and id unset.
                    for (int i = 0; i < urlCount; i++) {
                        currentUrl = "video_url_" + (i + 1);
                        // Links without "http" are skipped, so numbering in server names keeps the
                        // API index, for example "سرفر 3" with no server 2.
                        if (object.getString(currentUrl).contains("http")) { //to check that this server didn't expired
                            videoUrls.add(object.getString(currentUrl));
                            // now add the server to the servers list
                            ServerItem server = new ServerItem();
                            server.setUrl(object.getString(currentUrl));
                            server.setName("سرفر " + (i + 1));
                            servers.add(server);
                            // After the loop, this holds the last working server.
                            currentServer = server;
                        }
                    }
                } else {
                    // The alert does not stop processing; the title, description and id are still
                    // read below.
                    dialogHelper.showAlert(Q_VideoPlay.this,"هناك مشكلة","لا يوجد روابط تعمل لهذا يرجى اخبارنا بذلك",false);
                }

                videoDescription = object.getString("video_description");
                videoId = object.getString("video_id");

            } catch (JSONException e) {
                // Parsing errors are logged only. The adapter, texts and server fetch below still
                // run with whatever was filled before the error.
                e.printStackTrace();
            }
            // now we have the servers, lets make the adapter to show them in the servers list
            updateServerAdapter();
            try {
                shareTitle = videoTitle;
                // Both the category label and the share category come from the globally selected
                // title, not from the reply.
                shareCategory = category = AppConfig.selectedTitle;
                TextView titleText =  findViewById(R.id.titletext);
                TextView parentText =  findViewById(R.id.text_category);
                titleText.setText(videoTitle);
                parentText.setText((category != null) ? category : "");
            } catch (Exception e) {
            }
            TextView description =  findViewById(R.id.text_desc);
            sendProblemButton=findViewById(R.id.send_prob);
            // A null or "0" description is replaced by a fixed message with playback tips.
            description.setText(videoDescription == null || videoDescription.equals("0")
                    ? "نتمنى لكم مشاهدة ممتعة .. في حال لم يعمل الفيديو فور تشغيله يرجى الانتظار قليلاً .. وان حدث اي تقطعات يمكنك ايقاف تشغيل الفيديو مؤقتاً بينما يتم تحميل جزء كافي من الفيديو ثم استئناف التشغيل .. يمكنك تجربة أكثر من سرفر في حال توفرها"
                    : videoDescription);
            // Opens an email chooser whose subject and body name the episode title and the
            // selected title.
            sendProblemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareTitle = videoTitle;
                    shareCategory = AppConfig.selectedTitle;
                    String[] addresses = {"help@videos.example"};
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.setData(Uri.parse("mailto:")); // only email apps should handle this
                    email.setType("text/plain");
                    email.putExtra(Intent.EXTRA_EMAIL, addresses);
                    email.putExtra(Intent.EXTRA_SUBJECT, "مشكلة في تشغيل " + shareTitle + " من مسلسل " + shareCategory);
                    email.putExtra(Intent.EXTRA_TEXT, "هناك مشكلة في تشغيل الملف " + shareTitle + " من مسلسل " + shareCategory + " يرجى حلها بأقرب وقت وشكراً");
                    startActivity(Intent.createChooser(email, "ارسال بريد الكتروني"));
                }
            });
            // now check servers list update
            if(needsServerFetch) {
                // Without a cached version, upd_cnt=0 asks the API for the full list.
                if (!prefs.contains("servers_uv")) {//if the user didn't have a saved version them fetch the list form api
                    new ServersTask().execute(Main0Activity.baseUrl + "upd/newupd2/servers2.php?version=5&for_tv=1&upd_cnt=0");
                } else {
                    String uv_key = prefs.getString("servers_uv", "0");
                    // With a cached version, the API can answer with a short "ok" when nothing
                    // changed, which ServersTask handles.
                    new ServersTask().execute(Main0Activity.baseUrl + "upd/newupd2/servers2.php?version=5&for_tv=1&upd_cnt=" + uv_key);
                }
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Q_VideoPlay.this, R.style.AppTheme_Dark_Dialog);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(Q_VideoPlay.this.getResources().getString(R.string.please_wait));
            progressDialog.show();
        }

    }

    // this task to fetch the servers code stored in the api
    private class ServersTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {

            String targetUrl = params[0];
            return AppLauncher.loadWithMirrorFallback(targetUrl);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Results of ServersTask: null, empty or the literal "null" show a connection alert
            // instead of loading servers.
            if (result!=null&&!result.isEmpty()&&!result.equals("null")) {

                // The shared dialog is hidden only in this success branch.
                progressDialog.hide();

                if (result .equals("")) {
                } else {
                    // A reply shorter than 6 characters containing "ok" means the cached list is
                    // current. Example: "ok" swaps in the saved "servers_save" text.
                    if(result.length()<6&result.contains("ok")){//no newer list, use the cached one
                        result = prefs.getString("servers_save", "default value");
                    }
                    else if(result.contains("servers_ver")){// the result is correct, then cashe the version and the result
                        // A full reply carries its version in servers_ver[0].servers1. The raw
                        // reply and that version are cached together, so the next request sends
                        // the new upd_cnt.
                        String servers_ver = "0";
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(result);
                            JSONArray array = obj.getJSONArray("servers_ver");
                            JSONObject JO = array.getJSONObject(0);
                            servers_ver = JO.getString("servers1");
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("servers_save",result );
                            editor.putString("servers_uv",servers_ver );
                            editor.apply();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Note : result can be the one from server or the cached result
                    serversJson=result;
                    // now check the decode.com updade
                    parseDecodeUpdate(result,"decode.com");
                    // Both values default to "default value" when never saved, so the first run
                    // goes to DecodeUpdateTask unless parseDecodeUpdate produced that exact text.
                    String decodeup = prefs.getString("decodeupd", "default value");
                    String decode = prefs.getString("decode", "default value");
                    // A version mismatch fetches a new decode text; a match reuses the cached one
                    // right away.
                    if(!decodeup.equals(decodeUpdate)){
                        String Url = Main0Activity.baseUrl + "upd/newupd/decode.php";
                        // decodeKey stays as it was until this task completes.
                        decodeTask = new DecodeUpdateTask();//just cashing the new version of decode
                        decodeTask.execute(Url);
                    }
                    else{
                        decodeKey=decode;
                    }
                }
            }
            else{
                 try {
                     dialogHelper.showAlert(Q_VideoPlay.this,"تأكد من جودة اتصالك بالانترنيت",
                             "يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة قم بالخطوات التالية : اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك", false);
                 }
                 catch (Exception e){
                 }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Q_VideoPlay.this, R.style.AppTheme_Dark_Dialog);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(Q_VideoPlay.this.getResources().getString(R.string.please_wait));
            progressDialog.show();
        }
    }
    /**
     * Caches a fresh decode text and adopts it as decodeKey. It relies on decodeUpdate having been
     * set by parseDecodeUpdate before it was started.
     */
    private class DecodeUpdateTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {

            String targetUrl = params[0];
            return AppLauncher.loadWithMirrorFallback(targetUrl);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A failed or empty download changes nothing, so the old cache stays and decodeKey
            // keeps its current value.
            if (result==null||result.length()==0) {
            }
            else{
                // now we cash the new version
                SharedPreferences.Editor editor = prefs.edit();
                // The version is saved together with the text it belongs to, so the next
                // comparison in ServersTask matches.
                editor.putString("decodeupd",decodeUpdate );
                editor.putString("decode",result );
                editor.apply();
                decodeKey=result;
            }
        }
    }

}
