/*
 * Shows one Quran entry and lets the user play or download it from one of several servers.
 * onCreate reads the launch extras, sets up the chat or problem button and the two action buttons,
 * then starts LoadVideoTask to fetch the entry's JSON. When the task finishes it fills urlList and
 * serverItems in step, one item per usable video_url_N field, and resultJson enriches each item
 * from the serverMethod text. If that text did not come with the intent, getServerMethod fetches
 * it afterwards and rebuilds the items. The watch and download buttons either act on the single
 * URL at once or open the server list, and a VPN warning dialog may come before playCommend or
 * downCommend.
 */
package com.example.quran.ui;

import app.util.AppConfig;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import app.util.AlertHelper;
import com.example.util.Constant;
import com.example.util.JsonUtils;
import com.example.util.NewManager;
import com.example.util.PhoneticMapper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galrino.cimodrama.Download_newdirect;
import com.galrino.cimodrama.Pro_PlayerActivity;
import com.galrino.cimodrama.R;
import com.galrino.cimodrama.X_PlayerActivity;
import com.galrino.cimodrama.Z_PlayerActivity;

import favorites.DataHelper;

import adapters.ServersAdapter;

import model.ServerItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class QU_VideoPlay extends AppCompatActivity {
    /**
     * mediaType is the "type" extra, a string whose character at entryIndex picks the player code;
     * constantLink is the base of the API URL and also marks reels content when it contains
     * "reels".
     */
    String mediaType, idKey, constantLink, videoTitle, videoId, description, subtitle;
    TextView listTitleView;
    AlertDialog dialog;
    FloatingActionButton downloadFab;
    /**
     * position is the "POSITION" extra, used as the API id and passed on as vid_id. serverCount is
     * the number read from the last video_url_N key in the response, not a count of usable URLs.
     */
    int position, entryIndex, serverCount=0;
    private FrameLayout imageFrame;
    private ImageView episodeImage;
    private View scrimView;
    private CardView sendCard, urlDescCard;
    private LinearLayout urlLayout;
    private NestedScrollView nestedScroll;
    private TextView titleView;
    AlertHelper dialogManager;
    private Menu optionsMenu;
    public DataHelper dataHelper;
    /**
     * serverMethod is the server data text that resultJson searches and every launch forwards.
     * decodeMethod is set to "" only when serverMethod arrives as an extra; otherwise it stays
     * null. playerType is a one letter code: "Y" and "Z" pick fixed players and any other value
     * falls to the URL based branch of playCommend.
     */
    String shareTitle, shareCategory, serverMethod,decodeMethod, playerType;
    /**
     * Raw lists kept parallel to serverItems: both get an entry at the same time in onPostExecute,
     * so index k in one matches index k in the other, which getServerMethod relies on.
     */
    ArrayList urlList;
    List serverItems;
    ServersAdapter serversAdapter;
    Toolbar toolbar;
    ListView serverListView;
    Button problemButton;
    /**
     * The server most recently built or tapped; the list click handlers overwrite it.
     */
    private ServerItem selectedServer;
    ProgressBar progressBar;
    /**
     * True when the intent had no serverMethod extra, so the server data must be fetched after the
     * entry loads.
     */
    boolean fetchServersOnLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplay);

        toolbar = findViewById(R.id.toolbar);
        listTitleView = findViewById(R.id.listtitle);
        toolbar.setTitle(Constant.CATEGORY_TITLE);
        progressBar = findViewById(R.id.progressBar1);
        setSupportActionBar(toolbar);
        dialogManager = new AlertHelper();
        // Enables the toolbar's up button, which onOptionsItemSelected turns into a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Constant.TRYAGAIN=true;
        ImageView img = findViewById(R.id.epsimg);
        img.setImageResource(R.drawable.quran_background_half);

        urlList = new ArrayList<>();
        serverItems = new ArrayList<>();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dataHelper = new DataHelper(this);
        setTitle("");

        fetchServersOnLoad = false;

        Intent intent = getIntent();
        // Default code, so an entry with no usable type character goes through the URL checks in
        // playCommend.
        playerType="X";
        position = intent.getIntExtra("POSITION", 0);
        // With a serverMethod extra the server data is known up front; without one it is fetched
        // later and decodeMethod stays unset.
        if (intent.hasExtra("serverMethod")) {
            serverMethod = intent.getStringExtra("serverMethod");
            decodeMethod = "";
        } else {
            fetchServersOnLoad = true;
        }
        constantLink = intent.getStringExtra("constantLink");
        mediaType = intent.getStringExtra("type");
        entryIndex = intent.getIntExtra("num_int", 0);
        // Example: type "XZY" with num_int 1 gives "Z". An index at or past the string's length
        // keeps the default "X".
        if (mediaType.length() > entryIndex) {
            playerType = mediaType.substring(entryIndex, entryIndex + 1);
        }
        // Reels links always use the "Y" player, whatever the type string says.
        if (constantLink.contains("reels")){
            playerType ="Y";
        }
        problemButton = findViewById(R.id.send_prob);
        // زر الدردشة للتواصل وحل المشاكل
        try {
            final String ingo_key = intent.getStringExtra("ingo_key");
            Button ingBtn = findViewById(R.id.send_ingo);
            Typeface font = Typeface.createFromAsset(getAssets(), "notosans.ttf");
            ingBtn.setTypeface(font);
            // Fades the chat button between full and 60% opacity every 700 ms, back and forth
            // without end, to draw the eye.
            AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0.6f);
            animation1.setDuration(700);
            animation1.setInterpolator(new LinearInterpolator());
            animation1.setRepeatCount(Animation.INFINITE);
            animation1.setRepeatMode(Animation.REVERSE);
            ingBtn.startAnimation(animation1);
            // The chat button and the problem button are alternatives: exactly one of them is
            // shown when this block completes.
            if (AppConfig.chatEnabled && !ingo_key.equals("no")) {
                String title = Constant.CATEGORY_TITLE;
                // Example: key "tafsir#7" shows the chat title "tafsir"; a key with no '#' uses
                // the category title.
                if (ingo_key.contains("#")) {
                    // A key with '#' names its chat in the part before '#'.
                    title = ingo_key.substring(0, ingo_key.indexOf("#"));
                }
                ingBtn.setText("دردشة - شات حول " + title);
                ingBtn.setVisibility(View.VISIBLE);
                problemButton.setVisibility(View.GONE);
                ingBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JsonUtils.open_cht(QU_VideoPlay.this, ingo_key);
                    }
                });
            } else {
                ingBtn.setVisibility(View.GONE);
                problemButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
        idKey = "cid";
        // Example: constantLink "base/" and position 12 give
        // "base/v7/upd/api.php?id=12&section=quran".
        String builtUrl = constantLink + "v7/upd/api.php?id=" + position + "&section=quran";
        String[] apiCall = new String[]{builtUrl};
        serverListView = findViewById(R.id.list_servers);
        // The fetch runs asynchronously, so the buttons below can be tapped before it finishes;
        // until then serverCount is 0 and both lists are empty, so a tap only toggles an empty
        // server list.
        new LoadVideoTask().execute(apiCall);
        FloatingActionButton watchFab = findViewById(R.id.fab);
        downloadFab = findViewById(R.id.fabDown);
        LinearLayout urlLayoutView = findViewById(R.id.url_layout);
        final NestedScrollView nestedScrollView = findViewById(R.id.nestedScroll);
        try {
            nestedScrollView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
        }
        applyLayoutForMode();
        // أحداث العمل بعد ضغط زر المشاهدة
        watchFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // في حال وجود سيرفر واحد فقط يتم تشغيله مباشرة
                if (serverCount == 1 && !urlList.isEmpty()) {
                    String serverUrl = (String) urlList.get(0);
                    playCommend(serverUrl, videoId, shareTitle, shareCategory);
                } else {

                    // في هذه الحالة يقوم التطبيق بالتحقق من ظهور قائمة السيارفر لإخفاؤها إذا كانت معروضة أو إظهارها إذا كانت مخفية
                    if (urlLayoutView.getVisibility() == View.VISIBLE && listTitleView.getText().equals("سرفرات التشغيل")) {
                        nestedScrollView.setVisibility(View.VISIBLE);
                        urlLayoutView.setVisibility(View.GONE);
                    } else {
                        // عرض قائمة السيرفرات مع تأثير ظهور تدريجي
                        listTitleView.setText("سرفرات التشغيل");
                        nestedScrollView.setVisibility(View.GONE);
                        urlLayoutView.setAlpha(0f);
                        urlLayoutView.setVisibility(View.VISIBLE);
                        urlLayoutView.animate().alpha(1f).setDuration(600).start();
                    }
                    // عند الضغط على خيار ما يتم نقل المستخدم إلى مشغل الفيديوهات
                    serverListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            selectedServer = (ServerItem) serverItems.get(position);
                            String serverUrl = selectedServer.getUrl();
                            String vpnCheck = selectedServer.getVpn();
                            // ويقوم بإظهار تحذير إذا كان يستدعي ذلك
                            if (isDialogVpn(vpnCheck)) {
                                ShowDialogVpn(serverUrl, "play");
                            } else {
                                playCommend(serverUrl, videoId, shareTitle, shareCategory);
                            }
                        }
                    });
                }
            }
        });

        /// أحداث العمل بعد ضغط زر التحميل
        downloadFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // في حال وجود سيرفر واحد فقط يتم تحميله مباشرة
                if (serverCount == 1 && !urlList.isEmpty()) {
                    String serverUrl = (String) urlList.get(0);
                    downCommend(serverUrl, shareTitle, shareCategory);
                }else {
                            // في هذه الحالة يقوم التطبيق بالتحقق من ظهور قائمة السيارفر لإخفاؤها إذا كانت معروضة أو إظهارها إذا كانت مخفية
                            if (urlLayoutView.getVisibility() == View.VISIBLE && listTitleView.getText().equals("سرفرات التحميل")) {
                                nestedScrollView.setVisibility(View.VISIBLE);
                                urlLayoutView.setVisibility(View.GONE);
                            } else {
                                // عرض قائمة السيرفرات مع تأثير ظهور تدريجي
                                listTitleView.setText("سرفرات التحميل");
                                nestedScrollView.setVisibility(View.GONE);
                                urlLayoutView.setAlpha(0f);
                                urlLayoutView.setVisibility(View.VISIBLE);
                                urlLayoutView.animate().alpha(1f).setDuration(600).start();
                            }
                            // عند الضغط على خيار ما يتم نقل المستخدم إلى صفحة التحميل
                            serverListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    selectedServer = (ServerItem) serverItems.get(position);
                                    String serverUrl = selectedServer.getUrl();
                                    String vpnCheck = selectedServer.getVpn();
                                    // ويقوم بإظهار تحذير إذا كان يستدعي ذلك
                                    if (isDialogVpn(vpnCheck)) {
                                        ShowDialogVpn(serverUrl, "down");
                                    } else {
                                        downCommend(serverUrl, shareTitle, shareCategory);
                                    }
                                }
                            });
                }
            }
        });
    }


    /*****************************************************************************
     ضبط تخطيط شاشة الفيديو
     *****************************************************************************/
    private void applyLayoutForMode() {
        // Fixes a compact header: the episode image and scrim are hidden, the image frame shrinks
        // to 120 dp, the title sits centred just below the action bar at 32 sp, and the server
        // list is pushed 150 dp down.
        titleView = findViewById(R.id.titletext);
        imageFrame = findViewById(R.id.frameimage);
        episodeImage = findViewById(R.id.epsimg);

        scrimView = findViewById(R.id.scrim_view);
        sendCard = findViewById(R.id.send_card);
        urlDescCard = findViewById(R.id.url_desc_card);
        urlLayout = findViewById(R.id.url_layout);
        nestedScroll = findViewById(R.id.nestedScroll);

        episodeImage.setVisibility(View.GONE);
        if (scrimView != null) scrimView.setVisibility(View.GONE);

        ViewGroup.LayoutParams frameParams = imageFrame.getLayoutParams();
        frameParams.height = dpToPx(120);
        imageFrame.setLayoutParams(frameParams);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        FrameLayout.LayoutParams titleParams =
                (FrameLayout.LayoutParams) titleView.getLayoutParams();
        titleParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        titleParams.bottomMargin = 0;
        // The action bar height is the top margin so the title is not drawn under the toolbar.
        titleParams.topMargin = getActionBarHeight();
        titleView.setLayoutParams(titleParams);

        // A failure to recolour the cards is ignored and the layout's colours stay.
        try {
            sendCard.setCardBackgroundColor(getResources().getColor(R.color.color_card));
            if (urlDescCard != null) {
                urlDescCard.setCardBackgroundColor(getResources().getColor(R.color.color_card));
            }
        } catch (Exception ignored) {}

        // The cast needs margin capable layout params; if they are not, the list keeps its layout
        // margin.
        try {
            ViewGroup.MarginLayoutParams urlParams =
                    (ViewGroup.MarginLayoutParams) urlLayout.getLayoutParams();
            urlParams.topMargin = dpToPx(150);
            urlLayout.setLayoutParams(urlParams);
        } catch (Exception ignored) {}
    }

    private int dpToPx(int dp) {
        // Truncates toward zero. Example: at density 2.0, 120 dp gives 240 px; at 1.5, 57 dp gives
        // 85 px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    private int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        // Reads the theme's actionBarSize; when the theme does not resolve it, 56 dp is used
        // instead.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return dpToPx(56);
    }

    /// نافذة تحذير للسرفرات التي قد تحتاج تطبيق vpn في دولة المستخدم
    public void ShowDialogVpn(final String urlserv, final String type) {
        // A new dialog replaces the shared dialog field each time. type "play" leads to
        // playCommend; any other value leads to downCommend.
        dialog = new AlertDialog.Builder(QU_VideoPlay.this).create();
        dialog.setTitle("بحاجة vpn");
        dialog.setCancelable(true);
        dialog.setMessage("قد يكون هذا السرفر محظور في بلدك فهو قد يحتاج تشغيل تطبيق vpn ليعمل لديك .. أو قم بتجربة سرفرات أخرى");

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "تشغيل بأي  حال",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (type.equals("play")) {
                            playCommend(urlserv, videoId, shareTitle, shareCategory);
                        } else {
                            downCommend(urlserv, shareTitle, shareCategory);
                        }
                    }
                });
        // No action beyond dismissing, so the user returns to the server list to pick another
        // server.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "تجربة سرفرات أخرى",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // Opens the store listing given below through ACTION_VIEW; the playback or download does
        // not start.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "تحميل تطبيق vpn",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.free.vpn.super.hotspot.open"));
                        startActivity(intent);

                    }
                });

        dialog.show();
    }

    /// هذه الدالة مسؤولة عن فتح صفحة التحميل للرابط المختار
    public void downCommend(final String serverurl, final String eps, final String category) {
        // Only URLs containing "http" go further; any other value, including an empty one, ends in
        // the problem alert below.
        if (serverurl.contains("http")) {
            // Links tagged "?myads" open in an outside app through ACTION_VIEW instead of the
            // download screen.
            if (serverurl.contains("?myads")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(serverurl));
                startActivity(intent);
                return;

            } else if (serverurl.contains("#$")) {
                dialog = new AlertDialog.Builder(QU_VideoPlay.this).create();
                dialog.setTitle("اختار الجزء");
                dialog.setMessage("هذا الفيديو مقسم الى جزئين قم بتحميل الجزء الذي تريد مشاهدته");
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "الجزء 1",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String serurl = serverurl.substring(0, serverurl.indexOf("#"));
                                Constant.CHOICE = 1;
                                // With LOCK_ON set, launches go through JsonUtils.intent_to_other
                                // with the target name as text instead of starting the activity
                                // directly; the same split appears on every launch path.
                                if (!Constant.LOCK_ON) {
                                    Intent intent = new Intent(QU_VideoPlay.this, Download_newdirect.class);
                                    intent.putExtra("id", serurl);
                                    intent.putExtra("eps", eps);
                                    intent.putExtra("cat", category);
                                    intent.putExtra("serverMethod", serverMethod);
                                    intent.putExtra("decode", decodeMethod);
                                    startActivity(intent);

                                } else {
                                    JsonUtils.intent_to_other(QU_VideoPlay.this, serurl, eps, category, serverMethod, decodeMethod, "Download_newdirect");
                                }
                            }
                        });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "الجزء 2",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String serurl = serverurl.substring(serverurl.indexOf("#$") + 2);
                                Constant.CHOICE = 1;
                                if (!Constant.LOCK_ON) {
                                    Intent intent = new Intent(QU_VideoPlay.this, Download_newdirect.class);
                                    intent.putExtra("id", serurl);
                                    intent.putExtra("eps", eps);
                                    intent.putExtra("cat", category);
                                    intent.putExtra("serverMethod", serverMethod);
                                    intent.putExtra("decode", decodeMethod);
                                    startActivity(intent);

                                } else {
                                    JsonUtils.intent_to_other(QU_VideoPlay.this, serurl, eps, category, serverMethod, decodeMethod, "Download_newdirect");
                                }

                            }
                        });
                dialog.show();
                return;

            }
            // CHOICE is set to 1 before each download or Pro_PlayerActivity launch.
            Constant.CHOICE = 1;

            if (!Constant.LOCK_ON) {
                Intent intent = new Intent(QU_VideoPlay.this, Download_newdirect.class);
                intent.putExtra("id", serverurl);
                intent.putExtra("eps", eps);
                intent.putExtra("cat", category);
                intent.putExtra("serverMethod", serverMethod);
                intent.putExtra("decode", decodeMethod);
                // These flags are added only on this single URL path, not on the two part paths
                // above.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            } else {
                JsonUtils.intent_to_other(QU_VideoPlay.this, serverurl, eps, category, serverMethod, decodeMethod, "Download_newdirect");
            }

            return;
        }
        dialogManager.showAlert(this, "هناك مشكلة", "هذا الرابط لا يعمل أو لا يتوفر نهائياً روابط لهذه الحلقة يرجى ابلاغنا بذلك لنحل المشكلة", Boolean.FALSE);
    }

    //   دالة الحصول على اسم الدولة الحالية
    public String getLocal() {
        String countryIso;
        TelephonyManager telephonyManager;
        String countryName = "";
        telephonyManager = (TelephonyManager) getApplicationContext().
                getSystemService(Context.TELEPHONY_SERVICE);

        // Uses the mobile network's country, not the SIM or the device locale. Example: ISO "de"
        // becomes "Germany" when the device language is English. The name follows the device
        // language, and isDialogVpn compares it as text, so a match depends on that language.
        countryIso = telephonyManager.getNetworkCountryIso();
        // An empty ISO code still passes this check and gives an empty display name, which
        // isDialogVpn treats as no warning.
        if (countryIso != null) {
            Locale loc = new Locale("", countryIso);
            countryName = loc.getDisplayCountry();
        }
        return countryName;
    }

    // وهذه الدالة تستخدم لجلب الحقل Servers من الموقع للاستخداه في التحليل
    public void getServerMethod() {
        // The fetch shows progressBar while it runs. Each item is rebuilt at index k from
        // urlList.get(k) and keeps its label, so the rebuilt items keep their order and their
        // "server N" names.
        NewManager.loadServers(this, progressBar, new NewManager.ServersCallback() {
            @Override
            public void onSuccess(String serverMethod) {
                QU_VideoPlay.this.serverMethod = serverMethod;
                // Items built before this fetch had no server data: build them again from it.
                for (int k = 0; k < serverItems.size(); k++) {
                    serverItems.set(k, resultJson(serverMethod, (String) urlList.get(k), ((ServerItem) serverItems.get(k)).getLabel()));
                }
                setAdapterToListview();
            }

            @Override
            public void onError(String message) {
                // On failure the items stay as first built, with empty name, quality, vpn and
                // nickname.
                NewManager.showInternetError(QU_VideoPlay.this);
            }
        });
    }

    // تتحقق إن كانت دولة المستخدم ضمن دول الـ vpn الخاصة بالسرفر
    public boolean isDialogVpn(String vpnStatus) {
        // An empty vpn field means no warning. Otherwise it is a plain substring test: vpn
        // "Egypt,Jordan" with country "Jordan" gives true.
        if (vpnStatus.isEmpty()) return false;

        String currentLocale = getLocal();
        if (currentLocale.isEmpty()) return false;

        return vpnStatus.contains(currentLocale);
    }

    // قائمة تطبيق تابعة لواجهة الاستخدام
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.video_menu2, menu);
        // Keeps the inflated menu in optionsMenu.
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    // قائمة تطبيق تابعة لواجهة الاستخدام
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // زر الرجوع في شريط الأدوات
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // The share text joins the app name, the web site, share_text2 and FaceLINK.
        if (id == R.id.menu_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    "يمكنك متابعة قسم القرآن الكريم  من خلال تحميل تطبيق " +
                            getString(R.string.app_name) +
                            " \n\nالموقع الرسمي : \n" + Constant.WEB_SITE + getString(R.string.share_text2) + Constant.FaceLINK);

            sendIntent.setType("text/plain");

            // Checks that some app can take the share first; startActivity would throw if none
            // can, so a toast is shown instead.
            if (sendIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(sendIntent);
            } else {
                Toast.makeText(this, "لا يوجد تطبيق يمكنه مشاركة النصوص", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    public void playCommend(String uri, String cid, String titlevideo, String catitme) {
        // Nothing happens unless the video id from the response contains "00". Example: "1007"
        // passes and "17" does nothing.
        if (cid.contains("00")) {
            Intent intent;


            // The "Y" and "Z" codes launch their players without checking for "http"; only the
            // other codes check the URL's form.
            if (playerType.equals("Y")) {
                if (!Constant.LOCK_ON) {
                    // Y_PlayerActivity is left out as a repeat of X_PlayerActivity, which also reads vid_id.
                    intent = new Intent(QU_VideoPlay.this, X_PlayerActivity.class);
                    intent.putExtra("id", uri);
                    intent.putExtra("vid_id", position);
                    intent.putExtra("eps", titlevideo);
                    intent.putExtra("cat", catitme);
                    intent.putExtra("serverMethod", serverMethod);
                    intent.putExtra("decode", decodeMethod);
                    startActivity(intent);
                } else {
                    JsonUtils.intent_to_other(QU_VideoPlay.this, uri, titlevideo, catitme, serverMethod, decodeMethod, "X_PlayerActivity");
                }

            } else if (playerType.equals("Z")) {
                if (!Constant.LOCK_ON) {
                    intent = new Intent(QU_VideoPlay.this, Z_PlayerActivity.class);
                    intent.putExtra("id", uri);
                    intent.putExtra("eps", titlevideo);
                    intent.putExtra("cat", catitme);
                    intent.putExtra("serverMethod", serverMethod);
                    intent.putExtra("decode", decodeMethod);
                    startActivity(intent);
                } else {
                    JsonUtils.intent_to_other(QU_VideoPlay.this, uri, titlevideo, catitme, serverMethod, decodeMethod, "Z_PlayerActivity");
                }

            } else {
                if (uri.contains("http")) {
                    // ".mp3" is checked first, so an audio URL always goes to Z_PlayerActivity,
                    // even if it also holds "?myads" or "#$".
                    if (uri.contains(".mp3")) {
                        if (!Constant.LOCK_ON) {
                            intent = new Intent(QU_VideoPlay.this, Z_PlayerActivity.class);
                            intent.putExtra("id", uri);
                            intent.putExtra("eps", titlevideo);
                            intent.putExtra("cat", catitme);
                            intent.putExtra("serverMethod", serverMethod);
                            intent.putExtra("decode", decodeMethod);

                            startActivity(intent);
                        } else {
                            JsonUtils.intent_to_other(QU_VideoPlay.this, uri, titlevideo, catitme, serverMethod, decodeMethod, "Z_PlayerActivity");
                        }
                    } else if (uri.contains("?myads")) {
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        startActivity(intent2);
                        return;
                    } else if (uri.contains("#$")) {

                        dialog = new AlertDialog.Builder(QU_VideoPlay.this).create();
                        dialog.setTitle("اختار الجزء");
                        dialog.setMessage("هذا الفيديو مقسم الى جزئين قم يتشغيل الجزء الذي تريد مشاهدته");
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "الجزء 1",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String serverurl = uri.substring(0, uri.indexOf("#"));
                                        Constant.CHOICE = 1;
                                        if (!Constant.LOCK_ON) {
                                            Intent intent = new Intent(QU_VideoPlay.this, Pro_PlayerActivity.class);
                                            intent.putExtra("id", serverurl);
                                            intent.putExtra("vid_id", position);
                                            intent.putExtra("eps", titlevideo);
                                            intent.putExtra("cat", "Quran");
                                            intent.putExtra("serverMethod", serverMethod);
                                            intent.putExtra("decode", decodeMethod);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        } else {
                                            JsonUtils.intent_to_other(QU_VideoPlay.this, serverurl, titlevideo, "Quran", serverMethod, decodeMethod, "Pro_PlayerActivity");
                                        }
                                    }
                                });
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "الجزء 2",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String serverurl = uri.substring(uri.indexOf("#$") + 2);
                                        Constant.CHOICE = 1;
                                        if (!Constant.LOCK_ON) {
                                            Intent intent = new Intent(QU_VideoPlay.this, Pro_PlayerActivity.class);
                                            intent.putExtra("id", serverurl);
                                            intent.putExtra("vid_id", position);
                                            intent.putExtra("eps", titlevideo);
                                            intent.putExtra("cat", "Quran");
                                            intent.putExtra("serverMethod", serverMethod);
                                            intent.putExtra("decode", decodeMethod);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        } else {
                                            JsonUtils.intent_to_other(QU_VideoPlay.this, serverurl, titlevideo, "Quran", serverMethod, decodeMethod, "Pro_PlayerActivity");
                                        }
                                    }
                                });
                        dialog.show();
                        return;
                    } else {
                        // Plain http URLs go to Pro_PlayerActivity with the flags that start it as
                        // a new task and clear the activities above it.
                        Constant.CHOICE = 1;
                        if (!Constant.LOCK_ON) {
                            intent = new Intent(QU_VideoPlay.this, Pro_PlayerActivity.class);
                            intent.putExtra("id", uri);
                            intent.putExtra("vid_id", position);
                            intent.putExtra("eps", titlevideo);
                            intent.putExtra("cat", catitme);
                            intent.putExtra("serverMethod", serverMethod);
                            intent.putExtra("decode", decodeMethod);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            JsonUtils.intent_to_other(QU_VideoPlay.this, uri, titlevideo, "Quran", serverMethod, decodeMethod, "Pro_PlayerActivity");

                        }
                    }
                } else {
                    // Reached when the code is neither "Y" nor "Z" and the URL has no "http".
                    dialogManager.showAlert(this,
                            "هناك مشكلة بتشغيل هذه الحلقة", "هذا الرابط لا يعمل أو لا يتوفر نهائياً روابط لهذه الحلقة يرجى ابلاغنا بذلك لنحل المشكلة", Boolean.FALSE);
                }
            }
        }
    }
    // هذه الدالة مسؤولة عن تحويل رابط السرفر إلى عنصر سرفر مع بياناته

    public ServerItem resultJson(String jsonData, String serversUrl, String nameServer) {
        // Label and URL are always kept; the other four fields come from the entry for this URL's
        // domain in jsonData, and every failure leaves them as empty strings.
        ServerItem item = new ServerItem();
        item.setLabel(nameServer);
        item.setUrl(serversUrl);

        try {
            String catServerRes;
            // التعامل مع الروابط بها مشكلة وليست على التنسيق المطلوبة
            if (serversUrl.contains("://www.")) serversUrl = serversUrl.replace("://www.", "://");
            if (serversUrl.contains("://embed.")) serversUrl = serversUrl.replace("://embed.", "://");
            // استخراح اسم الدومين
            String domain = serversUrl.substring(serversUrl.indexOf("//") + 2);
            if (domain.contains(".htm")) domain = domain.substring(0, domain.indexOf(".htm"));
            if (domain.contains("/")) domain = domain.substring(0, domain.indexOf("/"));
            domain = domain.substring(0, domain.lastIndexOf("."));
            if (domain.contains(".")) domain = domain.substring(domain.indexOf(".") + 1);
            // البحث عن هذا الدومين في بيانات السرفرات
            int keyIndex = jsonData.indexOf("\"" + domain + "\"");
            // Starts up to 20 characters before the key so the entry's own "{" falls in range;
            // that brace must lie within those 20 characters, or the next object is read.
            jsonData = jsonData.substring(keyIndex < 0 ? keyIndex : Math.max(0, keyIndex - 20));
            // استخراح الحقل الخاص بهذا الدومين
            jsonData = jsonData.substring(jsonData.indexOf("{"));
            // Cuts at the first "}", so an entry can be read only while it is a flat object with
            // no nested braces.
            jsonData = jsonData.substring(0, jsonData.indexOf("}") + 1);
            try {
                JSONObject jsonObjectServer = new JSONObject(jsonData);
                item.setName(jsonObjectServer.getString("name"));
                // Each of the four keys must be present; getString throws on a missing key, and
                // the catch then clears all four fields, including any set before the failure.
                catServerRes = jsonObjectServer.getString("nikename");
                item.setQuality(jsonObjectServer.getString("quality"));
                item.setVpn(jsonObjectServer.getString("vpn"));
                // An empty nikename is replaced by the PhoneticMapper form of the domain, such as
                // "host" in the example above.
                if (catServerRes.isEmpty()) {
                    item.setNickname(PhoneticMapper.transformWord(domain));
                } else {
                    item.setNickname(catServerRes);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                item.setName("");
                item.setQuality("");
                item.setVpn("");
                item.setNickname("");
            }
        } catch (Exception e2) {
            item.setName("");
            item.setQuality("");
            item.setVpn("");
            item.setNickname("");
        }
        return item;
    }

    // تعبئة قائمة السيرفرات
    public void setAdapterToListview() {
        // Builds a new adapter over the same serverItems list each call, so items replaced in
        // place by getServerMethod show once this runs.
        serversAdapter = new ServersAdapter(this, R.layout.servers_lsv_item, serverItems, "", false, true);
        try {
            // A failure to attach the adapter is swallowed, and the list keeps its previous
            // adapter.
            serverListView.setAdapter(serversAdapter);
        } catch (Exception e) {

             e.toString();
        }
    }

    // وظيفة أظهار رسالة تنبية
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Fetches the entry's JSON text off the main thread and parses it on the main thread; the
     * progress bar is visible while it runs.
     */
    private class LoadVideoTask extends AsyncTask<String, Bundle, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... urls) {
            return JsonUtils.getJSONString(urls[0]);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            progressBar.setVisibility(View.GONE);
            // A null or empty response means a network failure; only the toast at the end runs,
            // and the server data is not fetched.
            if (jsonString != null && jsonString.length() != 0) {
                try {
                    JSONObject jsonData;
                    serverCount = 0;
                    if (jsonString.contains("video_url_")) {
                        // Reads the number after the last "video_url_" in the text. Example:
                        // …"video_url_3":"…" gives "3\":…", cut at the quote to 3. The keys must
                        // appear in ascending order for this to be the highest one.
                        String lastServer = jsonString.substring(jsonString.lastIndexOf("video_url_") + 10);
                        lastServer = lastServer.substring(0, lastServer.indexOf("\""));
                        serverCount = Integer.parseInt(lastServer);
                    }
                    jsonData = new JSONObject(jsonString).getJSONObject("current");
                    videoTitle = jsonData.getString("video_title");
                    if (serverCount != 0) {
                        int i2 = 0;
                        while (i2 < serverCount) {
                            int n = i2 + 1;
                            String curr = "video_url_" + n;
                            // getString throws on a missing video_url_N, which ends parsing and
                            // leaves description and videoId unset. URLs without "http" are
                            // skipped, so if only 1 and 3 are valid the list shows "سرفر 1" and
                            // "سرفر 3".
                            if (jsonData.getString(curr).contains("http")) {
                                urlList.add(jsonData.getString(curr));
                                ServerItem item = new ServerItem();
                                String url = jsonData.getString(curr);
                                String name = "سرفر " + n;
                                // serverMethod is the server data text that resultJson searches.
                                // When the activity was opened without a serverMethod extra, it is
                                // still null here, because getServerMethod only runs at the end of
                                // this method. resultJson then returns items with empty name,
                                // quality, vpn and nickname, and getServerMethod builds them again
                                // once the data is fetched.
                                item = resultJson(serverMethod, url, name);
                                serverItems.add(item);
                                // Ends up pointing at the last server built in this load.
                                selectedServer = (ServerItem) serverItems.get(serverItems.size() - 1);
                            }
                            i2 = n;
                        }
                    } else {
                        dialogManager.showAlert(QU_VideoPlay.this,
                                "هناك مشكلة",
                                "لا يوجد روابط تعمل لهذا الملف سيتم تحديث الروابط بأقرب وقت", Boolean.FALSE);
                    }
                    // These two fields are read after the servers, so any parsing failure above
                    // leaves them unset.
                    description = jsonData.getString("video_description");
                    videoId = jsonData.getString("video_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even when parsing failed part way, showing whatever items were built up to
                // that point.
                setAdapterToListview();
                try {
                    // Share and report texts use the loaded title and the current category title.
                    shareTitle = videoTitle;
                    shareCategory = Constant.CATEGORY_TITLE;
                    TextView titleView = QU_VideoPlay.this.findViewById(R.id.titletext);
                    TextView text_category_ = findViewById(R.id.text_category);
                    titleView.setText(videoTitle);
                    if (constantLink.contains("reels")) {
                        titleView.setTextSize(20);
                    }
                    if (subtitle != null && !subtitle.equals(null)) {
                        text_category_.setText(subtitle);
                    } else {
                        text_category_.setText("");
                    }
                } catch (Exception e2) {
                }
                TextView textView = QU_VideoPlay.this.findViewById(R.id.text_desc);
                problemButton = findViewById(R.id.send_prob);
                // The text "0" is a placeholder for no description; it is replaced by a default
                // message chosen by reels or non-reels content.
                if ("0".equals(description)) {
                    if (constantLink.contains("reels")) {
                        textView.setText("نتمنى لكم مشاهدة ممتعة لأجمل الريلزات والستوريات والحالات\nحملوها الآن وشاركوها مع أصدقاءكم");
                    } else {
                        textView.setText("نتمنى لكم مشاهدة ممتعة ..ملاحظات هامة : في حال بشكل مفاجآ تعطلت جميع السرفرات التي كانت تعمل لديك لحل هذه المشكلة فقط أعد تشغيل الجهاز وقم بالتجربة مرة أخرى \n وأيضاً جودات السرفرات قد تكون مختلفةعن بعضها.. وقد يحتوي السرفر على أكثر من جودة .. يمكنك تجربتها لتحصل على أفضل تجربة تلائمك .. حيث أصبح بامكانكم معرفة جودة السرفر داخل المشغل\n في حال لم يعمل الفيديو فور تشغيله يرجى الانتظار قليلاً .. وان حدث اي تقطعات يمكنك ايقاف تشغيل الفيديو مؤقتاً بينما يتم تحميل جزء كافي من الفيديو ثم استئناف التشغيل .. يمكنك تجربة أكثر من سرفر في حال توفرها");
                    }
                } else {
                    textView.setText(description);
                }
                // The subject and body are built when the button is pressed, from the title and
                // category current at that time.
                problemButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareTitle = videoTitle;
                        shareCategory = Constant.CATEGORY_TITLE;
                        String[] TO = new String[]{"support@mail.example"};
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setData(Uri.parse("mailto:"));
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);

                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "مشكلة في تشغيل " + shareTitle + " من  " + shareCategory);
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "هناك مشكلة في تشغيل الملف " + shareTitle + " من  " + shareCategory + " يرجى حلها بأقرب وقت وشكراً");

                        startActivity(Intent.createChooser(emailIntent, "ارسال بريد الكتروني"));
                    }
                });
                // Runs after the server items are built. The value fetched here reaches the
                // playback and download extras and rebuilds the items of this load.
                if (fetchServersOnLoad) {
                    getServerMethod();
                }
            } else {
                // The only feedback for a failed fetch; the lists stay empty and no retry is made.
                showToast("هناك مشكلة بجودة اتصالك بالانترنيت يرجى التأكد من جودة اتصالك");
            }
        }

    }
}
