/*
 * Runs the app's main screen. onCreate sets up ads, a push topic and a one-time preference reset,
 * then takes one of two paths: offline, it shows a retry image that reopens SplashActivity;
 * online, it reads title, link and host from the launching intent, builds baseUrl, may show a link
 * dialog, loads HomeFragment and starts UpdateCheckTask. That task's JSON reply picks one of
 * several dialogs or sets textEnabled. The static fields screenState and backState, together with
 * titleOver and toolbar, steer onKeyDown, which returns to HomeFragment, hides the update panel or
 * lets the activity finish.
 */
package com.galrino.cimodrama;

import app.util.AdManager;
import app.util.AlertHelper;
import app.util.AppConfig;
import app.util.AppLauncher;
import app.videolist.AdConfig;
import app.videolist.NetworkChecker;
import prefs.PrefsHelper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.FirebaseMessaging;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Locale;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

public class Main0Activity extends androidx.appcompat.app.AppCompatActivity {

    private SharedPreferences prefs;
    String message;
    AdConfig urlProvider;
    /**
     * Starts at 1; onCreate sets it to 3, alongside AppConfig.appMode.
     */
    int mode=1;
    /**
     * Built in onCreate as prefix + serverHost + "." + suffix. With prefix "p", host "h" and
     * suffix "s" the result is "ph.s". The update-check URL is then appended to this value.
     */
    public static String baseUrl;
    /**
     * Comes from the intent extra "hos". onCreate falls back to the remote value FIRST_UR when the
     * extra is null, empty or the literal text "null".
     */
    String serverHost;
    /**
     * Intent extra. When it contains "http", onCreate shows a dialog whose button opens it.
     */
    String link;
    String prefix;
    String suffix;
    AdManager adManager;

    /**
     * Set to "no" in onCreate. This class never assigns "home" itself, yet a value of "home" both
     * stops onCreate from adding HomeFragment and switches onKeyDown to the panel-hide-or-finish
     * path.
     */
    public static String screenState;
    /**
     * A value of "yes" makes the back key swap HomeFragment back in instead of leaving. It is
     * reset to "no" in onCreate, in onResume and after that swap.
     */
    public static String backState;
    /**
     * Cleared to "" when the update reply is empty or has no "name".
     */
    String pendingText;

    /**
     * Intent extra. It also becomes the link dialog's message, unless it equals "view".
     */
    public static String title;
    /**
     * Made visible again when the back key returns to HomeFragment.
     */
    public static TextView titleOver;
    NetworkChecker networkChecker;
    /**
     * Static so that onKeyDown can hide it after returning to HomeFragment. It is assigned only on
     * the online path of onCreate.
     */
    static Toolbar toolbar;
    /**
     * Set to true when the update reply's name is "txt". Nothing here resets it.
     */
    public static boolean textEnabled;

    AlertHelper alertHelper;

    String countryName;

    /**
     * Uses replace rather than add, so the previous fragment in main_fragment is removed and
     * repeated back-to-home presses do not stack fragments.
     */
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment, fragment, "fragment")
                .commit();

    }

    /**
     * Sets serverHost from the FIRST_UR remote value and returns baseUrl, which the caller ignores.
     * The result reaches the caller only through the serverHost field.
     */
    private String fetchRemoteConfig(){
        final com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        // The XML defaults give getString a value even before any fetched config has been
        // activated.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();

        remoteConfig.setConfigSettingsAsync(settings);
        // Fetched values take effect only after activate(), which runs only on success. A failed
        // fetch leaves the active values unchanged.
        remoteConfig.fetch(3600)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            remoteConfig.activate();
                        }

                    }
                });


        // Reads the currently active value, which is either the XML default or a previously
        // activated fetch.
        serverHost = remoteConfig.getString("FIRST_UR");
        return baseUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main0_activity);




        // Ad setup sits in its own try, so a failure here skips the rest of the ad calls but not
        // the screen setup. adManager may then stay null, and onKeyDown wraps its own ad call in a
        // try for that reason.
        try {
            com.google.android.gms.ads.MobileAds.initialize(this, initStatus -> onSdkInitialized(initStatus));
            adManager = new AdManager();
            RelativeLayout adContainer = findViewById(R.id.admob_layout);
            adManager.loadBanner(this, adContainer);
            adManager.loadInterstitial(this);
        } catch (Exception e) { }
        mode=3;
        AppConfig.appMode=3;
        // If the package lookup fails, AppConfig.versionCode keeps whatever value it had before.
        try { AppConfig.versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode; } catch (Exception e) { }
        // Reset to "no" so the check before showFragment passes on this first load.
        screenState="no";
        alertHelper = new AlertHelper();
        ImageView noNet=findViewById(R.id.img_no_net);

        // Subscribes the device to the fixed messaging topic each time the activity is created.
        FirebaseMessaging.getInstance().subscribeToTopic("cimodrama");

        this.prefs = PrefsHelper.getPrefs(this);
        // The first launch, or any launch after app data is cleared, wipes every preference once
        // and then sets "restart". commit() is synchronous, so the clear finishes before the flag
        // is written by the next editor.
        if (!prefs.contains("restart")) {
            try {
                prefs.edit().clear().commit();
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("restart", true);
                edit.apply();
            } catch (Exception e) { }
        }

        try {
            // A Locale built with an empty language and the network ISO code yields a country name
            // in the device's display language. For example, "sa" becomes "Saudi Arabia" under an
            // English locale, and only names containing "Saudi" trigger the notice.
            TelephonyManager telephonyManager = ((TelephonyManager) this.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
            String simCountryIso = telephonyManager.getNetworkCountryIso();

            if (simCountryIso!=null) {

            Locale localCode = new Locale("", simCountryIso);
            countryName = localCode.getDisplayCountry();
            }
            else {
                // A fixed Arabic placeholder, which never matches the "Saudi" check.
                countryName = "غير معروفة";
            }
            if (countryName.contains("Saudi")) {
                // The "vpn" flag is written before the dialog is shown, so the notice appears at
                // most once whichever button is pressed.
                if (!prefs.contains("vpn")) {

                    SharedPreferences.Editor edit1 = prefs.edit();
                    edit1.putBoolean("vpn", true);
                    edit1.apply();
                    AlertDialog.Builder alert = new AlertDialog.Builder(this,R.style.AppTheme_Dark_Dialog);
                    alert.setTitle("ملاحظة لكل من يقيم بالسعودية");
                    String text = "اذا كنت تعمل في التطبيق داخل السعودية فسيكون هناك الكثير من السرفرات والمواقع المحظورة وهذا سيؤدي الى تعطل معظم الفيديوهات لديك فانت بحاجة الى استخدام أي تطبيق في بي ان لكي يعمل التطبيق لديك بشكل جيد واذا لم يكن يتوفر لديك فنحن ننصحك بتحميل هذا التطبيق";
                    // The positive button opens a store listing through ACTION_VIEW. The negative
                    // button only cancels the dialog.
                    alert.setMessage(text).setCancelable(true).setPositiveButton("تحميل تطبيق vpn", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                                String link1="https://play.google.com/store/apps/details?id=com.free.vpn.super.hotspot.open";
                                Intent intent=new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(link1));
                                startActivity(intent);
                        }
                    }).setNegativeButton("ليس الآن", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                }

            }



        } catch (Exception e) { }

        // Tapping the no-network image restarts from SplashActivity. The offline branch below sets
        // the same listener again.
        noNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                startActivity(intent);
            }
        });
        urlProvider = new AdConfig();

        backState="no";
        networkChecker=new NetworkChecker(getApplicationContext());
        // Offline path: only the image and an alert appear. No intent extras are read, baseUrl is
        // not built, no fragment is added and no toolbar is set up.
        if (!networkChecker.isConnected()) {

            noNet.setVisibility(View.VISIBLE);
            alertHelper.showAlert(this, "خطأ بالاتصال", "تأكد من اتصالك بالانترنيت .. هناك مشكلة بالاتصال", false
            );
            noNet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    startActivity(intent);
                }
            });
        }
        else {
            noNet.setVisibility(View.GONE);
            Intent i0 = getIntent();
            // title, link and hos are read straight from the extras. Only hos gets a fallback when
            // it is missing.
            Bundle b0 = i0.getExtras();
            title = (String) b0.get("title");
            link = (String) b0.get("link");
            serverHost = (String) b0.get("hos");
            Log.e("title",title);
            Log.e("link",link);

            // These AdConfig values are copied into the static AppConfig fields so that code
            // elsewhere can read them.
            prefix=urlProvider.getUrlScheme();
            suffix=urlProvider.getServerUrl();
            String AppKey1 = urlProvider.getEncodedKeyOne();
            String AppKey2 = urlProvider.getEncodedKeyTwo();

            suffix=urlProvider.getServerUrl();
            AppConfig.appSuffix=suffix;
            AppConfig.appKeyOne=AppKey1;
            AppConfig.appKeyTwo=AppKey2;

            // Any of the three forms of "no host" sends the lookup to remote config, whose result
            // arrives through the serverHost field.
            if (serverHost==null||serverHost.equals("")||serverHost.isEmpty()||serverHost.equals("null")) {
                fetchRemoteConfig();
            }
            // Built even when serverHost is still null after the lookup. In that case string
            // concatenation inserts the text "null".
            baseUrl = prefix+serverHost+"."+suffix;

            // With title "view", message keeps its previous value, which is null on a fresh
            // instance.
            if (!title.equals("view")) {
                message = title;
            }
            // The dialog's title and button label are chosen by substring tests in a fixed order:
            // youtube before facebook before play.google. Within youtube, "watch" is tested before
            // "channel", and within facebook, "groups" before "posts" or "permalink". For example,
            // a youtube watch link takes the first branch. A link without "http" shows no dialog
            // at all.
            if (link.contains("http"))
            {
                String linkSelected, messageSelect1;
                if (link.contains("youtube"))
                {
                    if (link.contains("watch"))
                    {
                        linkSelected="شاهد الفيديو";
                        messageSelect1="المشاهدة";
                    }

                    else if (link.contains("channel")) {
                        linkSelected="قناة يوتيوب";
                        messageSelect1="رابط القناة";
                    }
                    else {
                        linkSelected="جديدنا";
                        messageSelect1="الرابط";
                    }
                }
                else if (link.contains("facebook")) {
                    if (link.contains("groups")) {
                        linkSelected="مجموعة فيسبوك";
                        messageSelect1="رابط المجموعة";
                    }
                    else if (link.contains("posts")||link.contains("permalink")) {
                        linkSelected="منشور فيسبوك";
                        messageSelect1="رابط المنشور";
                    }
                    else {
                        linkSelected="صفحة فيسبوك";
                        messageSelect1="رابط الصفحة";
                    }

                }
                else if (link.contains("play.google")) {
                    linkSelected="جديدنا";
                    messageSelect1="رابط التحميل";
                }
                else  {
                    linkSelected="جديدنا";
                    messageSelect1="الرابط";
                }

                // Not cancelable, so the user must press one of the two buttons to dismiss it.
                AlertDialog.Builder alert = new AlertDialog.Builder(this,R.style.AppTheme_Dark_Dialog);
                alert.setTitle(linkSelected);
                alert.setMessage(message).setCancelable(false).setPositiveButton(messageSelect1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        startActivity(browserIntent);
                    }
                }).setNegativeButton("ليس الآن", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = alert.create();
                alertDialog.setIcon(R.drawable.ic_launcher);
                alertDialog.show();
            }

            if (networkChecker.isConnected()==true) {
                // savedInstanceState is null only on a fresh start. After a rotation the fragment
                // manager restores the fragment itself, so adding HomeFragment again would
                // duplicate it.
                if (savedInstanceState == null&&!screenState.equals("home")) {
                    showFragment(new HomeFragment());
                }
                try {
                    // The update URL has a fixed appname and version=1 and hangs off baseUrl, so
                    // it depends on how serverHost was resolved above.
                    String updcheck = baseUrl + "upd/newupd/manage.php?appname=cimodrama&version=1";
                    new UpdateCheckTask().execute(updcheck);
                }catch (Exception e){}
            }


            ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar0);
            // createFromAsset throws if the font asset is missing, and nothing here catches that.
            Typeface headerFont = Typeface.createFromAsset(getAssets(), "promoter.ttf");
            titleOver = (TextView) findViewById(R.id.title_over);
            titleOver.setTypeface(headerFont);
            // Assigns the static toolbar and makes it the action bar, with the up arrow shown.
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

    }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        // Returning the superclass result lets the inflated menu be displayed.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            // Consumed without doing anything, so the default handling does not run for this item.
            case R.id.menu_overflow: {
                return true;
            }
            case R.id.menu_rateapp: {

                String mAdr = getPackageName();
                try {
                    // Tries the market scheme first. If no store app can handle it,
                    // ActivityNotFoundException switches to the web store page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                return true;

            }
            case R.id.menu_shareapp: {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The share text alternates string resources and AppConfig links: text1, link1,
                // text2, link2.
                String shareString = getString(R.string.share_text1)+AppConfig.shareLink1+getString(R.string.share_text2)+AppConfig.shareLink2;
                shareIntent.putExtra(Intent.EXTRA_TEXT,shareString);
                startActivity(Intent.createChooser(shareIntent, "مشاركة التطبيق باستخدام"));
                return true;
            }
            case R.id.menu_ask: {
                // Started through an Intent, so AskFragment and ProblemFragment are launched here
                // as activities.
                Intent intent =new Intent(this,AskFragment.class);
                startActivity(intent);
                return true;
            }
            case R.id.menu_prob: {
                Intent intent =new Intent(this,ProblemFragment.class);
                startActivity(intent);
                // Unlike the other cases this one breaks, and it reaches the return true after the
                // switch.
                break;
            }
            case R.id.menu_about: {
                AlertDialog.Builder alert = new AlertDialog.Builder(this,R.style.AppTheme_Dark_Dialog);
                alert.setTitle("تواصل مع المطور");
                String text="يمكنكم التواصل مع مطور التطبيق من خلال البريد الالكتروني أو صفحته على الفيس";
                // The positive button composes an email with the app name in the subject. The
                // negative button tries the social app first and then the web page.
                alert.setMessage(text).setCancelable(true).setPositiveButton("البريد الالكتروني", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto","support@studio.example", null));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, " حول "+getString(R.string.app_name)+"");
                        startActivity(Intent.createChooser(emailIntent, "ارسال بريد الكتروني"));
                    }
                }).setNegativeButton("صفحة الفيس", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Throws ActivityNotFoundException when no app handles the fb scheme,
                            // which triggers the web fallback below.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/123456789012345"));
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                            startActivity(intent);

                        }
                        catch (android.content.ActivityNotFoundException noFb) {
                            String pageUrl="https://www.facebook.com/examplepage";
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl));
                            // open the page only if something can handle it
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            }
                        }
                    }
                });
                AlertDialog alertDialog = alert.create();
                alertDialog.setIcon(R.drawable.ic_launcher);
                alertDialog.show();
                return true;
                      }
            default:
                // Unknown items go to the superclass, which handles the up arrow enabled in
                // onCreate among others.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }




    /**
     * Fetches the update URL off the main thread through AppLauncher.loadWithMirrorFallback.
     * onPostExecute then handles the reply on the main thread and can show a dialog on the
     * activity.
     */
    private class UpdateCheckTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Only the first URL passed to execute is used.
            return AppLauncher.loadWithMirrorFallback(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A screen left or rotated before the answer shows no dialog on its closed window.
            if (isFinishing() || isDestroyed()) return;
            // A cheap substring test comes before parsing. A reply without "name" anywhere ends
            // here, after clearing pendingText.
            if (result == null || result.isEmpty() || result.equals("null") || !result.contains("name")) {
                pendingText = "";
                return;
            }
            try {
                // name, link and linkout are all required. A reply missing any of them throws
                // JSONException, which is caught below, so no dialog appears.
                JSONObject jsonRootObject = new JSONObject(result);
                String newupd = jsonRootObject.getString("name");
                String upd = jsonRootObject.getString("link");
                String backup = jsonRootObject.getString("linkout");

                // name selects the action. For example, a reply with name "rate" and a link
                // containing "http" shows the rating dialog, while any unlisted name does nothing.
                if (newupd.equals("upd")) {
                    final Uri uri = Uri.parse(upd);
                    final Uri uri2 = Uri.parse(backup);
                    // A link without "http" ends the task here with no dialog, and the same check
                    // guards the "new", "rate" and "face" branches.
                    if (!upd.contains("http")) return;

                    AlertDialog.Builder alert = new AlertDialog.Builder(Main0Activity.this,R.style.AppTheme_Dark_Dialog);
                    alert.setTitle("تحديث التطبيق");
                    // Both the positive and negative buttons open link. The negative one also
                    // shows a long toast first, and the dialog cannot be dismissed by tapping
                    // outside it.
                    alert.setMessage("يرجى تحديث التطبيق لكي يصلكم كل جديد وتحل مشاكلم وتستمتعوا بالميزات الجديدة حدثه الآن" + " .. " + "التطبيق غير متوفر على متجر جوجل بلاي - لمعرفة طريقة التحميل يمكنك الضغط على زر طريقة التحميل").setCancelable(false).setPositiveButton("تحميل التطبيق", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(browserIntent);
                        }
                    }).setNegativeButton("طريقة التحميل", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                                Toast.makeText(Main0Activity.this, "احذف هذه النسخة قبل تثبيت النسخة الجديدة", Toast.LENGTH_LONG).show();
                                startActivity(browserIntent);
                            } catch (Exception e) {
                            }
                        }
                    }).setNeutralButton("ليس الآن", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                        }
                    });

                    AlertDialog alertDialog = alert.create();
                    alertDialog.setIcon(R.drawable.ic_launcher);
                    alertDialog.show();

                } else if (newupd.equals("new")) {
                    if (!upd.contains("http")) return;
                    final Uri uri = Uri.parse(upd);
                    final Uri uri2 = Uri.parse(backup);
                    AlertDialog.Builder alert = new AlertDialog.Builder(Main0Activity.this,R.style.AppTheme_Dark_Dialog);
                    alert.setTitle("تحميل تطبيقنا الجديد");
                    // Both numbered buttons open link, and the neutral button cancels.
                    alert.setMessage("يجب تحميل التطبيق الجديد من الماركيت لكي يصلك كل الاضافات الجديدة وليعمل بشكل جيد بدون أي مشاكل لأنه سيتم ايقاف العمل على هذا التطبيق بعد فترة من الزمن حمله الآن ").setCancelable(false).setPositiveButton("رابط 1", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(browserIntent);
                        }
                    }).setNegativeButton("رابط 2", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(browserIntent);
                            } catch (Exception e) {
                            }
                        }
                    }).setNeutralButton("ليس الآن", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.setIcon(R.drawable.ic_launcher);
                    alertDialog.show();
                } else  if (newupd.equals("rate")) {
                    final Uri uri = Uri.parse(upd);
                    if (!upd.contains("http")) return;
                    AlertDialog.Builder alert = new AlertDialog.Builder(Main0Activity.this,R.style.AppTheme_Dark_Dialog);
                    alert.setTitle("تقييم التطبيق");
                    // The positive button opens the reply's link, and the negative button cancels.
                    alert.setMessage("تقييمك لتطبيقنا بخمس نجوم يعطينا دافع كبير لتقديم جهد أكبر").setCancelable(false).setPositiveButton("تقييم التطبيق", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(browserIntent);
                        }
                    }).setNegativeButton("ليس الآن", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.setIcon(R.drawable.ic_launcher);
                    alertDialog.show();
                } else if (newupd.equals("face")) {
                    if (!upd.contains("http")) return;
                    // The button opens a fixed page through the fb scheme rather than the reply's
                    // link. Without an app for that scheme, the exception is ignored and the
                    // button does nothing visible.
                    AlertDialog.Builder alert = new AlertDialog.Builder(Main0Activity.this,R.style.AppTheme_Dark_Dialog);
                    alert.setTitle("انضم لصفحتنا");
                    alert.setMessage("لمزيد من التواصل والمتابعة نتشرف باعجابكم بصفحتنا على الفيس بوك").setCancelable(false).setPositiveButton("صفحة الفيس", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/543210987654321"));
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                startActivity(intent);
                            } catch (android.content.ActivityNotFoundException noFb) { }
                        }
                    }).setNegativeButton("ليس الآن", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.setIcon(R.drawable.ic_launcher);
                    alertDialog.show();
                } else if (newupd.equals("txt")) {
                    // Sets the flag only and shows no dialog.
                    textEnabled=true;
                }

            } catch (JSONException e) {
                // A malformed reply or missing key is only printed, and the screen stays as it
                // was.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any pending back-to-home state whenever the screen comes back to the foreground.
        backState="no";
    }

    // Nothing to do once the ads SDK reports its status.
    private static void onSdkInitialized(com.google.android.gms.ads.initialization.InitializationStatus initStatus) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Returns false without calling super, so the default handling for this key is skipped.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            return false;
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {

                    // Returning false without calling super keeps the activity from processing
                    // back on its own, so only the fragment swap happens.
                    if (backState.equals("yes")) {
                        showFragment(new HomeFragment());
                        Main0Activity.titleOver.setVisibility(View.VISIBLE);
                        Main0Activity.toolbar.setVisibility(View.INVISIBLE);
                        backState = "no";
                        return false;
                    } else if (screenState.equals("home")) {

                        // set when the activity is finishing or the layout lookup failed
                        boolean passToSuper = false;
                        try {
                            // If the view is missing or is not a ScrollView, the exception sets
                            // passToSuper so the default back handling still runs.
                            ScrollView updLayout = (ScrollView) findViewById(R.id.updlayout);
                            if (updLayout.getVisibility() ==View.VISIBLE) {
                                updLayout.setVisibility(View.INVISIBLE);
                            }
                            else {
                                finish();
                                passToSuper = true;
                            }

                        } catch (Exception e) {
                            Log.v("back", e.toString());
                            passToSuper = true;
                        }
                        // Reached only when the panel was hidden on this press. It tries an
                        // interstitial and consumes the key.
                        if (!passToSuper) {
                            try {
                                adManager.showInterstitialIfReady(this); }
                            catch (Exception e1) {} return false;
                        }
                    }

            } catch (Exception fin) {
                // Any exception on the back path falls through to super, so the default back
                // behavior still applies.
                Log.v("backfinal", fin.toString());
            }

        }
        // Keys other than back and delete land here, as do back presses when backState is not
        // "yes" and screenState is not "home".
        return super.onKeyDown(keyCode, event);
    }



}
