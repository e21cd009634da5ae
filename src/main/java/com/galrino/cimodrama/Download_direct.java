/*
 * Resolves a hosting-page URL, passed in the launching intent, into a direct media link and then
 * offers to download it. onCreate derives a host key from the URL, reads that host's flat JSON
 * entry out of the serverMethod extra through parseConfig, and rewrites the URL by the entry's
 * flags. By the entry's type it starts a mirror fetch (HtmlFetchTask), a chain of LinkParser
 * fetches (MediaResolveTask) or a WebView whose loaded resources are matched. Each route ends by
 * setting videoUri and calling showDownloadButtons, or in showErrorDialog, which can restart the
 * activity so the next #CHOICEn# section kept in static AppConfig state is tried.
 */
package com.galrino.cimodrama;

import app.util.AdManager;
import app.util.AlertHelper;
import app.util.AppConfig;
import app.util.AppLauncher;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.videolist.LinkParser;

import com.github.lzyzsd.circleprogress.ArcProgress;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are mutable state shared by onCreate, the async task callbacks, the WebView client
 * and the polling thread. Each MediaResolveTask reads and rewrites methodString, the flags and the
 * header values left by the previous one, so a chain of tasks behaves as a state machine over
 * these fields rather than over task state.
 */
public class Download_direct extends AppCompatActivity {
    /**
     * Id of the current DownloadManager entry. The completion receiver matches broadcasts against
     * it, and the cancel button and the back-key dialog remove it.
     */
    private long downloadId;
    /**
     * Copy of the last enqueued id, read by the polling thread to filter its query.
     */
    long enqueueId;
    DownloadManager downloadManager;
    /**
     * Host config values and intermediate links. parseConfig fills the config fields from the
     * host's JSON entry; onCreate first sets several of them to empty strings so the contains
     * checks on methodString and resolverType do not meet null when no entry is read.
     * downloadStatus holds the cancel label after a cancel and "not" after a download tap.
     */
    String methodString, downloadState, finalUrl = "", link2Url, secondLinkUrl = "", fileName, refererSite, downloadFlag, countryName, property1, property2, downloadStatus, clickTargetId,
            appVersion, link3Url, mediaId,
            httpsFlag, hostLabel, replacement, cookies1, cookies2, resolverType, userAgent, headerParam1, cutFileName, tokenOne = "", tokenTwo = "",
            refererFlag, errorMessage, hostName, quotedHost, embedValue, decodeKey, downloadDir, serverMethod, headerParam2;
    /**
     * pageUrl is rewritten in onCreate by the host rules, while mediaId keeps the value it had on
     * arrival.
     */
    private String pageUrl, episodeName, category;
    /**
     * Method-6 tables built once from methodString: levels holds each #SLevel body, requests each
     * level's #SReq# template, and linksTemp accumulates every link built so far across all
     * levels, so LinkN references index into it.
     */
    ArrayList<String> levels = new ArrayList<String>();
    ArrayList<String> sendEntries = new ArrayList<String>();
    ArrayList<String> requests = new ArrayList<String>();
    ArrayList<String> linksTemp = new ArrayList<String>();
    /**
     * playable decides whether MediaResolveTask.onPostExecute ends by checking videoUri and
     * showing the buttons; branches that start another fetch or hand over to the WebView set it
     * false. hasLink2Flag and hasLink3Flag mark that the next task result belongs to the second
     * stage of a ^*2*^ or ^*3*^ method.
     */
    Boolean directFlag, hasLink2Flag = false, hasLink3Flag = false, link3Enabled = false, playable = true;
    Button installAdmButton, cancelButton,
            openButton, showOnlineButton, downloadButton, admDownloadButton, infoAdmButton;
    /**
     * segmentIndex counts method-6 levels already processed. progressPercent is written by the
     * polling thread and read by the UI runnable it posts.
     */
    int levelCount, segmentLevelCount, segmentIndex = 0, progressPercent, downloadedBytes;
    CardView setDownloadCard, cardDownload;
    public ArcProgress progressArc;
    Toolbar toolbar;
    private Menu optionsMenu;
    TextView titleText, noteShowText, noteApiText, waitText;
    WebView webView;
    ProgressBar progressBar;
    AlertDialog errorDialog;
    Uri videoUri, pendingUri;
    AdManager adHelper;
    AlertHelper dialogHelper;
    /**
     * timeoutHandler carries the WebView give-up timer; clickHandler and delayHandler carry the
     * delayed synthetic clicks.
     */
    Handler timeoutHandler, clickHandler, delayHandler;
    private HtmlFetchTask fetchTask;
    private MediaResolveTask resolveTask;
    /**
     * True until the first ^*5*^ pass has fetched the link found between #Link0# and #Link1#; the
     * next pass extracts tokens instead.
     */
    boolean needsFirstLink;
    boolean useSecondPass;
    boolean webLoadPending;
    /**
     * Cleared when the chosen #CHOICEn# section contains %Sweb%, so the marker-based extraction is
     * skipped and the WebView route alone resolves the link.
     */
    boolean chooseFlowEnabled = true;
    /**
     * Lets showErrorDialog act only on its first call in an activity instance; later failures in
     * the same instance do nothing.
     */
    boolean firstRun = true;
    /**
     * Guards the one-time parsing of the method-6 tables; later passes reuse them.
     */
    boolean firstParse = true;
    /**
     * Registered at the end of onCreate for download-complete broadcasts; ids other than
     * downloadId are ignored.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent i) {long refcane = i.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (refcane == downloadId) {
                // If the cancel button has stored this label in downloadStatus, the matching
                // broadcast only gives a toast. The download buttons store "not", so any other
                // completion for this id switches the card to its finished state with the open
                // button.
                if (downloadStatus == "الغاء التحميل") {
                    downloadState = "no";
                    Toast.makeText(Download_direct.this, "تم الغاء تحميل الحلقة", Toast.LENGTH_LONG).show();
                } else {
                    downloadState = "no";
                    cancelButton.setVisibility(View.GONE);
                    openButton.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.VISIBLE);
                    progressArc.setVisibility(View.GONE);
                    titleText.setText("اكتمل تحميل " + episodeName);
                    titleText.setTextSize(18);
                    cardDownload.setVisibility(View.GONE);
                    Toast.makeText(Download_direct.this, "اكتمل تحميل الحلقة", Toast.LENGTH_LONG).show();
                    // From Q the file lands in the public Downloads folder, and the note view
                    // reserved for that case is shown here as the open button also does.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        noteApiText.setVisibility(View.VISIBLE);
                    }
                }
            }}};

    /**
     * needsFirstLink has no field initializer, so setting it here makes the first ^*5*^ pass
     * extract the #Link0# rule.
     */
    public Download_direct() {
        needsFirstLink=true;
    }

    /**
     * Builds and enqueues the DownloadManager request for uri, returning its id and storing it in
     * enqueueId. refererFlag must hold an integer string and refererSite a non-null string, both
     * from parseConfig, and fileName must already be set by the download button. userAgent is the
     * default from onCreate unless a MediaResolveTask replaced it with the agent fetchPage
     * reported.
     */
    private long enqueueDownload(Uri uri,View v) {
        // Below Q the app writes into its own folder under the external storage root, so that
        // folder is created first; from Q the public Downloads directory is used and no folder is
        // made here.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q) {
        File direct = new File(Environment.getExternalStorageDirectory().getPath() + "/cimodrama");
        if (!direct.exists()) {
            direct.mkdirs();
        }}
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.addRequestHeader("User-Agent", userAgent);
        // Flag 1 sends the rewritten page URL as Referer. Any other number sends Referer_Site only
        // when it contains "http", so an empty or "0" site sends no Referer at all.
        if(Integer.parseInt(refererFlag) == 1) {
            request.addRequestHeader("Referer", pageUrl);
        }else{
            if (refererSite.contains("http")){request.addRequestHeader("Referer", refererSite);}}
        // The system notification is shown during the download and stays after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDescription("Download "+fileName+" from " + uri);
        request.setTitle("cimodrama");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // The destination path must match the one the cancel and open buttons rebuild from
            // fileName, or they will miss the file.
            request.setDestinationUri(Uri.parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/cimodrama/"+fileName));
        } else {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,fileName);}
        long refCane = downloadManager.enqueue(request);
        enqueueId = refCane;
        return refCane;
    }

    /**
     * Only the write permission decides the result.
     */
    private boolean hasStoragePermission() {
        int hasWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return hasWritePermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both branches request write and read separately with request code 1; the rationale branch
     * also explains by toast first. The answers arrive in onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "صلاحية التحميل متوقفة لديك .. يرجى تفعيلها لتستطيع تحميل الملفات", Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},1);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},1);
        }
    }

    /**
     * Starts the WebView route. The page is loaded with JavaScript and DOM storage enabled and a
     * desktop user agent, and DownloadWebViewClient watches every resource it loads for the media
     * URL. The progress views stay up until a match or a timeout.
     */
    public void loadWebPage(String url) {
        progressBar.setVisibility(View.VISIBLE);
        waitText.setVisibility(View.VISIBLE);
        cardDownload.setVisibility(View.INVISIBLE);
        webView = (WebView) Download_direct.this.findViewById(R.id.web1);
        this.webView.getSettings();
        // With %referer% in methodString, LinkParser.getReferer names the Referer to send; the
        // value "id" means the page URL itself.
        if (methodString.contains("%referer%")) {
        String referer = LinkParser.getReferer(methodString);
        if (referer.equals("id")) {
        referer = url;}
        Map<String, String> extra_headers = new HashMap<String, String>();
        extra_headers.put("Referer", referer);
        webView.loadUrl(url, extra_headers);
         } else {webView.loadUrl(url);}
        String webViewCacheDir = webView.getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath(webViewCacheDir);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.149 Safari/537.36");
        // Resolution continues in DownloadWebViewClient.onLoadResource and onPageFinished.
        webView.setWebViewClient(new DownloadWebViewClient());
    }

    /**
     * Wires the two download buttons once videoUri holds a link; every resolve route calls it on
     * success. admDownloadButton hands the URI to one external downloader package through a
     * chooser, and downloadButton enqueues it with DownloadManager and starts progress polling.
     */
    public void showDownloadButtons() {
        admDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {downloadStatus = "not";try { adHelper.showInterstitialIfReady(Download_direct.this); } catch (Exception e) {}
                // getPackageInfo throws NameNotFoundException when that package is absent, which
                // lands in the toast below; the intent itself is limited to that package.
                try {Download_direct.this.getPackageManager().getPackageInfo("com.dv.adm", 0);
                    Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
                    intent.setPackage("com.dv.adm");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(intent, "التحميل عن طريق");
                Download_direct.this.startActivity(chooserIntent);
                } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {Toast.makeText(Download_direct.this,
                    "هذا التطبيق غير محمل لديك .. يرجى تثبيته على جهازك لكي تتمكن التحميل عن طريقه", Toast.LENGTH_LONG).show();
                } catch (Exception e) {Toast.makeText(Download_direct.this,
                    "هذا التطبيق غير محمل لديك .. يرجى تثبيته على جهازك لكي تتمكن التحميل عن طريقه", Toast.LENGTH_LONG).show();}
            }});
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { downloadStatus = "not";
                if (videoUri.toString().contains(".flv")) {
                fileName = episodeName+"-"+category+".flv";
                    } else if (videoUri.toString().contains(".pdf")) {
                fileName = episodeName+"-"+category+".pdf";
                    } else if (videoUri.toString().contains(".mp3")) {
                fileName = episodeName+"-"+category+".mp3";
                    } else {fileName = episodeName+"-"+category+".mp4";}
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    downloadDir = Environment.getExternalStorageDirectory().getPath() + "/cimodrama/";
                } else {
                    downloadDir = Environment.DIRECTORY_DOWNLOADS;
                }
                pendingUri = videoUri;
                // From API 23 to 28 the download starts only if write permission is already granted.
                // Otherwise it is requested, and the user has to tap again because the result
                // handler does not resume the download.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (hasStoragePermission()) {
                    try { adHelper.showInterstitialIfReady(Download_direct.this); } catch (Exception e) {}
                    // The card switches to progress mode, and downloadState "yes" makes the back
                    // key ask before leaving.
                    cardDownload.setVisibility(View.GONE);
                    titleText.setVisibility(View.GONE);
                    progressArc.setVisibility(View.VISIBLE);
                    setDownloadCard.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                    openButton.setVisibility(View.GONE);
                    downloadState = "yes";
                    downloadId = enqueueDownload(pendingUri,v);
                    pollDownloadProgress();
                } else {requestStoragePermission();}
                } else {
                        // Below API 23 permissions are granted at install, and from Q the public
                        // Downloads destination is used, so no runtime check runs in this branch.
                        try { adHelper.showInterstitialIfReady(Download_direct.this); } catch (Exception e) {}
                cardDownload.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                progressArc.setVisibility(View.VISIBLE);
                setDownloadCard.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                openButton.setVisibility(View.GONE);
                downloadState = "yes";
                downloadId = enqueueDownload(pendingUri,v);
                try { pollDownloadProgress(); } catch (Exception e) {}
                }}});}

    /**
     * Shown when a resolved page reports the file as removed. Both buttons finish the activity;
     * the positive one first opens a mail chooser carrying the host label, original page URL,
     * episode, category, app version and country.
     */
    public void showReportDialog() {
        cardDownload.setVisibility(View.GONE);
        // The country comes from the network ISO code and is turned into a display name in the
        // device locale, e.g. "eg" becomes Egypt; a null code falls back to the Arabic unknown
        // label.
        TelephonyManager manager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String countryIso = manager.getNetworkCountryIso();
        if (countryIso != null) {
            countryName = new Locale("", countryIso).getDisplayCountry();
        } else {
            countryName = "غير معروفة";
        }
        progressBar.setVisibility(View.GONE);
        waitText.setVisibility(View.GONE);
        AlertDialog.Builder report= new AlertDialog.Builder(this,R.style.AppTheme_Dark_Dialog);
        report.setTitle("مشكلة بالملف");
        report.setMessage("هناك مشكلة - رابط هذا الملف محذوف يرجى تجربة سرفر أخر ان وجد "
                 +"وان لم يوجد سرفر آخر يعمل يرجى ارسال تقرير لنا لكي يتم حل المشكلة وتعديل الرابط")
        .setCancelable(false).setPositiveButton("ارسال تقرير بالمشكلة", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "report@mail.example", null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "مشكلة في التحميل " + hostLabel);
            emailIntent.putExtra(Intent.EXTRA_TEXT, " نوع المشكلة هي:  حذف رابط الملف " + mediaId+ " الاسم : "+episodeName +" من "+category+" من نسخة التطبيق " + appVersion+ " حيث انا مقيم حالياً في "+countryName);
            startActivity(Intent.createChooser(emailIntent, "ارسال تقرير المشكلة"));finish();}})
        .setNegativeButton("الغاء الأمر", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {dialog.cancel();finish();}});
        AlertDialog alert = report.create();
        alert.setIcon(R.drawable.ic_launcher);
        alert.show();}

    /**
     * Handles every failure except a removed file. Only the first call per instance does anything.
     * If AppConfig.restartPending is set, the same intent is restarted without animation and the
     * flag cleared, so the fresh instance tries the next #CHOICEn# section; otherwise a report
     * dialog is shown whose buttons both finish the activity. Any exception inside is swallowed.
     */
    public void showErrorDialog() {try {
            cardDownload.setVisibility(View.GONE);
            if (firstRun == true) {firstRun = false;
        if(AppConfig.restartPending){
        // finish followed by startActivity of the same intent gives a new instance whose onCreate
        // runs again; only static AppConfig values carry the retry state across it.
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);AppConfig.restartPending = false;
        }else{progressBar.setVisibility(View.GONE);
        waitText.setVisibility(View.GONE);
        TelephonyManager manager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String countryIso = manager.getNetworkCountryIso();
        if (countryIso != null) {
        countryName = new Locale("", countryIso).getDisplayCountry();} else {
        countryName = "غير معروفة";
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,R.style.AppTheme_Dark_Dialog);
        alertDialogBuilder.setTitle("مشكلة بالسرفر");
        alertDialogBuilder.setMessage("هناك مشكلة في التحميل من هذا السرفر " +
        "يرجى تجربة سرفر آخر ان وجد وان لم يكن هناك سرفر آخر يعمل " +
        "يرجى ارسال التقرير الينا لمعرفة المشكلة وحلها"
        ).setCancelable(false)
        .setPositiveButton("ارسال تقرير بالمشكلة", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
        // With chat on and a report link other than "no", the report opens through AppLauncher. Otherwise
        // it goes by email.
        if (AppConfig.chatEnabled && !AppConfig.reportPrefix.equals("no")){
        AppLauncher.openAppInStoreWithFallback(Download_direct.this, AppConfig.reportPrefix+episodeName+"_"+category+"_"+mediaId+"_"+countryName);
        }else{
        // The body carries errorMessage, set by whichever step failed, plus the original page URL,
        // episode, category, version and country.
        String body = " نوع المشكلة هي: "
                + errorMessage + " من الرابط " + mediaId + " الاسم : "+ episodeName +" من "+category+" من نسخة التطبيق " + appVersion +
        " حيث انا مقيم حالياً في "+countryName ;
        String[] TO = {"report@mail.example"};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "مشكلة في تشغيل " + hostLabel);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(emailIntent, "ارسال تقرير المشكلة"));finish();
        }}}).setNegativeButton("الغاء الأمر", new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int id) {dialog.cancel();finish();}});
                    // A non-null errorDialog also keeps the WebView timeouts from raising a second
                    // dialog, and a later successful match dismisses it.
                    errorDialog = alertDialogBuilder.create();errorDialog.setIcon(R.drawable.ic_launcher);
                    try {
                        errorDialog.show();
                    } catch (WindowManager.BadTokenException e) {
                        Log.e("WindowManagerBad ", e.toString());
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads one host's settings out of the serverMethod text. Example: for
     * ...,"vidhost":{"type":"1",...}, the object runs from the first { to the first } after the
     * search start, so entries must be flat, with no nested objects or braces inside values.
     * getString throws on the first missing key; fields assigned before it keep their new values
     * and the rest keep their old ones, which for refererFlag, refererSite, embedValue and
     * replacement is null.
     */
    public void parseConfig(String name,String keys){
        String resource;
        // Parsing starts 20 characters before the quoted host key and takes the first "{" after
        // that point, so the host's config object must open within those 20 characters. A key
        // nearer the start than that is searched from the start of the text.
        resource = name.substring(Math.max(0,name.indexOf(keys)-20));
        resource = resource.substring(resource.indexOf("{")) ;
        resource = resource.substring(0,resource.indexOf("}")+1);
        try {
            JSONObject my = new JSONObject(resource);
            resolverType = my.getString("type");
            property1 = my.getString("property1");
            property2 = my.getString("property2");
            cookies1 = my.getString("cookies1");
            cookies2 = my.getString("cookies2");
            methodString  = my.getString("MethodString");
            httpsFlag = my.getString("https");
            downloadFlag = my.getString("Download");
            embedValue = my.getString("embed");
            refererFlag = my.getString("Referer");
            refererSite = my.getString("Referer_Site");
            replacement = my.getString("replacement");
        } catch (JSONException e) {e.printStackTrace();}
    }

    /**
     * Starts a background thread that queries DownloadManager for enqueueId every 500 ms and
     * pushes a percentage to the arc on the UI thread. The loop ends on SUCCESSFUL or FAILED, when
     * the row is gone after a cancel, or on interrupt. It must be called after enqueueDownload,
     * since enqueueId selects the row.
     */
    public void pollDownloadProgress(){try{new Thread(new Runnable() {
    @Override public void run() {boolean downloading = true;
            while (downloading) {DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(enqueueId);
                // The status filter lists every state, so the query returns the row whatever its
                // status.
                q.setFilterByStatus(DownloadManager.STATUS_PENDING|DownloadManager.STATUS_RUNNING|DownloadManager.STATUS_PAUSED|DownloadManager.STATUS_SUCCESSFUL|DownloadManager.STATUS_FAILED);
                Cursor cursor = downloadManager.query(q);
                if (cursor.moveToFirst()) {int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    downloadedBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) downloading = false;
                    // The product is taken as a long before dividing: 3,000,000 of 200,000,000
                    // bytes gives 300,000,000 / 200,000,000 = 1 percent, while 1,000,000 of
                    // 200,000,000 gives 0 and is raised to 1 so the arc shows a start once the
                    // size is known. A total of 0 or less shows 0.
                    if (total > 0) {if ((int) (downloadedBytes * 100L / total) < 1) {progressPercent = 1;} else {progressPercent = (int) (downloadedBytes * 100L / total); }
                    } else {progressPercent = 0;}
                } else {
                    // the download was removed, nothing left to track
                    downloading = false;
                }runOnUiThread(new Runnable() {@Override public void run() {progressArc.setProgress(progressPercent);}});cursor.close();
                // poll twice a second instead of flooding the UI thread with progress updates
                try { Thread.sleep(500); } catch (InterruptedException e) { downloading = false; }}}}).start();} catch (Exception e) {}}

    /**
     * Reads the extras id (page URL), eps and cat, plus serverMethod with the host config entries
     * and decode with the key passed to LinkParser.buildUrl; extras and id must be present because
     * they are dereferenced at once. It then binds the views and button listeners, derives the
     * host key and file id from the URL, applies the host's config, picks the resolve route and
     * finally registers the download-complete receiver.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState);
        setContentView(R.layout.download_activity);getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        progressBar = (ProgressBar)  findViewById(R.id.progressBar1);waitText = (TextView) findViewById(R.id.text_wait);
        dialogHelper = new AlertHelper();
        // Ad setup sits in a try so a failure there does not stop this screen; the later
        // interstitial calls are wrapped in try as well.
        try {adHelper = new AdManager();
            RelativeLayout adViewContainer = (RelativeLayout) findViewById(R.id.admob_layout);adHelper.loadBanner(Download_direct.this, adViewContainer);
            // Default user agent for DownloadManager requests; a MediaResolveTask replaces it with
            // the agent fetchPage reports.
            adHelper.loadInterstitial(Download_direct.this);} catch (Exception ee) {}downloadState = "no";userAgent = "Mozilla/5.0 (Windows NT 5.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.90 Safari/537.36";
        Bundle bn = getIntent().getExtras();pageUrl = (String) bn.get("id");episodeName = (String) bn.get("eps");category = (String) bn.get("cat");
        String quality = (String) bn.get("quality");String vidname = (String) bn.get("vidname");String vidhls = (String) bn.get("vidhls");
        // mediaId keeps the unrewritten page URL: it goes into reports, replaces ÷id÷ in method-6
        // templates and is fetched again in the second ^*5*^ pass. The config fields start empty
        // so checks on them work when parseConfig is never called.
        serverMethod = (String) bn.get("serverMethod");decodeKey = (String) bn.get("decode");mediaId = pageUrl;resolverType="";property1="";property2="";cookies1="";
        cookies2="";
        methodString="";
        httpsFlag="";
        downloadFlag="";
        appVersion ="4.0";
        downloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
        downloadButton = (Button) findViewById(R.id.btn_download);admDownloadButton = (Button) findViewById(R.id.btn_download_adm);
        infoAdmButton = (Button) findViewById(R.id.info_adm);TextView notetext = (TextView) findViewById(R.id.notetext);
        noteApiText = (TextView) findViewById(R.id.note_api);installAdmButton = (Button) findViewById(R.id.install_adm);
        cancelButton = (Button) findViewById(R.id.cancel_download);openButton = (Button) findViewById(R.id.open_download);
        showOnlineButton = (Button) findViewById(R.id.show_online);titleText = (TextView) findViewById(R.id.titletext);
        noteShowText = (TextView) findViewById(R.id.note_show);progressArc = (ArcProgress) findViewById(R.id.arc_progress);
        toolbar=(Toolbar)findViewById(R.id.toolbar);toolbar.setTitle(category);setSupportActionBar(toolbar);getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);ActionBar actionBar = getSupportActionBar();if (actionBar != null) { actionBar.setDisplayHomeAsUpEnabled(true); }
        titleText.setText("تحميل  : "+episodeName);
        setDownloadCard = (CardView) findViewById(R.id.set_download);
        cardDownload = (CardView) findViewById(R.id.card_download);
        // Opens the store listing of the external downloader package.
        installAdmButton.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dv.adm"));startActivity(i);}});
        // Returns to the previous screen through onBackPressed.
        showOnlineButton.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {onBackPressed();}});
        infoAdmButton.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
            Intent intent = new Intent(Download_direct.this, VideoAdm.class);startActivity(intent);}});
        // Removes the entry, deletes the partial file at the path built from fileName for the SDK
        // level, and stores the cancel label so the receiver treats a broadcast for this id as a
        // cancel; the card returns to the download choice.
        cancelButton.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
                downloadManager.remove(downloadId);String dub ="";
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){dub =Environment.getExternalStorageDirectory().getPath() + "/cimodrama/";
                }else{dub=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";}
                String filepath =dub+fileName;
                File file = new File(filepath);file.delete();downloadStatus = "الغاء التحميل";titleText.setVisibility(View.VISIBLE);progressArc.setVisibility(View.GONE);
                setDownloadCard.setVisibility(View.GONE);cardDownload.setVisibility(View.VISIBLE);}});
        openButton.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {try{ if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q) {
                        String file_ext;String dub =Environment.getExternalStorageDirectory().getPath();
                        if (fileName.contains(".mp3")) {
                            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/cimodrama/" + fileName);
                            MimeTypeMap myMime = MimeTypeMap.getSingleton();
                            String mimeType = "";
                            Uri uri = FileProvider.getUriForFile(Download_direct.this, Download_direct.this.getApplicationContext().getPackageName() + ".provider", file);
                            Intent newIntent = new Intent(Intent.ACTION_VIEW);
                            file_ext = "mp3";
                            mimeType = myMime.getMimeTypeFromExtension(file_ext);
                            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            newIntent.setDataAndType(uri, mimeType);
                            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                Download_direct.this.startActivity(newIntent);
                            }catch (ActivityNotFoundException e) {
                                Toast.makeText(Download_direct.this, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                            }
                        } else if (fileName.contains(".pdf")) {
                            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/cimodrama/" + fileName);
                            MimeTypeMap myMime = MimeTypeMap.getSingleton();
                            String mimeType = "";
                            Uri uri = FileProvider.getUriForFile(Download_direct.this, Download_direct.this.getApplicationContext().getPackageName() + ".provider", file);
                            Intent newIntent = new Intent(Intent.ACTION_VIEW);
                            file_ext = "pdf";
                            mimeType = myMime.getMimeTypeFromExtension(file_ext);
                            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            newIntent.setDataAndType(uri, mimeType);
                            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                Download_direct.this.startActivity(newIntent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(Download_direct.this, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/cimodrama/" + fileName);
                            Uri uri = FileProvider.getUriForFile(Download_direct.this, Download_direct.this.getApplicationContext().getPackageName() + ".provider", file);
                            Intent newIntent = new Intent(Intent.ACTION_VIEW);
                            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            newIntent.setDataAndType(uri, "video/*");
                            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                Download_direct.this.startActivity(newIntent);}
                            catch (ActivityNotFoundException e) {
                                Toast.makeText(Download_direct.this, "No handler for this type of file.", Toast.LENGTH_LONG).show();}
                        }}else {noteApiText.setVisibility(View.VISIBLE);
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Environment.DIRECTORY_DOWNLOADS);
                        startActivity(Intent.createChooser(intent, "Open Download folder"));}
                    } catch (Exception ex) {}}});
        int s = pageUrl.indexOf("://");
        String subpage;
        subpage = pageUrl.substring(s+3);
        subpage = pageUrl.substring(0, pageUrl.indexOf("/"));
        resolverType = "";property1 = "";property2 = "";cookies1 = "";cookies2 = "";methodString = "";downloadFlag = "";httpsFlag = "";
        hostName= pageUrl;
        if(hostName.contains("://www.")){
            hostName = hostName.replace("://www.","://");}
        if(hostName.contains("://embed.")){hostName= hostName.replace("://embed.","://");}
        hostName = hostName.substring(hostName.indexOf("//")+2);
        if(hostName.contains(".htm")){hostName = hostName.substring(0,hostName.indexOf(".htm"));}
        if(hostName.contains("/")){hostName = hostName.substring(0,hostName.indexOf("/")); }
        hostName = hostName.substring(0,hostName.lastIndexOf("."));
        if(hostName.contains(".")){
            hostName = hostName.substring(hostName.indexOf(".")+1);}
        String subHosttl=hostName;
        // The quotes make the lookup match a whole JSON key, so "vidhost" does not match inside
        // "myvidhost".
        quotedHost = "\""+subHosttl+"\"";
        // subHosttl equals hostName, so indexOf gives 0 and hostLabel ends up equal to hostName;
        // it labels the host in report subjects.
        int st = hostName.indexOf(subHosttl);
        String part ;part = hostName.substring(st);
        hostLabel = part ;
        String name = pageUrl.substring(pageUrl.indexOf("//")+2);
        if(name.contains("/")){name = name.substring(name.indexOf("/")+1);}
        if(name.contains("/")){int tc = name.lastIndexOf("/");
            cutFileName = name.substring(tc+1);
            if(cutFileName.contains(".htm")) {
                cutFileName = cutFileName.substring(0, cutFileName.lastIndexOf(".htm"));
            }}else if(name.contains("embed-")){
            int tc = name.lastIndexOf("embed-");
            cutFileName = name.substring(tc+6);
            if(cutFileName.contains(".htm")){
                cutFileName = cutFileName.substring(0,cutFileName.lastIndexOf(".htm"));
            }}
        // Page URLs of one host are switched from the vidpage_ form to the Play/ path.
        if(pageUrl.contains("shahidlive") &&  pageUrl.contains("vidpage")   ){
            pageUrl= pageUrl.replace("vidpage_","Play/");}
        // Everything from here to the dispatch runs only when serverMethod has an entry for this
        // host; without one no resolve route starts and no note is set.
        if(serverMethod.contains(quotedHost)){parseConfig(serverMethod,quotedHost);
        if(httpsFlag.equals("1")){
            if(pageUrl.contains("http://")){
                pageUrl = pageUrl.replace("http","https");}
        }else{if(pageUrl.contains("https://")){
                pageUrl = pageUrl.replace("https","http");}}
        // An embed value other than "1" is a fragment to remove from the URL, e.g. "embed-" turns
        // ".../embed-abc.html" into ".../abc.html".
        if(!embedValue.equals("1")){
            if(pageUrl.contains(embedValue)){
                pageUrl = pageUrl.replace(embedValue,"");}}
        // For one host the query string is dropped.
        if(pageUrl.contains("vidlo") && pageUrl.contains("?")){
            pageUrl= pageUrl.substring(0,pageUrl.indexOf("?"));}
        if(replacement.contains("#str1#")){
            String rep = replacement;
            rep = rep.substring(rep.indexOf("#str1#")+6);
            String str1 = rep.substring(0,rep.indexOf("#"));
            String rep2 = replacement;
            rep2 = rep2.substring(rep2.indexOf("#str2#")+6);
            String str2 = rep2.substring(0,rep2.indexOf("#"));
            if(!str2.equals("")){
            if (!pageUrl.contains(str2)) { if(pageUrl.contains(str1)){
            pageUrl = pageUrl.replace(str1,str2);}}}else{
            if(pageUrl.contains(str1)){
            pageUrl = pageUrl.replace(str1,str2);}}}
        // Download flag "0" disables downloading for this host. Otherwise the type picks the route
        // by substring, first match winning: 1 the LinkParser fetch chain, 2 a fetch of the URL
        // appended to AppConfig.yDriveServer, 5 the WebView, 6 a watch-only note, 0 the
        // server-disabled note. A type matching none of these, including an empty one, starts
        // nothing.
        if(downloadFlag.equals("0")){
        cardDownload.setVisibility(View.GONE);
        String fogot = "حاليا ميزة التحميل من هذا السرفر متوقفة من قبل السرفر - " +
        "حاول التحميل من السرفرات الأخرى في حال توفرها أو مشاهدة الملف مباشرة ضمن التطبيق";
        noteShowText.setText(fogot);
        } else if (resolverType.contains("1")) {
        resolveTask = new MediaResolveTask();resolveTask.execute(pageUrl);
        } else if (resolverType.contains("2")) {
        pageUrl.contains("https");
        fetchTask = new HtmlFetchTask();fetchTask.execute(AppConfig.yDriveServer+pageUrl);
        } else if (resolverType.contains("5")) {
        loadWebPage(pageUrl);
        } else if (!resolverType.contains("0")) {
        if (resolverType.contains("6")) {String subOfString="حاليا ميزة التحميل من هذا السرفر متوقفة - "
        +"حاول مشاهدة الملف مباشرة ضمن التطبيق";noteShowText.setText(subOfString);}
        } else {String TempString="حاليا ميزة التحميل من هذا السرفر متوقفة من قبل السرفر - " +
        "حاول التحميل من السرفرات الأخرى في حال توفرها أو مشاهدة الملف مباشرة ضمن التطبيق";
        noteShowText.setText(TempString);}
        }IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);ContextCompat.registerReceiver(this, downloadReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    /**
     * Inflates the back menu and keeps the Menu reference.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {getMenuInflater().inflate(R.menu.main_back, menu);optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);}

    /**
     * While downloadState is "yes", the back key opens a confirm dialog instead of going to the
     * superclass: confirming removes the entry, deletes the partial file and finishes, and the
     * other button keeps downloading. After completion the receiver sets "no", so back behaves
     * normally. The toolbar arrow calls onBackPressed directly and does not pass through here.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {if (keyCode == KeyEvent.KEYCODE_BACK && downloadState.equals("yes")) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,R.style.AppTheme_Dark_Dialog);alertDialogBuilder.setTitle("الغاء التحميل");
        alertDialogBuilder.setMessage("هل تريد العودة للخلف والغاء تحميل الحلقة ؟").setCancelable(false)
        .setPositiveButton("الغاء التحميل", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) { downloadManager.remove(downloadId);
            String filepath= (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? Environment.getExternalStorageDirectory().getPath() + "/cimodrama/" : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/") + fileName;
            File file = new File(filepath); file.delete();
                finish();}})
                .setNegativeButton("استمرار التحميل", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int id) {dialog.cancel();
            }});AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setIcon(R.drawable.ic_launcher); alertDialog.show();return false;
    } return super.onKeyDown(keyCode, event);}

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }}

    /**
     * Only request code 1 is handled; each request carries one permission, so grantResults[0] is
     * the answer to whichever request reported.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {Log.e("value", "Permission Granted, Now you can use local drive .");
                } else {Toast.makeText(this, "صلاحية التحميل متوقفة لديك .. لن تستطيع تحميل الملفات", Toast.LENGTH_LONG).show();
                }break;}
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);}}

    /**
     * Type-2 route: fetches AppConfig.yDriveServer plus the page URL through
     * AppLauncher.loadWithMirrorFallback off the main thread, and expects a body that holds the
     * direct link.
     */
    private class HtmlFetchTask extends AsyncTask<String, String, String> {
        @Override protected String doInBackground(String... urls) {
            String url = urls[0];String html="";html = AppLauncher.loadWithMirrorFallback(url);
            return html;}

        @Override protected void onPreExecute() {super.onPreExecute();progressBar.setVisibility(View.VISIBLE);waitText.setVisibility(View.VISIBLE);
            cardDownload.setVisibility(View.INVISIBLE);}

        @Override protected void onPostExecute(String htmlCode) {super.onPostExecute(htmlCode);
            progressBar.setVisibility(View.GONE);
            waitText.setVisibility(View.GONE);
            if (htmlCode == null || htmlCode.length() == 0 || htmlCode.contains("503 Service Unavailable")) {showErrorDialog();
        }else if (htmlCode.contains("http") && htmlCode.contains("http")) {cardDownload.setVisibility(View.VISIBLE);
                videoUri = Uri.parse(htmlCode.substring(htmlCode.indexOf("http")));showDownloadButtons();}else{showErrorDialog();}}}

    /**
     * Type-1 route and every follow-up fetch in a chain. doInBackground fetches with the current
     * property, cookie and header fields; onPostExecute reads methodString's method marker and
     * then extracts the link, starts another task with a derived URL, or hands over to the
     * WebView. Each instance reads and writes the activity's fields, so the stage of the chain
     * lives there.
     */
    private class MediaResolveTask extends AsyncTask<String, String, String> {
        @Override protected String doInBackground(String... key) {String pageUrl = key[0];
            String fetchedData[] = new String[2];
            try {
                // fetchPage returns the user agent it used in [0], kept for the DownloadManager
                // request, and the page in [1].
                fetchedData = LinkParser.fetchPage(pageUrl, property1, property2, cookies1, cookies2, link3Enabled, headerParam1, headerParam2);
                Download_direct.this.userAgent = fetchedData[0];
            } catch (Exception e) {errorMessage = e.toString()+" in Request Header ";
                AppConfig.restartPending = false;}
                if (fetchedData != null) {
                return fetchedData[1];
                 }return null;
            }

            @Override protected void onPreExecute() {
                super.onPreExecute();
                try{
                progressBar.setVisibility(View.VISIBLE);waitText.setVisibility(View.VISIBLE);cardDownload.setVisibility(View.INVISIBLE);
            } catch (Exception ex) {}
            }

            @Override protected void onPostExecute(String htmlCode) {super.onPostExecute(htmlCode);
                if (htmlCode != null && htmlCode.length() != 0) {
                    // These markers mean the host reports the file as removed, so the report
                    // dialog replaces the retry path.
                    if (htmlCode.contains("video_null") || htmlCode.contains("deleted")) {showReportDialog();
                    } else {
                        progressBar.setVisibility(View.GONE);
                        waitText.setVisibility(View.GONE);
                        cardDownload.setVisibility(View.VISIBLE);
                        AppConfig.restartPending = false;
                        // AppConfig.choiceIndex is static, so it survives the activity restart that
                        // showErrorDialog performs. Each restart tries the next #CHOICEn# section.
                        if (methodString.contains("#CHOICE1#")) {
                            // Example: "#CHOICE1#A#CHOICE2#B#CHOICE3#C" with choiceIndex 1 keeps
                            // "A" and arms a restart with index 2. A failure restarts, and the
                            // next instance keeps "B", cut before #CHOICE3#, with index 3; the
                            // third keeps "C" with no restart armed, so its failure shows the
                            // dialog.
                            if (AppConfig.choiceIndex == 1) {
                                methodString = methodString.substring(methodString.indexOf("#CHOICE1#") + 9);
                                methodString = methodString.substring(0, methodString.indexOf("#CHOICE2#"));
                                // %Sweb% hands the rest of the work to the WebView; playable false
                                // keeps the end check below from judging videoUri now.
                                if (methodString.contains("%Sweb%")) {
                                    loadWebPage(pageUrl);
                                    playable = false;
                                    chooseFlowEnabled = false;
                                }
                                AppConfig.restartPending = true;
                                AppConfig.choiceIndex = 2;
                            } else if (AppConfig.choiceIndex == 2) {
                                methodString = methodString.substring(methodString.indexOf("#CHOICE2#") + 9);
                                if (methodString.contains("%Sweb%")) {
                                    loadWebPage(pageUrl);
                                    playable = false;
                                    chooseFlowEnabled = false;
                                }
                                if (methodString.contains("#CHOICE3#")) {
                                    methodString = methodString.substring(0, methodString.indexOf("#CHOICE3#"));
                                    AppConfig.restartPending = true;
                                    AppConfig.choiceIndex = 3;
                                }
                            } else if (AppConfig.choiceIndex == 3) {
                                methodString = methodString.substring(methodString.indexOf("#CHOICE3#") + 9);
                                if (methodString.contains("%Sweb%")) {
                                    loadWebPage(pageUrl);
                                    playable = false;
                                    chooseFlowEnabled = false;
                                }
                            }
                        }
                        if (chooseFlowEnabled) {
                                // Second stage of ^*2*^: the page fetched from secondLinkUrl is
                                // parsed with the rule after #Link2#, run as a ^*1*^ extraction. A
                                // ^*3*^ chain works the same way with the rule after #Link3#.
                                if (hasLink2Flag) {
                                    link2Url = methodString.substring(methodString.indexOf("#Link2#") + 7);
                                    methodString = "^*1*^" + link2Url;
                                }
                                if (hasLink3Flag) {
                                    link3Url = methodString.substring(methodString.indexOf("#Link3#") + 7);
                                    methodString = "^*1*^" + link3Url;
                                }
                                if (methodString.contains("^*1*^")) {
                                    try {
                                        finalUrl = LinkParser.extractLink(htmlCode, methodString);
                                        if (finalUrl.contains("index-v1-a1.m3u8")) {
                                            if (finalUrl.contains("hls/")) {
                                                finalUrl = finalUrl.replace("hls/", "");
                                                finalUrl = finalUrl.replace("index-v1-a1.m3u8", "v.mp4");
                                            }}
                                        videoUri = Uri.parse(finalUrl);
                                        playable = true;
                                        progressBar.setVisibility(View.GONE);
                                        waitText.setVisibility(View.GONE);
                                    } catch (Exception exception) {}
                                } else if (methodString.contains("^*2*^")) {
                                    secondLinkUrl = LinkParser.extractSecondLink(htmlCode, methodString);
                                    progressBar.setVisibility(View.GONE);
                                    waitText.setVisibility(View.GONE);
                                    new MediaResolveTask().execute(secondLinkUrl);
                                    playable = false;
                                    hasLink2Flag=true;
                                } else if (methodString.contains("^*3*^")) {
                                    // ^*3*^ extracts two tokens: the first goes out as
                                    // headerParam2 on the next fetch and the second is the URL to
                                    // fetch. link3Enabled is passed to fetchPage from then on, and
                                    // hasLink3Flag routes the result to the #Link3# rule.
                                    directFlag = false;
                                    String[] pars = LinkParser.extractTokens(htmlCode, methodString);
                                    tokenOne = pars[0];
                                    tokenTwo = pars[1];
                                    headerParam2= tokenOne;
                                    progressBar.setVisibility(View.GONE);
                                    waitText.setVisibility(View.GONE);
                                    new MediaResolveTask().execute(tokenTwo);
                                    hasLink3Flag=link3Enabled=true;
                                    playable = directFlag;
                                } else if (methodString.contains("^*5*^")) {
                                    // ^*5*^ runs in two passes. The first extracts a link with the
                                    // rule between #Link0# and #Link1# and fetches it. The second
                                    // takes two tokens from that page as headerParam1 and
                                    // headerParam2 and rewrites methodString into a plain method,
                                    // e.g. ^*5*^…#Link3#c#Link4#d becomes ^*2*^#Link1#c#Link2#d,
                                    // or without #Link4# ^*1*^#Link1#c.
                                    if (needsFirstLink) {
                                        String linkConfig = methodString;
                                        linkConfig = linkConfig.substring(linkConfig.indexOf("#Link0#") + 7);
                                        linkConfig = linkConfig.substring(0, linkConfig.indexOf("#Link1#"));
                                        needsFirstLink = false;
                                        finalUrl = LinkParser.extractLink(htmlCode, linkConfig);
                                        playable = false;
                                        progressBar.setVisibility(View.GONE);
                                        waitText.setVisibility(View.GONE);
                                        new MediaResolveTask().execute(finalUrl);
                                    } else {String [] pars = LinkParser.extractTokens(htmlCode, methodString);
                                         tokenOne = pars[0];
                                        tokenTwo = pars[1];
                                        headerParam1=tokenOne ;
                                        headerParam2= tokenTwo;
                                    link3Enabled = true;
                                    useSecondPass = false;
                                    playable = false;
                                    progressBar.setVisibility(View.GONE);
                                    waitText.setVisibility(View.GONE);
                                    if (methodString.contains("#Link4#")) {
                                        methodString = methodString.substring(methodString.indexOf("#Link3#"));
                                        methodString = methodString.replace("#Link3#", "#Link1#");
                                        methodString = methodString.replace("#Link4#", "#Link2#");
                                        methodString = "^*2*^" + methodString;
                                    } else {methodString = methodString.substring(methodString.indexOf("#Link3#"));
                                        methodString = methodString.replace("#Link3#", "#Link1#");
                                        methodString = "^*1*^" + methodString;
                                    }
                                    // The original URL is fetched again, now with the extracted
                                    // header values, and its page is parsed by the rewritten
                                    // method.
                                    new MediaResolveTask().execute(mediaId);
                                        }
                                } else if (methodString.contains("^*6*^")) {
                                    // ^*6*^ builds a request over several levels, one fetched page
                                    // per level. The tables are parsed on the first pass only;
                                    // each pass then handles level segmentIndex and either fetches
                                    // the built request for the next level or, after the last,
                                    // uses it as the final link.
                                    if (firstParse) {
                                        firstParse = false;
                                        // Counted by split:
                                        // "x#SLevel0#a#ELevel0#SLevel1#b#ELevel1#" splits into
                                        // three parts, so there are two levels.
                                        segmentLevelCount = methodString.split("#SLevel").length - 1;
                                        for (int i = 0; i < segmentLevelCount; i++) {
                                            String levelStart = "#SLevel" + i;
                                            // Skipping one character drops the leading #, the cut
                                            // ends before #ELeveli, and the text after the next #
                                            // is the body: "#SLevel0#body#ELevel0#" gives "body".
                                            String worker = methodString.substring(methodString.indexOf(levelStart) + 1);
                                            String endLevel = "#ELevel" + i;
                                            worker = worker.substring(0, worker.indexOf(endLevel));
                                            int se = worker.indexOf("#");
                                            worker = worker.substring(se + 1);
                                            levels.add(worker);
                                        }
                                        int segmentLinkCount = methodString.split("#SLink").length - 1;
                                        for (int i = 0; i < segmentLinkCount; i++) {
                                            String linkStart = "#SLink" + i;
                                            String worker = methodString.substring(methodString.indexOf(linkStart) + 1);
                                            String endLink = "#ELink";
                                            worker = worker.substring(0, worker.indexOf(endLink));
                                            int se = worker.indexOf("#");
                                            worker = worker.substring(se + 1);
                                            sendEntries.add(worker);
                                        }
                                        levelCount = levels.size();
                                        for (int i = 0; i < levelCount; i++) {
                                            String worker = levels.get(i);
                                            // A level's request template lies between #SReq# and
                                            // #EReq#, and only the text after its last # is kept,
                                            // so templates cannot contain #; their parts are
                                            // marked with $ tags instead.
                                            String reqStart = "#SReq#";
                                            worker = worker.substring(levels.get(i).indexOf(reqStart));
                                            String reqEnd = "#EReq#";
                                            worker = worker.substring(0, worker.indexOf(reqEnd));
                                            int se = worker.lastIndexOf("#");
                                            worker = worker.substring(se + 1);
                                            requests.add(worker);
                                        }
                                    }
                                    // Link ids run from the number after the first #SLink to the
                                    // one after the last, inclusive: a level with #SLink2#…#ELink
                                    // and #SLink3#…#ELink builds links 2 and 3 from this page with
                                    // LinkParser.buildUrl and decodeKey. They are appended to
                                    // linksTemp, so LinkN reads list position N, which equals id N
                                    // only when ids start at 0 and run on without gaps across
                                    // levels.
                                    if (segmentIndex < segmentLevelCount) {
                                        int refLevel = levels.get(segmentIndex).split("#SLink").length;
                                        String actualLevel = levels.get(segmentIndex);
                                        actualLevel = actualLevel.substring(actualLevel.indexOf("#SLink") + 6);
                                        int startId = Integer.parseInt(actualLevel.substring(0, actualLevel.indexOf("#")));
                                        actualLevel = levels.get(segmentIndex);
                                        actualLevel = actualLevel.substring(actualLevel.lastIndexOf("#SLink") + 6);
                                        int endId = Integer.parseInt(actualLevel.substring(0, actualLevel.indexOf("#")));
                                        endId = endId + 1;
                                        for (int i = startId; i < endId; i++) {
                                            String worker = levels.get(segmentIndex);
                                            String linkStart = "#SLink" + i;
                                            worker = worker.substring(worker.indexOf(linkStart) + 1);
                                            String endLink = "#ELink";
                                            worker = worker.substring(0, worker.indexOf(endLink));
                                            int se = worker.indexOf("#");
                                            worker = worker.substring(se + 1);
                                            String newLink = LinkParser.buildUrl(htmlCode, decodeKey, worker);
                                            linksTemp.add(newLink);
                                        }
                                        // Each template must hold $Slnk$, $Sadd$, $Sk$ and $Sv$
                                        // sections, as these are read unconditionally; $Schstr$,
                                        // $Schdel$ and $Schrep1$ are optional. The base request is
                                        // the text after the last $ before $Elnk$, so it cannot
                                        // contain $. ÷id÷ becomes mediaId, or else ÷cut÷ becomes
                                        // cutFileName; only one of the two is substituted.
                                        String actualRequest = requests.get(segmentIndex);
                                        int sStartRequest = requests.get(segmentIndex).indexOf("$Slnk$");
                                        actualRequest = actualRequest.substring(sStartRequest);
                                        String endRequest = "$Elnk$";
                                        actualRequest = actualRequest.substring(0, actualRequest.indexOf(endRequest));
                                        int lnk = actualRequest.lastIndexOf("$");
                                        actualRequest = actualRequest.substring(lnk + 1);
                                        String request = actualRequest;
                                        String validRequest = "÷id÷";
                                        String validOther = "÷cut÷";
                                        if (request.contains(validRequest)) {request = request.replace(validRequest, mediaId);
                                        } else if (request.contains(validOther)) {request = request.replace(validOther, cutFileName); }
                                        if (request.contains("Link")) {String stringNumber = request.substring(request.indexOf("Link") + 4);
                                            stringNumber = stringNumber.substring(0, 1);
                                            int i = Integer.parseInt(stringNumber);
                                            try {
                                                    String value = linksTemp.get(i);
                                                    String linkName = "Link" + i;
                                                    request = request.replace(linkName, value);
                                                } catch (Exception ex) {
                                                errorMessage = ex.toString() + " in Request Methode6 ";AppConfig.restartPending = false;
                                                showErrorDialog();}} String requestAdd = requests.get(segmentIndex).substring(requests.get(segmentIndex).indexOf("$Sadd$"));
                                        // The $Sadd$ text, after the same substitutions, is
                                        // appended to the request when non-empty.
                                        String requestAdd2 = "$Eadd$";
                                        requestAdd = requestAdd.substring(0, requestAdd.indexOf(requestAdd2));
                                        int lnk2 = requestAdd.lastIndexOf("$");
                                        requestAdd = requestAdd.substring(lnk2 + 1);
                                        if (!requestAdd.isEmpty()) {
                                            if (requestAdd.contains(validRequest)) {requestAdd = requestAdd.replace(validRequest, mediaId);
                                            } else if (requestAdd.contains(validOther)) {requestAdd = requestAdd.replace(validOther, cutFileName);}
                                            if (requestAdd.contains("Link")) {String stringNumber = requestAdd.substring(requestAdd.indexOf("Link") + 4);
                                                stringNumber = stringNumber.substring(0, 1);
                                                int i = Integer.parseInt(stringNumber);
                                                try {
                                                        String value = linksTemp.get(i);
                                                        String linkName = "Link" + i;
                                                        requestAdd = requestAdd.replace(linkName, value);}
                                                catch (Exception ex) {
                                                    errorMessage = ex.toString() + " in Request Methode6 ";
                                                    AppConfig.restartPending = false;
                                                    showErrorDialog();
                                                }}request = request + requestAdd;
                                        }
                                        // The $Schstr$ text is inserted at the position given by
                                        // $Schnum$, whose LinkN value may be one number or two to
                                        // be summed: request "abcdef", string "XY", number "2"
                                        // gives "abXYcdef", and "1 3" inserts at 4. A number
                                        // without LinkN stays 0, inserting at the start.
                                        if (requests.get(segmentIndex).contains("$Schstr$")) {
                                            String requestAdd3 = requests.get(segmentIndex);
                                            int requestAdd4 = requests.get(segmentIndex).indexOf("$Schstr$");
                                            requestAdd3 = requestAdd3.substring(requestAdd4);
                                            String requestAdd5 = "$Echstr$";
                                            requestAdd3 = requestAdd3.substring(0, requestAdd3.indexOf(requestAdd5));
                                            int lnk3 = requestAdd3.lastIndexOf("$");
                                            requestAdd3 = requestAdd3.substring(lnk3 + 1);
                                            String channelString = requestAdd3;
                                            String requestAdd10 = requests.get(segmentIndex);
                                            int requestAdd11 = requests.get(segmentIndex).indexOf("$Schnum$");
                                            requestAdd10 = requestAdd10.substring(requestAdd11);
                                            String requestAdd12 = "$Echnum$";
                                            requestAdd10 = requestAdd10.substring(0, requestAdd10.indexOf(requestAdd12));
                                            int lnk4 = requestAdd10.lastIndexOf("$");
                                            requestAdd10 = requestAdd10.substring(lnk4 + 1);
                                            String channelNum = requestAdd10;
                                            if (channelString.contains("Link")) {
                                                String stringNumber = channelString.substring(channelString.indexOf("Link") + 4);
                                                stringNumber = stringNumber.substring(0, 1);
                                                int i = Integer.parseInt(stringNumber);
                                                try {
                                                        String value = linksTemp.get(i);
                                                        String linkName = "Link" + i;
                                                        channelString = channelString.replace(linkName, value);
                                                    } catch (Exception ex) {
                                                    errorMessage = ex.toString() + " in Request Methode6 ";
                                                    AppConfig.restartPending = false;
                                                    showErrorDialog();}}int cleanNumber = 0;
                                            if (channelNum.contains("Link")) {
                                                String stringNumber = channelNum.substring(channelNum.indexOf("Link") + 4);
                                                stringNumber = stringNumber.substring(0, 1);
                                                int i = Integer.parseInt(stringNumber);
                                                try {
                                                        String value = linksTemp.get(i);
                                                        String linkName = "Link" + i;
                                                        channelNum = channelNum.replace(linkName, value);
                                                        if (channelNum.contains(" ")) {
                                                            String[] two = channelNum.split(" ");
                                                            int numberOne = Integer.parseInt(two[0]);
                                                            int numberTwo = Integer.parseInt(two[1]);
                                                            cleanNumber = numberOne + numberTwo;
                                                        } else {
                                                            cleanNumber = Integer.parseInt(channelNum);
                                                        }
                                                    } catch (Exception ex) {
                                                    errorMessage = ex.toString() + " in Request Methode6 ";AppConfig.restartPending = false;
                                                    showErrorDialog();
                                                    cleanNumber = 0;
                                                }} try {
                                                request = request.substring(0, cleanNumber) + channelString + request.substring(cleanNumber);} catch (Exception ex) {
                                                errorMessage = ex.toString() + " in Request Methode6 ";AppConfig.restartPending = false;
                                                showErrorDialog();}}
                                        // $Schdel$ deletes the one character at the 1-based
                                        // position it yields: "abcdef" with 3 gives "abdef". The
                                        // position is only read from a LinkN value; otherwise it
                                        // stays 0, the cut fails and the error dialog is shown.
                                        if (requests.get(segmentIndex).contains("$Schdel$")) {
                                            String requestAdd3 = requests.get(segmentIndex);
                                            int requestAdd5 = requests.get(segmentIndex).indexOf("$Schdel$");
                                            requestAdd3 = requestAdd3.substring(requestAdd5);
                                            String requestAdd6 = "$Echdel$";
                                            requestAdd3 = requestAdd3.substring(0, requestAdd3.indexOf(requestAdd6));
                                            int lnk5 = requestAdd3.lastIndexOf("$");
                                            requestAdd3 = requestAdd3.substring(lnk5 + 1);
                                            String requestAdd4 = requestAdd3;
                                            int cutNum = 0;
                                            if (requestAdd4.contains("Link")) {
                                                String stringNumber = requestAdd4.substring(requestAdd4.indexOf("Link") + 4);
                                                stringNumber = stringNumber.substring(0, 1);
                                                int i = Integer.parseInt(stringNumber);
                                                try {
                                                        String value = linksTemp.get(i);
                                                        String linkName = "Link" + i;
                                                        requestAdd4 = requestAdd4.replace(linkName, value);
                                                        if (requestAdd4.contains(" ")) {
                                                            String[] two = requestAdd4.split(" ");
                                                            int numberOne = Integer.parseInt(two[0]);
                                                            int numberTwo = Integer.parseInt(two[1]);
                                                            cutNum = numberOne + numberTwo;
                                                        } else {
                                                            cutNum = Integer.parseInt(requestAdd4);
                                                        }
                                                    } catch (Exception ex) {
                                                    errorMessage = ex.toString() + " in Request Methode6 ";AppConfig.restartPending = false;
                                                    showErrorDialog();
                                                    cutNum = 0;
                                                }} try {
                                                request = request.substring(0, cutNum - 1) + request.substring(cutNum);
                                            } catch (Exception ex) {
                                                errorMessage = ex.toString() + " in Request Methode6 ";AppConfig.restartPending = false;
                                                showErrorDialog();
                                            }
                                        }
                                        // The $Schrep1$ text is replaced everywhere in the request
                                        // by the $Schrep2$ text, each after LinkN substitution;
                                        // $Schrep2$ must be present whenever $Schrep1$ is.
                                        if (requests.get(segmentIndex).contains("$Schrep1$")) {
                                            String requestAdd3 = requests.get(segmentIndex);
                                            int requestAdd5 = requests.get(segmentIndex).indexOf("$Schrep1$");
                                            requestAdd3 = requestAdd3.substring(requestAdd5);
                                            String requestAdd6 = "$Echrep1$";
                                            requestAdd3 = requestAdd3.substring(0, requestAdd3.indexOf(requestAdd6));
                                            int lnk5 = requestAdd3.lastIndexOf("$");
                                            requestAdd3 = requestAdd3.substring(lnk5 + 1);
                                            String requestAdd4 = requestAdd3;
                                            if (requestAdd4.contains("Link")) {
                                                String stringNumber = requestAdd4.substring(requestAdd4.indexOf("Link") + 4);
                                                stringNumber = stringNumber.substring(0, 1);
                                                int i = Integer.parseInt(stringNumber);
                                                try {
                                                        String value = linksTemp.get(i);
                                                        String linkName = "Link" + i;
                                                        requestAdd4 = requestAdd4.replace(linkName, value);
                                                } catch (Exception ex) {
                                                    errorMessage = ex.toString() + " in Request Methode6 ";AppConfig.restartPending = false;
                                                    showErrorDialog();
                                                }
                                            }
                                            String replace = requestAdd4;
                                            String requestAdd7 = requests.get(segmentIndex);
                                            int requestAdd8 = requests.get(segmentIndex).indexOf("$Schrep2$");
                                            requestAdd7 = requestAdd7.substring(requestAdd8);
                                            String requestAdd9 = "$Echrep2$";
                                            requestAdd7 = requestAdd7.substring(0, requestAdd7.indexOf(requestAdd9));
                                            int lnk6 = requestAdd7.lastIndexOf("$");
                                            requestAdd7 = requestAdd7.substring(lnk6 + 1);
                                            String requestAdd5_1 = requestAdd7;
                                            if (requestAdd5_1.contains("Link")) {
                                                String stringNumber = requestAdd5_1.substring(requestAdd5_1.indexOf("Link") + 4);
                                                stringNumber = stringNumber.substring(0, 1);
                                                int i = Integer.parseInt(stringNumber);
                                                try {
                                                        String value = linksTemp.get(i);
                                                        String linkName = "Link" + i;
                                                        requestAdd5_1 = requestAdd5_1.replace(linkName, value);
                                                } catch (Exception ex) {
                                                    errorMessage = ex.toString() + " in Request Methode6 ";AppConfig.restartPending = false;
                                                    showErrorDialog();
                                                }
                                            }
                                            String with = requestAdd5_1;
                                            try {
                                                request = request.replace(replace, with);
                                            } catch (Exception ex) {
                                                errorMessage = ex.toString() + " in Request Methode6 ";AppConfig.restartPending = false;
                                                showErrorDialog();
                                            }
                                        }
                                        // Non-empty $Sk$ and $Sv$ values replace property1 and
                                        // property2, which the next fetchPage call receives.
                                        String requestAdd4 = requests.get(segmentIndex);
                                        int requestKy = requests.get(segmentIndex).indexOf("$Sk$");
                                        requestAdd4 = requestAdd4.substring(requestKy);
                                        String requestKy2 = "$Ek$";
                                        requestAdd4 = requestAdd4.substring(0, requestAdd4.indexOf(requestKy2));
                                        int key = requestAdd4.lastIndexOf("$");
                                        requestAdd4 = requestAdd4.substring(key + 1);
                                        String requestKey = requestAdd4;
                                        if (!requestKey.isEmpty()) {property1 = requestKey;}
                                        String requestAdd6Var = requests.get(segmentIndex);
                                        int requestAdd7Var = requests.get(segmentIndex).indexOf("$Sv$");
                                        requestAdd6Var = requestAdd6Var.substring(requestAdd7Var);
                                        String requestAdd8Var = "$Ev$";
                                        requestAdd6Var = requestAdd6Var.substring(0, requestAdd6Var.indexOf(requestAdd8Var));
                                        int valueStart = requestAdd6Var.lastIndexOf("$");
                                        requestAdd6Var = requestAdd6Var.substring(valueStart + 1);
                                        if (requestAdd6Var.contains(validRequest)) {requestAdd6Var = requestAdd6Var.replace(validRequest, mediaId);
                                        } else if (requestAdd6Var.contains(validOther)) {requestAdd6Var = requestAdd6Var.replace(validOther, cutFileName);}
                                        if (requestAdd6Var.contains("Link")) {String stringNumber = requestAdd6Var.substring(requestAdd6Var.indexOf("Link") + 4);
                                            stringNumber = stringNumber.substring(0, 1);
                                            int i = Integer.parseInt(stringNumber);
                                            try {
                                                    String value = linksTemp.get(i);
                                                    String linkName = "Link" + i;
                                                    requestAdd6Var = requestAdd6Var.replace(linkName, value);
                                                } catch (Exception ex) {
                                                errorMessage = ex.toString() + " in Request Methode6 ";AppConfig.restartPending = false;
                                                showErrorDialog();
                                            }}try {if (!requestAdd6Var.isEmpty()) {property2 = requestAdd6Var;}
                                            segmentIndex++;} catch (Exception ex) {
                                            errorMessage = ex.toString() + " in Request Methode6 "; AppConfig.restartPending = false;
                                            showErrorDialog();}
                                        // After the last level the built request is the final
                                        // link: an .flv link is handed to VideoViewBuffer and this
                                        // activity finishes, anything else becomes videoUri.
                                        // Earlier levels fetch the request, and the next
                                        // onPostExecute continues at the new segmentIndex.
                                        if (segmentIndex == segmentLevelCount) {
                                            try {finalUrl = request;
                                                if (finalUrl.contains(".flv")) {
                                                    Intent i = new Intent(Download_direct.this, VideoViewBuffer.class);
                                                    i.putExtra("id", finalUrl);startActivity(i);finish();
                                                } else {playable = true;videoUri = Uri.parse(finalUrl);}
                                            } catch (Exception ex) {}
                                        } else {playable = false;
                                        new MediaResolveTask().execute(request);} }}
                        }
                    }
                    // The end check accepts only a link containing http with no < or >, so an HTML
                    // fragment picked up by extraction leads to the error dialog instead of the
                    // buttons.
                    if (playable) {
                        if (videoUri == null || !videoUri.toString().contains("http") || videoUri.toString().contains(">") || videoUri.toString().contains("<")) {
                            progressBar.setVisibility(View.GONE);
                            waitText.setVisibility(View.GONE);
                            showErrorDialog();
                        } else {
                            progressBar.setVisibility(View.GONE);
                            waitText.setVisibility(View.GONE);
                            showDownloadButtons();
                        }}
                } else {progressBar.setVisibility(View.GONE);
                        waitText.setVisibility(View.GONE);cardDownload.setVisibility(View.GONE);
                try {dialogHelper.showAlert(Download_direct.this, "مشكلة بالاتصال", "هناك مشكلة بالاتصال يرجى التأكد من جودة الانترنت لديك واعادة المحاولة مجدداً", Boolean.FALSE);} catch (Exception e) {}
}}}

        /**
         * Drives the WebView route: onPageFinished fires synthetic clicks on the elements
         * methodString names, onLoadResource looks for the media URL among loaded resources and
         * arms give-up timers, and the request hooks drop URLs on the %block% list.
         */
        public class DownloadWebViewClient extends WebViewClient {private WebViewClient delegate;
            /**
             * Set on the first matching resource; the timeout runnables do nothing once it is
             * true.
             */
            boolean pageResolved= false;
            public DownloadWebViewClient() {
                new HashMap<String, String>();}

            /**
             * getClickTargets yields an element id in [0] and a class name in [1], each empty when
             * unused. The id target is clicked once; the class target is clicked at once, three
             * times more after 7 s and once after 15 s, through dispatched HTML click events and a
             * direct click() call.
             */
            @Override public void onPageFinished(WebView view, String url) {String[] clKe =LinkParser.getClickTargets(methodString);
                if(!clKe[0].equals("")){clickTargetId = clKe[0];
                    view.loadUrl("javascript:(function(){l=document.getElementById('"+clickTargetId+"');e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
                }if( !clKe[1].equals("")) { clickTargetId = clKe[1];
                    view.loadUrl("javascript:(function(){l=document.getElementsByClassName('"+clickTargetId+"')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
                    clickHandler = new Handler();
                    clickHandler.postDelayed(new Runnable() {@Override public void run() {
                            view.loadUrl("javascript:(function(){l=document.getElementsByClassName('"+clickTargetId+"')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
                            view.loadUrl("javascript:(function(){l=document.getElementsByClassName('"+clickTargetId+"')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
                            view.loadUrl("javascript:document.getElementsByClassName('"+clickTargetId+"')[0].click()");}},7000);
                    delayHandler = new Handler();
                    delayHandler.postDelayed(new Runnable() {@Override public void run() {
                            view.loadUrl("javascript:(function(){l=document.getElementsByClassName('"+clickTargetId+"')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");}},15000);}}

            @Override public void onLoadResource(WebView view, String url) {
                // A match ends the route: the WebView is hidden and destroyed, the pending timeout
                // cancelled, videoUri set and the buttons shown, and an error dialog already open
                // is dismissed.
                if (LinkParser.matchesPattern(url, methodString)) {
                    pageResolved = true;progressBar.setVisibility(View.GONE);waitText.setVisibility(View.GONE);
                    cardDownload.setVisibility(View.VISIBLE);webView.setVisibility(View.GONE);
                    // With @F0@, the text from that marker on is a buildUrl rule applied to the
                    // matched URL with decodeKey, giving the final link.
                    if (methodString.contains("@F0@")) {
                        String key = methodString.substring(methodString.indexOf("@F0@"));
                        url = LinkParser.buildUrl(url,decodeKey, key);
                    }
                    if (url.contains("index-v1-a1.m3u8")) {
                        if (url.contains("hls/")) {
                            url = url.replace("hls/", "");
                            url = url.replace("index-v1-a1.m3u8", "v.mp4");
                        }
                    }videoUri =Uri.parse(url); if (timeoutHandler != null) {timeoutHandler.removeCallbacksAndMessages(null); }
                     webView.destroy();
                    webLoadPending= false;
                    showDownloadButtons();if(errorDialog != null) { errorDialog.dismiss();}}
                // Favicon loads serve as a sign the page is still loading: each one cancels the
                // pending timeout and arms a new one below, so the timer counts from the latest
                // .ico load.
                if (url.contains(".ico") && timeoutHandler != null) {timeoutHandler.removeCallbacksAndMessages(null); }
                // The timeout length depends on the WebView's visibility and the retry state:
                // hidden, 25 s when a restart to the next choice is armed and 10 s otherwise;
                // visible, 100 s with the restart disarmed. On expiry without a match and with no
                // dialog open, the WebView is destroyed and showErrorDialog runs.
                if (url.contains(".ico") && webView.getVisibility() == View.GONE) {
                    if(AppConfig.restartPending) {
                        timeoutHandler = new Handler();timeoutHandler.postDelayed(new Runnable() {
                            @Override public void run() {if (!pageResolved && errorDialog==null) {
                                        webView.destroy();webLoadPending= false;errorMessage = " فشل في الويب ";
                                    showErrorDialog();}}}, 25000);}else {timeoutHandler = new Handler();
                        timeoutHandler.postDelayed(new Runnable() {@Override public void run() {if (!pageResolved && errorDialog==null) {
                                        webView.destroy();webLoadPending= false;errorMessage = " فشل في الويب ";
                                        showErrorDialog();}}}, 10000);}
                } else if (url.contains(".ico") && webView.getVisibility() == View.VISIBLE) {
                    AppConfig.restartPending=false;timeoutHandler = new Handler();
                    timeoutHandler.postDelayed(new Runnable() {@Override public void run() {
                            if (!pageResolved && errorDialog==null) {
                                        webView.destroy();webLoadPending= false;errorMessage = " فشل في الويب ";
                                        showErrorDialog();}}}, 100000);}
                super.onLoadResource(view, url);}

            @Override public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
                                           String realm) {if (delegate != null) {delegate.onReceivedHttpAuthRequest(view, handler, host, realm);return;}
                super.onReceivedHttpAuthRequest(view, handler, host, realm);}

            @Override public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {if (delegate != null) {delegate.onReceivedLoginRequest(view, realm, account, args);return;}
                super.onReceivedLoginRequest(view, realm, account, args);}

            @Override public void onScaleChanged(WebView view, float oldScale, float newScale) {if (delegate != null) {delegate.onScaleChanged(view, oldScale, newScale);return;}
                super.onScaleChanged(view, oldScale, newScale);}

            @Override public void onUnhandledKeyEvent(WebView view, KeyEvent event) {if (delegate != null) {delegate.onUnhandledKeyEvent(view, event);return;}
                super.onUnhandledKeyEvent(view, event);}

            /**
             * On API 21 and later, any request whose URL contains an entry of
             * LinkParser.getBlockList(methodString) gets an empty text/plain response instead of
             * reaching the network; other requests load normally.
             */
            @Override public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                WebResourceResponse response = null;ByteArrayInputStream data=new ByteArrayInputStream("".getBytes());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {if (methodString.contains("%block%")) {
                        ArrayList <String> blockAdsList= new ArrayList<String>();blockAdsList = LinkParser.getBlockList(methodString);
                        for (int i = 0; i < blockAdsList.size(); i++) {
                            String blockName = blockAdsList.get(i);
                            if (request.getUrl().toString().contains(blockName)) {
                                response = new WebResourceResponse("text/plain", "utf-8", data);return  response;
                            }
                        }
                    }
                }
                response = super.shouldInterceptRequest(view,request);
                return response;
            }

            @Override public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                if (delegate != null) {
                    return delegate.shouldOverrideKeyEvent(view, event);
                }
                return super.shouldOverrideKeyEvent(view, event);}

            /**
             * The request-based overload applies no block check and keeps the default behaviour.
             */
            @Override public boolean shouldOverrideUrlLoading(
                    WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request); }

            /**
             * For the older callback a blocked URL returns false, which leaves the load to the
             * WebView itself; other URLs get the default behaviour.
             */
            @Override @Deprecated public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (methodString.contains("%block%")) {
                    ArrayList <String> blockAdsList= new ArrayList<String>();
                    blockAdsList = LinkParser.getBlockList(methodString);
                    for (int i = 0; i < blockAdsList.size(); i++) {
                        String blockName = blockAdsList.get(i);
                        if (url.contains(blockName)) {
                        return false;}}}
                return super.shouldOverrideUrlLoading(view, url);}
        }
    }
