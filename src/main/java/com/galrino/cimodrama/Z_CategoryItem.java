/*
 * Shows one category's items in a list and lets the user play or download an item, or mark the
 * whole category as a favourite. onCreate reads the intent extras and starts SongsTask, which
 * fills the songs list and the three parallel id, title and URL lists and then builds the adapter.
 * When the intent carried no "serverMethod", SongsTask then starts ServersTask, which may in turn
 * start DecodeUpdateTask. Together they fill serverMethod and decodeKey and cache them in prefs
 * under "servers_save", "servers_uv", "decodeupd" and "decode". Tapping a row passes serverMethod
 * and decodeKey on to the player or download screen. The favourite menu methods use the Menu
 * stored by onCreateOptionsMenu, so they must run after it.
 */
package com.galrino.cimodrama;

import app.util.AdManager;
import app.util.AlertHelper;
import app.util.AppConfig;
import app.util.AppLauncher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prefs.PrefsHelper;
import app.adapters.FavoriteAdapter;

import database.FavoritesDatabase;
import database.FavouriteActions;
import database.VideoItem;
import database.FavouriteRecord;

import models.FavouriteItem;

public class Z_CategoryItem extends AppCompatActivity {
    Toolbar toolbar;
    String chatKey;
    ListView songList;
    CollapsingToolbarLayout collapsingToolbar;
    /**
     * Array copies of songIds, songNameList and songNames. They start empty in onCreate and are
     * refreshed with toArray after each item is added in SongsTask.
     */
    String [] songIdArray;
    String [] songNameArray;
    String [] songUrlArray;
    public FavoritesDatabase favouriteDb;
    /**
     * Item ids as strings, in the same order as songs.
     */
    ArrayList<String> songIds;
    /**
     * Item titles in songs order, sent to the player as "array_name".
     */
    ArrayList<String> songNameList;
    /**
     * Holds each item's URL in songs order, sent to the player as "array_url".
     */
    ArrayList<String> songNames;
    ProgressBar progressBar;
    /**
     * Set to true only when the intent lacks "serverMethod". SongsTask checks it after a
     * successful load to decide whether to run ServersTask.
     */
    boolean needsServerFetch;
    private Menu menu;
    public FavouriteActions songDb;
    List<FavouriteItem> songs;
    FavoriteAdapter songAdapter;
    Context context = this;
    private FavouriteItem currentSong;
    /**
     * Keeps its default 0 in this class and is only passed to FavoriteAdapter.
     */
    private int listMode;
    int categoryPosition;
    int typeIndex;
    /**
     * Records read from songDb in onCreate and onResume. SongsTask lists them when
     * categoryPosition is 0.
     */
    List<FavouriteRecord> savedSongs;
    ImageView catPicView;
    String constantLink;
    String contentType, catImageUrl, catImageLink, defaultImageUrl, serverMethod, decodeKey;
    String favouriteKey;
    FirebaseAnalytics analytics;
    AdManager adHelper;
    AlertHelper dialogHelper;
    SharedPreferences prefs;
    /**
     * Fetches the server configuration text. It either uses the fresh reply or falls back to the
     * cached one, stores the result in serverMethod, and then settles decodeKey from prefs or
     * through DecodeUpdateTask.
     */
    private class ServersTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            songList.setVisibility(View.GONE);

        }

        @Override
        protected String doInBackground(String... args) {
            return AppLauncher.loadWithMirrorFallback(args[0]);
        }

        @Override
        protected void onPostExecute(String dataServers) {
            super.onPostExecute(dataServers);
            // The literal text "null" counts as a failed reply, like a null or empty string.
            if(dataServers!=null &&  !dataServers.isEmpty() && !dataServers.equals("null")) {
                progressBar.setVisibility(View.INVISIBLE);
                songList.setVisibility(View.VISIBLE);


                if (!dataServers.equals("")) {
                    // A reply shorter than 6 characters that contains "ok", such as "ok", means
                    // nothing changed, so the cached full reply is used. If nothing was ever
                    // cached, the prefs default string is used instead.
                    if ((dataServers.length() < 6) && dataServers.contains("ok")) {
                        dataServers = prefs.getString("servers_save", "default value");
                    } else if (dataServers.contains("servers_ver")) {

                        try {
                            JSONObject serversAll = new JSONObject(dataServers);
                            final JSONArray serversObj = serversAll.getJSONArray("servers_ver");
                            final JSONObject obj = serversObj.getJSONObject(0);
                            final String serversUpd = obj.getString("servers1");
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("servers_save", dataServers);
                            editor.putString("servers_uv", serversUpd);
                            editor.apply();


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // From here the chosen text, fresh or cached, becomes serverMethod and is
                    // scanned for the "decode.com" entry, which sets decodeUpdate.
                    final String serversNew = dataServers;
                    serverMethod = serversNew;
                    parseDecodeUpdate(serversNew, "decode.com");
                    String  decodeupd = prefs.getString("decodeupd", "default value");
                    final String decodeNew = prefs.getString("decode", "default value");
                    // A stored version that differs from the parsed one triggers a download. If
                    // decodeUpdate is still null because its entry failed to parse, equals returns
                    // false, so a download also runs. On a match the cached decode text is used.
                    if (!decodeupd.equals(decodeUpdate)) {

                        final String urlDecode = Main0Activity.baseUrl + "upd/newupd/decode.php";


                        decodeTookTask = new DecodeUpdateTask();
                        decodeTookTask.execute(urlDecode);
                    } else {
                        decodeKey = decodeNew;

                    }
                }


            }
            else {
                // Failure path: the list is shown again and the alert is raised. serverMethod and
                // decodeKey stay as they were, null when the intent gave none.
                progressBar.setVisibility(View.INVISIBLE);
                songList.setVisibility(View.VISIBLE);
                try {
                    dialogHelper.showAlert(Z_CategoryItem.this,"تأكد من جودة اتصالك بالانترنيت","يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة قم بالخطوات التالية : اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك",false);
                } catch (Exception e) {
                }

            }
        }
    }
    String decodeUpdate;
    DecodeUpdateTask decodeTookTask;
    /**
     * Downloads the decode text. Only a non-empty reply updates prefs and decodeKey, so an empty
     * or null reply leaves the previous decodeKey in place.
     */
    private class DecodeUpdateTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {

            return AppLauncher.loadWithMirrorFallback(args[0]);

        }

        @Override
        protected void onPostExecute(String dataDecode) {
            super.onPostExecute(dataDecode);
            if(dataDecode!=null &&  dataDecode.length() != 0 ) {

                SharedPreferences.Editor editor = prefs.edit();
                // decodeUpdate is read when the task finishes, so the version saved is whatever
                // parseDecodeUpdate last set.
                editor.putString("decodeupd", decodeUpdate);
                editor.putString("decode", dataDecode);
                editor.apply();

                decodeKey = dataDecode;
            }
        }
    }
    /**
     * Finds appNumber in the text, steps back 20 characters and takes the first "{" ... "}" after
     * that point as one flat JSON object, then reads "upd_decode" from it. For example, if
     * appNumber sits at index 50, the scan starts at index 30. So the opening brace must lie
     * within those 20 characters, and the object must hold no nested braces. If appNumber sits
     * fewer than 20 characters from the start, the scan starts at index 0. If appNumber is
     * missing, decodeUpdate becomes "1". A JSON error leaves decodeUpdate as it was.
     */
    public void parseDecodeUpdate(String arrayUpds, String appNumber) {
        try {
            int keyIndex = arrayUpds.indexOf(appNumber);
            final String arrDecodeNumcom = arrayUpds.substring(keyIndex < 0 ? keyIndex : Math.max(0, keyIndex - 20));
            // If no "{" follows the scan start, indexOf gives -1 and substring throws. The outer
            // catch then sets decodeUpdate to "1".
            final String  arrDecodeNum =arrDecodeNumcom.substring(arrDecodeNumcom.indexOf("{"));
            // If no "}" follows, the end index becomes 0. The empty string then fails JSON
            // parsing, and the inner catch leaves decodeUpdate unchanged.
            String arrDecode = arrDecodeNum.substring(0, arrDecodeNum.indexOf("}") + 1);

            //Parse Single array
            try {
                JSONObject sub_obj = new JSONObject(arrDecode);
                decodeUpdate = sub_obj.getString("upd_decode");

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {

            decodeUpdate = "1";
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_activity);
        dialogHelper = new AlertHelper();
        /*
         * Firebase Analytics
         */
        analytics = FirebaseAnalytics.getInstance(this);
        /*
         * Admob Ads
         */
        try {
            // A failure while setting up the banner is swallowed, so the screen still opens
            // without an ad.
            adHelper = new AdManager();
            RelativeLayout rlAd = (RelativeLayout) findViewById(R.id.admob_layout);
            adHelper.loadBanner(this,rlAd);
        } catch (Exception e) {
        }


        toolbar = findViewById(R.id.toolbar);
        favouriteDb = new FavoritesDatabase(this);
        songDb = new FavouriteActions(this);
        try {
            // If reading the records throws, savedSongs keeps its previous value, which is null on
            // first creation.
            savedSongs= songDb.getAll();
        } catch (Exception e) {
        }

        SharedPreferences sharedPreferences=this.getSharedPreferences("cimodrama",Context.MODE_PRIVATE);
        prefs = PrefsHelper.getPrefs(this);



        collapsingToolbar = findViewById(R.id.collapsing_toolbar_layout);
        Typeface tfHacen = Typeface.createFromAsset(getAssets(), "Hacen.ttf");
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
        collapsingToolbar.setExpandedTitleTypeface(tfHacen);
        collapsingToolbar.setCollapsedTitleTypeface(tfHacen);


        // The toolbar title comes from the shared AppConfig.selectedTitle. The same title labels
        // analytics events, the dialog extras and favourite records.
        toolbar.setTitle(AppConfig.selectedTitle);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        songList = findViewById(R.id.lsv_cat_item);
        songList.setFastScrollAlwaysVisible(true);
        songList.setItemsCanFocus(true);

        progressBar = findViewById(R.id.progressBar1);

        needsServerFetch = false; //flag for determining need for servers_ver  & decode


        Intent intent = getIntent();
        categoryPosition = intent.getIntExtra("POSITION", 0);
        // Publishing the position through AppConfig.categoryId matters. The list URL and the
        // favourite key (categoryId + constantLink) both read it from there, not from
        // categoryPosition.
        AppConfig.categoryId = categoryPosition;


        constantLink = intent.getStringExtra("CONSTANT_LINK");

        catImageUrl = intent.getStringExtra("CAT_IMAGE_URL");


        catImageLink = intent.getStringExtra("CAT_IMAGE_Link");

        // With "serverMethod" present, its value and the "decode" extra are used as given and no
        // server fetch runs. Otherwise needsServerFetch defers the fetch until the list has
        // loaded.
        if(intent.hasExtra("serverMethod")){

            serverMethod = intent.getStringExtra("serverMethod");

            decodeKey = intent.getStringExtra("decode");
        }else{
            needsServerFetch = true;
        }
        contentType = intent.getStringExtra("type");
        typeIndex = intent.getIntExtra("num_int", 0);


        if (contentType.length() > typeIndex) {
            contentType.substring(typeIndex, typeIndex + 1);
        }
        // Any exception in the chat button setup is swallowed. For example, when chat is enabled
        // and "ingo_key" is missing, chatKey is null and equals throws. The button then keeps the
        // visibility the layout gives it, with its animation already running.
        try {
            chatKey = intent.getStringExtra("ingo_key");


            Button btnSendIngo = (Button) findViewById(R.id.send_ingo);
            Typeface typeFaceAfter = Typeface.createFromAsset(getAssets(), "notosans.ttf");
            btnSendIngo.setTypeface(typeFaceAfter);

            // Pulses the button between full and 60% opacity. Each half-cycle lasts 700 ms, and
            // the reverse mode makes it fade back and forth indefinitely.
            Animation mAnimation = new AlphaAnimation(1, 0.6f);
            mAnimation.setDuration(700);
            mAnimation.setInterpolator(new LinearInterpolator());
            mAnimation.setRepeatCount(Animation.INFINITE);
            mAnimation.setRepeatMode(Animation.REVERSE);

            btnSendIngo.startAnimation(mAnimation);


            if(AppConfig.chatEnabled) {
            if (chatKey.equals("no")) {
                btnSendIngo.setVisibility(View.GONE);
            }else {
                // The label uses the part of chatKey before the first "#", so "Drama#3" gives
                // "Drama". A key without "#" falls back to the category title.
                btnSendIngo.setText("دردشة - شات حول " + (chatKey.contains("#") ? chatKey.substring(0, chatKey.indexOf("#")) : AppConfig.selectedTitle));
                btnSendIngo.setVisibility(View.VISIBLE);
                btnSendIngo.setOnClickListener(new View.OnClickListener() {

                    @Override

                    public void onClick(View arg0) {

                        AppLauncher.openAppInStore(Z_CategoryItem.this,chatKey);
                    }
                });
            }
            }else{
                btnSendIngo.setVisibility(View.GONE);
            }
        }catch (Exception e){

        }
        final TextView tvStory = (TextView) findViewById(R.id.text_story);

        // Fallback image address built from the base link, such as "base" and "a.jpg" giving
        // "base/images/a.jpg". It is used only when catImageLink is null, empty or the text
        // "null".
        defaultImageUrl = constantLink + "/images/" + catImageUrl;

        catPicView = (ImageView) findViewById(R.id.catpic);
        if(catImageLink != null && !catImageLink.isEmpty() && !catImageLink.equals("null") && !catImageLink.equals("")){
            // Picasso shows image_vid while loading and also on a load error.
            Picasso.get().load(catImageLink).placeholder(R.drawable.image_vid).error(R.drawable.image_vid).into(catPicView);
        }
        else Picasso.get().load(defaultImageUrl).placeholder(R.drawable.image_vid).error(R.drawable.image_vid).into(catPicView);

        String catName = toolbar.getTitle().toString();


        songs = new ArrayList<>();
        //get ids & names of episodes
        new ArrayList<>();
        new ArrayList<>();
        songIds = new ArrayList<>();
        songNameList = new ArrayList<>();
        songNames = new ArrayList<>();

        // All three arrays start at length 0. toArray allocates larger arrays as the lists grow.
        songIdArray = new String[songIds.size()];
        songNameArray = new String[songNameList.size()];
        songUrlArray = new String[songNameList.size()];

        new AppLauncher(getApplicationContext());

        //load songs list

        if (AppLauncher.isNetworkConnected((this))) {
            // The request URL carries the category id, so categoryId 12 gives constantLink +
            // "/api2.php?cat_id=12".
            new SongsTask().execute(constantLink + "/api2.php?cat_id=" + AppConfig.categoryId);

        } else {
            if (AppLauncher.isNetworkConnected(this)) {

                new SongsTask().execute(constantLink + "/api2.php?cat_id=" + AppConfig.categoryId);

            } else {
                try {
                    dialogHelper.showAlert(this,"تأكد من جودة اتصالك بالانترنيت", "يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة قم بالخطوات التالية : اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك", Boolean.FALSE);
                } catch (Exception e) {
                }
            }
        }

        // Each tap opens a dialog offering to play or download the tapped item. The row position
        // indexes songs, which the adapter was built from.
        songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, final int position, long id) {
                final String url;
                final String title;
                ImageView imgFav = (ImageView)view.findViewById(R.id.img_fav);
                currentSong = songs.get(position);
                songAdapter.notifyDataSetChanged();
                currentSong.getId();
                title = currentSong.getTitle();
                url = currentSong.getUrl();
                Bundle bundle = new Bundle();
                // The analytics event records the item title joined to the category title with " -
                // ".
                bundle.putString("content", title+" - "+AppConfig.selectedTitle);
                analytics.logEvent("Songs", bundle);
                AlertDialog.Builder builder1 = new AlertDialog.Builder(Z_CategoryItem.this, R.style.AppTheme_Dark_Dialog);
                builder1.setTitle("أغنية " + title);
                builder1.setMessage("هل تريد سماع الأغنية أو تحميلها")
                        .setCancelable(true)
                        .setPositiveButton("سماع الأغنية",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        // Without the launcher, the player gets the tapped
                                        // position plus the full title and URL lists so it can
                                        // move through the category. With the launcher, the same
                                        // values go through AppLauncher.startActivityWithExtras,
                                        // which is given the target by name.
                                        if (!AppConfig.useLauncher) {

                                            Intent intent = new Intent(Z_CategoryItem.this, Z_PlayerActivity.class);
                                            intent.putExtra("id", url);
                                            intent.putExtra("eps", title);
                                            intent.putExtra("cat", AppConfig.selectedTitle);
                                            intent.putExtra("serverMethod", serverMethod);
                                            intent.putExtra("decode", decodeKey);
                                            intent.putExtra("pos", position);
                                            intent.putExtra("array_name", songNameList);
                                            intent.putExtra("array_url", songNames);
                                            startActivity(intent);

                                        } else {

                                            AppLauncher.startActivityWithExtras(Z_CategoryItem.this, url, title, AppConfig.selectedTitle, serverMethod, decodeKey, songNameList, songNames, position, "Z_PlayerActivity");
                                        }

                                    }
                                })
                        .setNegativeButton("تحميل الأغنية",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        if (!AppConfig.useLauncher) {

                                            // The download screen gets only the single item and
                                            // the server values, not the lists.
                                            Intent intent = new Intent(Z_CategoryItem.this, Download_direct.class);
                                            intent.putExtra("id", url);
                                            intent.putExtra("eps", title);
                                            intent.putExtra("cat", AppConfig.selectedTitle);
                                            intent.putExtra("serverMethod", serverMethod);
                                            intent.putExtra("decode", decodeKey);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);

                                        } else {

                                            // The launcher variant passes the same single-item
                                            // values and names the target "Download_direct".
                                            AppLauncher.startActivityWithIds(Z_CategoryItem.this, url, title, AppConfig.selectedTitle, serverMethod, decodeKey, "Download_direct");

                                        }

                                    }
                                });
                AlertDialog alert11 = builder1.create();
                alert11.show();

            }
        });


    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Menu must be stored before updateFavouriteIcon runs, because it and the add/remove
        // methods change the icon of menu item 0.
        getMenuInflater().inflate(R.menu.menu_search_ser, menu);
        this.menu = menu;

        updateFavouriteIcon();

        // The story item in this menu is always hidden on this screen.
        menu.findItem(R.id.story).setVisible(false);

        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        final MenuItem searchItem  =  menu.findItem(R.id.search);

        // When the search field loses focus, the action view collapses and the query is cleared
        // without being submitted.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b)
                {
                    // Close search when loses focus
                    searchItem.collapseActionView();
                    searchView.setQuery("", false);

                }
            }
        });

        // Filtering happens only on submit, with the query lowercased using the device locale.
        // Returning false lets SearchView do its default submit handling. onQueryTextChange
        // returns true, so typing alone does not filter.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                String text = query.toLowerCase(Locale.getDefault());
                if (songAdapter != null) {
                    songAdapter.filter(text);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Back first hides the story panel when it is visible and consumes nothing else. Only when the
     * panel is not visible does the key reach the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event)
    {
        LinearLayout storylay = (LinearLayout) findViewById(R.id.storylayout);
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (storylay.getVisibility() == View.VISIBLE))
        {
            storylay.setVisibility(View.INVISIBLE);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }



    /**
     * Saves the current category under a key made of categoryId followed by constantLink, so id 12
     * with link "L" gives "12L". The menu's first item is then switched to the filled icon.
     */
    public void addFavourite() {
        favouriteKey = AppConfig.categoryId + constantLink;
        VideoItem item = new VideoItem(favouriteKey, "" + AppConfig.categoryId, AppConfig.selectedTitle, catImageUrl , catImageLink , constantLink ,contentType,typeIndex,"1",chatKey);
        favouriteDb.add(item);

        Toast.makeText(getApplicationContext(), "تم الاضافة للمفضلة", Toast.LENGTH_SHORT).show();
        MenuItem favItem1 = menu.getItem(0);
        favItem1.setIcon(AppCompatResources.getDrawable(context, R.drawable.ic_fav_hover));
    }

    /**
     * No stored favourite gives the outline icon, and a first result whose key matches gives the
     * filled icon. A first result with a different key leaves the icon unchanged.
     */
    public void updateFavouriteIcon() {
        String favorite = AppConfig.categoryId + constantLink;
        List<VideoItem> favouriteItems = favouriteDb.getFavourites(String.valueOf(AppConfig.categoryId),constantLink);

        if (favouriteItems.size() == 0) {
            MenuItem favItem1 = menu.getItem(0);
            favItem1.setIcon(AppCompatResources.getDrawable(context, R.drawable.ic_favourate));
        } else if (favouriteItems.get(0).getKey().equals(favorite)) {
            MenuItem favItem1 = menu.getItem(0);
            favItem1.setIcon(AppCompatResources.getDrawable(context, R.drawable.ic_fav_hover));
        }
    }

    /**
     * Removal builds a record from the key alone and sets the outline icon on menu item 0.
     */
    public void removeFavourite() {
        favouriteKey = AppConfig.categoryId + constantLink;
        VideoItem item = new VideoItem(favouriteKey);
        favouriteDb.remove(item);

        Toast.makeText(getApplicationContext(), "تم الحذف من المفضلة", Toast.LENGTH_SHORT).show();
        MenuItem favItem = menu.getItem(0);
        favItem.setIcon(AppCompatResources.getDrawable(context, R.drawable.ic_favourate));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //find out which menu item was pressed
        switch (item.getItemId()) {
            // Toggles the favourite: it adds when nothing is stored for this category and link,
            // and removes when the first stored key matches. A non-matching first record changes
            // nothing.
            case R.id.menu_fav:
                favouriteKey = AppConfig.categoryId + constantLink;
                List<VideoItem> favouriteItems = favouriteDb.getFavourites(String.valueOf(AppConfig.categoryId),constantLink);
                if (favouriteItems.size() == 0) {
                    addFavourite();
                } else if (favouriteItems.get(0).getKey().equals(favouriteKey)) {
                    removeFavourite();
                }
                return true;

            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }


    /**
     * Builds a new adapter over the same songs list each time and replaces the list's adapter.
     */
    public void refreshAdapter() {
        songAdapter = new FavoriteAdapter(this,
                R.layout.songs_lsv_item, songs, listMode, AppConfig.selectedTitle,songDb);

        songList.setAdapter(songAdapter);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Reloads the saved records on each resume, swallowing any read error.
        try {
            savedSongs= songDb.getAll();
        } catch (Exception e) {
        }
    }

    /**
     * Downloads the category's item list and makes up to three attempts. For example, an empty
     * first reply and a null second reply lead to a third call, whose result is returned whatever
     * it is.
     */
    private class SongsTask extends AsyncTask<String, Void, String> {

        @Override

        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
            songList.setVisibility(View.GONE);

        }


        @Override
        protected String doInBackground(String... args) {


            String jsonString = AppLauncher.loadWithMirrorFallback(args[0]);
            if (jsonString == null || jsonString.length() == 0) {
                jsonString = AppLauncher.loadWithMirrorFallback(args[0]);

            }

            if (jsonString == null || jsonString.length() == 0) {
                jsonString = AppLauncher.loadWithMirrorFallback(args[0]);
            }

            return jsonString;
        }

        @Override
        protected void onPostExecute(String dataSongs) {
            super.onPostExecute(dataSongs);
            // The progress bar is hidden and the list shown before the reply is checked, so both
            // success and failure end with the list visible.
            progressBar.setVisibility(View.INVISIBLE);
            songList.setVisibility(View.VISIBLE);
            if(dataSongs!=null &&  dataSongs.length() != 0 ) {
                // For category position 0, the reply only has to be non-empty. The rows come from
                // the saved records, are titled "name - category", and are all marked as
                // favourites. A record that throws is skipped.
                if (categoryPosition == 0) {

                    for (int i = 0; i < savedSongs.size(); i++) {
                        try {
                            FavouriteRecord song = savedSongs.get(i);
                            FavouriteItem emp = new FavouriteItem();
                            emp.setId(song.getId());
                            emp.setTitle(song.getName() + " - " + song.getCategory());
                            emp.setUrl(song.getUrl());
                            emp.setFavourite(true);
                            songs.add(emp);
                        }catch (Exception e){

                        }
                    }
                } else {

                    // Other categories read the "HDvideo" array. Each entry gives id, video_title
                    // and video_url, and is marked favourite when songDb finds a record with that
                    // URL. A JSON error stops at the bad entry, and the entries added before it
                    // stay in the list.
                    try {
                        JSONObject heroObj = new JSONObject(dataSongs);
                        final JSONArray heroArray = heroObj.getJSONArray("HDvideo");

                        for (int i = 0; i < heroArray.length(); i++) {
                            final JSONObject obj = heroArray.getJSONObject(i);

                                FavouriteItem emp = new FavouriteItem();
                                emp.setId(obj.getInt("id"));
                                emp.setTitle(obj.getString("video_title"));
                                final String url = obj.getString("video_url");
                                emp.setUrl(url);

                                // check whether this song was saved before
                                List<FavouriteRecord> checkSong = songDb.findByUrl(url);
                                if (checkSong.size() == 0) {
                                    emp.setFavourite(false);
                                } else {
                                    emp.setFavourite(true);

                                }
                                songs.add(emp);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                //get ids & names of episodes
                for (int i = 0; i < songs.size(); i++) {
                    currentSong = songs.get(i);

                    songIds.add(String.valueOf( currentSong.getId()));

                    songIdArray = songIds.toArray(songIdArray);
                    songNameList.add(String.valueOf( currentSong.getTitle()));

                    songNameArray = songNameList.toArray(songNameArray);

                    songNames.add(String.valueOf( currentSong.getUrl()));

                    songUrlArray = songNames.toArray(songUrlArray);


                }
                refreshAdapter();

                //get serversver from online file
                if (needsServerFetch) {

                    if (!prefs.contains("servers_uv")) {
                        final String urlServers = Main0Activity.baseUrl + "upd/newupd2/servers2.php?version=5&for_tv=1&upd_cnt=0";
                        new ServersTask().execute(urlServers);
                    } else {
                        final String serversVerUpdateSaved = prefs.getString("servers_uv", "0");
                        final String urlServersUpdate = Main0Activity.baseUrl + "upd/newupd2/servers2.php?version=5&for_tv=1&upd_cnt=" + serversVerUpdateSaved;
                        new ServersTask().execute(urlServersUpdate);
                    }
                }
            }
            else{
                // An empty or null reply after all three attempts shows the same alert used by the
                // other failure paths. Any error while showing it is swallowed.
                try {
                    dialogHelper.showAlert(Z_CategoryItem.this,"تأكد من جودة اتصالك بالانترنيت","يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة قم بالخطوات التالية : اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك",false);
                } catch (Exception e) {
                }
            }
        }
    }













}
