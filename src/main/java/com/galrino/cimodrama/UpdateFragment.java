/*
 * Shows an in-app update screen that downloads a new APK from the link passed in the launching
 * intent and then hands it to the installer. The download button first checks the link, then asks
 * for external storage access, then for permission to install packages, and only then calls
 * startDownload. InstallUtils reports progress to one shared downloadListener, which updates the
 * progress texts, locks and unlocks the button, and starts the install when the download
 * completes. The fields updateLink and downloadListener are set in onCreate and used by every
 * later step, including onResume, which reattaches the listener to a download that is still
 * running.
 */
package com.galrino.cimodrama;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.maning.updatelibrary.InstallUtils;

public class UpdateFragment extends AppCompatActivity {

    Menu menu;
    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;
    CollapsingToolbarLayout collapsingToolbar2;
    TextView noteText, progressText, infoText , note2Text;
    Button downloadButton,browserButton;

    /**
     * Built once by initDownloadListener and passed to InstallUtils both when a download starts
     * and again in onResume, so every progress report reaches this activity's views.
     */
    private InstallUtils.DownloadCallBack downloadListener;


    /**
     * Set only in onComplete, just before it is passed to installApk.
     */
    String downloadedPath;
    /**
     * Read from the "upd_link" extra in onCreate; it is null when the extra is missing, which the
     * download button catches with TextUtils.isEmpty.
     */
    String updateLink;

    /**
     * Second permission step, reached only after storage access is granted. If install permission
     * is granted, the download starts at once. If it is denied, a dialog explains why it is
     * needed, and its positive button opens the system settings with a callback of the same shape.
     */
    private void requestInstallPermission() {
        try {
            InstallUtils.checkInstallPermission(UpdateFragment.this, new InstallUtils.InstallPermissionCallBack() {
                @Override
                public void onGranted() {
                    startDownload();
                }

                @Override
                public void onDenied() {
                    new AlertDialog.Builder(UpdateFragment.this)
                            .setTitle("اتبع التعليمات لتحديث التطبيق")
                            .setMessage("نؤكد لك ان التطبيق آمن مئة بالمئة واي تحذير يظهر لك بسبب انك تقوم بتنزيل التطبيق من خارج متجر جوجل ." +
                                    "، فيرجى تفعيل السماح للتطبيق بالتثبيت")
                            .setNegativeButton("الغاء", null)
                            .setPositiveButton("السماح للتطبيق", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // If permission is granted from the settings screen,
                                    // startDownload runs right away, so the user does not have to
                                    // tap download again.
                                    InstallUtils.openInstallPermissionSetting(UpdateFragment.this, new InstallUtils.InstallPermissionCallBack() {
                                        @Override
                                        public void onGranted() {
                                            startDownload();
                                        }

                                        @Override
                                        public void onDenied() {
                                            Toast.makeText(UpdateFragment.this, "لماذا لا يسمح لك بالتثبيت؟ اخرج من التطبيق إذا قمت بإجراء تحديث!", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }).create().show();
                }

            });
        }catch(Exception ex){}
    }

    /**
     * Only hands the link and the shared listener to InstallUtils; all later UI changes come from
     * that listener's callbacks.
     */
    private void startDownload() {
        try {
            InstallUtils.with(this).setApkUrl(updateLink).setCallBack(downloadListener).startDownload();
        }catch(Exception ex){}
    }

    private void initDownloadListener() {
        try {
            downloadListener = new InstallUtils.DownloadCallBack() {
                @Override
                public void onStart() {
                    // Swaps which collapsing toolbar is visible and disables the button, so
                    // repeated taps cannot start another download until complete, fail or cancel
                    // turns clicking back on.
                    collapsingToolbar2.setVisibility(View.VISIBLE);
                    collapsingToolbar.setVisibility(View.GONE);
                    progressText.setVisibility(View.VISIBLE);
                    infoText.setVisibility(View.VISIBLE);
                    progressText.setText("0%");
                    infoText.setText("بدء تنزيل ...");
                    downloadButton.setClickable(false);
                    downloadButton.setBackgroundResource(R.color.color_card_cinema);
                }

                @Override
                public void onLoading(long max, long progress) {
                    // The product is computed in long before the cast, so large files do not
                    // overflow; for example, 512000 of 2048000 bytes gives 51200000 / 2048000 =
                    // 25, shown as "25%".
                    int percent = (int) (progress * 100 / max);
                    progressText.setText(percent + "%");
                }

                @Override
                public void onComplete(String fileName) {
                    File file = new File(fileName);
                    // getFileSize returns 0 for a missing file, so a missing file is also logged
                    // by the size check below, but the install still goes ahead.
                    long fileSize = getFileSize(file);
                    // Files of 1 MB or less are only logged as suspicious
                    if (fileSize <= 1024 * 1024) {
                        Log.i("InstallUtils", "The file is abnormal, please try again later:" + fileSize);
                    }
                    downloadedPath = fileName;
                    progressText.setText("100%");
                    infoText.setText("نجاح التنزيل");
                    downloadButton.setClickable(true);
                    downloadButton.setBackgroundResource(R.color.colorPrimary);
                    // Installation starts automatically with no extra tap; the install result is
                    // reported only through installApk's own callback.
                    installApk(downloadedPath);
                }

                @Override
                public void onFail(Exception e) {
                    infoText.setText("فشل التنزيل : " + e.toString());
                    downloadButton.setClickable(true);
                    downloadButton.setBackgroundResource(R.color.colorPrimary);
                    // On failure this shows the browser fallback note and button, which open
                    // updateLink outside the app.
                    note2Text.setVisibility(View.VISIBLE);
                    browserButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void cancle() {
                    infoText.setText("الغاء التنزيل");
                    downloadButton.setClickable(true);
                    downloadButton.setBackgroundResource(R.color.colorPrimary);
                }
            };
        }catch(Exception ex){}
    }

    private void installApk(String path) {
        try {
            InstallUtils.installAPK(this, path, new InstallUtils.InstallCallBack() {
                @Override
                public void onSuccess() {
                    Toast.makeText(UpdateFragment.this, "تم التنزيل بنجاح", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFail(Exception e) {
                    infoText.setText("فشل التنزيل:" + e.toString());
                }
            });
        }catch(Exception ex){}
    }

    /**
     * Uses available() on a newly opened stream as the size. It returns 0 when the file does not
     * exist or any exception is thrown, so callers cannot tell a missing file from an empty one.
     */
    public long getFileSize(File file) {
        long size = 0;
        try {
            if (file.exists()) {
                FileInputStream fis = null;
                fis = new FileInputStream(file);
                long available = fis.available();
                fis.close();
                size = available;
            }
        } catch (Exception ex) {}
        return size;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_update);

        Intent intent = getIntent();
        updateLink =  intent.getStringExtra("upd_link");

        browserButton = (Button)findViewById(R.id.btnDownloadBrowser);
        // Fallback that lets another app open the raw link with ACTION_VIEW.
        browserButton.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(updateLink))));
        note2Text = (TextView)findViewById(R.id.text_note2);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        noteText = (TextView) findViewById(R.id.text_note);
        downloadButton = (Button) findViewById(R.id.btnDownload);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (TextUtils.isEmpty(updateLink)) {
                        Toast.makeText(UpdateFragment.this, "Please get the latest download address first", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Storage access is requested first, and the install permission step runs only
                    // when every requested permission was granted (all is true).
                    XXPermissions.with(UpdateFragment.this)
                            .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onDenied(List<String> permissions, boolean all) {
                                    // Denial only falls through to the default behaviour, so the
                                    // user sees no message and the button simply stays usable.
                                    OnPermissionCallback.super.onDenied(permissions, all);
                                }

                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    if (all) {
                                        requestInstallPermission();
                                    }
                                }
                            });
                }catch(Exception ex){}
            }
        });
        progressText = (TextView) findViewById(R.id.tv_progress);
        infoText = (TextView) findViewById(R.id.tv_info);

        noteText.setText(
                "نؤكد لكم ان التطبيق آمن مئة بالمئة وان أي تحذير من الموبايل يظهر لكم هو نتيجة ان التطبيق غير متوفر على متجر جوجل ويتم تحميل من خارج المتجر .\n" +
                        "ويمكن التأكد من أمان التطبيق عبر اصدقاءكم الموجودين على صفحتنا على الفيس بوك وسؤال أي خبير بذلك .\n" +
                        "لذلك قوموا بالسماح بتحميل التحديث الجديد من مصادر غير معروفة كما موضح لكم بالصورة في الأسفل .\n" +
                        "حدث التطبيق الآن لأنه ربما يتعطل هذا الاصدار اذا لم تقم بهذا التحديث .");
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        collapsingToolbar2 = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout2);
        // One typeface from assets is applied to both the expanded and the collapsed title of the
        // first toolbar.
        Typeface myfont = Typeface.createFromAsset(getAssets(), "Hacen.ttf");
        collapsingToolbar.setExpandedTitleTypeface(myfont);
        collapsingToolbar.setCollapsedTitleTypeface(myfont);
        collapsingToolbar.setCollapsedTitleGravity(Gravity.LEFT);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar_ask);
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar_ask);
        toolbar.setTitle("تعليمات تحديث التطبيق");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Runs last in onCreate. Clicks are not delivered until onCreate returns, so the listener
        // already exists when any download can start.
        initDownloadListener();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_back, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves the same as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        try {
            // When the activity returns while InstallUtils is still downloading, the listener is
            // passed again so progress keeps reaching these views.
            if (InstallUtils.isDownloading()) {
                InstallUtils.setDownloadCallBack(downloadListener);
            }
        }catch(Exception ex){}
    }


}
