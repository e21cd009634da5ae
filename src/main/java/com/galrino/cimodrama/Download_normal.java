package com.galrino.cimodrama;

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
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import app.util.AppConfig;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.CacheFlag;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class Download_normal  extends AppCompatActivity {
    private BroadcastReceiver downloadReceiver;
    TextView titleView;
    TextView noteText;
    Button downloadButton, downloadAdmButton,cancelButton, openButton,showOnlineButton,installAdmButton,infoAdmButton;
    TextView apiNoteView;
    private long downloadId;
    private String videoUrl;
    private String episode, category;
    String downloading;
    private Menu menu;
    public static final int MyPermissionsRequestStorage = 1;
    AdView bannerAdView;
    com.google.android.gms.ads.AdView adMobView;
    com.facebook.ads.InterstitialAd facebookInterstitial;
    InterstitialAd loadedInterstitial;
    long enqueueId;
    String fileName,fileExtension,destinationDir,downloadState;
    public com.github.lzyzsd.circleprogress.ArcProgress progressBar;
    DownloadManager downloadManager;
    androidx.appcompat.widget.Toolbar toolbar;
    int progressPercent;
    int bytesSoFar;
    androidx.cardview.widget.CardView downloadCard,setDownloadCard;
    Uri downloadUri;
    public Download_normal() {
        downloadReceiver= new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long id = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
         // Do work with the newly completed download here.
                if (id == downloadId)
                {

                    downloading="no";
                    if(downloadState=="cancel")
                    {
                        try {

                               Toast toast= Toast.makeText(com.galrino.cimodrama.Download_normal.this, "تم الغاء تحميل الحلقة", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.TOP, 25, 400);

                                toast.getView().setBackgroundResource(R.color.color_alfa_65);
                                toast.show();
                        }
                        catch (Exception toastError)

                        {
                            Toast.makeText(com.galrino.cimodrama.Download_normal.this, "تم الغاء تحميل الحلقة", Toast.LENGTH_LONG).show();

                        }
                    }
                    else {
                        cancelButton.setVisibility(View.GONE);
                        openButton.setVisibility(View.VISIBLE);
                        titleView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        titleView.setText("اكتمل تحميل "+episode);
                        titleView.setTextSize(20);
                        downloadCard.setVisibility(View.GONE);
                        try {

                            Toast toast = Toast.makeText(com.galrino.cimodrama.Download_normal.this, "اكتمل تحميل الحلقة", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.TOP, 25, 400);

                            toast.getView().setBackgroundResource(R.color.color_alfa_65);
                            toast.show();
                        }
                        catch (Exception toastError)
                        {
                            Toast.makeText(com.galrino.cimodrama.Download_normal.this, "اكتمل تحميل الحلقة", Toast.LENGTH_LONG).show();

                        }
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {

                            apiNoteView.setVisibility(View.VISIBLE);

                        }
                    }
                }

            }
        };
    }

    private long enqueueDownload(Uri downloadUri, View arg0) {

        String destinationDir;
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {

            destinationDir = Environment.getExternalStorageDirectory().getPath()+"/cimodrama";
            File file =new File(destinationDir);
            if(!file.exists())
            {
                file.mkdirs();
            }
        }


        DownloadManager.Request request = new DownloadManager.Request(downloadUri);

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDescription("Download "+fileName+" from "+downloadUri);
        request.setTitle("cimodrama");
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            //location to download file
            request.setDestinationUri(Uri.parse("file://"+Environment.getExternalStorageDirectory().getAbsolutePath()+"/cimodrama/" + fileName));
        }
        else {
            //location to download file
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,fileName);
        }
        return  enqueueId= downloadManager.enqueue(request);

    }

    /**
     * Returns true if the {@link android.Manifest.permission#WRITE_EXTERNAL_STORAGE}
     * permission is granted.
     *
     * @return true if the permissions has been granted.
     */
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests the {@link Manifest.permission#WRITE_EXTERNAL_STORAGE} permission, or shows a toast
     * explaining why it is needed if a rationale should be displayed.
     */
    private void requestStoragePermission() {
        // Permission has not been granted and must be requested.

        if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            Toast.makeText(com.galrino.cimodrama.Download_normal.this,
                    "Write External Storage permission allows us to do store images." +
                            " Please allow this permission in App Settings.",Toast.LENGTH_LONG).show();;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MyPermissionsRequestStorage);

        } else {

            // Write External Storage permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MyPermissionsRequestStorage);
        }
    }

    private static String toFileName(String name) {
        String result = name.replaceAll("[/\\\\\\u0000]", "_");
        if (result.equals(".") || result.equals("..")) {
            result = result.replace('.', '_');
        }
        return result;
    }

    private void showLoadedInterstitial() {
        if (loadedInterstitial != null) {
            loadedInterstitial.show(this);
        }
    }

    public void trackDownloadProgress() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                boolean downloading = true;
                int totalSize;

                while (downloading) {

                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(enqueueId);
    /*
    Filter download by current status
    STATUS_FAILED
    STATUS_PAUSED
    STATUS_PENDING
    STATUS_RUNNING
    STATUS_SUCCESSFUL

    */
                    q.setFilterByStatus(DownloadManager.STATUS_FAILED | DownloadManager.STATUS_PAUSED
                            | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_SUCCESSFUL);

                    Cursor cursor = downloadManager.query(q);
                    if (cursor.moveToFirst()) {
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        bytesSoFar = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        totalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                        if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                            downloading = false;
                        }
                        if (totalSize > 0)
                        {
                            progressPercent = (int) (bytesSoFar * 100L / totalSize);
                            if(progressPercent<1) progressPercent=1;
                            else progressPercent = (int) (bytesSoFar * 100L / totalSize);
                        }
                        else progressPercent=0;
                    } else downloading = false; // the download was removed (cancelled)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progressPercent);
                        }
                    });

                    cursor.close();
                    // poll twice a second instead of flooding the UI thread with progress updates
                    try { Thread.sleep(500); } catch (InterruptedException e) { downloading = false; }
                }

            }
        }).start();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        downloading="no";
        android.widget.RelativeLayout bannerContainer = findViewById(R.id.admob_layout);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        bannerAdView = new AdView(this,
                "FB_BANNER_PLACEMENT_ID",
                AdSize.BANNER_HEIGHT_50);

        bannerContainer.addView(bannerAdView);
        AdListener listener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                adMobView = new com.google.android.gms.ads.AdView(com.galrino.cimodrama.Download_normal.this);
                adMobView.setAdUnitId(AppConfig.bannerAdUnitId);
                adMobView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                bannerContainer.addView(adMobView);
                adMobView.loadAd(adRequest);
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        // Request an ad
        bannerAdView.loadAd(bannerAdView.buildLoadAdConfig().withAdListener(listener).build());

        facebookInterstitial = new com.facebook.ads.InterstitialAd(this, "FB_INTERSTITIAL_PLACEMENT_ID" );
        com.facebook.ads.InterstitialAdListener faceInterListener =new com.facebook.ads.InterstitialAdListener()
        {
            @Override
            public void onError(Ad ad, AdError adError) {

                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(com.galrino.cimodrama.Download_normal.this, AppConfig.interstitialAdUnitId, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        loadedInterstitial = ad;
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {

                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                loadedInterstitial = null;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        loadedInterstitial = null;
                    }
                });

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                // Show the ad
                facebookInterstitial.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }


        };

        facebookInterstitial.loadAd(
                facebookInterstitial
                        .buildLoadAdConfig()
                        .withAdListener(faceInterListener)
                        .withCacheFlags(CacheFlag.ALL)
                        .build());

        Bundle extras = getIntent().getExtras();
        videoUrl = (String) extras.get(("id"));
        episode=(String) extras.get(("eps"));
        category = (String) extras.get(("cat"));
        Log.e("id",videoUrl);
        Log.e("eps",episode);
        Log.e("cat",category);

        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        downloadButton = (Button) findViewById(R.id.btn_download);
        downloadAdmButton=(Button) findViewById(R.id.btn_download_adm);
        installAdmButton=(Button) findViewById(R.id.install_adm);
        cancelButton=(Button) findViewById(R.id.cancel_download);
        openButton=(Button) findViewById(R.id.open_download);
        infoAdmButton=(Button) findViewById(R.id.info_adm);
        apiNoteView = (TextView) findViewById(R.id.note_api);
        infoAdmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(com.galrino.cimodrama.Download_normal.this, com.galrino.cimodrama.VideoAdm.class);
                startActivity(intent);
            }
        });
        showOnlineButton=(Button) findViewById(R.id.show_online);
        titleView = (TextView) findViewById(R.id.titletext);

        Typeface font = Typeface.createFromAsset(getAssets(), "Hacen.ttf");
        titleView.setTypeface(font);
        progressBar=(com.github.lzyzsd.circleprogress.ArcProgress) findViewById(R.id.arc_progress);
        noteText=(TextView) findViewById(R.id.notetext);
        installAdmButton.setVisibility(View.GONE);
        downloadAdmButton.setVisibility(View.GONE);
        infoAdmButton.setVisibility(View.GONE);
        if (videoUrl.contains(".flv") ) {
            noteText.setVisibility(View.VISIBLE);
        }
        installAdmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dv.adm"));
                startActivity(intent);

            }
        });

        toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(category);
        setSupportActionBar(toolbar);

        ActionBar ac = getSupportActionBar(); //get the actionbar
        ac.setDisplayHomeAsUpEnabled(true); //enable the back button
        ac.setDisplayShowHomeEnabled(true); //enable home button
            ActionBar supportActionBar = getSupportActionBar();
            if (null != supportActionBar){
                supportActionBar.setDisplayHomeAsUpEnabled(true);
            }
        titleView.setText("تحميل  : "+episode);

        setDownloadCard=(androidx.cardview.widget.CardView) findViewById(R.id.set_download);
        downloadCard=(androidx.cardview.widget.CardView) findViewById(R.id.card_download);
        showOnlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent ;
                if (videoUrl.contains(".mp4")) intent=new Intent(Download_normal.this, X_PlayerActivity.class);
                else if (videoUrl.contains(".pdf")) intent = new Intent(Download_normal.this, PdfViewer.class);
                else intent = new Intent(Download_normal.this, VideoViewBuffer.class);
                intent.putExtra("id", videoUrl);
                startActivity(intent);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadManager.remove(downloadId);
                downloadState="cancel";

                titleView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                setDownloadCard.setVisibility(View.GONE);
                downloadCard.setVisibility(View.VISIBLE);
            }
        });

        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               try {

                   if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {

                       String filePath = Environment.getExternalStorageDirectory().getPath();
                       if (fileName.contains(".mp3")) {
                           File file = new File(Environment.getExternalStorageDirectory().getPath() + "/cimodrama/" + fileName);
                           MimeTypeMap map = MimeTypeMap.getSingleton();

                           android.net.Uri data;
                           Uri uri;
                           data = FileProvider.getUriForFile(com.galrino.cimodrama.Download_normal.this, getApplicationContext().getPackageName() + ".provider", file);
                           uri = data;
                           // Get The File's Type
                           String mtype = "";
                           mtype = map.getMimeTypeFromExtension("mp3");
                           // Creating The INTENT
                           Intent intent = new Intent(Intent.ACTION_VIEW);
                           intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                           intent.setDataAndType(uri, mtype);
                           intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                           try {
                               startActivity(intent);
                           } catch (ActivityNotFoundException e) {
                               Toast toast = Toast.makeText(com.galrino.cimodrama.Download_normal.this, "No handler for this type of file.", Toast.LENGTH_LONG);
                               toast.show();
                           }
                       } else if (fileName.contains(".pdf")) {

                           File file = new File(Environment.getExternalStorageDirectory().getPath() + "/cimodrama/" + fileName);
                           MimeTypeMap map = MimeTypeMap.getSingleton();

                           android.net.Uri data;
                           Uri uri;
                           data = FileProvider.getUriForFile(com.galrino.cimodrama.Download_normal.this, getApplicationContext().getPackageName() + ".provider", file);
                           uri = data;
                           // Get The File's Type
                           String mtype = "";
                           mtype = map.getMimeTypeFromExtension("pdf");
                           // Creating The INTENT
                           Intent intent = new Intent(Intent.ACTION_VIEW);
                           intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                           intent.setDataAndType(uri, mtype);
                           intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                           try {

                               startActivity(intent);
                           } catch (ActivityNotFoundException e) {
                               Toast toast = Toast.makeText(com.galrino.cimodrama.Download_normal.this, "No handler for this type of file.", Toast.LENGTH_LONG);
                               toast.show();
                           }

                       } else {

                           File file = new File(Environment.getExternalStorageDirectory().getPath() + "/cimodrama/" + fileName);
                           Uri uri = FileProvider.getUriForFile(com.galrino.cimodrama.Download_normal.this, getApplicationContext().getPackageName() + ".provider", file);
                           // Creating The INTENT
                           Intent intent = new Intent(Intent.ACTION_VIEW);
                           intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                           intent.setDataAndType(uri, "video/*");
                           intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                           try {
                               startActivity(intent);
                           } catch (ActivityNotFoundException e) {
                               Toast toast = Toast.makeText(com.galrino.cimodrama.Download_normal.this, "No handler for this type of file.", Toast.LENGTH_LONG);
                               toast.show();
                           }
                       }
                   }
                   else {

                       apiNoteView.setVisibility(View.VISIBLE);
                       Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                       i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                       i.putExtra("android.provider.extra.INITIAL_URI",Environment.DIRECTORY_DOWNLOADS);
                       startActivity(Intent.createChooser(i,"Open Download folder"));
                   }
               }
               catch(Exception e)
               {
                   Log.v("erroropen", e.toString());
               }


            }
        });
        downloadAdmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    showLoadedInterstitial();
                    PackageManager pm=getPackageManager();
                    //To check if the package is installed or not
                    pm.getPackageInfo("com.dv.adm", 0);
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
                    i.setPackage("com.dv.adm");
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(i,"التحميل عن طريق");
                    startActivity(chooser);

                } catch (PackageManager.NameNotFoundException e)
                {
                    try{
                        Toast toast = Toast.makeText(com.galrino.cimodrama.Download_normal.this,"هذا التطبيق غير محمل لديك .. يرجى تثبيته على جهازك لكي تتمكن التحميل عن طريقه",Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 25, 400);
                        toast.getView().setBackgroundResource(R.color.color_alfa_65);
                        toast.show();}
                        catch(Exception toastError)
                        {
                           Toast toast = Toast.makeText(com.galrino.cimodrama.Download_normal.this,"هذا التطبيق غير محمل لديك .. يرجى تثبيته على جهازك لكي تتمكن التحميل عن طريقه",Toast.LENGTH_LONG);
                          toast.show();
                           }
                }
                catch (ActivityNotFoundException anf) {
                    Toast toast = Toast.makeText(com.galrino.cimodrama.Download_normal.this,"هذا التطبيق غير محمل لديك .. يرجى تثبيته على جهازك لكي تتمكن التحميل عن طريقه",Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 25, 400);
                    toast.getView().setBackgroundResource(R.color.color_alfa_65);
                    toast.show();
                }
                catch(Exception e)

                {
                   try {
                       Toast toast = Toast.makeText(com.galrino.cimodrama.Download_normal.this, "هذا التطبيق غير محمل لديك .. يرجى تثبيته على جهازك لكي تتمكن التحميل عن طريقه", Toast.LENGTH_LONG);
                       toast.setGravity(Gravity.TOP, 25, 400);
                       toast.getView().setBackgroundResource(R.color.color_alfa_65);
                       toast.show();
                   }

                   catch(Exception toastError)
                   {
                         Toast toast = Toast.makeText(com.galrino.cimodrama.Download_normal.this, "هذا التطبيق غير محمل لديك .. يرجى تثبيته على جهازك لكي تتمكن التحميل عن طريقه", Toast.LENGTH_LONG);
                        toast.show();
                      }
                }
            }
        });
        /**
         * When the download button is clicked, build the file name and destination and start the
         * download, or request the storage permission first if it is missing.
         */
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 downloadState="not";

                fileExtension=videoUrl.substring(videoUrl.lastIndexOf(".")+1);
                downloadUri = Uri.parse(videoUrl);
                if (!fileExtension.contains("pdf")) fileName=toFileName(episode+"-"+category+"."+fileExtension);
                else fileName=toFileName(episode+"."+fileExtension);

                if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {

                    destinationDir = Environment.getExternalStorageDirectory().getPath()+"/cimodrama/";
                }
                else destinationDir=Environment.DIRECTORY_DOWNLOADS;
                downloading="yes";
                titleView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                setDownloadCard.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                downloadCard.setVisibility(View.GONE);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                    if(!hasStoragePermission())
                    {
                        requestStoragePermission();
                    }
                    else
                    {
                        showLoadedInterstitial();
                        downloadId=enqueueDownload(downloadUri, v);
                        trackDownloadProgress();
                    }

                }else {
                    showLoadedInterstitial();
                    downloadId= enqueueDownload(downloadUri, v);
                    trackDownloadProgress();
                }
            }
        });
        ContextCompat.registerReceiver(this, downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu){

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_back, menu);
        this.menu=menu;
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (downloading.equals("yes"))
         {
             AlertDialog.Builder builder = new AlertDialog.Builder(Download_normal.this, R.style.AppTheme_Dark_Dialog);
             builder.setTitle("الغاء التحميل");
             builder.setMessage("هل تريد العودة للخلف والغاء تحميل الحلقة ؟").setCancelable(false).setPositiveButton("الغاء التحميل", new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int id) {
                     downloadManager.remove(downloadId);
                     String filePath = "";
                     filePath = (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) ? Environment.getExternalStorageDirectory().getPath()+"/cimodrama/"+fileName : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName;
                     File file = new File(filePath);
                     file.delete();
                     finish();

                 }
             }).setNegativeButton("استمرار التحميل", new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int id) {
                     dialog.cancel();
                 }
             });
             AlertDialog alert = builder.create();
             alert.setIcon(R.drawable.ic_launcher);
             alert.show();
             return false;

        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        if ((id!=android.R.id.home))
        {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case MyPermissionsRequestStorage: {
                // If request is cancelled, the result arrays are empty.
                String strBuilder= "";
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    strBuilder="Permission Granted, Now you can use local drive .";
                    showLoadedInterstitial();
                    downloadId=enqueueDownload(downloadUri, null);
                    trackDownloadProgress();
                } else {
                    strBuilder="Permission Denied, You cannot use local drive .";
                    downloading="no";
                    titleView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    setDownloadCard.setVisibility(View.GONE);
                    downloadCard.setVisibility(View.VISIBLE);
                }
                Log.e("value", strBuilder);
                return;
            }
        }
    }
}
