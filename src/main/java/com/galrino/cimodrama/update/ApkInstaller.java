/*
 * Checks that the file exists and that the app may request package installs, then sends an
 * ACTION_VIEW intent with the APK MIME type. Each outcome, including a missing handler or any
 * other exception, maps to an InstallResult instead of being thrown.
 */
package com.galrino.cimodrama.update;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/** Hands a downloaded APK to the system's package installer. */
public class ApkInstaller {

    public enum InstallResult { OK, NEED_INSTALL_PERMISSION, FILE_NOT_FOUND, NO_HANDLER, ERROR }

    private static final String APK_MIME = "application/vnd.android.package-archive";

    public static InstallResult install(Activity activity, File apk) {
        if (apk == null || !apk.exists()) return InstallResult.FILE_NOT_FOUND;
        if (!UpdatePermissionHelper.canRequestPackageInstalls(activity)) {
            return InstallResult.NEED_INSTALL_PERMISSION;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", apk);
                intent.setDataAndType(uri, APK_MIME);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setDataAndType(Uri.fromFile(apk), APK_MIME);
            }
            // NEW_TASK lets the installer screen start as its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return InstallResult.OK;
        } catch (ActivityNotFoundException e) {
            return InstallResult.NO_HANDLER;
        } catch (Exception e) {
            return InstallResult.ERROR;
        }
    }
}
