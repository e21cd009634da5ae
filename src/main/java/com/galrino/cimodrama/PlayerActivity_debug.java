/*
 * Turns the video link passed in the launching intent into a playable stream URI, stored in
 * videoUri, and writes each step to two on-screen debug text views. onCreate chooses one route
 * from the type flags of a per-host JSON config found in the serverMethod extra. The routes are
 * chained HTTP requests driven by a marker-based method string (MethodRequestTask), a bundled
 * youtube-dl run (QualityResolveTask, or YoutubeDlTask when no config matches), a page scrape for
 * an HLS link (HlsPageTask), a two-step key request (ServerRequestTask then LinkResolveTask), or a
 * WebView that watches loaded resources. The tasks share the activity's fields, mainly
 * methodString, property1/property2, the header and cookie strings and linkResults. Each step
 * starts the next from onPostExecute, so the order of steps lives in those fields. Most failures
 * go to retryOrShowError, which either restarts the activity once or shows a report dialog.
 */
package com.galrino.cimodrama;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.util.AppConfig;
import app.util.AppLauncher;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.util.AlertHelper;
import app.videolist.LinkParser;

import shell.ShellRunner;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(19)
public class PlayerActivity_debug extends Activity  {

    /**
     * Intent that onDestroy relaunches with an "Error:"-prefixed id when retryPending is set and
     * no restart is pending; onCreate treats that prefix as an immediate failure.
     */
    Intent retryIntent;

    /**
     * Shared string state for all routes. errorMessage starts as a generic Arabic message and is
     * overwritten with exception text or raw youtube-dl output; retryOrShowError puts it in the
     * report email. methodString holds the host's marker program and is rewritten in place as the
     * chain advances. pkSource, headerName/headerValue, property1/property2 and cookies1/cookies2
     * feed LinkParser.buildRequest on the next request. debugLog and resultLog only grow, and they
     * are mirrored into debugText1 and debugText2.
     */
    String category, errorMessage = " مشكلة غير محددة ", streamId, pkSource = "", tokenPrefix, queryValue, decodeKey,
            idValue, episodeName, appVersion, clickTarget, requestUrl = "", headerName,
            headerValue, responseHeader, fileName, mp4Url, cutId, youtubeUrl, debugLog = "", serverMethod, link2, link3,
            cookies1, cookies2, link1, videoId, methodString, hostName, quotedHost, property1, property2, hlsSignature, hlsExpiry,
            embedFlag, replacement, httpsFlag, typeFlags, resolvedUrl, methodLink = "", countryName, title, cdnHost, noCertFlag,
            headerRequestUrl = "", resultLog = "";
    /**
     * Flags that steer the request chain. directLinkFlag makes the first ServerRequestTask result
     * split into three link patterns. requestFlag is passed to buildRequest once a header value
     * has been extracted. link2Flag and link3Flag make the next MethodRequestTask switch
     * methodString to its #Link2# or #Link3# tail. playReady decides whether onPostExecute ends
     * with the videoUri sanity check.
     */
    Boolean directLinkFlag = Boolean.TRUE, requestFlag = Boolean.FALSE, link2Flag = Boolean.FALSE, link3Flag = Boolean.FALSE,
            playReady = Boolean.TRUE, retryFlag;
    /**
     * pendingMethod turns false when a %Sweb% choice hands work to the WebView, which skips the
     * marker parsing in MethodRequestTask. webViewActive tells onDestroy whether webView still has
     * to be destroyed.
     */
    boolean pendingMethod = true, useInsecure = false, webViewActive = false, retryPending = false, headerPending;
    /**
     * Used by the ^*6*^ route: levelTotal counts #SLevel blocks, levelIndex is the block handled
     * by the next response, and streamCount is set to the number of parsed levels.
     */
    int streamCount, levelTotal, levelIndex = 0;

    /**
     * Per-level body text, filled once on the first ^*6*^ pass and indexed by levelIndex.
     */
    ArrayList<String> levelList = new ArrayList<String>();
    /**
     * Bodies of every #SLink block in the whole method string, in order of their link numbers.
     */
    ArrayList<String> linkList = new ArrayList<String>();
    /**
     * The #SReq# section of each level, same index as levelList; its $-delimited fields describe
     * how to build the next request.
     */
    ArrayList<String> requestList = new ArrayList<String>();
    /**
     * Values pulled from responses by each level's link patterns, appended across all levels;
     * "LinkN" references in request specs read position N of this list.
     */
    ArrayList<String> linkResults = new ArrayList<String>();

    AlertHelper dialogHelper = new AlertHelper();
    AlertDialog dialog;

    WebView webView;

    /**
     * Task references are kept only so onDestroy can cancel whichever ones are still running.
     */
    private MethodRequestTask methodTask;
    private QualityResolveTask qualityTask;
    private HlsPageTask hlsPageTask;
    private YoutubeDlTask youtubeDlTask;
    /**
     * timeoutHandler bounds how long the WebView may run without finding a stream, and
     * clickHandler and delayedClickHandler post the delayed scripted clicks. onDestroy empties the
     * queues of all five handlers.
     */
    Handler timeoutHandler,clickHandler,delayedClickHandler,retryHandler,loadHandler;

    private ServerRequestTask serverRequestTask;
    private LinkResolveTask linkResolveTask;

    TextView debugText1,debugText2;

    /**
     * Text after "$" in the id extra, with "no" as the default. HlsPageTask sends it as the
     * Referer. Because it is static, a value set by one instance stays in place for later
     * instances.
     */
    public static String sourceTag="no";

    Uri videoUri;
    boolean firstLevel = true, firstRun = true, firstMethod = true;
    private String videoUrl;

    /**
     * A single process-wide cookie store shared by every instance.
     */
    private static final CookieManager Cookie_Manager = new CookieManager();

    static {
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent
        // them; this is set once, when the class loads.
        Cookie_Manager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Parsed youtube-dl --dump-json output; only its "url" field is read.
     */
    JSONObject jsonConfig;

    /**
     * Type-"4" route. Each run issues one request with the current property, cookie and header
     * fields, and its onPostExecute works in two passes. While directLinkFlag is true, the body is
     * split by three link patterns taken from methodString, a follow-up URL and pkSource are
     * extracted, and the task runs again. On the second pass, a number taken from the body says
     * which character of pkSource to delete, and the key URL built from that goes to
     * LinkResolveTask.
     */
    private class ServerRequestTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... mParm) {
            String findThis = mParm[0];
            String property = property1;
            String property_val = property2;

            String cookies1Val = cookies1;
            String cookies2Val = cookies2;
            // buildRequest returns {response header, body}. The property and cookie fields are
            // read here on the worker thread, so they must be set before execute is called.
            String[] mHeaderRequest = LinkParser.buildRequest(findThis, property, property_val, cookies1Val, cookies2Val, requestFlag, headerName, headerValue);
            responseHeader = mHeaderRequest[0];
            return mHeaderRequest[1];
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A null or empty body skips all parsing and shows a connection alert instead.
            if(result!=null && result.length()!=0) {
                // The marker texts "video_null" or "deleted" in a response mean the host has
                // removed the video, so the deleted-video report dialog is shown.
                if (result.contains("video_null")||result.contains("deleted")) {
                    showVideoErrorDialog();
                } else if (directLinkFlag) {
                    // methodString must hold #Link1#, #Link2# and #Link3# in that order. For
                    // "#Link1#A#Link2#B#Link3#C" the code gives link1 "A#Link2#", link2 "B#Link3#"
                    // and link3 "C"; the first two keep their closing marker because of the +7 in
                    // the end index.
                    link1 = methodString.substring(methodString.indexOf("#Link1#") + 7);
                    link1 = link1.substring(0, link1.indexOf("#Link2#") + 7);
                    link2 = methodString.substring(methodString.indexOf("#Link2#") + 7);
                    link2 = link2.substring(0, link2.indexOf("#Link3#") + 7);
                    link3 = methodString.substring(methodString.indexOf("#Link3#") + 7);

                    // link1 locates the next request URL in the body, and link3 locates the
                    // pk-bearing text kept in pkSource for the second pass.
                    methodLink = LinkParser.extractValue(result, link1);
                    pkSource = LinkParser.extractValue(result, link3);
                    // The second pass extracts with link2. Clearing directLinkFlag sends that pass
                    // to the else branch, and clearing playReady skips the URI check below,
                    // because no URI exists yet.
                    methodString = link2;
                    serverRequestTask = new ServerRequestTask();
                    serverRequestTask.execute(methodLink);
                    playReady = directLinkFlag = Boolean.FALSE;
                } else {
                    // The value found by the link2 pattern must be a decimal character position;
                    // any other text is recorded in errorMessage and handed to retryOrShowError.
                    requestUrl = LinkParser.extractValue(result, methodString);
                    int levelNo;
                    try {
                        levelNo = Integer.parseInt(requestUrl);
                    } catch (NumberFormatException e) {
                        errorMessage=e.toString()+" in Request Methode4 ";
                        retryOrShowError();
                        return;
                    }

                    // Deletes the character at 1-based position levelNo of the text after "pk=".
                    // With pkSource "x?pk=abcdef" and levelNo 3, before is "x?pk=", after is
                    // "abcdef", and result2 is "x?pk=ab" + "def" = "x?pk=abdef".
                    String before = pkSource.substring(0, pkSource.indexOf("pk=") + 3);
                    String after = pkSource.substring(pkSource.indexOf("pk=") + 3);
                    String result2 = before + after.substring(0, levelNo - 1) + after.substring(levelNo);
                    // With "|||" markers, for example "u|||t|||?id=9&z": resolvedUrl keeps the
                    // text before the first marker plus everything from the last one,
                    // "u|||?id=9&z", with "|||" left as a placeholder. tokenPrefix is "t", the
                    // text between the markers, and idValue is "9", the text between "id=" and the
                    // next "&". LinkResolveTask then fetches "t9".
                    if (result2.contains("|||")) {
                        String dynKey = result2.substring(0, result2.indexOf("|||"));
                        String finalKey = result2.substring(result2.lastIndexOf("|||"));
                        resolvedUrl = dynKey + finalKey;
                        tokenPrefix = result2.substring(result2.indexOf("|||") + 3);
                        tokenPrefix = tokenPrefix.substring(0, tokenPrefix.indexOf("|||"));
                        idValue = result2.substring(result2.indexOf("id=") + 3);
                        idValue = idValue.substring(0, idValue.indexOf("&"));
                        videoUri = Uri.parse(resolvedUrl);

                        // videoUri still holds the placeholder here, so the check below runs on
                        // it; LinkResolveTask sets the final URI later.
                        playReady = true;
                        linkResolveTask = new LinkResolveTask();
                        linkResolveTask.execute(tokenPrefix + idValue);
                    }
                }

                if (playReady) {
                    // A URI is rejected if it is null, lacks "http", or contains angle brackets,
                    // which shows HTML came back instead of a link.
                    if (videoUri == null || !videoUri.toString().contains("http") || videoUri.toString().contains("<") || videoUri.toString().contains(">")) {
                        // The network country ISO code is turned into a localized country name for
                        // the report; a null code uses a fixed Arabic "unknown".
                        TelephonyManager manager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                        String CountryZipCode = manager.getNetworkCountryIso();
                        if (CountryZipCode != null) {
                            Locale loc = new Locale("", CountryZipCode);
                            countryName = loc.getDisplayCountry();
                        } else {
                            countryName = "غير معروفة";
                        }
                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(PlayerActivity_debug.this, com.galrino.cimodrama.R.style.AppTheme_Dark_Dialog);
                        builder.setTitle("مشكلة بالفيديو");
                        builder.setMessage(Html.fromHtml("<font color='#ffdae7'>هناك مشكلة بالفيديو يرجى ارسال التقرير لنعرف أسباب هذه المشكلة وحلها</font>"))
                                .setCancelable(false)
                                .setPositiveButton(Html.fromHtml("<font size='4' color='#f2b3ff'><b>ارسال تقرير بالمشكلة</b></font>"), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int id) {
                                        // ACTION_SENDTO with a mailto URI offers only mail apps.
                                        // Both buttons finish the activity, so the player does not
                                        // stay open on a broken link.
                                        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts(
                                                "mailto", "feedback@mail.example", null));
                                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "مشكلة في تشغيل " + title);
                                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, " نوع المشكلة هي:  رابط " + videoId + " الاسم : " + episodeName + " من " + category + " من نسخة التطبيق " + appVersion + " حيث انا مقيم حالياً في " + countryName+" المشكلة هي :result url is null");
                                        startActivity(Intent.createChooser(emailIntent, "ارسال تقرير المشكلة"));
                                        finish();
                                    }
                                })
                                .setNegativeButton("الغاء الأمر", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        finish();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.setIcon(R.drawable.ic_launcher);
                        alert.show();

                    }
                }

            }else{
                // Any null or empty first response leads here; the alert does not close the
                // activity.
                dialogHelper.showAlert(PlayerActivity_debug.this,
                        "مشكلة بالاتصال",
                        "هناك مشكلة بالاتصال يرجى التأكد من جودة الانترنيت لديك واعادة المحاولة مجدداً",
                        false);

            }
        }
    }

    /**
     * Completes the type-"4" key: it fetches tokenPrefix+idValue through
     * AppLauncher.loadWithMirrorFallback, takes the text after the first "=" in the result and
     * puts it in place of every "|||" in resolvedUrl. With result "k=abc", "u|||?id=9&z" becomes
     * "uabc?id=9&z".
     */
    private class LinkResolveTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... getUrl) {
            String findThis = getUrl[0];
            String urlData = AppLauncher.loadWithMirrorFallback(findThis);
            return urlData;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The result is used without a null check, so loadWithMirrorFallback must return a
            // string here.
            queryValue = result.substring(result.indexOf("=")+1);
            resolvedUrl=resolvedUrl.replace("|||", queryValue);
            videoUri=Uri.parse(resolvedUrl);
        }
    }

    /**
     * Type-"1" route and the main marker interpreter. Each run makes one request, then reads
     * methodString to decide what the body means: ^*1*^ extracts the final link, ^*2*^ extracts
     * the next URL and repeats, ^*3*^ extracts a header value plus URL, ^*5*^ sets up a header in
     * two stages, and ^*6*^ runs a multi-level program. A #CHOICE block first narrows methodString
     * to the alternative chosen by AppConfig.choiceIndex.
     */
    private class MethodRequestTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... mParm) {
            // If buildRequest throws, the array stays at two nulls, so null is returned and
            // onPostExecute shows the connection alert. Clearing restartPending stops a later
            // retry from restarting the activity.
            String[] mHeaderRequest = new String[2];
            try {
                String findThis = mParm[0];
                String property = property1;
                String property_val = property2;
                String cookies1Val = cookies1;
                String cookies2Val = cookies2;

                mHeaderRequest = LinkParser.buildRequest(findThis, property, property_val, cookies1Val, cookies2Val, requestFlag, headerName, headerValue);
                responseHeader = mHeaderRequest[0];
            }
            catch (Exception e) {
                errorMessage=e.toString()+" in Request Header ";
                AppConfig.restartPending=false;

            }
            if (mHeaderRequest != null) {
                String responseData = mHeaderRequest[1];

                return responseData;
            } else {
                return null;
            }

        }


        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // A body containing "503 Service Unavailable" counts as a failed connection, the same
            // as a null or empty body.
            if (result != null && result.length() != 0 && !result.contains("503 Service Unavailable")) {
                if (result.contains("video_null")||result.contains("deleted")) {
                    showVideoErrorDialog();
                } else {
                    // For "#CHOICE1#a#CHOICE2#b#CHOICE3#c", choiceIndex 1 keeps "a", 2 keeps "b",
                    // and 3 keeps "c". AppConfig is static and outlives this activity, so setting
                    // restartPending together with the next choiceIndex makes a restart from
                    // retryOrShowError try the next alternative.
                    if (methodString.contains("#CHOICE1#")) {
                        if (AppConfig.choiceIndex==1) {
                            methodString = methodString.substring(methodString.indexOf("#CHOICE1#") + 9);
                            methodString=methodString.substring(0,methodString.indexOf("#CHOICE2#"));
                            // A %Sweb% choice loads the page in the WebView instead. Clearing
                            // pendingMethod skips the marker parsing, and clearing playReady skips
                            // the URI check, because the WebView client sets videoUri later.
                            if(methodString.contains("%Sweb%")){
                                loadPage(videoUrl);
                                playReady=false;
                                pendingMethod=false;
                            }
                            AppConfig.restartPending = true;
                            AppConfig.choiceIndex = 2;
                        } else if (AppConfig.choiceIndex==2) {
                            methodString = methodString.substring(methodString.indexOf("#CHOICE2#") + 9);
                            if(methodString.contains("%Sweb%")){
                                loadPage(videoUrl);
                                playReady=false;
                                pendingMethod=false;
                            }
                            // A third choice only exists when #CHOICE3# follows; without it,
                            // restartPending is left unchanged and choice 2 is the last
                            // alternative.
                            if (methodString.contains("#CHOICE3#")) {
                                methodString = methodString.substring(0, methodString.indexOf("#CHOICE3#"));
                                AppConfig.restartPending = true;
                                AppConfig.choiceIndex = 3;
                            }
                        }else if (AppConfig.choiceIndex==3) {
                            methodString = methodString.substring(methodString.indexOf("#CHOICE3#") + 9);
                            if(methodString.contains("%Sweb%")){
                                loadPage(videoUrl);
                                playReady=false;
                                pendingMethod=false;
                            }
                        }

                    }

                    // link2Flag or link3Flag was set by the previous step. methodString becomes
                    // the tail after #Link2# or #Link3#, with ^*1*^ in front, so this response is
                    // read as the final step.
                    if (pendingMethod) {
                        if (link2Flag) {
                            link2 = methodString.substring(methodString.indexOf("#Link2#") + 7);
                            methodString = "^*1*^" + link2;
                        }
                        if (link3Flag) {
                            link3 = methodString.substring(methodString.indexOf("#Link3#") + 7);
                            methodString = "^*1*^" + link3;
                        }
                        if (methodString.contains("^*1*^")) {
                            try {

                                // methodLink is only logged into resultLog here; the playReady
                                // check below still tests videoUri.
                                methodLink = LinkParser.extractValue(result, methodString);
                                resultLog=resultLog+"\n"+methodLink;
                                debugText2.setText(resultLog);
                            } catch (Exception e) {

                                errorMessage=e.toString()+" in Request Methode 1 ";
                                AppConfig.restartPending=false;
                                retryOrShowError();
                            }
                        } else if (methodString.contains("^*2*^")) {
                            try {
                                // extractSuffix yields the URL of the next request. link2Flag
                                // makes that request's handler use the #Link2# tail as its final
                                // pattern.
                                requestUrl = LinkParser.extractSuffix(result, methodString);
                                methodTask = new MethodRequestTask();
                                methodTask.execute(requestUrl);
                                playReady = false;
                                link2Flag = true;
                            } catch (Exception e) {

                                errorMessage=e.toString()+" in Request Methode2 ";
                                AppConfig.restartPending=false;
                                retryOrShowError();
                            }
                        } else if (methodString.contains("^*3*^")) {
                            // splitCookieSpec returns {value, url}. The value becomes headerValue
                            // for the follow-up request to url. requestFlag tells buildRequest to
                            // send it, and link3Flag makes the follow-up read its body with the
                            // #Link3# tail.
                            retryFlag = false;
                            try {
                                String[] mParm = LinkParser.splitCookieSpec(result, methodString);
                                pkSource = mParm[0];
                                headerRequestUrl = mParm[1];
                                headerValue = pkSource;
                                methodTask = new MethodRequestTask();
                                methodTask.execute(headerRequestUrl);
                            } catch (Exception e) {
                                errorMessage=e.toString()+" in Request Methode4 ";
                                AppConfig.restartPending=false;
                                retryOrShowError();
                            }
                            link3Flag = requestFlag = true;
                            playReady = false;

                        } else if (methodString.contains("^*5*^")) {
                            // First ^*5*^ pass: the pattern between #Link0# and #Link1# finds a
                            // URL in this body, and that URL is requested. firstMethod is cleared
                            // so the reply goes to the second stage.
                            if (firstMethod) {
                                String methodString2 = methodString.substring(methodString.indexOf("#Link0#") + 7);
                                String link0 = methodString2.substring(0, methodString2.indexOf("#Link1#"));
                                firstMethod = false;
                                try {
                                    methodLink = LinkParser.extractValue(result, link0);
                                    playReady = false;
                                    methodTask = new MethodRequestTask();
                                    methodTask.execute(methodLink);
                                } catch (Exception e) {

                                    errorMessage=e.toString()+" in Request Methode5 ";
                                    AppConfig.restartPending=false;
                                    retryOrShowError();
                                }
                            } else {

                                try {
                                    // Second stage: splitCookieSpec gives the header name and
                                    // value. methodString is then cut from #Link3#, its markers
                                    // are renamed, and videoId is requested again with the header.
                                    // For "...#Link3#P#Link4#Q" the new string is
                                    // "^*2*^#Link1#P#Link2#Q"; without #Link4# it is
                                    // "^*1*^#Link1#P...".
                                    String[] mParm = LinkParser.splitCookieSpec(result, methodString);
                                    pkSource = mParm[0];
                                    headerRequestUrl = mParm[1];
                                    headerName = pkSource;
                                    headerValue = headerRequestUrl;
                                    requestFlag = true;
                                    headerPending = false;
                                    playReady = false;
                                    if (methodString.contains("#Link4#")) {
                                        methodString = methodString.substring(methodString.indexOf("#Link3#"));
                                        methodString = methodString.replace("#Link3#", "#Link1#");
                                        methodString = methodString.replace("#Link4#", "#Link2#");
                                        methodString = "^*2*^" + methodString;

                                    } else {
                                        methodString = methodString.substring(methodString.indexOf("#Link3#"));
                                        methodString = methodString.replace("#Link3#", "#Link1#");
                                        methodString = "^*1*^" + methodString;
                                    }
                                    methodTask = new MethodRequestTask();
                                    methodTask.execute(videoId);
                                } catch (Exception e) {

                                    errorMessage=e.toString()+" in Request Methode5 ";
                                    AppConfig.restartPending=false;
                                    retryOrShowError();
                                }
                            }
                        } else if (methodString.contains("^*6*^")) {

                            // The whole level program is parsed only once, on the first ^*6*^
                            // response; later responses reuse levelList, linkList and requestList.
                            if (firstLevel) {
                                firstLevel = false;
                                // The count of #SLevel markers is the number of split parts minus
                                // one. A string with two #SLevel markers followed by more text
                                // splits into three parts, so levelTotal is 2.
                                levelTotal = methodString.split("#SLevel").length - 1;
                                String methodStringFull = methodString;
                                debugLog=debugLog+"\n *6* :level Nu = "+levelTotal;
                                debugText1.setText(debugLog);
                                for (int l = 0; l < levelTotal; l++) {
                                    // For level l, the code cuts from one character past
                                    // "#SLevel"+l, cuts before "#ELevel"+l, and drops everything
                                    // through the first "#". "#SLevel0#body#ELevel0#" becomes
                                    // "SLevel0#body#ELevel0#", then "SLevel0#body", then "body".
                                    // methodStringFull is reset to the full string before the next
                                    // level.
                                    methodStringFull = methodStringFull.substring(methodStringFull.indexOf("#SLevel" + l) + 1);

                                    methodStringFull = methodStringFull.substring(0, methodStringFull.indexOf("#ELevel" + l));

                                    methodStringFull = methodStringFull.substring(methodStringFull.indexOf("#") + 1);
                                    levelList.add(methodStringFull);
                                    methodStringFull = methodString;
                                }
                                int linkTotal = methodStringFull.split("#SLink").length - 1;
                                debugLog=debugLog+"\nLink Nu = "+levelTotal;
                                debugText1.setText(debugLog);
                                for (int i = 0; i < linkTotal; i++) {
                                    // Link blocks are cut the same way, but they end at the first
                                    // "#ELink" after the start, with no number, so a link body
                                    // must not contain that text.
                                    methodStringFull = methodStringFull.substring(methodStringFull.indexOf("#SLink" + i) + 1);
                                    methodStringFull = methodStringFull.substring(0, methodStringFull.indexOf("#ELink"));
                                    methodStringFull = methodStringFull.substring(methodStringFull.indexOf("#") + 1);
                                    linkList.add(methodStringFull);
                                    methodStringFull = methodString;
                                }

                                streamCount = levelList.size();

                                String temp;
                                for (int i = 0; i < streamCount; i++) {
                                    temp = levelList.get(i);
                                    // A request section runs from "#SReq#" to "#EReq#" and keeps
                                    // the text after its last "#". "#SReq#$Slnk$x$Elnk$#EReq#"
                                    // gives "$Slnk$x$Elnk$", so request specs must not contain
                                    // "#".
                                    temp = temp.substring(levelList.get(i).indexOf("#SReq#"));
                                    temp = temp.substring(0, temp.indexOf("#EReq#"));
                                    temp = temp.substring(temp.lastIndexOf("#") + 1);
                                    requestList.add(temp);
                                }
                            }

                            // Each response handles one level: it fills linkResults from this
                            // body, builds requestLink from the level's request spec, then either
                            // fetches it as the next level or, after the last level, treats it as
                            // the final link.
                            if (levelIndex < levelTotal) {
                                debugLog=debugLog+"\nlevel Current = "+levelIndex;
                                debugText1.setText(debugLog);
                                int levelLinkTotal = levelList.get(levelIndex).split("#SLink").length;
                                String level = levelList.get(levelIndex);
                                // The link range runs from the number after the first "#SLink" to
                                // the number after the last one, inclusive. A level holding
                                // #SLink2# and #SLink4# gives level0 2 and level1 5, so links 2, 3
                                // and 4 are applied to this body.
                                String firstLinkNo = level.substring(level.indexOf("#SLink") + 6);
                                int level0 = Integer.parseInt(firstLinkNo.substring(0, firstLinkNo.indexOf("#")));
                                String lastLinkNo = level.substring(level.lastIndexOf("#SLink") + 6);
                                int level1 = Integer.parseInt(lastLinkNo.substring(0, lastLinkNo.indexOf("#"))) + 1;

                                for (int i = level0; i < level1; i++) {
                                    String temp = level;
                                    temp = temp.substring(temp.indexOf("#SLink" + i) + 1);
                                    temp = temp.substring(0, temp.indexOf("#ELink"));
                                    temp = temp.substring(temp.indexOf("#") + 1);
                                    // Each link body is passed to LinkParser.buildLinkUrl with the
                                    // response and the decode extra, and the results are appended.
                                    // A "LinkN" reference reads list position N, which matches
                                    // link number N only if the numbers start at 0 and have no
                                    // gaps across levels.
                                    String methodLink = LinkParser.buildLinkUrl(result, decodeKey, temp);

                                    linkResults.add(methodLink);
                                    debugLog=debugLog+"\nMethode Link = "+methodLink;
                                    debugText1.setText(debugLog);
                                }
                                String requestLink = requestList.get(levelIndex).substring(requestList.get(levelIndex).indexOf("$Slnk$"));
                                requestLink = requestLink.substring(0, requestLink.indexOf("$Elnk$"));
                                requestLink = requestLink.substring(requestLink.lastIndexOf("$") + 1);
                                // Only one placeholder kind is filled per field: ÷id÷ (the video
                                // URL) wins over ÷cut÷ (the cut id).
                                if (requestLink.contains("÷id÷")) {
                                    requestLink = requestLink.replace("÷id÷", videoId);
                                } else if (requestLink.contains("÷cut÷")) {
                                    requestLink = requestLink.replace("÷cut÷", cutId);
                                }
                                if (requestLink.contains("Link")) {
                                    // Only the single digit after the first "Link" is read, so
                                    // references go from Link0 to Link9, and any literal "Link" in
                                    // the text is taken as a reference. With linkResults[1] =
                                    // "abc", "x/Link1/y" becomes "x/abc/y". An index past the list
                                    // end goes to retryOrShowError.
                                    int no = Integer.parseInt(requestLink.substring(requestLink.indexOf("Link") + 4).substring(0, 1));
                                    try {
                                        String link = linkResults.get(no);
                                        debugLog=debugLog+"\nLink Request =  "+link;
                                        debugText1.setText(debugLog);
                                        requestLink = requestLink.replace("Link" + no, link);
                                    } catch (Exception e) {
                                        errorMessage=e.toString()+" in Request Methode6 ";
                                        AppConfig.restartPending=false;
                                        retryOrShowError();
                                    }
                                }

                                // The $Sadd$ field must exist in every request spec, because it is
                                // read without a contains check. After the same substitutions, a
                                // non-empty value is appended to requestLink.
                                String methodCurrent = requestList.get(levelIndex).substring(requestList.get(levelIndex).indexOf("$Sadd$"));
                                methodCurrent = methodCurrent.substring(0, methodCurrent.indexOf("$Eadd$"));
                                methodCurrent = methodCurrent.substring(methodCurrent.lastIndexOf("$") + 1);
                                if (!methodCurrent.isEmpty()) {
                                    if (methodCurrent.contains("÷id÷")) {
                                        methodCurrent = methodCurrent.replace("÷id÷", videoId);
                                    } else if (methodCurrent.contains("÷cut÷")) {
                                        methodCurrent = methodCurrent.replace("÷cut÷", cutId);
                                    }
                                    if (methodCurrent.contains("Link")) {
                                        int no = Integer.parseInt(methodCurrent.substring(methodCurrent.indexOf("Link") + 4).substring(0, 1));
                                        try {
                                            String link = linkResults.get(no);
                                            methodCurrent = methodCurrent.replace("Link" + no, link);
                                        } catch (Exception e) {

                                            errorMessage=e.toString()+" in Request Methode6 ";
                                            AppConfig.restartPending=false;
                                            retryOrShowError();
                                        }
                                    }
                                    debugLog=debugLog+"\nLink add =  "+methodCurrent;
                                    debugText1.setText(debugLog);
                                    requestLink = requestLink + methodCurrent;
                                    debugLog=debugLog+"\nLink all =  "+requestLink;
                                    debugText1.setText(debugLog);
                                }

                                // Optional insertion: the $Schstr$ text is inserted at the
                                // position given by $Schnum$. With requestLink "abcdef", text "XY"
                                // and a number field that resolves to "2 1", the two numbers are
                                // summed to chr 3, giving "abcXYdef". If the number field has no
                                // Link reference, chr stays 0 and the text is put at the front.
                                if (requestList.get(levelIndex).contains("$Schstr$")) {
                                    String methodCurrent0 = requestList.get(levelIndex).substring(requestList.get(levelIndex).indexOf("$Schstr$"));
                                    methodCurrent0 = methodCurrent0.substring(0, methodCurrent0.indexOf("$Echstr$"));
                                    methodCurrent0 = methodCurrent0.substring(methodCurrent0.lastIndexOf("$") + 1);
                                    String methodCurrent1 = requestList.get(levelIndex).substring(requestList.get(levelIndex).indexOf("$Schnum$"));
                                    methodCurrent1 = methodCurrent1.substring(0, methodCurrent1.indexOf("$Echnum$"));
                                    methodCurrent1 = methodCurrent1.substring(methodCurrent1.lastIndexOf("$") + 1);

                                    if (methodCurrent0.contains("Link")) {
                                        int no = Integer.parseInt(methodCurrent0.substring(methodCurrent0.indexOf("Link") + 4).substring(0, 1));
                                        try {
                                            String link = linkResults.get(no);
                                            methodCurrent0 = methodCurrent0.replace("Link" + no, link);
                                        } catch (Exception e) {
                                            errorMessage=e.toString()+" in Request Methode6 ";
                                            AppConfig.restartPending=false;
                                            retryOrShowError();
                                        }
                                    }

                                    int chr = 0;
                                    if (methodCurrent1.contains("Link")) {
                                        int no = Integer.parseInt(methodCurrent1.substring(methodCurrent1.indexOf("Link") + 4).substring(0, 1));
                                        try {
                                            String link = linkResults.get(no);
                                            methodCurrent1 = methodCurrent1.replace("Link" + no, link);
                                            if (methodCurrent1.contains(" ")) {
                                                String[] Digits = methodCurrent1.split(" ");
                                                chr = Integer.parseInt(Digits[0]) + Integer.parseInt(Digits[1]);
                                            } else {
                                                chr = Integer.parseInt(methodCurrent1);
                                            }
                                        } catch (Exception e) {
                                            errorMessage=e.toString()+" in Request Methode6 ";
                                            AppConfig.restartPending=false;
                                            retryOrShowError();
                                        }
                                    }
                                    try {
                                        String methodCurrent2 = requestLink.substring(0, chr);
                                        String methodCurrent3 = requestLink.substring(chr);
                                        requestLink = methodCurrent2 + methodCurrent0 + methodCurrent3;

                                    } catch (Exception e) {
                                        errorMessage=e.toString()+" in Request Methode6 ";
                                        AppConfig.restartPending=false;
                                        retryOrShowError();
                                    }
                                }
                                // Optional deletion of the character at 1-based position chr. With
                                // "abcdef" and chr 3, the result is "ab" + "def" = "abdef". chr 0,
                                // used when there is no Link reference, throws in substring, and
                                // the catch sends it to retryOrShowError.
                                if (requestList.get(levelIndex).contains("$Schdel$")) {
                                    String methodCurrent0 = requestList.get(levelIndex).substring(requestList.get(levelIndex).indexOf("$Schdel$"));
                                    methodCurrent0 = methodCurrent0.substring(0, methodCurrent0.indexOf("$Echdel$"));
                                    methodCurrent0 = methodCurrent0.substring(methodCurrent0.lastIndexOf("$") + 1);

                                    int chr = 0;
                                    if (methodCurrent0.contains("Link")) {
                                        int no = Integer.parseInt(methodCurrent0.substring(methodCurrent0.indexOf("Link") + 4).substring(0, 1));
                                        try {
                                            String link = linkResults.get(no);
                                            methodCurrent0 = methodCurrent0.replace("Link" + no, link);
                                            if (methodCurrent0.contains(" ")) {
                                                String[] Digits = methodCurrent0.split(" ");
                                                chr = Integer.parseInt(Digits[0]) + Integer.parseInt(Digits[1]);
                                            } else {
                                                chr = Integer.parseInt(methodCurrent0);
                                            }
                                        } catch (Exception e) {
                                            errorMessage=e.toString()+" in Request Methode6 ";
                                            AppConfig.restartPending=false;
                                            retryOrShowError();
                                        }
                                    }
                                    try {
                                        String methodCurrent2 = requestLink.substring(0, chr - 1);
                                        String methodCurrent3 = requestLink.substring(chr);
                                        requestLink = methodCurrent2 + methodCurrent3;

                                    } catch (Exception e) {
                                        errorMessage=e.toString()+" in Request Methode6 ";
                                        AppConfig.restartPending=false;
                                        retryOrShowError();
                                    }
                                }
                                // Optional replacement: every occurrence of the resolved $Schrep1$
                                // text in requestLink is replaced by the resolved $Schrep2$ text.
                                // A spec with $Schrep1$ must also carry $Schrep2$.
                                if (requestList.get(levelIndex).contains("$Schrep1$")) {
                                    String methodCurrent0 = requestList.get(levelIndex).substring(requestList.get(levelIndex).indexOf("$Schrep1$"));
                                    methodCurrent0 = methodCurrent0.substring(0, methodCurrent0.indexOf("$Echrep1$"));
                                    String methodReplace1 = methodCurrent0.substring(methodCurrent0.lastIndexOf("$") + 1);
                                    if (methodReplace1.contains("Link")) {
                                        int no = Integer.parseInt(methodReplace1.substring(methodReplace1.indexOf("Link") + 4).substring(0, 1));
                                        try {
                                            String link = linkResults.get(no);
                                            methodReplace1 = methodReplace1.replace("Link" + no, link);
                                        } catch (Exception e) {
                                            errorMessage=e.toString()+" in Request Methode6 ";
                                            AppConfig.restartPending=false;
                                            retryOrShowError();
                                        }
                                    }

                                    String methodCurrent1 = requestList.get(levelIndex).substring(requestList.get(levelIndex).indexOf("$Schrep2$"));
                                    methodCurrent1 = methodCurrent1.substring(0, methodCurrent1.indexOf("$Echrep2$"));
                                    String methodReplace2 = methodCurrent1.substring(methodCurrent1.lastIndexOf("$") + 1);
                                    if (methodReplace2.contains("Link")) {
                                        int no = Integer.parseInt(methodReplace2.substring(methodReplace2.indexOf("Link") + 4).substring(0, 1));
                                        try {
                                            String link = linkResults.get(no);
                                            methodReplace2 = methodReplace2.replace("Link" + no, link);
                                        } catch (Exception e) {
                                            errorMessage=e.toString()+" in Request Methode6 ";
                                            AppConfig.restartPending=false;
                                            retryOrShowError();
                                        }
                                    }
                                    try {
                                        requestLink = requestLink.replace(methodReplace1, methodReplace2);
                                    } catch (Exception e) {
                                        errorMessage=e.toString()+" in Request Methode6 ";
                                        AppConfig.restartPending=false;
                                        retryOrShowError();
                                    }

                                }

                                // $Sk$ and $Sv$ must be present in every request spec. A non-empty
                                // $Sk$ becomes property1, the header name for the next
                                // buildRequest, and a non-empty $Sv$, after substitutions, becomes
                                // property2, its value. Empty fields keep the previous level's
                                // pair.
                                methodCurrent = requestList.get(levelIndex).substring(requestList.get(levelIndex).indexOf("$Sk$"));
                                methodCurrent = methodCurrent.substring(0, methodCurrent.indexOf("$Ek$"));
                                methodCurrent = methodCurrent.substring(methodCurrent.lastIndexOf("$") + 1);
                                if (!methodCurrent.isEmpty()) {
                                    property1 = methodCurrent;
                                    debugLog=debugLog+"\nproperty Key =  "+methodCurrent;
                                    debugText1.setText(debugLog);
                                }

                                methodCurrent = requestList.get(levelIndex).substring(requestList.get(levelIndex).indexOf("$Sv$"));
                                methodCurrent = methodCurrent.substring(0, methodCurrent.indexOf("$Ev$"));
                                methodCurrent = methodCurrent.substring(methodCurrent.lastIndexOf("$") + 1);
                                if (methodCurrent.contains("÷id÷")) {
                                    methodCurrent = methodCurrent.replace("÷id÷", videoId);
                                } else if (methodCurrent.contains("÷cut÷")) {
                                    methodCurrent = methodCurrent.replace("÷cut÷", cutId);
                                }
                                if (methodCurrent.contains("Link")) {
                                    int no = Integer.parseInt(methodCurrent.substring(methodCurrent.indexOf("Link") + 4).substring(0, 1));
                                    try {
                                        String link = linkResults.get(no);
                                        methodCurrent = methodCurrent.replace("Link" + no, link);
                                    } catch (Exception e) {
                                        errorMessage=e.toString()+" in Request Methode6 ";
                                        AppConfig.restartPending=false;
                                        retryOrShowError();
                                    }
                                }


                                try {
                                    if (!methodCurrent.isEmpty()) {
                                        property2 = methodCurrent;
                                        debugLog=debugLog+"\nproperty value =  "+methodCurrent;
                                        debugText1.setText(debugLog);
                                    }
                                    // levelIndex moves forward before the end test. After the last
                                    // level it equals levelTotal, and requestLink becomes the
                                    // final methodLink instead of another request.
                                    levelIndex++;
                                } catch (Exception e) {
                                    errorMessage=e.toString()+" in Request Methode6 ";
                                    AppConfig.restartPending=false;
                                    retryOrShowError();
                                }
                                if (levelIndex == levelTotal) {
                                    try {
                                        methodLink = requestLink;

                                        resultLog = resultLog+"\nLink vid =  " + methodLink;
                                        debugText2.setText(resultLog);

                                    } catch (Exception e) {

                                    }
                                } else {
                                    // Clearing playReady skips the URI check while the next
                                    // level's request is still running.
                                    playReady = false;
                                    debugLog=debugLog+"\ngo to next Level = "+requestLink;
                                    debugText1.setText(debugLog);
                                    methodTask = new MethodRequestTask();
                                    methodTask.execute(requestLink);
                                }


                            }
                        }
                    }
                }
                // Final sanity check on videoUri once this step expects a playable link.
                if (playReady) {
                    if (videoUri == null || !videoUri.toString().contains("http") || videoUri.toString().contains("<") || videoUri.toString().contains(">")) {
                        retryOrShowError();
                    }
                }

            } else {


                // Covers null, empty and 503 responses. The raw result is also appended to the
                // debug log.
                dialogHelper.showAlert(PlayerActivity_debug.this,
                        "مشكلة بالاتصال",
                        "هناك مشكلة بالاتصال يرجى التأكد من جودة الانترنيت لديك واعادة المحاولة مجددا أو قد يكون السبب ان هذا السرفر محظور في بلدك فحاول بتجربة سرفر آخر",
                        false);

                debugLog=debugLog+"\nresult : "+result;
                debugText1.setText(debugLog);
            }


        }
    }

    /**
     * Type-"3" route. params[0] is sent as the Referer and params[1] is the page URL. The page
     * text is read with a desktop User-Agent, and onPostExecute pulls tokens from the page's
     * packed player script to build an HLS URL. Any malformed URL or I/O failure returns null,
     * which shows the server-problem alert.
     */
    private class HlsPageTask extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection con = null;
            BufferedReader reader = null;
            try {
                String url1 = params[0];
                URL url = new URL(params[1]);
                // FirebasePerfUrlConnection.instrument wraps the connection so Firebase
                // Performance Monitoring records the request; the wrapped object is still used as
                // an HttpURLConnection.
                con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/70.0.3538.77 Safari/537.36");
                con.setRequestProperty("Referer", url1);
                InputStream stream = con.getInputStream();

                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line = "";

                // Lines are joined without separators, so the parsing below sees the whole page as
                // one line.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                con.getHeaderFields();
                return buffer.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The connection is closed and the reader is closed in finally, on both the
                // success and the failure path.
                if (con != null) {
                    con.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result!=null&&result.length()!=0) {
                if (result.contains("video_null")||result.contains("deleted")) {
                    TelephonyManager manager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                    String CountryZipCode = manager.getNetworkCountryIso();
                    if (CountryZipCode != null) {
                        Locale loc = new Locale("", CountryZipCode);
                        countryName = loc.getDisplayCountry();
                    } else {
                        countryName = "غير معروفة";
                    }
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(PlayerActivity_debug.this, com.galrino.cimodrama.R.style.AppTheme_Dark_Dialog);
                    builder.setTitle("مشكلة بالفيديو");
                    builder.setMessage(Html.fromHtml("<font color='#ffdae7'>هناك مشكلة - رابط هذا الفيديو محذوف يرجى ارسال تقرير لنا بذلك لكي يتم حل المشكلة وتعديل الرابط</font>"))
                            .setCancelable(false)
                            .setPositiveButton(Html.fromHtml("<font size='4' color='#f2b3ff'><b>ارسال تقرير بالمشكلة</b></font>"), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    final String[] TO = {"help@mail.example"};
                                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                    emailIntent.setData(Uri.parse("mailto:"));
                                    emailIntent.setType("text/plain");
                                    emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "مشكلة في تشغيل " + title);
                                    emailIntent.putExtra(Intent.EXTRA_TEXT, " نوع المشكلة هي:  حذف رابط فيديو " + videoId + " الاسم : " + episodeName + " من " + category + " من نسخة التطبيق " + appVersion + " حيث انا مقيم حالياً في " + countryName);
                                    startActivity(Intent.createChooser(emailIntent, "ارسال تقرير المشكلة"));
                                    finish();
                                }
                            })
                            .setNegativeButton("الغاء الأمر", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    finish();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.setIcon(R.drawable.ic_launcher);
                    alert.show();
                } else {
                    try {

                        // streamId is the page URL with a fixed embed prefix removed; it becomes
                        // the playlist name in the built URL.
                        streamId=videoUrl.replace("https://streamcdn.to/e/","");
                        ArrayList<String> linkText=new ArrayList<String>();
                        String text=result;
                        // The text from 20 characters past the script-name marker up to
                        // "split('|')" is kept. Each loop pass then takes the token after the next
                        // "|", and the last token loses a trailing "'.". The text "x|ab|cd'."
                        // gives "ab" and "cd"; once no "|" is left, the rest of the 99 passes add
                        // nothing.
                        text=text.substring(text.indexOf("videojs-contrib-hls.js")+20);
                        text=text.substring(0,text.indexOf("split('|')"));
                        for(int l=0;l<99;l++){
                            if(text.contains("|")){
                                text=text.substring(text.indexOf("|")+1);
                                linkText.add(text.contains("|")?text.substring(0,text.indexOf("|")):text.replaceFirst("'\\.$",""));

                            }
                        }

                        // Tokens are picked by shape alone: a 22-character token, a token of
                        // exactly ten digits, and a six-character token containing "cdn". A later
                        // match overwrites an earlier one, and a missing match leaves the field at
                        // its previous value.
                        for(int l=0;l<linkText.size();l++){
                            if(linkText.get(l).length()==22){
                                hlsSignature=linkText.get(l);
                            }
                            if(linkText.get(l).length()==10&&linkText.get(l).matches("[0-9]{10}")){
                                hlsExpiry=linkText.get(l);
                            }
                            if(linkText.get(l).length()==6&&linkText.get(l).contains("cdn")){
                                cdnHost=linkText.get(l);
                            }
                        }


                        // A fixed host label is used when no host token was found.
                        if(cdnHost==null||cdnHost.isEmpty()||cdnHost.equals("null")) {
                            cdnHost = "cdn946";
                        }
                        String finalLink="https://ul."+cdnHost+".net:8443/hls/"+streamId+".m3u8?s="+hlsSignature+"&e="+hlsExpiry;
                        videoUri = Uri.parse(finalLink);
                        // Any exception while cutting the page, such as a missing marker, goes to
                        // retryOrShowError in the same way as an invalid URI.
                        if (videoUri == null || !videoUri.toString().contains("http") || videoUri.toString().contains("<") || videoUri.toString().contains(">")) {
                            retryOrShowError();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        retryOrShowError();
                    }
                }
            }else{
                dialogHelper.showAlert(PlayerActivity_debug.this,
                        "مشكلة بالاتصال",
                        "هناك مشكلة بالفيديو لهذا السرفر  - يرجى مشاهدته على سرفر آخر",
                        false);

            }
        }
    }

    /**
     * Fallback route for hosts without a config entry. It runs the bundled youtube-dl with
     * --dump-json under the app's own Python and parses the JSON to get "url". Raw output is kept
     * in errorMessage, so a failure report carries the tool's messages.
     */
    private class  YoutubeDlTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... getUrl) {
            String directory=getUrl[0];
            // videoId is overwritten on the worker thread with the URL being resolved.
            videoId = getUrl[1];
            Map<String, String> map = new HashMap<String, String>();
            // The environment points the interpreter at its bundled stdlib, native modules and
            // temp directory. All paths are rooted at the directory argument, which onCreate sets
            // to getFilesDir().
            map.put("PYTHONPATH", directory + "/extras/python" + ":" + directory + "/python/lib/python2.7/lib-dynload" + ":" + directory + "/python/lib/python2.7");
            map.put("TEMP", directory + "/extras/tmp");
            map.put("PYTHONHOME", directory + "/python");
            map.put("LD_LIBRARY_PATH", directory + "/python/lib" + ":" + directory + "/python/lib/python2.7/lib-dynload");
            // useInsecure adds --no-check-certificate; it is false by default.
            if (useInsecure){
                noCertFlag=" --no-check-certificate";
            }else{
                noCertFlag="";
            }
            // The URL is passed as one single-quoted shell argument, so spaces or shell
            // metacharacters in it cannot split the command.
            String quotedId = shellQuote(videoId);
            errorMessage = ShellRunner.run(PlayerActivity_debug.this, getFilesDir().getAbsolutePath() + "/python/bin/python  " + directory + "/youtube-dl" + noCertFlag + " --dump-json " + quotedId, map);

            try {
                // Each known transient error text triggers one rerun, using a fixed absolute
                // interpreter path. The checks run in sequence on the latest output, and the
                // repeated "timed out" and "No route to hos" checks allow up to two reruns for
                // those errors.
                if(errorMessage.contains("Traceback")) {
                    errorMessage = ShellRunner.run(PlayerActivity_debug.this, "/data/user/0/com.galrino.cimodrama/files/python/bin/python  " + directory + "/youtube-dl" + noCertFlag + " --dump-json " + quotedId, map);
                }
                if(errorMessage.contains("Connection reset by peer")) {
                    errorMessage = ShellRunner.run(PlayerActivity_debug.this, "/data/user/0/com.galrino.cimodrama/files/python/bin/python  " + directory + "/youtube-dl" + noCertFlag + " --dump-json " + quotedId, map);
                }
                if(errorMessage.contains("Network is unreachable")) {
                    errorMessage = ShellRunner.run(PlayerActivity_debug.this, "/data/user/0/com.galrino.cimodrama/files/python/bin/python  " + directory + "/youtube-dl" + noCertFlag + " --dump-json " + quotedId, map);
                }
                if(errorMessage.contains("no address associated with hostname")) {
                    errorMessage = ShellRunner.run(PlayerActivity_debug.this, "/data/user/0/com.galrino.cimodrama/files/python/bin/python  " + directory + "/youtube-dl" + noCertFlag + " --dump-json " + quotedId, map);
                }
                if(errorMessage.contains("non-recoverable")) {
                    errorMessage = ShellRunner.run(PlayerActivity_debug.this, "/data/user/0/com.galrino.cimodrama/files/python/bin/python  " + directory + "/youtube-dl" + noCertFlag + " --dump-json " + quotedId, map);
                }
                if(errorMessage.contains("timed out")) {
                    errorMessage = ShellRunner.run(PlayerActivity_debug.this, "/data/user/0/com.galrino.cimodrama/files/python/bin/python  " + directory + "/youtube-dl" + noCertFlag + " --dump-json " + quotedId, map);
                }
                if(errorMessage.contains("timed out")) {
                    errorMessage = ShellRunner.run(PlayerActivity_debug.this, "/data/user/0/com.galrino.cimodrama/files/python/bin/python  " + directory + "/youtube-dl" + noCertFlag + " --dump-json " + quotedId, map);
                }
                if(errorMessage.contains("No route to hos")) {
                    errorMessage = ShellRunner.run(PlayerActivity_debug.this, "/data/user/0/com.galrino.cimodrama/files/python/bin/python  " + directory + "/youtube-dl" + noCertFlag + " --dump-json " + quotedId, map);
                }
                if(errorMessage.contains("No route to hos")) {
                    errorMessage = ShellRunner.run(PlayerActivity_debug.this, "/data/user/0/com.galrino.cimodrama/files/python/bin/python  " + directory + "/youtube-dl" + noCertFlag + " --dump-json " + quotedId, map);
                }
                if(errorMessage.contains("occurred in violation of protocol")) {
                    errorMessage = ShellRunner.run(PlayerActivity_debug.this, "/data/user/0/com.galrino.cimodrama/files/python/bin/python  " + directory + "/youtube-dl" + noCertFlag + " --dump-json " + quotedId, map);
                }
                if(errorMessage.contains("org/bug")) {
                    errorMessage = ShellRunner.run(PlayerActivity_debug.this, "/data/user/0/com.galrino.cimodrama/files/python/bin/python  " + directory + "/youtube-dl" + noCertFlag + " --dump-json " + quotedId, map);
                }
                // Any log text before the first "{" is removed so that JSONObject gets only the
                // JSON document. Output with no "{" then fails to parse, and null is returned.
                if(errorMessage.contains("{")) {
                    errorMessage = errorMessage.substring(errorMessage.indexOf("{"));
                }

                jsonConfig = new JSONObject(errorMessage);
                youtubeUrl = jsonConfig.getString("url");

                return youtubeUrl;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            debugLog=debugLog+"\n 2 allTask y-dl = "+result;
            debugText1.setText(debugLog);
            if(result!=null&&result.length()!=0) {
                // For one specific host, the last path segment is forced to "video.mp4".
                // "…/abc.mp4" gives fileName "abc.mp4", and the URI becomes "…/video.mp4".
                if (videoUrl.contains("vidto")) {
                    fileName = result.substring(result.lastIndexOf("/") + 1);
                    if (fileName.equals("video.mp4")) {
                        videoUri = Uri.parse(result);
                    } else {
                        mp4Url = result.replace(fileName, "video.mp4");
                        videoUri = Uri.parse(mp4Url);
                    }
                } else {
                    videoUri = Uri.parse(result);

                    resultLog=resultLog+"\n 2 Link vid = "+result;
                    debugText2.setText(resultLog);
                }
            }else{

                // A null or empty result from the tool counts as a failure of this server.
                retryOrShowError();
            }

        }
    }

    /**
     * Type-"2" route. It runs youtube-dl in verbose mode, adding -f 18 for YouTube URLs, and reads
     * the media URL out of the log text instead of JSON. An empty string means failure, and
     * onPostExecute turns errorMessage into a specific dialog.
     */
    private class QualityResolveTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... getUrl) {
            String directory=getUrl[0];
            videoId = getUrl[1];
            Map<String, String> map = new HashMap<String, String>();
            map.put("PYTHONPATH", directory + "/extras/python" + ":" + directory + "/python/lib/python2.7/lib-dynload" + ":" + directory + "/python/lib/python2.7");
            map.put("TEMP", directory + "/extras/tmp");
            map.put("PYTHONHOME", directory + "/python");
            map.put("LD_LIBRARY_PATH", directory + "/python/lib" + ":" + directory + "/python/lib/python2.7/lib-dynload");

            if (useInsecure){
                noCertFlag=" --no-check-certificate";
            }else{
                noCertFlag="";
            }
            if(videoId.contains("youtube")) {
                errorMessage = ShellRunner.run(PlayerActivity_debug.this, "/data/user/0/com.galrino.cimodrama/files/python/bin/python  " + directory + "/youtube-dl" + noCertFlag + " -f 18 -v " + shellQuote(videoId), map);

            }else{
                errorMessage = ShellRunner.run(PlayerActivity_debug.this, "/data/user/0/com.galrino.cimodrama/files/python/bin/python  " + directory + "/youtube-dl" + noCertFlag + " -v " + shellQuote(videoId), map);

            }

            try {
                if(errorMessage.contains("downloader on")){
                    youtubeUrl = errorMessage.substring(errorMessage.indexOf("downloader on")+13);
                    youtubeUrl = youtubeUrl.substring(youtubeUrl.indexOf("http"));
                    youtubeUrl = youtubeUrl.substring(0, youtubeUrl.indexOf("'"));

                }else{
                    if(errorMessage.contains("https://yt-dl.org/bug")) {
                        youtubeUrl = "";
                    }else {
                        // Without that phrase, the output from its first "http" onward, with
                        // newlines removed, is taken as the URL, unless the text contains "Error"
                        // or "ERROR".
                        if (errorMessage.contains("http")) {
                            errorMessage = errorMessage.substring(errorMessage.indexOf("http"));
                            if (errorMessage.contains("\n")) {
                                errorMessage = errorMessage.replace("\n", "");
                            }
                        }
                        if(errorMessage.contains("Error")) {
                            youtubeUrl = "";
                        } else if(errorMessage.contains("ERROR")) {
                            youtubeUrl = "";
                        } else {
                            youtubeUrl = errorMessage;
                        }
                    }
                }
                // For one CDN, a "/video/" path segment is rewritten to the ".m3u8" playlist form.
                if(youtubeUrl.contains("mycdn.me")&&youtubeUrl.contains("/video/") ){
                    youtubeUrl=youtubeUrl.replace("/video/","/video.m3u8");
                }
                return youtubeUrl;
            } catch (Exception e) {


                e.printStackTrace();
            }

            return null;
        }
        @Override

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            debugLog=debugLog+"\n 2 taskQuality = "+result;
            debugText1.setText(debugLog);
            if(result!=null&&result.length()!=0) {
                videoUri = Uri.parse(result);

                resultLog=resultLog+"\n 2 Link vid = "+result;
                debugText2.setText(resultLog);

            } else if(errorMessage.contains("system/bin")) {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(PlayerActivity_debug.this, com.galrino.cimodrama.R.style.AppTheme_Dark_Dialog);
                builder.setTitle("مشكلة بتحميل الملفات");
                builder.setMessage(Html.fromHtml("<font color='#ffdae7'>حل هذه المشكلة هي حذف التطبيق واعادة تحميله مرة أخرى مع التأكد بوجود مساحة تخزين كافية على الجهاز لأن التطبيق لا يستطيع تحميل ملفات على جهازك ضرورية لتشغيل جميع الفيديوات</font>"))
                        .setCancelable(false)

                        .setPositiveButton(Html.fromHtml("<font size='4' color='#f2b3ff'><b>رابط تحميل التطبيق</b></font>"), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                final Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(""));
                                startActivity(i);
                                finish();
                            }
                        })
                        .setNegativeButton("الغاء الأمر", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.setIcon(R.drawable.ic_launcher);
                alert.show();
            } else if(errorMessage.contains("timed out")||errorMessage.contains("No route to hos")) {
                dialogHelper.showAlert(PlayerActivity_debug.this, "هناك ضغط على السرفر", "يرجى اعادة محاولة التشغيل مرة أخرى وان لم يعمل يرجى المحاولة بوقت لاحق لأن هذه المشكلة تتعلق بالضغط  على السرفر وفي حال لم تنتهي المشكلة لديك يرجى مراسلتنا على الفيس بوك", false);

            } else if(errorMessage.contains("occurred in violation of protocol")) {
                dialogHelper.showAlert(PlayerActivity_debug.this, "لحل مشكلة تشغيل هذا الفيديو", "ان كنت تستخدم احد تطبيقات كسر البروكسي عليك ايقافه واعادة المحاولة مرة أخرى .. وان لم تكن تفتح حاول اعادة تشغيل الواي فاي لديك أو اعادة تشغيل جهاز هاتفك وان لم يعمل اعادة تشغيل الراوتر لديك", false);
            } else {

                retryOrShowError();
            }

        }
    }

    /**
     * Wraps value in single quotes and turns each embedded quote into '\'' (close, escaped quote,
     * reopen), so the shell reads it as one literal word. it's becomes 'it'\''s'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Loads url into the layout's WebView and attaches SniffingWebViewClient. When methodString
     * has %referer%, the Referer header comes from LinkParser.getReferer, and the value "id" means
     * the page URL itself.
     */
    public void loadPage(String url) {
        webView = (WebView) findViewById(R.id.web1);
        webView.getSettings();
        debugLog=debugLog+"\ngo web";
        debugText1.setText(debugLog);
        if (methodString.contains("%referer%")) {
            String refererLink = LinkParser.getReferer(methodString);
            if(refererLink.equals("id")){
                debugLog=debugLog+"\nrefererLink = "+url;
                debugText1.setText(debugLog);
                refererLink = url;
            }
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", refererLink);
            webView.loadUrl(url, extraHeaders);
        } else {
            webView.loadUrl(url);
            debugLog=debugLog+"\nweb load url = "+url;
            debugText1.setText(debugLog);
        }
        // webViewActive is set here so onDestroy and the timeouts know webView must be destroyed.
        webViewActive = true;
        // The WebView database goes into the app-private "database" directory.
        String databaseFilePath = webView.getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        // JavaScript must be on for the scripted clicks injected in onPageFinished, and DOM
        // storage is on for pages that need it.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath(databaseFilePath);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.149 Safari/537.36");
        webView.setWebViewClient(new SniffingWebViewClient());

    }

    /**
     * Client that watches every resource the page loads. The first URL that matches the
     * methodString link rule becomes videoUri, and the WebView is then hidden and destroyed.
     * onPageFinished injects click events for the ids or classes listed in methodString. Loads of
     * ".ico" resources start or reset a timeout that reports failure if no stream appears.
     */
    public class SniffingWebViewClient extends WebViewClient {
        /**
         * Set once a stream URL is found; the pending timeout runnables check it before reporting
         * failure.
         */
        boolean pageLoaded = false;

        public SniffingWebViewClient() {
            // The map is created and discarded; the constructor keeps no state.
            new HashMap<String,String>();
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {



            if (methodString.contains("%viewweb%")) {
                debugLog=debugLog+"\nview web";
                debugText1.setText(debugLog);
            }

            // getClickTargets returns {element id, class name}; an empty string means that kind of
            // click is not wanted.
            final String[] content=LinkParser.getClickTargets(methodString);
            if(!content[0].equals("")) {
                clickTarget = content[0];
                // A synthetic bubbling, cancelable "click" HTMLEvent is sent to the element with
                // that id.
                view.loadUrl("javascript:(function(){l=document.getElementById('" + clickTarget + "');e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
                debugLog=debugLog+"\nclick id = "+clickTarget;
                debugText1.setText(debugLog);

            }
            if(!content[1].equals("")) {
                clickTarget = content[1];
                // The first element with the class gets an immediate click, then three more
                // attempts after 7 seconds and one more after 15 seconds. The runnables read the
                // clickTarget field when they run, not the value at posting time.
                view.loadUrl("javascript:(function(){l=document.getElementsByClassName('" + clickTarget + "')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
                debugLog=debugLog+"\nclick class 1 = "+clickTarget;
                debugText1.setText(debugLog);


                clickHandler = new Handler();
                clickHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        view.loadUrl("javascript:(function(){l=document.getElementsByClassName('" + clickTarget + "')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
                        debugLog=debugLog+"\nclick class 2 = "+clickTarget;
                        debugText1.setText(debugLog);
                        view.loadUrl("javascript:(function(){l=document.getElementsByClassName('" + clickTarget + "')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
                        debugLog=debugLog+"\nclick class 3 = "+clickTarget;
                        debugText1.setText(debugLog);
                        view.loadUrl("javascript:document.getElementsByClassName('" + clickTarget + "')[0].click()");
                        debugLog=debugLog+"\nclick class 4 = "+clickTarget;
                        debugText1.setText(debugLog);
                    }
                }, 7000);


                delayedClickHandler = new Handler();
                delayedClickHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        view.loadUrl("javascript:(function(){l=document.getElementsByClassName('" + clickTarget + "')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
                        debugLog=debugLog+"\nclick class 5 = "+clickTarget;
                        debugText1.setText(debugLog);
                    }
                }, 15000);
            }
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            if (delegate != null) {
                delegate.onUnhandledKeyEvent(view,event);
            } else {
                super.onUnhandledKeyEvent(view,event);
            }

        }

        @Override
        public void onLoadResource(WebView view, String url) {

            // LinkParser.matchesLinkRule decides whether this resource URL is the stream link
            // described by methodString.
            if (LinkParser.matchesLinkRule(url, methodString)) {

                pageLoaded = true;
                webView.setVisibility(View.GONE);
                // With an @F0@ section, the matched URL is passed through LinkParser.buildLinkUrl
                // with the decode extra, using that section as its pattern.
                if (methodString.contains("@F0@")) {
                    String decodePattern = methodString.substring(methodString.indexOf("@F0@"));
                    url=LinkParser.buildLinkUrl(url,decodeKey,decodePattern);
                }
                debugLog=debugLog+"\nlink vid = "+url;
                debugText1.setText(debugLog);
                videoUri = Uri.parse(url);


                // The pending failure timeout is cancelled once a link is found.
                if (timeoutHandler != null) {
                    timeoutHandler.removeCallbacksAndMessages(null);
                }

                // The WebView is destroyed as soon as a match arrives, and any error dialog
                // already showing is dismissed, because a link is now available.
                webView.destroy();
                webViewActive = false;
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            // Every ".ico" load cancels the pending timeout, so each such load restarts the
            // waiting period.
            if (url.contains(".ico") && timeoutHandler != null) {
                timeoutHandler.removeCallbacksAndMessages(null);
            }
            // While the view is GONE, the wait is 25 seconds if a restart is pending and 10
            // seconds otherwise. When the view is visible, restartPending is cleared and the wait
            // is 100 seconds. A timeout acts only if nothing was found and no error dialog exists
            // yet.
            if (url.contains(".ico") && webView.getVisibility() == View.GONE) {
                debugLog=debugLog+"\nshow icn = true";
                debugText1.setText(debugLog);
                if (AppConfig.restartPending) {
                    timeoutHandler = new Handler();
                    timeoutHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (!pageLoaded && dialog == null) {
                                webView.destroy();
                                webViewActive = false;
                                errorMessage = " فشل في الويب ";
                                retryOrShowError();
                            }
                        }
                    }, 25000);
                } else {
                    timeoutHandler = new Handler();
                    timeoutHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (!pageLoaded && dialog == null) {
                                webView.destroy();
                                webViewActive = false;
                                errorMessage = " فشل في الويب ";
                                retryOrShowError();
                            }
                        }
                    }, 10000);
                }
            } else if (url.contains(".ico") && webView.getVisibility() == View.VISIBLE) {
                AppConfig.restartPending = false;
                timeoutHandler = new Handler();
                timeoutHandler.postDelayed(new Runnable() {
                    public void run() {
                        if (!pageLoaded && dialog == null) {
                            webView.destroy();
                            webViewActive = false;
                            errorMessage = " فشل في الويب ";
                            retryOrShowError();
                        }
                    }
                }, 100000);
            }

            super.onLoadResource(view,url);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            if (delegate != null) {
                delegate.onScaleChanged(view,oldScale, newScale);
            } else {
                super.onScaleChanged(view,oldScale, newScale);
            }

        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            if (delegate != null) {
                delegate.onReceivedLoginRequest(view,realm, account, args);
            } else {
                super.onReceivedLoginRequest(view,realm, account, args);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // When methodString has %block%, URLs containing any entry from
            // LinkParser.getBlockList return false here, which leaves the navigation to the
            // WebView.
            if (methodString.contains("%block%")) {
                debugLog=debugLog+"\nblock ads = true";
                debugText1.setText(debugLog);

                ArrayList<String> blocked = new ArrayList<String>();
                blocked=LinkParser.getBlockList(methodString);
                for (int i = 0; i < blocked.size(); i++) {
                    if (url.contains(blocked.get(i))) {
                        return false;
                    }
                }
            }
            return super.shouldOverrideUrlLoading(view,url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view,request);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view,HttpAuthHandler handler, String host, String realm) {
            if (delegate != null) {
                delegate.onReceivedHttpAuthRequest(view,handler, host, realm);
            } else {
                super.onReceivedHttpAuthRequest(view,handler, host, realm);
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // A fresh empty stream is made per call, so each blocked response gets its own
            // readable body.
            ByteArrayInputStream EMPTY = new ByteArrayInputStream("".getBytes());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Blocked subresources are answered with an empty text/plain response, so they
                // load as empty documents without any network request.
                if (methodString.contains("%block%")) {
                    ArrayList<String> blocked = new ArrayList<String>();
                    blocked=LinkParser.getBlockList(methodString);
                    for (int i = 0; i < blocked.size(); i++) {
                        if (request.getUrl().toString().contains(blocked.get(i))) {
                            return new WebResourceResponse("text/plain", "utf-8", EMPTY);
                        }

                    }

                }
            }
            return super.shouldInterceptRequest(view, request);

        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            if (delegate != null) {
                return delegate.shouldOverrideKeyEvent(view,event);
            } else {
                return super.shouldOverrideKeyEvent(view,event);
            }
        }

        /**
         * Optional client to forward to; while null, each forwarding method falls back to the base
         * WebViewClient behaviour.
         */
        private WebViewClient delegate;
    }

    /**
     * Acts only on its first call in this instance. With restartPending set, it relaunches the
     * same intent without animation and clears the flag, which lets the next instance try the next
     * #CHOICE alternative. Otherwise it shows the server-problem dialog, whose report includes
     * errorMessage.
     */
    public void retryOrShowError() {
        if (firstRun) {
            firstRun=false;
            if (AppConfig.restartPending) {
                Intent intent = getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);
                overridePendingTransition(0, 0);
                AppConfig.restartPending = false;
            } else {
                // The country for the report comes from the network ISO code, as in the other
                // dialogs.
                TelephonyManager manager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                String CountryZipCode = manager.getNetworkCountryIso();
                if (CountryZipCode != null) {
                    Locale loc = new Locale("", CountryZipCode);
                    countryName = loc.getDisplayCountry();
                } else {
                    countryName = "غير معروفة";

                }
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(this, com.galrino.cimodrama.R.style.AppTheme_Dark_Dialog);
                builder.setTitle(Html.fromHtml("<font color='#f2b3ff'>مشكلة بالسرفر</font>"));
                builder.setMessage(Html.fromHtml("<font color='#ffdae7'>هناك مشكلة في تشغيل هذا السرفر يرجى تجربة سرفر آخر ان وجد وان لم يكن هناك سرفر آخر يعمل يرجى ارسال التقرير الينا لمعرفة المشكلة وحلها</font>"))
                        .setCancelable(false)
                        .setPositiveButton(Html.fromHtml("<font size='4' color='#f2b3ff'><b>ارسال تقرير بالمشكلة</b></font>"), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                final String[] TO = {"help@mail.example"};
                                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                emailIntent.setData(Uri.parse("mailto:"));
                                emailIntent.setType("text/plain");
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "مشكلة في تشغيل " + title);
                                emailIntent.putExtra(Intent.EXTRA_TEXT, " نوع المشكلة هي: " + errorMessage + " من الرابط " + videoId + " الاسم : " + episodeName + " من " + category + " من نسخة التطبيق " + appVersion + " حيث انا مقيم حالياً في " + countryName);
                                startActivity(Intent.createChooser(emailIntent, "ارسال تقرير المشكلة"));
                                finish();
                            }
                        })
                        .setNegativeButton("الغاء الأمر", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();

                            }
                        });
                // The dialog is kept in a field so the WebView timeouts, which check dialog ==
                // null, stop reporting once it exists.
                dialog = builder.create();
                dialog.setIcon(R.drawable.ic_launcher);
                // BadTokenException is caught and logged because this can run from a delayed
                // callback after the activity's window is gone.
                try {
                    dialog.show();
                } catch (WindowManager.BadTokenException e) {
                    Log.e("WindowManagerBad ", e.toString());
                }

            }
        }
    }

    /**
     * Shown when a response carries a deleted-video marker. Both buttons finish the activity; the
     * report names the video URL, episode, category, app version and country.
     */
    public void showVideoErrorDialog() {
        TelephonyManager manager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String CountryZipCode = manager.getNetworkCountryIso();
        if (CountryZipCode != null) {
            Locale loc = new Locale("", CountryZipCode);
            countryName = loc.getDisplayCountry();
        } else {
            countryName = "غير معروفة";
        }
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this, com.galrino.cimodrama.R.style.AppTheme_Dark_Dialog);
        builder.setTitle("مشكلة بالفيديو");
        builder.setMessage(Html.fromHtml("<font color='#ffdae7'>هناك مشكلة - رابط هذا الفيديو محذوف يرجى تجربة سرفر أخر ان وجد وان لم يوجد سرفر آخر يعمل يرجى ارسال تقرير لنا لكي يتم حل المشكلة وتعديل الرابط</font>"))
                .setCancelable(false)

                .setPositiveButton(Html.fromHtml("<font size='4' color='#f2b3ff'><b>ارسال تقرير بالمشكلة</b></font>"), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {

                        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", "help@mail.example", null));
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "مشكلة في تشغيل " + title);
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, " نوع المشكلة هي:  حذف رابط فيديو " + videoId + " الاسم : " + episodeName + " من " + category + " من نسخة التطبيق " + appVersion + " حيث انا مقيم حالياً في " + countryName);
                        startActivity(Intent.createChooser(emailIntent, "ارسال تقرير المشكلة"));
                        finish();
                    }
                })
                .setNegativeButton("الغاء الأمر", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();

                    }
                });
        AlertDialog alert = builder.create();
        alert.setIcon(R.drawable.ic_launcher);
        alert.show();
    }

    /**
     * Finds startAt, the quoted host name, in the config text, backs up as much as 20 characters,
     * and parses from the first "{" to the first "}" inclusive. For …"host":{"type":"1",…} that is
     * the host's own object, so it must not contain nested braces.
     */
    public void parseVideoConfig(String getType,String startAt) {

        getType = getType.substring(Math.max(0, getType.indexOf(startAt) - 20));
        getType = getType.substring(getType.indexOf("{"));
        getType = getType.substring(0, getType.indexOf("}") + 1);
        // Keys are read in order, and the first missing one throws, leaving the later fields
        // unchanged. onCreate reads replacement and embedFlag without null checks, so every listed
        // key is required, including Download and Referer, whose values are discarded.
        try {
            JSONObject jsonRootObject = new JSONObject(getType);

            typeFlags = jsonRootObject.getString("type");
            property1 = jsonRootObject.getString("property1");
            property2 = jsonRootObject.getString("property2");
            cookies1 = jsonRootObject.getString("cookies1");
            cookies2 = jsonRootObject.getString("cookies2");
            methodString = jsonRootObject.getString("MethodString");
            httpsFlag= jsonRootObject.getString("https");
            replacement=jsonRootObject.getString("replacement");
            jsonRootObject.getString("Download");
            embedFlag=jsonRootObject.getString("embed");
            jsonRootObject.getString("Referer");
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        appVersion = "1.0";

        setContentView(R.layout.debug_layout);
        debugText1 = (TextView) findViewById(R.id.debug_text1);
        debugText2 = (TextView) findViewById(R.id.debug_text2);

        Bundle extras = getIntent().getExtras();
        getIntent();
        // The "id" extra is required and holds the page or stream URL; a "?st=" query is cut off.
        videoUrl = (String) extras.get("id");
        if (videoUrl.contains("?st=")) {
            String findA = videoUrl;
            videoUrl = findA.substring(0, findA.indexOf("?st="));

        }
        episodeName = (String) extras.get("eps");
        category = (String) extras.get("cat");
        String quality = (String) extras.get("quality");
        String vidHls = (String) extras.get("vidhls");
        String vidName = (String) extras.get("vidname");
        serverMethod = (String) extras.get("serverMethod");
        decodeKey= (String) extras.get("decode");

        videoId = videoUrl;
        // An "Error:" prefix, which the relaunch intent in onDestroy adds, skips all resolving and
        // goes straight to the error path.
        if (videoUrl.contains("Error:")) {
            retryOrShowError();
        } else if ((videoUrl.contains(".mp4") || videoUrl.contains(".m3u8")) && !videoUrl.contains("wintv")) {
            videoUri = Uri.parse(videoUrl);
        } else {

            videoUrl.substring(videoUrl.indexOf("://") + 3);
            videoUrl.substring(0, videoUrl.indexOf("/"));
            // Config fields are reset to empty before the lookup, so a host without a config entry
            // starts from known values.
            typeFlags = "";
            property1 = "";
            property2 = property1;
            cookies1 = "";
            cookies2 = cookies1;
            methodString="";
            httpsFlag = "";
            // Text after "$" is split off into sourceTag, which HlsPageTask later uses as the
            // Referer.
            if(videoUrl.contains("$")) {
                sourceTag = videoUrl.substring(videoUrl.indexOf("$") + 1);
                videoUrl = videoUrl.substring(0, videoUrl.indexOf("$"));
            }

            hostName = videoUrl;
            if (hostName.contains("www.")) {
                hostName = hostName.replace("www.", "");
            }
            if (hostName.contains("embed.")) {
                hostName = hostName.replace("embed.", "");
            }
            hostName = hostName.substring(hostName.indexOf("//") + 2);
            if (hostName.contains(".htm")) {
                hostName = hostName.substring(0, hostName.indexOf(".htm"));
            }
            if (hostName.contains("/")) {
                hostName = hostName.substring(0, hostName.indexOf("/"));
            }
            hostName = hostName.substring(0, hostName.lastIndexOf("."));
            if (hostName.contains(".")) {
                hostName = hostName.substring(hostName.indexOf(".") + 1);
            }
            quotedHost = "\"" + hostName + "\"";

            // hostName.indexOf(hostName) is 0, so title is the host label without its first two
            // characters: "example" gives "ample".
            title = hostName.substring(hostName.indexOf(hostName) + 2);
            String link = videoUrl;
            String link2 = link.substring(link.indexOf("//") + 2);
            if (link2.contains("/")) {

                link2 = link2.substring(link2.indexOf("/") + 1);
            }
            if (link2.contains("/")) {
                cutId = link2.substring(link2.lastIndexOf("/") + 1);
                if (cutId.contains(".htm")) {
                    cutId = cutId.substring(0, cutId.lastIndexOf(".htm"));
                }
            } else if (link2.contains("embed-")) {
                cutId = link2.substring(link2.lastIndexOf("embed-") + 6);
                if (cutId.contains(".htm")) {
                    cutId = cutId.substring(0, cutId.lastIndexOf(".htm"));
                }
            }


            if(videoUrl.contains("shahidlive")&&videoUrl.contains("vidpage")){
                videoUrl =  videoUrl.replace("vidpage_","Play/");
            }
            // Hosts are matched by their quoted label appearing anywhere in the serverMethod
            // config text.
            if (serverMethod.contains(quotedHost)) {

                parseVideoConfig(serverMethod,quotedHost);
                // An https value of "1" forces the https scheme; any other value forces http.
                if (httpsFlag.equals("1")) {
                    if (videoUrl.contains("http://")) {
                        videoUrl = videoUrl.replace("http","https");
                    }
                } else {
                    if (videoUrl.contains("https://")) {
                        videoUrl = videoUrl.replace("https","http");
                    }
                }
                // An embed value of "1" keeps the URL as it is; any other value is text to remove
                // from it.
                if(!embedFlag.equals("1")&&videoUrl.contains(embedFlag)){
                    videoUrl=videoUrl.replace(embedFlag,"");
                }
                if(videoUrl.contains("vidlo")&&videoUrl.contains("?")){
                    videoUrl=videoUrl.substring(0,videoUrl.indexOf("?"));
                }

                // The replacement spec is "#str1#a#str2#b#". a is replaced by b unless the URL
                // already contains b, and an empty b deletes a. For "#str1#/e/#str2#/v/#", "/e/"
                // becomes "/v/".
                if(replacement.contains("#str1#")){
                    String str1=replacement.substring(replacement.indexOf("#str1#")+6);
                    str1=str1.substring(0,str1.indexOf("#"));
                    String str2=replacement.substring(replacement.indexOf("#str2#")+6);
                    str2=str2.substring(0,str2.indexOf("#"));
                    if(!str2.equals("")) {
                        if (!videoUrl.contains(str2) && videoUrl.contains(str1)) {
                            videoUrl = videoUrl.replace(str1, str2);
                        }
                    }else{
                        if(videoUrl.contains(str1)) {
                            videoUrl = videoUrl.replace(str1, str2);
                        }
                    }
                }
                // Types are checked by contains in the order 1, 2, 0, 3, 4, 5, so a type string
                // such as "21" takes the type-1 route.
                if (typeFlags.contains("1")) {
                    videoId=videoUrl;
                    methodTask = new MethodRequestTask();
                    methodTask.execute(videoUrl);
                    debugLog=debugLog+"\n 1 : "+videoUrl;
                    debugText1.setText(debugLog);
                    debugLog=debugLog+"\n cut_Id : "+cutId;

                } else if (typeFlags.contains("2")) {

                    qualityTask = new QualityResolveTask();
                    qualityTask.execute(this.getFilesDir().getAbsolutePath(), videoUrl);
                    debugLog=debugLog+"\n 2 : "+videoUrl;

                } else if (typeFlags.contains("0")) {
                    dialogHelper.showAlert(this,
                            "هناك عطل في هذا السرفر",
                            "اذا كان هناك سرفر آخر لهذا الفيديو شاهده عليه وان لم يكن فانتظر اصلاحه قريبا جداًً",
                            false);
                    // Type 0 marks the host as out of service; only an alert is shown.
                    return;
                } else if (typeFlags.contains("3")) {

                    hlsPageTask = new HlsPageTask();
                    hlsPageTask.execute(sourceTag, videoUrl);
                    return;

                } else if (typeFlags.contains("4")) {
                    hlsPageTask = new HlsPageTask();
                    // Type 4 starts the ServerRequestTask chain on the page URL; hlsPageTask is
                    // created here but not executed.
                    serverRequestTask = new ServerRequestTask();
                    serverRequestTask.execute(videoUrl);
                    return;
                } else {
                    if (typeFlags.contains("5")) {

                        debugLog=debugLog+"\n 5 : "+videoUrl;
                        debugText1.setText(debugLog);
                        // Type 5 resolves the link entirely through the WebView sniffing client.
                        loadPage(videoUrl);

                    }
                    return;
                }
            } else {
                // Hosts without a config entry fall back to youtube-dl with JSON output.
                youtubeDlTask = new YoutubeDlTask();
                youtubeDlTask.execute(this.getFilesDir().getAbsolutePath(), videoUrl);
                debugLog=debugLog+"\n no : "+videoUrl;


            }

            // Reached only by the type-1, type-2 and fallback routes; the other branches return
            // earlier.
            debugText1.setText(debugLog);

        }

    }


    @Override
    protected void onDestroy() {
        // All handler queues are emptied first, so delayed clicks and timeouts cannot touch a
        // destroyed WebView or finished activity.
        if (loadHandler != null) {
            loadHandler.removeCallbacksAndMessages(null);
        }
        if (retryHandler != null) {
            retryHandler.removeCallbacksAndMessages(null);
        }
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        if (clickHandler != null) {
            clickHandler.removeCallbacksAndMessages(null);
        }
        if (delayedClickHandler != null) {
            delayedClickHandler.removeCallbacksAndMessages(null);
        }
        // The WebView is destroyed only if no match or timeout has already done so.
        if (webViewActive) {
            webView.destroy();
        }
        // cancel(true) may interrupt each running task's background thread, and a cancelled
        // AsyncTask gets onCancelled instead of onPostExecute, so no finished request can post
        // results into this activity.
        if (methodTask != null) {
            methodTask.cancel(true);
        }
        if (qualityTask != null) {
            qualityTask.cancel(true);
        }
        if (hlsPageTask != null) {
            hlsPageTask.cancel(true);
        }
        if (serverRequestTask != null) {
            serverRequestTask.cancel(true);
        }
        if (youtubeDlTask != null) {
            youtubeDlTask.cancel(true);
        }
        if (linkResolveTask != null) {
            linkResolveTask.cancel(true);
        }

        // When retryPending is set, the activity relaunches itself during teardown: it reuses its
        // own intent if a restart is pending, and otherwise sends retryIntent with an
        // "Error:"-prefixed id.
        if (retryPending) {
            if (AppConfig.restartPending) {
                Intent intent = getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);
                overridePendingTransition(0, 0);
                AppConfig.restartPending = false;
            } else {
                retryIntent.putExtra("id", "Error:" + videoUrl);
                retryIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                overridePendingTransition(0, 0);
                startActivity(retryIntent);
                overridePendingTransition(0, 0);
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
