/*
 * Runs the app's home screen: a grid of sections, an image slider, a news panel, a search box and
 * rows of top and bottom shortcut buttons, all driven by a remote control JSON. onCreateView finds
 * the views and starts ControlLoadTask and NewsLoadTask. ControlLoadTask fetches the control
 * document, caches it in preferences and fills the `controls` list behind the grid. It then copies
 * the `other_control` values into fields and into static AppConfig, builds the slider items and
 * fills `socialLinks`. Click handlers read those fields when they run, so the sport extras, the
 * social links and the download link hold values only after a load has parsed them. When the
 * stored `y_d` version differs from the server's, ControlLoadTask can start YoutubeDlDownloadTask
 * through requestWritePermissionAndDownload.
 */
package com.galrino.cimodrama;

import app.util.AlertHelper;
import app.util.AppConfig;
import app.util.AppLauncher;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.adapters.GenreIconAdapter;
import app.adapters.ImageSliderAdapter;
import app.videolist.AllVideosFragment;

import com.example.apppo.NesGalleryActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prefs.PrefsHelper;

import models.ControlItem;
import models.SliderItem;

public class HomeFragment extends Fragment {

    /**
     * Backs the grid. It is created empty in onCreateView, and ControlLoadTask appends one item
     * for each enabled entry of `main_controls`. The grid click handler indexes it by the clicked
     * position.
     */
    List<ControlItem> controls;
    GridView mainGrid;
    GenreIconAdapter mainAdapter;
    ProgressBar progressBar;
    ImageView noNetImage;
    /**
     * Set to the tapped grid item in onItemClick, just before its fields are read for dispatch.
     */
    private ControlItem selectedControl;
    private View rootView;

    ImageView fixButton;
    ImageView favButton;
    Button favBtn ;
    ImageView orderButton;
    ImageView updButton;
    ImageView sittingButton;
    ImageView websiteButton;
    ImageView facebookButton;
    ImageView telegramButton;
    ImageView integramButton;
    ImageView twitterButton;
    ImageView whatsappButton;
    ImageView youtubeButton;
    ImageView shareButton;
    ImageView aboutButton;
    /**
     * Copied from `ingo_en`. A value of 1 shows sittingButton and sets AppConfig.chatEnabled; any
     * other value hides the button and clears the flag.
     */
    int ingoEnabled;
    String ingoPn;
    String ingoUrl;
    String ingoOrder;
    String ingoProb;
    String ingoName;
    String ingoTitle;
    String ingoImg;
    /**
     * Server-side version of the downloadable file. ControlLoadTask compares it with the `y_d`
     * preference, and YoutubeDlDownloadTask stores it there after a successful download.
     */
    String yDriveVersion;
    /**
     * URL handed to YoutubeDlDownloadTask by requestWritePermissionAndDownload. It stays null
     * until ControlLoadTask has parsed `other_control`.
     */
    String yDriveLink;
    String yDriveServer;
    String updLink;
    /**
     * Compared with AppConfig.versionCode; a larger value, together with an `http` updLink, brings
     * up the update dialog.
     */
    int updVersion;
    String webSite;
    String faceLink;
    String dialogText;
    String btnText1;
    String btnLink1;
    String btnText2;
    String btnLink2;

    String imgYes;
    String imgNo;

    /**
     * Raw ints from `p_lock` and `game_lock`. In both, 0 means off and any other value means on,
     * when they are turned into AppConfig flags.
     */
    int pLock;
    int gameLock;
    int viewAds;
    String link;
    String linkOut;
    String packageName;

    /**
     * These sport settings come from `other_control`, and the grid handler passes them unchanged
     * as extras to AllSport for type "S" items.
     */
    String sportApi;
    String sportType;
    String impLeague;
    String sportGroup;
    String sportOut;
    String sortSection;

    /**
     * Holds the tail of updLink from its last '/' onward, slash included; for example,
     * ".../files/app.apk" gives "/app.apk".
     */
    String updFileName;

    SearchView searchView;

    FirebaseAnalytics analytics;
    ScrollView updLayout;
    TextView webText;

    /**
     * The slider is configured in onCreateView and receives its adapter only after top_slider data
     * has loaded.
     */
    SliderView adsSlider;
    private ImageSliderAdapter sliderAdapter;
    /**
     * Rebuilt on each successful parse from the enabled `top_slider` entries, then handed to
     * sliderAdapter.
     */
    List<SliderItem> topSliderItems;


    AlertHelper alertHelper;

    /**
     * Created by ControlLoadTask just before a download is requested. YoutubeDlDownloadTask shows
     * it, moves its progress and dismisses it, so it must exist before that task runs.
     */
    ProgressDialog progressDialog;
    /**
     * Kept in a field so that the progress dialog's cancel listener can reach the running task.
     */
    YoutubeDlDownloadTask downloadTask;
    /**
     * Maps a social name such as "facebook" or "telegram" to its link. It is filled from
     * `main_social`, and the bottom buttons read it when they are clicked.
     */
    HashMap<String, String> socialLinks;
    /**
     * Holds the preference keys `control_uv` (last control version), `control_save` (last full
     * control JSON) and `y_d` (last download version).
     */
    private SharedPreferences prefs;

    /**
     * On API 23 and later it asks for storage permission with request code 1 and returns without
     * downloading when the permission is missing. When the permission is already granted, it
     * starts the download of yDriveLink straight away.
     */
    private void requestWritePermissionAndDownload() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return;
            }
            // A new task is created for each request, because an AsyncTask instance can execute
            // only once.
            downloadTask = new YoutubeDlDownloadTask(getActivity());
            downloadTask.execute(yDriveLink);
        }

    }
    /**
     * Attaches click handlers to the top and bottom buttons. onCreateView calls it only when the
     * network is reachable at creation time. Each social handler reads socialLinks at click time,
     * so it uses whatever the latest ControlLoadTask stored.
     */
    private void setupBottomButtons() {

//Share App
        Main0Activity activity = ((Main0Activity) getActivity());

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The share text joins two string resources with AppConfig.shareLink1 and
                // shareLink2. ControlLoadTask sets those two from `web_site` and `face_link`.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text1) + AppConfig.shareLink1 + getString(R.string.share_text2) + AppConfig.shareLink2);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "مشاركة التطبيق باستخدام"));
            }
        });

//Open App Sitting In Store

        sittingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AppLauncher.openAppInStore(getActivity(),"");
            }
        });

//About Us

        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The contact dialog offers two channels: mail through the positive button and the
                // Facebook group through the negative button.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dark_Dialog);
                builder.setTitle("تواصل مع المطور");
                builder.setMessage("يمكنكم التواصل مع مطور التطبيق من خلال البريد الالكتروني أو صفحته على الفيس")
                        .setCancelable(true)
                        .setPositiveButton("البريد الالكتروني",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {

                                        // ACTION_SENDTO with a mailto Uri limits the chooser to
                                        // apps that handle mail.
                                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                                "mailto", "contact@app.example", null));

                                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, " حول " + getString(R.string.app_name));
                                        startActivity(Intent.createChooser(emailIntent, "ارسال بريد الكتروني"));
                                    }
                                })
                        .setNegativeButton("صفحة الفيس",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        // The app's custom scheme is tried first. If no installed
                                        // app handles it, startActivity throws
                                        // ActivityNotFoundException, and the catch falls back to
                                        // the web URL.
                                        try {
                                            Intent intentFace = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://group/000000000000000"));
                                            // FLAG_ACTIVITY_NEW_DOCUMENT opens the target as its
                                            // own entry in the recents list instead of inside this
                                            // task.
                                            intentFace.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                            startActivity(intentFace);
                                        } catch (ActivityNotFoundException e) {

                                            Intent intentFace = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/groups/examplegroup"));
                                            // The web fallback starts only when some activity
                                            // resolves the Intent, so a second
                                            // ActivityNotFoundException cannot escape.
                                            if (intentFace.resolveActivity(getActivity().getPackageManager()) != null) {
                                                getActivity().startActivity(intentFace);
                                            }
                                        }
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.setIcon(R.drawable.ic_launcher);
                alert.show();

            }
        });

//Facebook Link + Group

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String facebookLink = socialLinks.get("facebook");

                if (facebookLink.contains("#")) {

                    final String pageLink =
                            facebookLink.substring(0, facebookLink.indexOf("#"));
                    // indexOf finds the first '#', so any later '#' characters stay inside the
                    // group link.
                    final String groupLink = facebookLink.substring(facebookLink.indexOf("#") + 1);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dark_Dialog);
                    builder.setTitle("الفيسبوك");
                    builder.setMessage("يمكنكم التواصل منا عبر صفحتنا وجروبنا على الفيس بوك وادعوا اصدقاءكم")
                            .setCancelable(true)
                            .setPositiveButton("صفحة الفيس",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {

                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageLink));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                            startActivity(intent);
                                        }
                                    })
                            .setNegativeButton("جروب الفيس",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            // As in the contact dialog, a failure to open the
                                            // group link falls back to the fixed web group URL,
                                            // and only when something resolves it.
                                            try {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(groupLink));
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e) {

                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/groups/examplegroup"));
                                                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                                    getActivity().startActivity(intent);
                                                }
                                            }
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.setIcon(R.drawable.face_icon);
                    alert.show();
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookLink));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    startActivity(intent);
                }
            }
        });

//Open Telegram

        telegramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Like the other social buttons, it reads its link when clicked, under the same
                // key that the `main_social` entry's name used.
                final String telegramLink = socialLinks.get("telegram");

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(telegramLink));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                startActivity(intent);
            }
        });

//Open Instagram

        integramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String integramLink = socialLinks.get("integram");

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(integramLink));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                startActivity(intent);
            }
        });

//Open Twitter

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String twitterLink = socialLinks.get("twitter");

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterLink));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                startActivity(intent);
            }
        });

//Open Website

        websiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String websiteLink = socialLinks.get("website");

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteLink));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                startActivity(intent);
            }
        });

//Open WhatsApp

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String whatsappLink = socialLinks.get("whatsapp");

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(whatsappLink));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                startActivity(intent);
            }
        });

//Open Youtube Channel

        youtubeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String youtubeLink = socialLinks.get("youtube");

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(youtubeLink));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                startActivity(intent);
            }
        });

//Open Question Ask Page

        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each navigation away from the home screen in this class sets the shared static
                // Main0Activity.backState to "yes" before leaving.
                Main0Activity.backState = "yes";
                // AskFragment is started through an Intent, so it is launched as an activity
                // rather than added as a fragment.
                Intent intent = new Intent(getActivity(), AskFragment.class);
                startActivity(intent);
            }
        });

//Open Report Page

        fixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Main0Activity.backState = "yes";
                Intent intent2 = new Intent(getActivity(), ProblemFragment.class);
                startActivity(intent2);
            }
        });

//Open Favorite Fragment

        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hides the overlay title and shows the toolbar titled for favourites, since the
                // home screen shows the overlay and hides the toolbar.
                Main0Activity.backState = "yes";
                Main0Activity.titleOver.setVisibility(View.INVISIBLE);
                Main0Activity.toolbar.setVisibility(View.VISIBLE);
                Main0Activity.toolbar.setTitle("المفضلة");
                AllVideosFragment allVideosFragment = new AllVideosFragment();

                // The transaction replaces the main_fragment container and is added to the back
                // stack, so Back returns to this home fragment.
                FragmentTransaction manager = getParentFragmentManager().beginTransaction();
                manager.replace(R.id.main_fragment, allVideosFragment);
                manager.addToBackStack(null);
                manager.commit();

            }
        });

        // Performs exactly the same navigation as favButton, for the second favourites control in
        // the layout.
        favBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Main0Activity.backState = "yes";
                Main0Activity.titleOver.setVisibility(View.INVISIBLE);
                Main0Activity.toolbar.setVisibility(View.VISIBLE);
                Main0Activity.toolbar.setTitle("المفضلة");
                AllVideosFragment allVideosFragment = new AllVideosFragment();

                FragmentTransaction manager = getParentFragmentManager().beginTransaction();
                manager.replace(R.id.main_fragment, allVideosFragment);
                manager.addToBackStack(null);
                manager.commit();

            }
        });

//Reload Control List

        noNetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses the same URL as onCreateView: upd_cnt is the stored control_uv, or 0 when
                // none has ever been saved. Tapping the retry image is the only way to reload
                // here, and onPostExecute shows that image only after an empty response.
                if (!prefs.contains("control_uv")) {
                    new ControlLoadTask().execute(Main0Activity.baseUrl + "upd/newupd2/main_control2.php?version=5&for_tv=1&upd_cnt=0");

                } else {
                    String control_uv = prefs.getString("control_uv", "0");
                    new ControlLoadTask().execute(Main0Activity.baseUrl + "upd/newupd2/main_control2.php?version=5&for_tv=1&upd_cnt=" + control_uv);
                }

                // Also hidden in ControlLoadTask.onPreExecute. onPostExecute shows it again if
                // this retry fails too.
                noNetImage.setVisibility(View.GONE);

            }
        });

    }

    /**
     * Each resume clears focus from the search field, so that it does not take input focus back
     * from the grid. Any exception is ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            searchView.clearFocus();
            searchView.setFocusable(false);
        } catch (Exception ex) {
        }
    }

    /**
     * Builds a new adapter over the shared controls list each time it is called and moves focus to
     * the grid. It does nothing when the fragment is detached, because ControlLoadTask may finish
     * after the fragment has left its activity.
     */
    public void showMainList() {

        if (getActivity() != null) {
            mainAdapter = new GenreIconAdapter(getActivity(), R.layout.main_lsv_item, controls);
            mainGrid.setAdapter(mainAdapter);
            mainGrid.requestFocus();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        alertHelper = new AlertHelper();
        analytics = FirebaseAnalytics.getInstance(getActivity());
        // Records in Main0Activity's static screenState that the home screen is showing.
        Main0Activity.screenState = "home";

        prefs = PrefsHelper.getPrefs(getActivity());

        updLayout = rootView.findViewById(R.id.updlayout);
        webText = rootView.findViewById(R.id.text_webview);
        searchView = rootView.findViewById(R.id.search_view);
        progressBar = rootView.findViewById(R.id.progressBar1);
        mainGrid = rootView.findViewById(R.id.main_list);
        orderButton = rootView.findViewById(R.id.top_order);
        fixButton = rootView.findViewById(R.id.top_fix);
        favButton = rootView.findViewById(R.id.top_fav);
        favBtn = rootView.findViewById(R.id.top_fav_btn);
        updButton = rootView.findViewById(R.id.top_upd);
        sittingButton = rootView.findViewById(R.id.top_sitting);
        noNetImage = rootView.findViewById(R.id.img_no_net);

        aboutButton = rootView.findViewById(R.id.bottom_about);
        facebookButton = rootView.findViewById(R.id.bottom_facebook);
        telegramButton = rootView.findViewById(R.id.bottom_telegram);
        integramButton = rootView.findViewById(R.id.bottom_integram);
        twitterButton = rootView.findViewById(R.id.bottom_twitter);
        websiteButton = rootView.findViewById(R.id.bottom_website);
        shareButton = rootView.findViewById(R.id.bottom_share);
        whatsappButton = rootView.findViewById(R.id.bottom_whatsapp);
        youtubeButton = rootView.findViewById(R.id.bottom_youtube);

        // All slider setup sits inside one try, so a failure leaves the slider partly configured
        // without stopping the rest of onCreateView.
        try {
            adsSlider = rootView.findViewById(R.id.adsSlider);
            adsSlider.setIndicatorAnimation(com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType.WORM);
            adsSlider.setSliderTransformAnimation(SliderAnimations.CUBEINROTATIONTRANSFORMATION);
            adsSlider.setAutoCycleDirection(2);
            adsSlider.setIndicatorSelectedColor(Color.parseColor("#e13e91"));
            adsSlider.setIndicatorUnselectedColor(Color.GRAY);
            adsSlider.setScrollTimeInSec(3); //set scroll delay in seconds
            adsSlider.setAutoCycle(true);
            adsSlider.startAutoCycle();
            adsSlider.setOnIndicatorClickListener(new com.smarteist.autoimageslider.IndicatorView.draw.controller.DrawController.ClickListener() {
                @Override
                public void onIndicatorClicked(int position) {
                    // An indicator click only logs the current page; it does not navigate.
                    Log.i("GGG", "onIndicatorClicked: " + adsSlider.getCurrentPagePosition());
                }
            });
        } catch (Exception ex) {
        }

        // Must exist before the load task starts, because its onPostExecute appends to this list
        // and showMainList wraps it.
        controls = new ArrayList<>();

        // The first run sends upd_cnt=0. After that, the stored version is sent; for example, a
        // stored control_uv of "17" gives "...&upd_cnt=17". The server can then answer with a
        // short "ok", which onPostExecute treats as "use the cached copy".
        if (!prefs.contains("control_uv")) {
            new ControlLoadTask().execute(Main0Activity.baseUrl + "upd/newupd2/main_control2.php?version=5&for_tv=1&upd_cnt=0");

        } else {
            String control_uv = prefs.getString("control_uv", "0");
            new ControlLoadTask().execute(Main0Activity.baseUrl + "upd/newupd2/main_control2.php?version=5&for_tv=1&upd_cnt=" + control_uv);
        }

        try {
            // The static views of Main0Activity may not exist yet, so both are null-checked, and
            // any other error is swallowed.
            if (Main0Activity.titleOver != null) {
                Main0Activity.titleOver.setVisibility(View.VISIBLE);
            }
            if (Main0Activity.toolbar != null) {
                Main0Activity.toolbar.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
        }

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "promoter.ttf");

        // In portrait, the search field stays expanded instead of collapsing to an icon.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            searchView.setIconifiedByDefault(false);
        }

        // search_src_text is the id of the inner EditText of the appcompat SearchView, which lets
        // its font, alignment and colour be styled directly.
        final TextView fieldText = searchView.findViewById(R.id.search_src_text);
        fieldText.setTypeface(font);
        fieldText.setGravity(Gravity.CENTER);
        fieldText.setTextColor(getResources().getColor(R.color.color_light));

        ImageView searchIcon = searchView.findViewById(R.id.search_mag_icon);
        // The magnifier icon is given 0x0 layout params and set GONE, so it takes no space in the
        // field.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
        searchIcon.setLayoutParams(params);
        searchIcon.setVisibility(View.GONE);

        // A click anywhere on the view expands the field for typing.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setIconified(false);
            }
        });

        // Each press refetches the news and toggles the panel between INVISIBLE and VISIBLE. A
        // panel in any other state is left as it is.
        updButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // NewsLoadTask may also make the panel visible by itself when it finishes,
                // depending on Main0Activity.title.
                new NewsLoadTask().execute(Main0Activity.baseUrl + "upd/newupd/new_upd.php?id=cimodrama_newupd1");

                if (updLayout.getVisibility() == View.INVISIBLE) {
                    updLayout.setVisibility(View.VISIBLE);
                } else if (updLayout.getVisibility() == View.VISIBLE) {
                    updLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        new NewsLoadTask().execute(Main0Activity.baseUrl + "upd/newupd/new_upd.php?id=cimodrama_newupd1");

        // When the field loses focus, its text is cleared without submitting, because the second
        // argument is false.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                if (!b) {
                    searchView.setQuery("", false);
                }
            }
        });

        // The submit handler is attached only when the network is reachable at creation. Otherwise
        // an alert is shown, and submitting falls back to the SearchView's default behaviour.
        if (AppLauncher.isNetworkConnected(getActivity())) {

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Queries need at least three characters: "abc" opens the results screen,
                    // while "ab" only shows the toast.
                    if (query.length() > 2) {

                        Main0Activity.backState = "yes";
                        Main0Activity.titleOver.setVisibility(View.INVISIBLE);
                        Main0Activity.toolbar.setVisibility(View.VISIBLE);

                        // SearchResultsFragment receives the query under the "search_text"
                        // argument key.
                        Bundle bundle = new Bundle();
                        bundle.putString("search_text", query);

                        Fragment myFragment = new SearchResultsFragment();

                        try {
                            Bundle params = new Bundle();
                            params.putString("content", query);
                            // The query is logged as a "search" analytics event; logging errors
                            // are ignored so that navigation still happens.
                            analytics.logEvent("search", params);
                        } catch (Exception ex) {
                        }

                        myFragment.setArguments(bundle);

                        FragmentTransaction manager = getParentFragmentManager().beginTransaction();
                        manager.replace(R.id.main_fragment, myFragment);
                        manager.addToBackStack(null);
                        manager.commit();
                    } else {
                        try {
                            // The toast is positioned and given a tinted background. When
                            // getView() returns null, as it can for text toasts on newer Android,
                            // the call throws, and the catch shows a plain toast instead.
                            Toast toast = Toast.makeText(getActivity(), "يجب ادخال ثلاث أحرف على الأقل", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.TOP, 25, 200);
                            toast.getView().setBackgroundResource(R.color.color_alfa_65);
                            toast.show();
                        } catch (Exception ex) {
                            Toast.makeText(getActivity(), "يجب ادخال ثلاث أحرف على الأقل", Toast.LENGTH_LONG).show();
                        }
                    }
                    // Returning false lets the SearchView also run its default submit handling.
                    return false;
                }
            });
        } else {

            alertHelper.showAlert(getActivity(), "مشكلة اتصال انترنيت", "تأكد من اتصالك بالانترنيت هناك مشكلة بالاتصال", false);
        }

        // The same reachability check decides whether any top or bottom button gets a handler.
        // When it fails, a second identical alert appears.
        if (AppLauncher.isNetworkConnected(getActivity())) {

            setupBottomButtons();

        } else {

            alertHelper.showAlert(getActivity(), "مشكلة اتصال انترنيت", "تأكد من اتصالك بالانترنيت هناك مشكلة بالاتصال", false);
        }

        // A grid click dispatches on the first character of the item's type. Letters not listed in
        // the switch do nothing.
        mainGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selectedControl = controls.get(position);
                // prepare() is called on the item before any of its getters are read.
                selectedControl.prepare();
                String contType = selectedControl.getType();
                // Only the first character selects the case; for example, type "A12" gives "A".
                // The type must not be empty, because substring(0, 1) throws on an empty string.
                String finalType = contType.substring(0, 1);
                String inLatest = selectedControl.getLatest();
                String inSection = selectedControl.getSection();
                String inName = selectedControl.getName();
                String catId = selectedControl.getCatId();
                String ingoCode = selectedControl.getIngo();

                try {
                    Bundle params = new Bundle();
                    params.putString("content", inName);
                    analytics.logEvent("sections", params);
                } catch (Exception ex) {
                }

                Intent intent;

                switch (finalType) {

                    // For type A, latest "0" opens Q_AllVideos and any other value opens
                    // AllActivity. Both receive the section as dev_link, with num_int fixed at 1.
                    case "A":

                        Main0Activity.backState = "yes";
                        if (inLatest.equals("0")) {
                            intent = new Intent(getActivity(), Q_AllVideos.class);
                        } else {
                            intent = new Intent(getActivity(), AllActivity.class);
                        }

                        intent.putExtra("title", inName);
                        intent.putExtra("cat_id", catId);
                        intent.putExtra("type", contType);
                        intent.putExtra("dev_link", inSection);
                        intent.putExtra("num_int", 1);
                        intent.putExtra("ingo_key", ingoCode);
                        startActivity(intent);
                        break;

                    // Type G always opens Q_Grid and passes latest through as an extra instead of
                    // using it to pick the screen.
                    case "G":

                        Main0Activity.backState = "yes";
                        intent = new Intent(getActivity(), Q_Grid.class);

                        intent.putExtra("title", inName);
                        intent.putExtra("latest", inLatest);
                        intent.putExtra("cat_id", catId);
                        intent.putExtra("type", contType);
                        intent.putExtra("section", inSection);
                        intent.putExtra("num_int", 1);
                        intent.putExtra("ingo_key", ingoCode);
                        startActivity(intent);
                        break;

                    // The sport extras come from fields set while parsing other_control, so they
                    // are null if that part of the load never ran.
                    case "S":

                        Main0Activity.backState = "yes";
                        intent = new Intent(getActivity(), AllSport.class);
                        intent.putExtra("title", inName);
                        intent.putExtra("s_api", sportApi);
                        intent.putExtra("sport_type", sportType);
                        intent.putExtra("imp_league", impLeague);
                        intent.putExtra("dev_link", inSection);
                        intent.putExtra("sport_gp", sportGroup);
                        intent.putExtra("sport_out", sportOut);
                        intent.putExtra("sort_section", sortSection);
                        intent.putExtra("ingo_key", ingoCode);
                        startActivity(intent);
                        break;

                    // Type P builds the document URL by appending the item's section to
                    // Main0Activity.baseUrl; for example, section "pdf/a.pdf" gives baseUrl +
                    // "pdf/a.pdf".
                    case "P":

                        Main0Activity.backState = "yes";
                        intent = new Intent(getActivity(), PdfViewer.class);
                        intent.putExtra("id", Main0Activity.baseUrl + inSection);
                        startActivity(intent);
                        break;

                    // For types starting with "h", the whole type string is treated as a URL and
                    // opened with ACTION_VIEW, and backState is left unchanged.
                    case "h":

                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(contType));
                        startActivity(intent);
                        break;

                    case "C":

                        AppLauncher.openAppInStore(getActivity(),"");
                        break;

                    // When AppConfig.gameLock is false, NesGalleryActivity opens directly; when it
                    // is true, AppLauncher opens that component instead. ControlLoadTask sets the
                    // flag from `game_lock`.
                    case "N":

                        Main0Activity.backState = "yes";
                        if (!AppConfig.gameLock) {

                            intent = new Intent(getActivity(), NesGalleryActivity.class);
                            startActivity(intent);

                        } else {
                            AppLauncher.openAppComponent(getActivity(),"NesGalleryActivity");
                        }
                        break;

                }
            }
        });

        return rootView;
    }


    /**
     * Downloads one URL into a fixed file in the app's private files directory. doInBackground
     * returns null on success and an error text otherwise, and onPostExecute branches on that
     * null. Progress is reported in percent only when the server sends a length.
     */
    private class YoutubeDlDownloadTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private PowerManager.WakeLock wakeLock;

        public YoutubeDlDownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... youtubedlDownloadLink) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;

            try {
                URL url = new URL(youtubedlDownloadLink[0]);
                // FirebasePerfUrlConnection.instrument wraps the connection so that Firebase
                // Performance Monitoring records the request.
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.connect();

                // expect HTTP 200 OK
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // FileOutputStream truncates any existing file, so each download replaces the
                // previous copy completely.
                output = new FileOutputStream(getActivity().getFilesDir().getAbsolutePath() + "/youtube-dl");

                byte[] data = new byte[4096];
                long total = 0;
                int count;
                // Reads in 4 KB chunks and checks cancellation before writing each one. A
                // cancelled task returns null, but AsyncTask then calls onCancelled instead of
                // onPostExecute, so that null is not taken as success.
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any exception becomes its string form, which makes onPostExecute show the error
                // toast.
                return e.toString();
            } finally {
                // Both streams are closed whatever the outcome, close errors are ignored, and the
                // connection is always disconnected.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // keep the CPU awake during the download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen is off, and it is tagged
            // with this class name. Both onPostExecute and onCancelled release it.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();
            // Shows the dialog that ControlLoadTask created before requesting the download.
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // if we get here, length is known, now set indeterminate to false
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // The lock is released and the dialog dismissed on both outcomes, before the result is
            // checked.
            wakeLock.release();
            progressDialog.dismiss();
            if (result != null)
                Toast.makeText(context,"حصل خطأ", Toast.LENGTH_LONG).show();
            else {
                Toast.makeText(context, "اكتمل التحديث", Toast.LENGTH_SHORT).show();
                // Storing the new version under "y_d" makes the next comparison in ControlLoadTask
                // match, so the file is not downloaded again.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("y_d", yDriveVersion);
                editor.apply();
            }
        }

        /**
         * Reached after the progress dialog's cancel listener cancels the task. The dialog is
         * already closed by then, so only the lock needs releasing.
         */
        @Override
        protected void onCancelled(String result) {
            wakeLock.release();
        }
    }

    /**
     * Handles only request code 786 and just confirms the grant with a toast; it does not start
     * any download.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 786:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "Permission granted", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Fetches the control JSON and rebuilds the screen from it: grid sections, AppConfig values, a
     * message dialog, the download and update checks, the slider and the social buttons. Each
     * section after the grid depends on the `jObj` parsed from the same response.
     */
    private class ControlLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // During a load, only the spinner shows: the grid and the retry image are hidden.
            progressBar.setVisibility(View.VISIBLE);
            mainGrid.setVisibility(View.GONE);
            noNetImage.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            String xmlUrl = params[0];
            String response = null;
            // Up to three attempts, stopping at the first non-empty response. Both null and an
            // empty string count as a failed attempt.
            response = AppLauncher.loadWithMirrorFallback(params[0]);
            if (response == null || response.length() == 0) {
                response = AppLauncher.loadWithMirrorFallback(params[0]);
            }
            if (response == null || response.length() == 0) {
                response = AppLauncher.loadWithMirrorFallback(params[0]);
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // The grid is made visible again whatever the outcome, even if nothing will be added
            // to it.
            progressBar.setVisibility(View.INVISIBLE);
            mainGrid.setVisibility(View.VISIBLE);

            // After three empty attempts, the user gets an alert and the retry image, and nothing
            // is parsed.
            if (response == null || response.length() == 0 ) {

                try {

                    alertHelper.showAlert(getActivity(), "تأكد من جودة اتصالك بالانترنيت", "يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة قم بالخطوات التالية : اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك", false);
                } catch (Exception ex) {
                }

                noNetImage.setVisibility(View.VISIBLE);
            } else {

                // A reply shorter than six characters that contains "ok", such as "ok", means the
                // server has nothing newer, so the cached control_save JSON is used instead. If
                // nothing was ever cached, the fallback text is not JSON, and parsing below throws
                // into the outer catch.
                if (response.length() < 6 && response.contains("ok")) response = prefs.getString("control_save","default value");
                else {
                    // A full reply carries its version in controls_ver[0].control. The whole reply
                    // is cached and that version saved as control_uv, so the next request sends it
                    // as upd_cnt. A JSON error here only skips the caching.
                    if (response.contains("controls_ver")) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            JSONArray jArry = jObj.getJSONArray("controls_ver");
                            JSONObject controlObj = jArry.getJSONObject(0);
                            String control_uv = controlObj.getString("control");
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("control_save", response);
                            editor.putString("control_uv", control_uv);
                            editor.apply();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // getString and getInt throw JSONException on a missing key or a wrong type. That
                // jumps to the outer catch and skips every later step of this method.
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONArray jArry = jObj.getJSONArray("main_controls");
                    for (int i = 0; i < jArry.length(); i++) {

                        JSONObject controlObj = jArry.getJSONObject(i);
                        String enabled = controlObj.getString("enable");

                        // Only the exact string "1" enables a section; any other value leaves it
                        // out of the grid.
                        if (enabled.equals("1")) {
                            String part1 = controlObj.getString("name");
                            String part2 = controlObj.getString("img_link");
                            String part3 = controlObj.getString("latest");
                            String part4 = controlObj.getString("type");
                            String part5 = controlObj.getString("section");
                            String part6 = controlObj.getString("cat_id");
                            String part7 = controlObj.getString("ingo");
                            ControlItem controlItem = new ControlItem();
                            controlItem.setName(part1);
                            controlItem.setImgLink(part2);
                            controlItem.setLatest(part3);
                            controlItem.setType(part4);
                            controlItem.setSection(part5);
                            controlItem.setCatId(part6);
                            controlItem.setIngo(part7);
                            controls.add(controlItem);
                        }
                    }
                    // The grid is shown before other_control is parsed, so sections appear even if
                    // a later part of the JSON is broken.
                    showMainList();

                    // Only the first element of other_control is read; any further elements are
                    // ignored.
                    JSONArray jArray = jObj.getJSONArray("other_control");
                    JSONObject controlObjt = jArray.getJSONObject(0);

                    sportApi = controlObjt.getString("sport");
                    ingoPn = controlObjt.getString("ingo_pn");
                    ingoUrl = controlObjt.getString("ingo_url");
                    ingoOrder = controlObjt.getString("ingo_order");
                    ingoProb = controlObjt.getString("ingo_prob");
                    ingoName = controlObjt.getString("ingo_name");
                    ingoTitle = controlObjt.getString("ingo_title");
                    ingoImg = controlObjt.getString("ingo_img");
                    ingoEnabled = controlObjt.getInt("ingo_en");
                    sportType = controlObjt.getString("sport_type");
                    sportGroup = controlObjt.getString("sport_gp");
                    sportOut = controlObjt.getString("sport_out");
                    sortSection = controlObjt.getString("sort_section");
                    yDriveVersion = controlObjt.getString("y_d_version");
                    yDriveLink = controlObjt.getString("y_d_LINK");
                    yDriveServer = controlObjt.getString("y_d_server");

                    updLink = controlObjt.getString("upd_link");
                    updVersion = controlObjt.getInt("upd_version");
                    webSite = controlObjt.getString("web_site");
                    faceLink = controlObjt.getString("face_link");

                    impLeague = controlObjt.getString("imp_league");

                    pLock = controlObjt.getInt("p_lock");
                    gameLock = controlObjt.getInt("game_lock");
                    link = controlObjt.getString("link");
                    linkOut = controlObjt.getString("link_out");
                    packageName = controlObjt.getString("package");
                    viewAds = controlObjt.getInt("view_ads");

                    dialogText = controlObjt.getString("dialog");
                    btnText1 = controlObjt.getString("btn_txt1");
                    btnLink1 = controlObjt.getString("btn_lnk1");
                    btnText2 = controlObjt.getString("btn_txt2");
                    btnLink2 = controlObjt.getString("btn_lnk2");

                    imgNo = controlObjt.getString("img_no");
                    imgYes = controlObjt.getString("img_yes");


                    // These fields are copied into static AppConfig so that other screens can read
                    // them without this fragment.
                    AppConfig.adEnabled = viewAds;
                    AppConfig.yDriveLink = yDriveLink;
                    AppConfig.yDriveVersion = yDriveVersion;
                    AppConfig.yDriveServer = yDriveServer;
                    AppConfig.shareLink1 = webSite;
                    AppConfig.shareLink2 = faceLink;
                    AppConfig.imageHosts = imgNo;
                    AppConfig.imageBaseUrl = imgYes;
                    AppConfig.appPackage = ingoPn;
                    AppConfig.imageUrl = ingoImg;
                    AppConfig.appName = ingoName;
                    AppConfig.ingoTitle = ingoTitle;
                    AppConfig.storeUrlPrefix = ingoUrl;
                    AppConfig.supportChatLink = ingoOrder;
                    AppConfig.reportPrefix = ingoProb;

                    if (ingoEnabled == 1) {
                        AppConfig.chatEnabled = true;
                        sittingButton.setVisibility(View.VISIBLE);
                    } else {
                        AppConfig.chatEnabled = false;
                        sittingButton.setVisibility(View.GONE);
                    }

                    // A non-empty `dialog` text shows a message dialog. A non-empty btn_txt2 gives
                    // two buttons. The first button always opens btn_lnk1, and the second opens
                    // btn_lnk2 or only closes when that link is empty.
                    if (!dialogText.equals("")) {

                        androidx.appcompat.app.AlertDialog messageDialog;

                        if (!btnText2.equals("")) {

                            messageDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity()).create();
                            messageDialog.setTitle("تنويه");
                            messageDialog.setMessage(dialogText);

                            messageDialog.setButton(DialogInterface.BUTTON_POSITIVE, btnText1, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(btnLink1));
                                    getActivity().startActivity(intent);
                                }
                            });

                            messageDialog.setButton(DialogInterface.BUTTON_NEGATIVE, btnText2, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (btnLink2.equals("")) {
                                        dialog.cancel();
                                    } else {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(btnLink2));
                                        getActivity().startActivity(intent);
                                    }

                                }
                            });

                        } else {

                            // The single-button form opens btn_lnk1 only when it is non-empty;
                            // otherwise the button just closes the dialog.
                            messageDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity()).create();
                            messageDialog.setTitle("تنويه");
                            messageDialog.setMessage(dialogText);

                            messageDialog.setButton(DialogInterface.BUTTON_POSITIVE, btnText1, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!btnLink1.equals("")) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(btnLink1));
                                        getActivity().startActivity(intent);
                                    } else dialog.cancel();

                                }
                            });

                        }
                        messageDialog.show();
                    }

                    if (updLink.contains("http")) {
                        updFileName = updLink.substring(updLink.lastIndexOf("/"));
                    }

                    if (gameLock == 0) {
                        AppConfig.gameLock = false;
                    } else AppConfig.gameLock = true;

                    // When p_lock is non-zero, useLauncher is set along with the store URL, web
                    // URL and package name. When it is 0, only the flag is cleared, and the other
                    // three AppConfig values keep what they held.
                    if (pLock == 0) {
                        AppConfig.useLauncher = false;
                    } else {

                        AppConfig.useLauncher = true;
                        AppConfig.googleStoreUrl = link;
                        AppConfig.webUrl = linkOut;
                        AppConfig.packageName = packageName;
                    }

                    // store the youtube-dl version on first run or newer Android, download it again when it changed
                    if (!prefs.contains("y_d") || Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("y_d", yDriveVersion);
                        editor.apply();
                    } else {

                        String old_version = prefs.getString("y_d", "default value");

                        if (!old_version.equals(yDriveVersion)) {
                            try {
                                // The dialog must exist before requestWritePermissionAndDownload
                                // runs, because the task's onPreExecute shows it synchronously
                                // when execute is called.
                                progressDialog = new ProgressDialog(getActivity());
                                progressDialog.setMessage("يتم تحديث ملفات هامة الآن .. يرجى الانتظار قليلاً");
                                progressDialog.setIndeterminate(true);
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                progressDialog.setCancelable(true);
                                requestWritePermissionAndDownload();

                                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        // cancel(true) interrupts the download thread, and the
                                        // read loop's isCancelled check ends it at the next chunk.
                                        downloadTask.cancel(true);
                                    }
                                });
                            } catch (Exception ex) {
                            }
                        }
                    }

                    // The update dialog appears when the server's upd_version is above
                    // AppConfig.versionCode and upd_link contains "http". Its positive button
                    // passes the link to UpdateFragment, which is started as an activity.
                    if (AppConfig.versionCode < updVersion && updLink.contains("http")) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dark_Dialog);
                        builder.setTitle("تحديث جديد للتطبيق");
                        builder.setMessage("قم بتحميل التحديث الجديد للتطبيق الآن مباشرة لكي يصلك الميزات الجديدة وتحل المشاكل التي واجهتكم في هذا الاصدار وتضاف الأقسام الجديدة لكم .. عدم قيامك بالتحديث قد يؤدي الى تعطل التطبيق لديك")
                                .setCancelable(true)
                                .setPositiveButton("تحديث التطبيق",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int id) {

                                                Intent intent = new Intent(getActivity(), UpdateFragment.class);
                                                intent.putExtra("upd_link", updLink);
                                                startActivity(intent);
                                            }
                                        })
                                .setNegativeButton("ليس الآن",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int id) {

                                                dialog.cancel();
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.setIcon(R.drawable.ic_launcher);
                        alert.show();
                    }
                    FragmentActivity activity = getActivity();

                    // The slider adapter is built from the whole response, and only while the
                    // fragment is still attached; construction errors are swallowed.
                    if (activity != null) {
                        try {
                            sliderAdapter = new ImageSliderAdapter(getActivity(), response);
                        } catch (Exception ex) {
                        }
                    }

//get top slider data from json
                    try {

                        // An empty or missing top_slider leaves the slider as it was. Any missing
                        // key or other error inside is caught by this block alone, so the social
                        // section still runs.
                        JSONArray jSliderArray = jObj.getJSONArray("top_slider");
                        if (jSliderArray.length() > 0) {
                            topSliderItems = new ArrayList<>();
                            for (int i = 0; i < jSliderArray.length(); i++) {

                                JSONObject controlObj = jSliderArray.getJSONObject(i);
                                String sliderEnabled = controlObj.getString("enable");

                                // Only entries whose enable is exactly "1" become slides; cat_id,
                                // item_id and num_int must be numbers, because they are read with
                                // getInt.
                                if (sliderEnabled.equals("1")) {

                                    SliderItem sliderItem = new SliderItem();
                                    sliderItem.setId(controlObj.getString("id"));
                                    sliderItem.setTitle(controlObj.getString("title"));
                                    sliderItem.setType(controlObj.getString("type"));
                                    sliderItem.setLink(controlObj.getString("link"));
                                    sliderItem.setNumInt(controlObj.getInt("num_int"));
                                    sliderItem.setImgLink(controlObj.getString("img_link"));
                                    sliderItem.setSection(controlObj.getString("section"));
                                    sliderItem.setCatId(controlObj.getInt("cat_id"));
                                    sliderItem.setItemId(controlObj.getInt("item_id"));
                                    sliderItem.setDialog(controlObj.getString("dialog"));
                                    sliderItem.setBtnText1(controlObj.getString("btn_txt1"));
                                    sliderItem.setBtnLink1(controlObj.getString("btn_lnk1"));
                                    sliderItem.setBtnText2(controlObj.getString("btn_txt2"));
                                    sliderItem.setBtnLink2(controlObj.getString("btn_lnk2"));
                                    sliderItem.setEnable(controlObj.getString("enable"));
                                    sliderItem.setDate(controlObj.getString("date"));
                                    topSliderItems.add(sliderItem);
                                }
                            }
                            // The fresh list replaces the adapter's items, and the adapter is set
                            // on the slider again.
                            sliderAdapter.setItems(topSliderItems);
                            adsSlider.setSliderAdapter(sliderAdapter);
                        }
                    } catch (Exception ex) {}

//get social information from json
                    try {

                        // A new map replaces the old one on every load. Every entry is stored even
                        // when disabled, so a hidden button's link is still kept; a repeated name
                        // overwrites both the link and the visibility.
                        JSONArray jSocialArray = jObj.getJSONArray("main_social");
                        socialLinks = new HashMap<>();

                        for (int i = 0; i < jSocialArray.length(); i++) {

                            JSONObject controlObj = jSocialArray.getJSONObject(i);

                            String part1 = controlObj.getString("name");
                            String part2 = controlObj.getString("link");
                            String enabled = controlObj.getString("enable");

                            socialLinks.put(part1, part2);

                            // A name without a matching button is stored in the map but changes no
                            // visibility.
                            if (part1.equals("facebook")) {

                                if (enabled.equals("1")) facebookButton.setVisibility(View.VISIBLE);
                                else facebookButton.setVisibility(View.GONE);
                            }

                            if (part1.equals("telegram")) {

                                if (enabled.equals("1")) telegramButton.setVisibility(View.VISIBLE);
                                else telegramButton.setVisibility(View.GONE);

                            }

                            if (part1.equals("integram")) {

                                if (enabled.equals("1")) integramButton.setVisibility(View.VISIBLE);
                                else integramButton.setVisibility(View.GONE);

                            }

                            if (part1.equals("twitter")) {

                                if (enabled.equals("1")) twitterButton.setVisibility(View.VISIBLE);
                                else twitterButton.setVisibility(View.GONE);

                            }

                            if (part1.equals("website")) {

                                if (enabled.equals("1")) websiteButton.setVisibility(View.VISIBLE);
                                else websiteButton.setVisibility(View.GONE);

                            }

                            if (part1.equals("whatsapp")) {

                                if (enabled.equals("1")) whatsappButton.setVisibility(View.VISIBLE);
                                else whatsappButton.setVisibility(View.GONE);

                            }

                            if (part1.equals("youtube")) {

                                if (enabled.equals("1")) youtubeButton.setVisibility(View.VISIBLE);
                                else youtubeButton.setVisibility(View.GONE);

                            }
                        }
                    } catch (Exception ex) {
                    }

                } catch (JSONException e) {
                    // Catches a parse failure anywhere from main_controls through other_control.
                    // It only prints the error, leaving whatever was added to the grid before the
                    // failure.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the news JSON once without retries and shows its "link" value as HTML in webText.
     */
    private class NewsLoadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            String string = args[0];
            String data = AppLauncher.loadWithMirrorFallback(string);
            return data;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            // A null reply, an empty reply or the literal text "null" is ignored, and the panel
            // keeps its previous content.
            if (file_url != null && !file_url.isEmpty() && !file_url.equals("null")) {

                try {

                    JSONObject jsonObject = new JSONObject(file_url);
                    String linkValue = jsonObject.getString("link");

                    // FROM_HTML_MODE_COMPACT requires API 24; older devices use the one-argument
                    // fromHtml.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        webText.setText(Html.fromHtml(linkValue, Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        webText.setText(Html.fromHtml(linkValue));
                    }

                    // The panel is shown automatically only when Main0Activity.title equals
                    // "view"; otherwise its visibility is left to the update button's toggle.
                    if (Main0Activity.title.equals("view")) updLayout.setVisibility(View.VISIBLE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
