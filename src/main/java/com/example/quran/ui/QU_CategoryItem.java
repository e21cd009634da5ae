/*
 * Shows one Quran category as a list of videos, with a header image, a chat button, a favourite
 * toggle and a numeric search. In onCreate the intent extras fill the shared fields and
 * Constant.CATEGORY_ID. A launch from favourites first runs DetailLoadTask, which either goes on
 * to VideoListLoadTask or hands off to Q_CategoryItem and finishes. Any other launch runs
 * VideoListLoadTask directly, and after the list loads it also fetches a server method through
 * getServerMethod. Tapping a row marks it watched in the "cimodrama" preferences and opens
 * QU_VideoPlay with the category's extras.
 */
package com.example.quran.ui;

import app.util.AppConfig;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.util.AlertHelper;
import com.example.util.Constant;
import com.example.util.GoogleAdsHelper;
import com.example.util.ImageUtils;
import com.example.util.JsonUtils;
import com.example.util.NewManager;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.galrino.cimodrama.Q_CategoryItem;
import com.galrino.cimodrama.R;

import prefs.PrefsHelper;

import favorites.DataHelper;
import favorites.FavoriteItem;

import adapters.VideoAdapter;

import theme.ThemeIcons;

import listing.ListEntry;
import models.VideoItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QU_CategoryItem extends AppCompatActivity {

    /**
     * Holds the ListEntry wrappers that the adapter shows; the row click handler indexes this list
     * by position, so it must stay in step with what the ListView displays.
     */
    List adapterItems = new ArrayList();
    List extraItems = new ArrayList();
    int selectedIndex = 0;

    int categoryPosition;
    /**
     * These are filled from intent extras in onCreate and forwarded unchanged to the next screen,
     * except ingoKey, which DetailLoadTask may replace with the server's value.
     */
    String constantLink, catImageUrl, catImageLink, serverMethod, decodeKey, ingoKey, favKey, videoType, reelsFlag;
    private VideoItem currentVideo;
    private Menu optionsMenu;

    TextView storyText;
    ImageView catImage;

    CollapsingToolbarLayout collapsingToolbar;

    Toolbar toolbar;
    /**
     * Parsed VideoItems in server order; this list backs the adapter and is the source that
     * adapterItems is built from.
     */
    List videoItems;
    ArrayList videoIds;
    ArrayList unusedListOne;
    ArrayList unusedListTwo;
    ArrayList videoTitles;
    String[] videoIdArray;
    String[] videoTitleArray;

    JsonUtils jsonUtils;
    public DataHelper favStore;

    ListView listView;
    VideoAdapter videoAdapter;
    ProgressBar progressBar;
    /**
     * Set true only when the intent has no "getFromFav" extra; it makes VideoListLoadTask call
     * getServerMethod after a successful load.
     */
    boolean needsServerMethod;
    SharedPreferences prefs;
    SharedPreferences appSettings;
    AlertHelper alertManager;
    String typeInitial = "";
    String imageUrl;
    /**
     * True only when the "getFromFav" extra is present, using true as the default, and it sends
     * onCreate through DetailLoadTask instead of loading the list directly.
     */
    boolean fromFavourites = false;
    int numInt;

    Context context = this;


    /**
     * Glide loads the image a second time just to read its intrinsic size, and the callback only
     * changes catImage's scale type; loadImageSmart sets the actual picture.
     */
    private void checkImageOrientation(String imageUrl) {
        try {
            Glide.with(this)
                    .load(imageUrl)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            final Drawable drawable = resource;
                            final int width = drawable.getIntrinsicWidth();
                            final int height = drawable.getIntrinsicHeight();

                            // Portrait images are letterboxed. A 600x900 drawable gets FIT_CENTER,
                            // while a 900x600 or a square one gets FIT_XY and is stretched to fill
                            // the header.
                            if (height > width) {
                                catImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else {
                                catImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
        } catch (Exception ignored) {
        }
    }

    /**
     * Stores the current category as a favourite and switches the first menu item to the filled
     * icon. Any exception is swallowed, so a failed insert shows no toast and leaves the icon
     * unchanged.
     */
    public void AddtoFav(){
        try	{
            // The key is the int ID followed by the link string. With CATEGORY_ID 12 and
            // constantLink "base/" it reads "12base/", the same key RemoveFav and the menu toggle
            // compose.
            favKey = Constant.CATEGORY_ID + constantLink;
            String categoryIdText = ""+Constant.CATEGORY_ID;
            favStore.insert(new FavoriteItem(favKey , categoryIdText , Constant.CATEGORY_TITLE , catImageUrl , catImageLink , constantLink , videoType , numInt ,  "1" , ingoKey , "0" ));
            Toast.makeText(getApplicationContext() , "تم الاضافة للمفضلة" , Toast.LENGTH_SHORT).show() ;
            // Item 0 of the inflated menu is the favourite item. The menu must already exist,
            // which is why FirstFav is called only from onCreateOptionsMenu after optionsMenu is
            // set.
            MenuItem item = optionsMenu.getItem(0);
            item.setIcon(ThemeIcons.getIcon(context, R.drawable.ic_fav_hover));
        } catch (Exception ignored) {
        }
    }


    /**
     * Sets the favourite icon when the menu is created. It shows the outline icon when no record
     * matches and the filled icon when the first match carries the composed key.
     */
    public void FirstFav(){
        try	{
            String FavIdKey = Constant.CATEGORY_ID + constantLink;
            // Lookup is by category ID and link, and only the first result is compared. A
            // non-empty result whose key differs leaves the icon as it was inflated.
            List<FavoriteItem> FavIdKeyFindList = favStore.findFavorites(String.valueOf(Constant.CATEGORY_ID) , constantLink );

            if (FavIdKeyFindList.size() == 0) {
                MenuItem item = optionsMenu.getItem(0);
                item.setIcon(ThemeIcons.getIcon(context, R.drawable.ic_favourite));
            } else {
                if (FavIdKeyFindList.get(0).getKey().equals(FavIdKey)){
                    MenuItem item = optionsMenu.getItem(0);
                    item.setIcon(ThemeIcons.getIcon(context, R.drawable.ic_fav_hover));
                };
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Removal needs only the key, so a FavoriteItem is built from favKey alone; the toast and the
     * outline icon follow the remove call.
     */
    public void RemoveFav(){
        try	{
            favKey = Constant.CATEGORY_ID + constantLink;
            FavoriteItem favouriteItem = new FavoriteItem(favKey);
            favStore.remove(favouriteItem);
            Toast.makeText(getApplicationContext(), "تم الحذف من المفضلة" , Toast.LENGTH_SHORT).show() ;
            MenuItem item = optionsMenu.getItem(0);
            item.setIcon(ThemeIcons.getIcon(context, R.drawable.ic_favourite));
        } catch (Exception ignored) {
        }
    }

    /**
     * Asks NewManager for the server list. On success the decode path is stored in serverMethod,
     * which the row click forwards to QU_VideoPlay, and on error an internet error is shown.
     */
    public void getServerMethod() {
        NewManager.loadServers(this, progressBar, new NewManager.ServersCallback() {
            @Override
            public void onSuccess(String decodePath) {
                serverMethod = decodePath;
            }
            @Override
            public void onError(String errorMessage) {
                NewManager.showInternetError(QU_CategoryItem.this);
            }
        }, listView);
    }

    /**
     * Sets up the chat button: the font, a pulsing animation, its label and its visibility. It
     * depends on ingoKey, so it runs again whenever DetailLoadTask changes that key.
     */
    public void ingoMethode(){
        Button msb = (Button) findViewById(R.id.send_ingo);
        Typeface faceNotoSans = Typeface.createFromAsset(this.getAssets() , "notosans.ttf");
        msb.setTypeface(faceNotoSans);
        // Alpha goes from 1.0 to 0.6 over 700 ms and then reverses, repeating without end, which
        // gives a steady pulse.
        Animation animation = new AlphaAnimation(1.0f, 0.6f);
        animation.setDuration(700);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        msb.startAnimation(animation);
        // The button shows only when chat is enabled in AppConfig and the key is not "no". A null
        // ingoKey with chat enabled throws here, and the callers' try blocks swallow that.
        if (AppConfig.chatEnabled && !ingoKey.equals("no")) {
            String newKey = "";
            if (ingoKey.contains("#")) {
                // A key with '#' names its chat in the part before '#'.
                newKey = ingoKey.substring(0, ingoKey.indexOf("#"));
            } else {
                // With no '#', the label falls back to the category title; a key like "Group#7"
                // labels the button with "Group".
                newKey = Constant.CATEGORY_TITLE;
            }
            msb.setText("دردشة - شات حول "+ newKey);
            msb.setVisibility(View.VISIBLE);
            // The click opens chat with the whole key, including any part after '#'.
            msb.setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                           JsonUtils.open_cht(QU_CategoryItem.this , ingoKey);
                        }
                    });
        } else {
            msb.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the extras, sets up the header and image, and starts the right loader for the launch
     * source. It also registers the row click and back handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_activity);

        alertManager = new AlertHelper();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        favStore = new DataHelper(this);
        // This file holds the watched flags, keyed by link, video ID and title. It is separate
        // from the settings returned by PrefsHelper.
        prefs = this.getSharedPreferences("cimodrama", Context.MODE_PRIVATE);
        appSettings = PrefsHelper.getPrefs(this);

        collapsingToolbar = findViewById(R.id.collapsing_toolbar_layout);
        Typeface faceCairo = Typeface.createFromAsset(this.getAssets() , "cairo.ttf");
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
        collapsingToolbar.setExpandedTitleTypeface(faceCairo);
        collapsingToolbar.setCollapsedTitleTypeface(faceCairo);

        toolbar.setTitle(Constant.CATEGORY_TITLE);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        listView = (ListView) findViewById(R.id.lsv_cat_item);
        listView.setFocusable(true);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // Starts false; it turns true below only when the intent lacks "getFromFav".
        needsServerMethod = false;

        Intent intent = getIntent();
        categoryPosition = intent.getIntExtra("POSITION", 0);
        // CATEGORY_ID is static and shared across the app. Setting it here lets the request URLs
        // and favourite keys in this screen use the incoming POSITION.
        Constant.CATEGORY_ID = categoryPosition;
        constantLink = intent.getStringExtra("CONSTANT_LINK");
        catImageUrl = intent.getStringExtra("CAT_IMAGE_URL");
        catImageLink = intent.getStringExtra("CAT_IMAGE_Link");

        try {
            reelsFlag = intent.getStringExtra("reels");
        } catch (Exception e) {
            reelsFlag = "0";
        }

        if (intent.hasExtra("serverMethod")) {
            serverMethod = intent.getStringExtra("serverMethod");
            decodeKey = intent.getStringExtra("decode");
        }

        if (intent.hasExtra("getFromFav")) {
            fromFavourites = intent.getBooleanExtra("getFromFav", true);
        } else {
            needsServerMethod = true;
        }

        videoType = intent.getStringExtra("type");
        // num_int indexes a character of the "type" string. Each screen launched from here
        // receives it plus one, so the index moves forward one step per hop.
        numInt = intent.getIntExtra("num_int", 0);
        // The character is taken only when it exists. With type "abc" and num_int 1, typeInitial
        // is "b"; with num_int 3 it stays "".
        if (videoType.length() > numInt) {
            typeInitial = videoType.substring(numInt, numInt + 1);
        }

        // ingoMethode runs with the extra's value here; DetailLoadTask may later replace the key
        // and run it again.
        try {
            ingoKey = intent.getStringExtra("ingo_key");
            ingoMethode();
        } catch (Exception ignored) {
        }
        storyText = findViewById(R.id.text_story);

        // Fallback header URL built from the base link: "base" plus "/images/" plus "c.jpg" gives
        // "base/images/c.jpg".
        imageUrl = constantLink + "/images/" + catImageUrl;
        catImage = findViewById(R.id.catpic);
        // An absent, empty or literal "null" CAT_IMAGE_Link selects the composed URL. Only a real
        // link gets the orientation check.
        if (catImageLink == null || catImageLink.isEmpty() || catImageLink.equals("null")|| catImageLink.equals("")) {
            ImageUtils.loadImageSmart(imageUrl, catImage, R.drawable.image_vid);
        } else {
            try {
                checkImageOrientation(catImageLink);
                ImageUtils.loadImageSmart(catImageLink, catImage, R.drawable.image_vid);
            }catch (Exception ignored) {}
        }

        toolbar.getTitle().toString();

        videoItems = new ArrayList();
        unusedListOne = new ArrayList();
        unusedListTwo = new ArrayList();
        videoIds = new ArrayList();
        videoTitles = new ArrayList();
        // Both arrays start at length zero. toArray on a list longer than the array returns a new
        // array of the right size, which the loop in VideoListLoadTask relies on.
        videoIdArray = new String[videoIds.size()];
        videoTitleArray = new String[videoTitles.size()];
        jsonUtils = new JsonUtils(getApplicationContext());

        // From favourites, the detail endpoint (extra=) runs first so the server can redirect the
        // category or update its chat key before the list is fetched.
        if (fromFavourites) {
            boolean loading = false;
            try {
                if (JsonUtils.isNetworkAvailable(this)) {
                    new DetailLoadTask().execute(constantLink + "v7/upd/api.php?extra=" + categoryPosition + "&section=quran");
                    loading = true;
                } else {
                    if (JsonUtils.isNetworkAvailable(this)) {
                        new DetailLoadTask().execute(constantLink + "v7/upd/api.php?extra=" + categoryPosition + "&section=quran");
                        loading = true;
                    }
                }
            } catch (Exception e) {
                // If starting the detail task throws, the plain list load for this category runs
                // instead, and the alert is skipped.
                new VideoListLoadTask().execute(constantLink + "v7/upd/api.php?cat_id=" + Constant.CATEGORY_ID + "&section=quran");
                loading = true;
            }
            // loading stays false only when no network was reported, and that case shows the
            // connection alert.
            if (!loading) {
                try {
                    alertManager.showAlert(QU_CategoryItem.this, "تأكد من جودة اتصالك بالانترنيت", "يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة "+
                            "قم بالخطوات التالية : " + "اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك", Boolean.valueOf(false));
                } catch (Exception ignored) {
                }
            }

        } else {
            // A normal launch goes straight to the list endpoint (cat_id=) and skips the detail
            // step.
            if (JsonUtils.isNetworkAvailable(this)) {
                new VideoListLoadTask().execute(constantLink + "v7/upd/api.php?cat_id=" + Constant.CATEGORY_ID + "&section=quran");
            } else {
                if (JsonUtils.isNetworkAvailable(this)) {
                    new VideoListLoadTask().execute(constantLink + "v7/upd/api.php?cat_id=" + Constant.CATEGORY_ID + "&section=quran");
                } else {
                    try {
                        alertManager.showAlert(QU_CategoryItem.this, "تأكد من جودة اتصالك بالانترنيت", "يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة "+
                                "قم بالخطوات التالية : " + "اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك", Boolean.valueOf(false));
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        // Position indexes adapterItems, so entries that wrap ads are ignored and only video
        // entries open the player.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
                ListEntry selectedItem = (ListEntry) adapterItems.get(position);
                if (selectedItem.isAd()) {
                    return;
                }

                VideoItem videoItem = (VideoItem) selectedItem.getContent();
                currentVideo = videoItem;
                // The watched flag is set in memory and the adapter is refreshed, so the row's
                // state updates at once, before the new screen opens.
                currentVideo.setWatched(true);
                videoAdapter.notifyDataSetChanged();
                int videoId = currentVideo.getId();
                String videoTitle = currentVideo.getTitle();
                SharedPreferences.Editor editor = prefs.edit();
                // Same key format VideoListLoadTask reads, so the flag survives restarts: link
                // "base/", id 5 and title "Fatiha" give "base/ - 5 - Fatiha".
                String watchedKey = constantLink + " - " + videoId + " - " + videoTitle;
                editor.putBoolean(watchedKey, true);
                editor.apply();
                Intent intent = new Intent(getApplicationContext(), QU_VideoPlay.class);
                intent.putExtra("POSITION", videoId);
                intent.putExtra("VIDEO_NAME", videoTitle);
                intent.putExtra("constantLink", constantLink);
                intent.putExtra("decode", decodeKey);
                intent.putExtra("serverMethod", serverMethod);
                intent.putExtra("type", videoType);
                intent.putExtra("ingo_key", ingoKey);
                // The type index is advanced by one for the player, following the same rule as the
                // forward to Q_CategoryItem.
                intent.putExtra("num_int", numInt + 1);
                startActivity(intent);
            }
        });

        // Back first hides the story panel when it is visible, and only finishes the activity when
        // the panel is already hidden.
        getOnBackPressedDispatcher().addCallback(this,  new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                LinearLayout storylayout = (LinearLayout) findViewById(R.id.storylayout);
                if (storylayout.getVisibility() == View.VISIBLE) {
                    storylayout.setVisibility(View.INVISIBLE);
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Inflates the search and favourite menu, stores it for the favourite helpers, and sets the
     * favourite icon. It also hides the story item and wires the numeric search to the adapter's
     * filter.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_search_ser, menu);
        optionsMenu = menu;
        FirstFav();

        MenuItem storyMenu = (MenuItem) menu.findItem(R.id.story);
        storyMenu.setVisible(false) ;

        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        MenuItem searchItem = menu.findItem(R.id.search);
        // The numeric keyboard fits searches by episode number, though any text still passes
        // through the same filter.
        searchView.setInputType(InputType.TYPE_CLASS_NUMBER);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus collapses the search field and clears the query. Clearing the query
                // sends empty text to onQueryTextChange, which passes "" to the adapter's filter.
                if (!hasFocus) {
                    searchItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering happens on every change. It is skipped while the adapter is null, that
                // is, before the first list load has finished.
                String text = newText.toLowerCase(Locale.getDefault());
                VideoAdapter videoAdapter = QU_CategoryItem.this.videoAdapter;
                if (videoAdapter != null) {
                    videoAdapter.filter(text);
                }
                // Returning false lets SearchView carry on with its default handling, while submit
                // returns true and does nothing more.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles the menu: story selections are consumed with no action, favourite toggles the stored
     * record, and home behaves like back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.story) {
            return true;
        } else if (itemId == R.id.menu_fav) {
            try {
                // Same lookup as FirstFav: an empty result adds, and a first match with the
                // composed key removes. A first match with any other key does nothing.
                favKey = Constant.CATEGORY_ID + constantLink;
                List<FavoriteItem> FavIdKeyFindList = favStore.findFavorites(String.valueOf(Constant.CATEGORY_ID) , constantLink );

                if (FavIdKeyFindList.size() == 0) {
                    AddtoFav();
                } else {
                    if (FavIdKeyFindList.get(0).getKey().equals(favKey)){
                        RemoveFav();
                    }
                }
            } catch (Exception ignored) {
            }
            return true;
        } else if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the adapter over both videoItems and adapterItems and attaches it. It is called once
     * per activity, and later loads only notify it.
     */
    public void setAdapterToListview() {
        videoAdapter = new VideoAdapter(this, R.layout.latest_lsv_item, videoItems , adapterItems);
        listView.setAdapter(videoAdapter);
        listView.requestFocus();
    }

    /**
     * Loads the category's detail record, then either continues to the list load with a possibly
     * updated chat key or forwards the whole category to Q_CategoryItem.
     */
    private class DetailLoadTask extends AsyncTask<String, Void, String> {
        private DetailLoadTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchJson(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        /**
         * Calls getJSONString up to three times, stopping at the first result that is neither null
         * nor empty. The third result is returned even if it is also empty.
         */
        protected String fetchJson(String... strArr) {
            String JSONString = JsonUtils.getJSONString(strArr[0]);
            if (JSONString == null || JSONString.length() == 0) {
                JSONString = JsonUtils.getJSONString(strArr[0]);
            }
            return (JSONString == null || JSONString.length() == 0) ? JsonUtils.getJSONString(strArr[0]) : JSONString;
        }

        /**
         * An empty or null response shows the connection alert. A parse failure is only printed,
         * which leaves the progress bar hidden and the list still GONE.
         */
        protected void handleResult(String str) {
            super.onPostExecute(str);
            progressBar.setVisibility(View.INVISIBLE);
            if (str != null && str.length() != 0) {
                try {
                    // Only the first element of the "HDvideo" array is read; an empty array throws
                    // JSONException and nothing is loaded.
                    JSONObject optJSONObject = new JSONObject(str).getJSONArray("HDvideo").getJSONObject(0);
                    String reels = "0";
                    String decode_method = "0";

                    // A missing "reels" or a missing "ingo" resets reels to "0". If "reels" is
                    // missing, decode_method also stays "0", so the screen stays here.
                    try {
                        reels = optJSONObject.getString("reels");
                        decode_method = optJSONObject.getString("ingo");
                    } catch (Exception ignored) {
                        reels = "0";
                    }
                    // reels "0" keeps the user on this screen. Any other value, such as "1",
                    // forwards the category along with the server's "ingo" value.
                    if (reels.equals("0")) {
                        try {
                            // The button is rebuilt only when the server's key differs from the
                            // one given in the intent.
                            if (!ingoKey.equals(decode_method)) {
                                ingoKey = decode_method;
                                ingoMethode();
                            }
                        } catch (Exception ignored) {
                        }
                        // The list load starts only after the chat key has been settled.
                        new VideoListLoadTask().execute(constantLink + "v7/upd/api.php?cat_id=" + Constant.CATEGORY_ID + "&section=quran");
                    } else {
                        // Non-zero reels hands the category to Q_CategoryItem (the category screen
                        // that reads these extras; the tabbed variant is not in the tree). The chat key
                        // passed on comes from the server response, not from the extras.
                        int videoId = categoryPosition;
                        // The extras mirror the ones this activity reads, so the next screen
                        // receives the same category, image and server data.
                        Intent intent = new Intent(QU_CategoryItem.this , Q_CategoryItem.class);
                        intent.putExtra("POSITION", videoId);
                        intent.putExtra("serverMethod", serverMethod);
                        intent.putExtra("decode", decodeKey);
                        intent.putExtra("CONSTANT_LINK", constantLink);
                        intent.putExtra("CAT_IMAGE_URL", catImageUrl);
                        intent.putExtra("CAT_IMAGE_Link", catImageLink);
                        intent.putExtra("type", videoType);
                        // Incremented for the same reason as in the row click: the next screen
                        // reads the following character of the type string.
                        intent.putExtra("num_int", numInt + 1);
                        intent.putExtra("ingo_key", decode_method);
                        intent.putExtra("reels", reels);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        // Animation is suppressed on both sides and this activity finishes, so the
                        // hand-off looks like a single screen.
                        overridePendingTransition(0, 0);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    alertManager.showAlert(QU_CategoryItem.this, "تأكد من جودة اتصالك بالانترنيت", "يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة "+
                            "قم بالخطوات التالية : " + "اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك", Boolean.valueOf(false));
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Fetches the category's videos, marks each one watched from the preferences, and shows them;
     * it then fetches the server method when needsServerMethod is set.
     */
    private class VideoListLoadTask extends AsyncTask<String, Void, String> {
        private VideoListLoadTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchJson(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String fetchJson(String... strArr) {
            String JSONString = JsonUtils.getJSONString(strArr[0]);
            if (JSONString == null || JSONString.length() == 0) {
                JSONString = JsonUtils.getJSONString(strArr[0]);
            }
            return (JSONString == null || JSONString.length() == 0) ? JsonUtils.getJSONString(strArr[0]) : JSONString;
        }

        /**
         * The list is made visible before parsing, so on failure it shows whatever items were
         * already present.
         */
        protected void handleResult(String str) {
            super.onPostExecute(str);
            progressBar.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            if (str != null && str.length() != 0) {
                try {
                    // A JSONException stops the loop at the bad element. Items parsed before it
                    // stay in videoItems and are still shown.
                    JSONArray jSONArray = new JSONObject(str).getJSONArray("HDvideo");
                    for (int i = 0; i < jSONArray.length(); i++) {
                        JSONObject jSONObject = jSONArray.getJSONObject(i);
                        VideoItem videoItem = new VideoItem();
                        // Whether a row is watched comes from the key the row click writes; both
                        // branches set the same ID and title and differ only in the watched flag.
                        String watchedKey = constantLink + " - " + jSONObject.getInt("id") + " - " + jSONObject.getString("video_title");
                        if (prefs.getBoolean(watchedKey, false)) {
                            videoItem.setId(jSONObject.getInt("id"));
                            videoItem.setTitle(jSONObject.getString("video_title"));
                            videoItem.setWatched(true);
                        } else {
                            videoItem.setId(jSONObject.getInt("id"));
                            videoItem.setTitle(jSONObject.getString("video_title"));
                            videoItem.setWatched(false);
                        }
                        // Items are appended to videoItems, which is not cleared first.
                        videoItems.add(videoItem);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // videoIds and videoTitles mirror videoItems as strings, and the arrays are
                // rebuilt from them on each step.
                for (int i2 = 0; i2 < videoItems.size(); i2++) {
                    currentVideo = (VideoItem) videoItems.get(i2);
                    videoIds.add(String.valueOf(currentVideo.getId()));
                    videoIdArray = (String[]) videoIds.toArray(videoIdArray);
                    videoTitles.add(String.valueOf(currentVideo.getTitle()));
                    videoTitleArray = (String[]) videoTitles.toArray(videoTitleArray);
                }

                // adapterItems is rebuilt from scratch on each load, wrapping every video as a
                // ListEntry for the adapter and the click handler.
                adapterItems.clear();
                adapterItems.addAll(GoogleAdsHelper.NativeListAds.wrapOnlyContent(videoItems));

                // The first successful load creates the adapter; later loads reuse it and only
                // refresh it.
                if (videoAdapter == null) {
                    setAdapterToListview();
                } else {
                    videoAdapter.notifyDataSetChanged();
                }
                // The server method is fetched only after the list has loaded, and only for
                // launches that are not from favourites.
                if (needsServerMethod) {
                    getServerMethod();
                }
            } else {
                try {
                    alertManager.showAlert(QU_CategoryItem.this, "تأكد من جودة اتصالك بالانترنيت", "يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة "+
                            "قم بالخطوات التالية : " + "اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك", Boolean.valueOf(false));
                } catch (Exception ignored) {
                }
            }
        }
    }

}
