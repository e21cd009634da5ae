/*
 * Drives the in-app update screen. It reads an UpdateModel from the launching intent, shows the
 * badge, the version numbers and the release notes, and then takes the user through download,
 * install and the fallback options. Both the Update and Retry buttons call startUpdateFlow, which
 * may wait for a permission result before startActualDownload passes the APK link to
 * ApkDownloader. The downloader reports back through the Listener callbacks, and each one moves
 * its work onto the UI thread. The state field, changed only through applyState, decides which
 * controls are visible and whether back or destroy must cancel a running download.
 */
package com.galrino.cimodrama.update;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galrino.cimodrama.R;

import java.io.File;
import java.util.Locale;

/**
 * Implements ApkDownloader.Listener so that progress, completion and failure come back to this
 * activity. Each callback posts its work with runOnUiThread because it touches views.
 */
public class UpdateActivity extends AppCompatActivity implements ApkDownloader.Listener {

    /**
     * Intent extra key. The value must be a Serializable UpdateModel, or onCreate closes the
     * screen.
     */
    public static final String EXTRA_UPDATE_MODEL = "update_model";

    private Toolbar toolbar;
    private TextView tvBadge, tvUrgencyMessage;
    private TextView tvCurrentVersion, tvLatestVersion, tvReleaseTitle;
    private LinearLayout containerWhatsNew;
    private TextView tvPlayProtectTip, tvDeviceTip;
    private Button btnUpdate, btnInstall, btnRetry, btnFromWebsite, btnLater , update_btn_prodect;
    private TextView  note_prodect;
    private LinearLayout layoutProgress;
    private ProgressBar pbDownload;
    private TextView tvProgressPercent, tvProgressBytes;
    private ImageView ivStatusIcon;
    private TextView tvStatusMessage;

    /**
     * Set once in onCreate. Every later method assumes it is non-null, because onCreate returns
     * before binding views when it is missing.
     */
    private UpdateModel model;
    private ApkDownloader downloader;
    /**
     * Assigned only in onCompleted. tryInstall and onActivityResult check it for null and for
     * existence on disk before using it.
     */
    private File downloadedApk;
    /**
     * The current screen phase. Write it only through applyState so that visibility, back handling
     * and onDestroy stay consistent.
     */
    private State state = State.IDLE;
    /**
     * Limits the switch to the backup link to one attempt per download. startActualDownload resets
     * it.
     */
    private boolean triedBackupLink = false;

    private enum State { IDLE, DOWNLOADING, READY, FAILED }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake while this window is shown, so the screen does not sleep during
        // a long download.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_update);

        Intent intent = getIntent();
        if (intent != null) {
            Object extra = intent.getSerializableExtra(EXTRA_UPDATE_MODEL);
            if (extra instanceof UpdateModel) {
                model = (UpdateModel) extra;
            }
        }

        // A missing or wrongly typed extra ends the activity before any view is bound, so no later
        // code has to handle a null model.
        if (model == null) {
            Toast.makeText(this, "بيانات التحديث غير مكتملة", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        bindViews();
        setupToolbar();
        applyArabicFont();
        populateUi();

        downloader = new ApkDownloader(this);
        downloader.setListener(this);

        // Update and Retry share startUpdateFlow, so a retry goes through the same link and
        // permission checks.
        btnUpdate.setOnClickListener(v -> startUpdateFlow());
        btnInstall.setOnClickListener(v -> tryInstall());
        btnRetry.setOnClickListener(v -> startUpdateFlow());
        btnFromWebsite.setOnClickListener(v -> openWebsite());
        update_btn_prodect.setOnClickListener(v -> openProtectInfo());
        btnLater.setOnClickListener(v -> finish());

        // Registered as enabled, so every system back press goes to handleBackPress, which may
        // refuse to leave when the update is mandatory.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPress();
            }
        });

        // Sets the first button and panel visibility, overriding whatever the layout declared.
        applyState(State.IDLE);
    }

    private void bindViews() {
        toolbar = findViewById(R.id.update_toolbar);
        tvBadge = findViewById(R.id.update_tv_badge);
        tvUrgencyMessage = findViewById(R.id.update_tv_urgency);
        tvCurrentVersion = findViewById(R.id.update_tv_current_version);
        tvLatestVersion = findViewById(R.id.update_tv_latest_version);
        tvReleaseTitle = findViewById(R.id.update_tv_release_title);
        containerWhatsNew = findViewById(R.id.update_container_whats_new);
        tvPlayProtectTip = findViewById(R.id.update_tv_play_protect);
        tvDeviceTip = findViewById(R.id.update_tv_device_tip);
        btnUpdate = findViewById(R.id.update_btn_update);
        btnInstall = findViewById(R.id.update_btn_install);
        note_prodect = findViewById(R.id.note_prodect);
        update_btn_prodect = findViewById(R.id.update_btn_prodect);
        btnRetry = findViewById(R.id.update_btn_retry);
        btnFromWebsite = findViewById(R.id.update_btn_website);
        btnLater = findViewById(R.id.update_btn_later);
        layoutProgress = findViewById(R.id.update_layout_progress);
        pbDownload = findViewById(R.id.update_progress_bar);
        tvProgressPercent = findViewById(R.id.update_tv_percent);
        tvProgressBytes = findViewById(R.id.update_tv_bytes);
        ivStatusIcon = findViewById(R.id.update_iv_status);
        tvStatusMessage = findViewById(R.id.update_tv_status_message);
    }

    private void setupToolbar() {
        if (toolbar != null) {
            toolbar.setTitle("تحديث التطبيق");
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                // The up arrow is shown only for non-mandatory updates. When shown, it is routed
                // to handleBackPress through onOptionsItemSelected.
                getSupportActionBar().setDisplayHomeAsUpEnabled(!model.isMandatory());
                getSupportActionBar().setDisplayShowHomeEnabled(!model.isMandatory());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            handleBackPress();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void applyArabicFont() {
        // The font is loaded before any setTypeface call, so a failed asset load leaves every view
        // on its default typeface and the exception is swallowed.
        try {
            Typeface cairo = Typeface.createFromAsset(getAssets() , "cairo.ttf");
            tvBadge.setTypeface(cairo);
            tvUrgencyMessage.setTypeface(cairo);
            tvCurrentVersion.setTypeface(cairo);
            tvLatestVersion.setTypeface(cairo);
            tvReleaseTitle.setTypeface(cairo);
            tvPlayProtectTip.setTypeface(cairo);
            tvDeviceTip.setTypeface(cairo);
            tvStatusMessage.setTypeface(cairo);
            btnUpdate.setTypeface(cairo);
            btnInstall.setTypeface(cairo);
            btnRetry.setTypeface(cairo);
            btnFromWebsite.setTypeface(cairo);
            btnLater.setTypeface(cairo);
        } catch (Exception ignored) {}
    }

    private void populateUi() {
        // Type 1 hides the later button so the user cannot skip the update. Types 2 and 3 keep it
        // with different labels, and any other value is treated like type 3.
        switch (model.getType()) {
            case 1:
                tvBadge.setText("تحديث إجباري");
                tvBadge.setBackgroundResource(R.drawable.update_badge_mandatory);
                tvUrgencyMessage.setText("لمتابعة استخدام التطبيق ، يجب تنزيل هذا التحديث");
                btnLater.setVisibility(View.GONE);
                break;
            case 2:
                tvBadge.setText("تحديث ضروري");
                tvBadge.setBackgroundResource(R.drawable.update_badge_necessary);
                tvUrgencyMessage.setText("هذا التحديث ضروري ، يفضل تنزيله الآن لتجربة أفضل");
                btnLater.setVisibility(View.VISIBLE);
                btnLater.setText("تذكيري لاحقاً");
                break;
            case 3:
            default:
                tvBadge.setText("تحديث اختياري");
                tvBadge.setBackgroundResource(R.drawable.update_badge_optional);
                tvUrgencyMessage.setText("اصدار جديد متاح بميزات جديدة بانتظارك");
                btnLater.setVisibility(View.VISIBLE);
                btnLater.setText("لاحقاً");
                break;
        }

        tvCurrentVersion.setText(formatVersion(model.getCurrentVersion()));
        tvLatestVersion.setText(formatVersion(model.getLatestVersion()));

        if (!TextUtils.isEmpty(model.getTitle())) {
            tvReleaseTitle.setText(model.getTitle());
        } else {
            tvReleaseTitle.setText("اصدار جديد متوفر");
        }

        populateWhatsNew();

        tvPlayProtectTip.setText(UpdatePermissionHelper.getGenericPlayProtectTip());
        tvDeviceTip.setText(UpdatePermissionHelper.getDeviceSpecificTip());
    }

    private void populateWhatsNew() {
        // Cleared first so that calling this again does not stack duplicate blocks.
        containerWhatsNew.removeAllViews();

        // Release notes come from one source only, in priority order: the per-version list, then
        // the single feature text under the release title, then the combined text under a fixed
        // heading.
        if (model.getAllVersions() != null && !model.getAllVersions().isEmpty()) {
            for (UpdateModel.VersionChange vc : model.getAllVersions()) {
                addVersionBlock(vc.getTitle(), vc.getNewText());
            }
        } else if (!TextUtils.isEmpty(model.getNewFeatures())) {
            addVersionBlock(model.getTitle(), model.getNewFeatures());
        } else if (!TextUtils.isEmpty(model.getAllNewText())) {
            addVersionBlock("ميزات جديدة", model.getAllNewText());
        }
    }

    private void addVersionBlock(String title, String newText) {
        // A block with no text is dropped entirely, even when it has a title.
        if (TextUtils.isEmpty(newText)) return;

        // Inflated with attachToRoot false so the layout params come from the container. The block
        // is added only after its rows are filled.
        View block = getLayoutInflater().inflate(R.layout.item_update_version, containerWhatsNew, false);
        TextView tvTitle = block.findViewById(R.id.item_version_title);
        LinearLayout linesContainer = block.findViewById(R.id.item_version_lines);

        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        try {
            Typeface cairo = Typeface.createFromAsset(getAssets() , "cairo.ttf");
            tvTitle.setTypeface(cairo);
        } catch (Exception ignored) {}

        // Windows line endings are normalized before splitting. For example, "Fix A\r\n\r\n  Add
        // B" gives two rows, "Fix A" and "Add B", because each line is trimmed and blank lines are
        // skipped.
        String[] lines = newText.replace("\r\n", "\n").split("\n");
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty()) continue;

            View row = getLayoutInflater().inflate(R.layout.item_update_feature_line, linesContainer, false);
            TextView tv = row.findViewById(R.id.item_feature_text);
            tv.setText(line);

            try {
                // The font is reloaded from assets for every row. A failure leaves only that row
                // on the default typeface.
                Typeface cairo = Typeface.createFromAsset(getAssets() , "cairo.ttf");
                tv.setTypeface(cairo);
            } catch (Exception ignored) {}

            linesContainer.addView(row);
        }

        containerWhatsNew.addView(block);
    }

    /**
     * Splits the integer at its last decimal digit. 23 becomes "2.3" and 105 becomes "10.5", while
     * anything below 10, including 0 and negative values, is shown unchanged, so 7 stays "7".
     */
    private String formatVersion(int version) {
        if (version >= 10) {
            int major = version / 10;
            int minor = version % 10;
            return major + "." + minor;
        }
        return String.valueOf(version);
    }

    private void openWebsite() {
        // With no link set, a toast is shown instead of launching anything. A malformed link or a
        // missing browser ends in the catch, which shows a longer toast.
        if (model == null || TextUtils.isEmpty(model.getWebsiteLink())) {
            Toast.makeText(this, "رابط الموقع غير متوفر", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getWebsiteLink()));
            // NEW_TASK opens the viewer in its own task rather than on top of this activity's
            // stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(this, "تعذر فتح الموقع ، تأكد من وجود متصفح", Toast.LENGTH_LONG).show();
        }
    }

    private void handleBackPress() {
        // For a mandatory update, back never leaves the screen. Only a dismissible dialog appears
        // and finish is not called.
        if (model.isMandatory()) {
            new AlertDialog.Builder(this)
                .setTitle("التحديث إجباري")
                    .setMessage("هذا الاصدار يتطلب التحديث قبل المتابعة .")
                    .setPositiveButton("حسناً", null)
                    .setCancelable(true)
                    .show();
            return;
        }
        // During a download, leaving asks for confirmation and cancels the download before
        // finishing. Choosing to continue keeps both the activity and the download running.
        if (state == State.DOWNLOADING) {
            new AlertDialog.Builder(this)
                .setTitle("إلغاء التحديث ؟")
                    .setMessage("التحميل جاري الآن . هل تريد فعلاً إلغاؤه ؟")
                    .setPositiveButton("إلغاء التحميل", (d, w) -> {
                        if (downloader != null) downloader.cancel();
                        finish();
                    })
                    .setNegativeButton("متابعة التحميل", null)
                    .show();
            return;
        }
        finish();
    }

    private void startUpdateFlow() {
        // With no primary link, the user is offered the website instead. The backup link is never
        // used as a starting point.
        if (model == null || TextUtils.isEmpty(model.getApkLink())) {
            showNoLinkDialog();
            return;
        }

        // The notification request does not stop the flow, so the download goes on while the user
        // answers.
        if (UpdatePermissionHelper.needsNotificationPermission(this)) {
            UpdatePermissionHelper.requestNotificationPermission(this);
        }

        // The flow stops here and resumes in onRequestPermissionsResult.
        if (UpdatePermissionHelper.needsLegacyStoragePermission(this)) {
            UpdatePermissionHelper.requestLegacyStoragePermission(this);
            return;
        }

        startActualDownload();
    }

    private void startActualDownload() {
        // Reset on every fresh attempt so that a retry may fall back to the backup link again.
        triedBackupLink = false;
        // The state is set before starting so that the false-return path below can move it on to
        // FAILED.
        applyState(State.DOWNLOADING);
        tvProgressPercent.setText("0%");
        tvProgressBytes.setText("جاري الاتصال بالخادم ...");
        pbDownload.setProgress(0);

        // A false return is treated as an immediate failure and shows the retry and website
        // controls.
        boolean started = downloader.start(model.getApkLink());
        if (!started) {
            applyState(State.FAILED);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results with request code 7703 start the download. Any other code goes only to the
        // superclass.
        if (requestCode == 7703) {
            // The download starts whatever the permission result is
            startActualDownload();
        }
    }

    private void showNoLinkDialog() {
         new AlertDialog.Builder(this)
             .setTitle("تعذر الحصول على رابط التحديث")
                .setMessage("لم نتمكن من الحصول على رابط التحديث المباشر . يمكنك تحميل آخر اصدار من الموقع الرسمي للتطبيق .")
                .setPositiveButton("فتح الموقع", (d, w) -> openWebsite())
                .setNegativeButton("إلغاء", null)
                .show();
    }

    @Override
    public void onProgress(int percent, long downloaded, long total) {
        runOnUiThread(() -> {
            pbDownload.setProgress(percent);
            tvProgressPercent.setText(percent + "%");
            // Bytes are shown in MiB with one decimal, so 5,767,168 bytes gives "5.5". Locale.US
            // keeps the dot as the separator whatever the device locale is.
            float downloadedMb = downloaded / 1024f / 1024f;
            String dlText = String.format(Locale.US, "%.1f", downloadedMb);
            // A total of 0 or less is treated as an unknown size, so only the downloaded amount is
            // shown.
            if (total > 0) {
                float totalMb = total / 1024f / 1024f;
                String tTotal = String.format(Locale.US, "%.1f", totalMb);
                tvProgressBytes.setText("تم تنزيل " + dlText + " م.ب من اصل " + tTotal + " م.ب");
            } else {
                tvProgressBytes.setText("تم تنزيل " + dlText + " م.ب");
            }
        });
    }

    @Override
    public void onCompleted(File apkFile) {
        runOnUiThread(() -> {
            // The file is stored before applyState and tryInstall run, so the install step can
            // find it.
            downloadedApk = apkFile;
            applyState(State.READY);
            // Installation is tried at once. The Install button stays visible for a later attempt.
            tryInstall();
        });
    }

    @Override
    public void onFailed(String errorMessage) {
        runOnUiThread(() -> {
            // The first failure, when a backup link exists, switches to that link instead of
            // showing an error. A second failure, or a model with no backup link, goes to FAILED.
            // The state stays DOWNLOADING during the switch, so back and onDestroy still cancel
            // the download.
            if (!triedBackupLink && model != null && model.hasBackupLink()) {
                triedBackupLink = true;
                Toast.makeText(this, "تعذر التحميل من الرابط الأول - جاري التحويل للرابط الاحتياطي ...", Toast.LENGTH_LONG).show();
                pbDownload.setProgress(0);
                tvProgressPercent.setText("0%");
                tvProgressBytes.setText("جاري المحاولة على الرابط الاحتياطي ...");
                boolean started = downloader.start(model.getBackupApkLink());
                if (!started) {
                    applyState(State.FAILED);
                    // Runs after applyState, which writes its default failure text, so the
                    // downloader's message replaces that text.
                    if (tvStatusMessage != null) tvStatusMessage.setText(errorMessage);
                }
            } else {
                applyState(State.FAILED);
                // An empty message keeps the default text that applyState wrote.
                if (tvStatusMessage != null && !TextUtils.isEmpty(errorMessage)) {
                    tvStatusMessage.setText(errorMessage);
                }
            }
        });
    }

    /**
     * btnLater is changed only in DOWNLOADING, where it is hidden, and in FAILED, where it is
     * shown for non-mandatory updates. IDLE and READY leave it as it was.
     */
    private void applyState(State s) {
        state = s;
        switch (s) {
            case IDLE:
                update_btn_prodect.setVisibility(View.GONE);
                note_prodect.setVisibility(View.GONE);
                btnUpdate.setVisibility(View.VISIBLE);
                btnInstall.setVisibility(View.GONE);
                btnRetry.setVisibility(View.GONE);
                btnFromWebsite.setVisibility(View.VISIBLE);
                layoutProgress.setVisibility(View.GONE);
                ivStatusIcon.setVisibility(View.GONE);
                tvStatusMessage.setVisibility(View.GONE);
                break;
            case DOWNLOADING:
                update_btn_prodect.setVisibility(View.GONE);
                note_prodect.setVisibility(View.GONE);
                btnUpdate.setVisibility(View.GONE);
                btnInstall.setVisibility(View.GONE);
                btnRetry.setVisibility(View.GONE);
                btnFromWebsite.setVisibility(View.GONE);
                btnLater.setVisibility(View.GONE);
                layoutProgress.setVisibility(View.VISIBLE);
                ivStatusIcon.setVisibility(View.GONE);
                tvStatusMessage.setVisibility(View.GONE);
                break;
            case READY:
                btnUpdate.setVisibility(View.GONE);
                btnInstall.setVisibility(View.VISIBLE);
                update_btn_prodect.setVisibility(View.VISIBLE);
                note_prodect.setVisibility(View.VISIBLE);
                btnRetry.setVisibility(View.GONE);
                btnFromWebsite.setVisibility(View.VISIBLE);
                layoutProgress.setVisibility(View.GONE);
                ivStatusIcon.setVisibility(View.VISIBLE);
                ivStatusIcon.setImageResource(R.drawable.ic_update_success);
                tvStatusMessage.setVisibility(View.VISIBLE);
                tvStatusMessage.setText("تم تحميل التحديث بنجاح ✅\nاضغط \" تثبيت الآن \" لإكمال العملية");
                break;
            case FAILED:
                update_btn_prodect.setVisibility(View.GONE);
                note_prodect.setVisibility(View.GONE);
                btnUpdate.setVisibility(View.GONE);
                btnInstall.setVisibility(View.GONE);
                btnRetry.setVisibility(View.VISIBLE);
                btnFromWebsite.setVisibility(View.VISIBLE);
                layoutProgress.setVisibility(View.GONE);
                ivStatusIcon.setVisibility(View.VISIBLE);
                ivStatusIcon.setImageResource(R.drawable.ic_update_fail);
                tvStatusMessage.setVisibility(View.VISIBLE);
                tvStatusMessage.setText("تعذر اكمال التحديث - يرجى المحاولة مرة أخرى ، أو تحميل التطبيق مباشرة من الموقع .");
                // Mandatory updates keep the later button hidden, so a failed download cannot
                // become a way out.
                if (!model.isMandatory()) btnLater.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void tryInstall() {
        // Checked before calling the installer, so a never-downloaded or deleted file goes
        // straight to FAILED.
        if (downloadedApk == null || !downloadedApk.exists()) {
            Toast.makeText(this, "ملف التحديث غير موجود - يرجى اعادة التحميل", Toast.LENGTH_LONG).show();
            applyState(State.FAILED);
            return;
        }

        ApkInstaller.InstallResult result = ApkInstaller.install(this, downloadedApk);
        // OK leaves the screen unchanged. A missing permission opens the settings dialog, a
        // missing file goes to FAILED, and no handler or any other result offers the website
        // fallback.
        switch (result) {
            case OK:
                break;
            case NEED_INSTALL_PERMISSION:
                showInstallPermissionDialog();
                break;
            case FILE_NOT_FOUND:
                Toast.makeText(this, "ملف التحديث غير موجود", Toast.LENGTH_LONG).show();
                applyState(State.FAILED);
                break;
            case NO_HANDLER:
                Toast.makeText(this, "لا يوجد تطبيق قادر على تثبيت ملفات APK",
                        Toast.LENGTH_LONG).show();
                showWebsiteFallbackDialog();
                break;
            default:
                Toast.makeText(this, "حدث خطأ غير متوقع أثناء التثبيت", Toast.LENGTH_LONG).show();
                showWebsiteFallbackDialog();
                break;
        }
    }

    private void showInstallPermissionDialog() {
        // Not cancelable, so a tap outside or back does not close it and the user must pick one of
        // the two buttons.
        new AlertDialog.Builder(this)
            .setTitle("صلاحية التثبيت")
            .setMessage("لإكمال التحديث ، يحتاج التطبيق لإذن منك بتثبيت تطبيقات من هذا المصدر .\n\n1. اضغط على \" فتح الإعدادات \" .\n2. فعّل خيار \" السماح من هذا المصدر \" .\n3. ارجع للتطبيق وسيكمل التثبيت تلقائياً .")
                .setPositiveButton("فتح الإعدادات", (d, w) -> {
                    UpdatePermissionHelper.openInstallUnknownSettings(this);
                })
                .setNegativeButton("إلغاء", null)
                .setCancelable(false)
                .show();
    }

    private void showWebsiteFallbackDialog() {
         // The negative button calls tryInstall again, which may show this same dialog again if
         // the result does not change.
         new AlertDialog.Builder(this)
             .setTitle("هل واجهت صعوبة بالتثبيت ؟")
                .setMessage("اذا كنت تواجه أي مشكلة بالتثبيت ، يمكنك تنزيل التطبيق مباشرة من موقعنا الرسمي .")
                .setPositiveButton("فتح الموقع", (d, w) -> openWebsite())
                .setNegativeButton("اعادة محاولة التثبيت", (d, w) -> tryInstall())
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored. Any return with request code 7702 retries the install, as
        // long as the downloaded file still exists.
        if (requestCode == 7702 && downloadedApk != null && downloadedApk.exists()) {
            tryInstall();
        }
    }

    private void openProtectInfo() {
        Intent it = new Intent(this, PlayProtectFixActivity.class);
        startActivity(it);
    }

    @Override
    protected void onDestroy() {
        // Only an active download is cancelled. Finished or failed downloads need no action here.
        if (downloader != null && state == State.DOWNLOADING) {
            downloader.cancel();
        }
        super.onDestroy();
    }
}
