/*
 * Shows a single recipe. onCreate reads the title, image, method string, link, type and chat key
 * from the intent; a null becomes an empty string, or "no" for the chat key. It then loads ads and
 * the header image, sets up the chat button and two tabs, extracts m_MethodString, and starts
 * PageLoadTask on the link. The task fetches the page off the main thread, then on the main thread
 * it pulls out an embedded video link, passes m_MethodString and the page to RecipeParser, and
 * fills in the cook time, servings, ingredients and preparation. The tab listener and the task
 * share ingredientsText and preparationText, so switching tabs always shows the latest values.
 */
package com.example.cooking.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.AlertHelper;
import app.util.AppConfig;
import com.example.util.GoogleAdsHelper;
import com.example.util.ImageUtils;
import com.example.util.JsonUtils;
import com.google.android.material.tabs.TabLayout;
import com.galrino.cimodrama.Pro_PlayerActivity;
import com.galrino.cimodrama.R;

import org.json.JSONException;
import org.json.JSONObject;

import parsers.RecipeParser;

public class CookingReedActivity extends AppCompatActivity {

    Toolbar toolbar;
    GoogleAdsHelper ads;

    LinearLayout timerLayout;
    LinearLayout peopleLayout;
    ImageView image;
    ImageView playButton;
    TextView timerTextView;
    TextView peopleTextView;
    TextView contentTextView;
    ScrollView contentScroll;
    ProgressBar progressBar;
    AlertHelper _alertDialogManager;

    TabLayout tabLayout;

    /**
     * The two recipe texts start empty so that the tab listener has a value before the task
     * finishes. showContent replaces both.
     */
    String title, image_url, link, type, ingo_key, ingredientsText = "", preparationText = "";
    /**
     * MethodString is the raw intent value and is forwarded to the player. m_MethodString is the
     * value parseMethodString extracts, and it is what RecipeParser receives.
     */
    String MethodString, m_MethodString;
    /**
     * Kept as a field so that onDestroy can cancel the task.
     */
    PageLoadTask _apply_task;

    /**
     * Adding the first tab to an empty TabLayout selects it. Position 0 is therefore already
     * selected before the listener is attached, and no onTabSelected fires for it, so the loading
     * text stays until the task writes content.
     */
    private void setupTabs() {
        tabLayout.removeAllTabs();
        tabLayout.addTab(tabLayout.newTab().setText("المقادير"));
        tabLayout.addTab(tabLayout.newTab().setText("طريقة التحضير"));
        contentTextView.setText("جاري تحميل الوصفة...");

        // Selecting a tab swaps the single text view between the two shared strings. Reselecting
        // the current tab only scrolls back to the top.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                contentScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        contentScroll.scrollTo(0, 0);
                    }
                });
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    contentTextView.setText(ingredientsText);
                } else if (tab.getPosition() == 1) {
                    contentTextView.setText(preparationText);
                }

                // The scroll reset is posted so that it runs after the new text has been laid out.
                // Scrolling right away could use the old content's height.
                contentScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        contentScroll.scrollTo(0, 0);
                    }
                });
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Do nothing
            }
        });
    }

    /**
     * Needs ingo_key and title to be non-null, which the defaults in onCreate guarantee before
     * this call. This label uses the title's text before '#' (for example, "Cake#3" gives "Cake"),
     * whereas the tabbed cooking screen uses the chat key.
     */
    private void setupIngoButton() {
        try {
            Button button = (Button) findViewById(R.id.send_ingo);
            button.setTypeface(Typeface.createFromAsset(getAssets(), "notosans.ttf"));

            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.6f);
            alphaAnimation.setDuration(700L);
            alphaAnimation.setInterpolator(new LinearInterpolator());
            alphaAnimation.setRepeatCount(-1);
            alphaAnimation.setRepeatMode(Animation.REVERSE);
            button.startAnimation(alphaAnimation);

            if (AppConfig.chatEnabled && !this.ingo_key.equals("no")) {
                String buttonText;
                if (title.contains("#")) {
                    buttonText = title.substring(0, title.indexOf("#"));
                } else {
                    buttonText = title;
                }
                button.setText("دردشة - شات حول " + buttonText);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JsonUtils.open_cht(CookingReedActivity.this, ingo_key);
                    }
                });
            } else {
                button.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Extracts the "MethodString" value from the JSON object embedded around "cookmethod"
    public void parseMethodString(String content) {
        try {
            // Starts 20 characters before the first "cookmethod" so that the opening '{' of the
            // surrounding object is included; a marker within the first 20 characters starts at
            // index 0. If the marker is missing, the index is negative, substring throws, and
            // m_MethodString becomes empty.
            int keyIndex = content.indexOf("cookmethod");
            String m_url = content.substring(keyIndex < 0 ? keyIndex : Math.max(0, keyIndex - 20));
            // Keeps the text from the first '{' through the first '}' after it. This only captures
            // a flat object, because a nested object would end the slice at its inner brace. For
            // example, {"cookmethod":"a","MethodString":"b"} yields "b".
            m_url = m_url.substring(m_url.indexOf("{"));
            m_url = m_url.substring(0, m_url.indexOf("}") + 1);

            try {
                JSONObject jsonObject = new JSONObject(m_url);
                // If the slice parses but has no MethodString key, the JSONException is caught
                // here and m_MethodString keeps its previous value, which is null on the first
                // call.
                m_MethodString = jsonObject.getString("MethodString");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception ex) {
            m_MethodString = "";
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cook_reed_activity);

        timerLayout = (LinearLayout) findViewById(R.id.timer_layout);
        peopleLayout = (LinearLayout) findViewById(R.id.people_layout);
        image = (ImageView) findViewById(R.id.image);
        playButton = (ImageView) findViewById(R.id.play);
        timerTextView = (TextView) findViewById(R.id.timer_tv);
        peopleTextView = (TextView) findViewById(R.id.people_tv);
        contentTextView = (TextView) findViewById(R.id.content_tv);
        contentScroll = (ScrollView) findViewById(R.id.content_scroll);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        _alertDialogManager = new AlertHelper();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Loads a banner, an interstitial and a native ad. Any exception is printed, and the
        // screen carries on without them.
        try {
            ads = new GoogleAdsHelper();
            RelativeLayout ad_lay = (RelativeLayout) findViewById(R.id.admob_layout);
            ads.loadBanner(CookingReedActivity.this, ad_lay);
            ads.loadInterstitial(CookingReedActivity.this);
            GoogleAdsHelper.loadNativeAd(CookingReedActivity.this, (ViewGroup) findViewById(R.id.nativeContainer));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        image_url = intent.getStringExtra("image");
        MethodString = intent.getStringExtra("MethodString");
        link = intent.getStringExtra("link");
        type = intent.getStringExtra("type");
        ingo_key = intent.getStringExtra("ingo_key");
        // These defaults stop the later equals, contains and substring calls from throwing on a
        // missing extra. A chat key of "no" hides the chat button.
        if (title == null) {
            title = "";
        }
        if (image_url == null) {
            image_url = "";
        }
        if (MethodString == null) {
            MethodString = "";
        }
        if (link == null) {
            link = "";
        }
        if (type == null) {
            type = "";
        }
        if (ingo_key == null) {
            ingo_key = "no";
        }

        // The play button stays hidden until the task returns content for a recipe of type
        // "video".
        playButton.setVisibility(View.GONE);
        ImageUtils.loadImageSmart(image_url, image, R.drawable.top_background);

        // Must run after the defaults above, because it calls equals on ingo_key and contains on
        // title.
        setupIngoButton();
        toolbar.setTitle(title);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tabs are built before the task starts, so the loading message shows while the fetch
        // runs.
        setupTabs();

        // Runs synchronously before the task starts, so m_MethodString is set by the time
        // showContent calls RecipeParser.
        parseMethodString(MethodString);
        _apply_task = new PageLoadTask();
        // The link is the only parameter. An empty link makes fetchContent return "", which leads
        // to the error alert.
        _apply_task.execute(new String[]{link});

        // The callback disables itself and then dispatches back again, so the next handler or the
        // default back behaviour runs. Without setEnabled(false), the dispatcher would call this
        // same callback again.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                try {
                    if (type.equals("video")) {
                        GoogleAdsHelper videoAds = ads;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
    }

    /**
     * A raw AsyncTask: doInBackground calls fetchContent off the main thread, and onPostExecute
     * hands the result to showContent on the main thread.
     */
    private class PageLoadTask extends AsyncTask {
        private PageLoadTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Returns "" for a missing, null or blank URL. Otherwise it returns whatever
         * JsonUtils.getJSONString gives for that URL.
         */
        protected String fetchContent(String... strings) {
            if (strings == null || strings.length == 0) {
                return "";
            }
            if (strings[0] != null && !strings[0].trim().isEmpty()) {
                return JsonUtils.getJSONString(strings[0]);
            }
            return "";
        }

        protected void showContent(String content) {
            super.onPostExecute(content);
            progressBar.setVisibility(View.INVISIBLE);

            // A null or empty page falls through to the connection alert at the end.
            if (content != null && content.length() != 0) {
                if (content.contains("youtube.com/embed/")) {
                    link = content.substring(content.indexOf("youtube.com/embed/"));
                    link = link.substring(0, link.indexOf("\""));
                    link = "https://" + link;
                }

                if (type.equals("video")) {
                    playButton.setVisibility(View.VISIBLE);
                } else {
                    playButton.setVisibility(View.GONE);
                }

                // Both listeners read link, title and MethodString when tapped, so they use the
                // embedded link if one was found. The player receives the raw MethodString, not
                // m_MethodString.
                image.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent playerIntent = new Intent(CookingReedActivity.this, Pro_PlayerActivity.class);
                        playerIntent.putExtra("vid_id", "100");
                        playerIntent.putExtra("id", link);
                        playerIntent.putExtra("eps", title);
                        playerIntent.putExtra("cat", "طبخ");
                        playerIntent.putExtra("serverMethod", MethodString);
                        playerIntent.putExtra("decode", "");
                        playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(playerIntent);
                    }
                });

                playButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent playerIntent = new Intent(CookingReedActivity.this, Pro_PlayerActivity.class);
                        playerIntent.putExtra("vid_id", "100");
                        playerIntent.putExtra("id", link);
                        playerIntent.putExtra("eps", title);
                        playerIntent.putExtra("cat", "طبخ");
                        playerIntent.putExtra("serverMethod", MethodString);
                        playerIntent.putExtra("decode", "");
                        playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(playerIntent);
                    }
                });

                // The parser gets the extracted method string together with the full fetched page.
                RecipeParser.Recipe recipe = RecipeParser.parse(m_MethodString, content);
                String timer = recipe.cookTime;
                if (timer == null) timer = "";

                // A zero cook time hides its row, whether or not the string has a trailing space;
                // any other text, including "", is shown.
                if (timer.equals("0 دقيقة") || timer.equals("0 دقيقة ")) {
                    timerLayout.setVisibility(View.GONE);
                } else {
                    timerLayout.setVisibility(View.VISIBLE);
                    timerTextView.setText(timer);
                }

                String persons = recipe.servings;
                if (persons == null) persons = "";

                if (persons.equals("0 أشخاص") || persons.equals("0 أشخاص ")) {
                    peopleLayout.setVisibility(View.GONE);
                } else {
                    peopleLayout.setVisibility(View.VISIBLE);
                    peopleTextView.setText(persons);
                }

                ingredientsText = recipe.ingredients;
                preparationText = recipe.preparation;
                if (ingredientsText == null) ingredientsText = "";
                if (preparationText == null) preparationText = "";

                // A blank list is replaced by a placeholder message, so neither tab ends up empty.
                if (ingredientsText.trim().isEmpty()) {
                    ingredientsText = "لا توجد مقادير متاحة";
                } else if (type.equals("text")) {
                    GoogleAdsHelper textAds = ads;
                }

                if (preparationText.trim().isEmpty()) {
                    preparationText = "لا توجد طريقة تحضير متاحة";
                }

                // Set initial content based on selected tab
                TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
                if (tab != null && tab.getPosition() == 1) {
                    contentTextView.setText(preparationText);
                } else {
                    contentTextView.setText(ingredientsText);
                }

                contentScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        contentScroll.scrollTo(0, 0);
                    }
                });

            } else {
                // If showing the alert fails, the error is printed, and the text view still shows
                // the failure message.
                try {
                    _alertDialogManager.showAlert(CookingReedActivity.this, "تأكد من جودة اتصالك بالانترنيت", "يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة قم بالخطوات التالية : اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك", Boolean.FALSE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                contentTextView.setText("تعذر تحميل الوصفة");
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute was given a String[], so the array can be cast back to that type.
            return fetchContent((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showContent((String) result);
        }
    }


    @Override
    protected void onDestroy() {
        // cancel(true) interrupts a fetch that is still running, and AsyncTask then calls
        // onCancelled instead of onPostExecute. This keeps showContent from touching the views of
        // a destroyed screen.
        super.onDestroy();
        if (_apply_task != null) {
            _apply_task.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Tapping the toolbar item with this id acts like the back key. Every other item goes to
        // the superclass.
        if (item.getItemId() == 16908332) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
