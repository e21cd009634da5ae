/*
 * Helps an app install its own downloaded update by checking and requesting the permissions that
 * step needs, and by giving the user install advice text. The checks and requests come in pairs: a
 * needs or can method reports whether action is required, and a matching method asks the user.
 * Each pair is version-gated so the same calls can run on any API level. The request codes let the
 * calling activity tell apart the results that come back to it, and the tip methods return
 * ready-made strings for display.
 */
package com.galrino.cimodrama.update;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class UpdatePermissionHelper {

    /**
     * Distinct codes so the caller's onRequestPermissionsResult and onActivityResult can tell
     * which of the three requests a result belongs to; this class does not handle those callbacks
     * itself.
     */
    public static final int REQ_NOTIFICATIONS = 7701;
    public static final int REQ_INSTALL_UNKNOWN = 7702;
    public static final int REQ_STORAGE_LEGACY = 7703;

    /**
     * Returns false below API 33 because POST_NOTIFICATIONS is only a runtime permission from that
     * level, so callers need not check the version before deciding to request.
     */
    public static boolean needsNotificationPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return false;
        return androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Does nothing below API 33, which matches needsNotificationPermission always returning false
     * there.
     */
    public static void requestNotificationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            androidx.core.app.ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.POST_NOTIFICATIONS},
                REQ_NOTIFICATIONS);
        }
    }

    /**
     * Below API 26 there is no per-app install permission to query here, so it reports true and
     * leaves any blocking to the system installer.
     */
    public static boolean canRequestPackageInstalls(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    /**
     * On API 26 and up this opens this app's own install-sources screen for a result, so the
     * caller can recheck canRequestPackageInstalls when it returns. Older versions only get the
     * general security screen.
     */
    public static void openInstallUnknownSettings(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, REQ_INSTALL_UNKNOWN);
            } else {
                activity.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
            }
        } catch (Exception e) {
            try {
                activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns false from API 29, so the storage permission is only ever requested on older
     * versions.
     */
    public static boolean needsLegacyStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return false;
        return androidx.core.content.ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Not version-gated itself; callers are expected to check needsLegacyStoragePermission first.
     */
    public static void requestLegacyStoragePermission(Activity activity) {
        androidx.core.app.ActivityCompat.requestPermissions(activity,
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
            REQ_STORAGE_LEGACY);
    }

    /**
     * Picks advice from the device's manufacturer and brand, lower-cased, with null turned into an
     * empty string so the contains checks cannot fail. Branches are tested in order and the first
     * match wins. An empty or unknown value falls through to the general tip at the end.
     */
    public static String getDeviceSpecificTip() {
        String manufacturerRaw = android.os.Build.MANUFACTURER;
        String manufacturer = manufacturerRaw == null ? "" : manufacturerRaw.toLowerCase();
        String brandRaw = android.os.Build.BRAND;
        String brand = brandRaw == null ? "" : brandRaw.toLowerCase();

        if (manufacturer.contains("xiaomi") || brand.contains("xiaomi") || brand.contains("redmi") || brand.contains("poco")) {
            return "🔸 جهازك من شاومي (MIUI) :\n"
                    + "اذا ظهرت رسالة \"تم حظر التثبيت بواسطة Play Protect\" :\n"
                    + "1. اضغط على \" التثبيت على أي حال \" أو \" More details \" ثم \" Install anyway \" .\n"
                    + "2. اذا لم تظهر هذه الرسالة افتح متجر Play Store > الإعدادات > Play Protect > أوقفه مؤقتاً .\n"
                    + "3. اذا طلب جهازك التحقق من الأمان قبل التثبيت ، تحقق ثم أكمل التثبيت .";
        }
        if (manufacturer.contains("huawei") || brand.contains("huawei") || brand.contains("honor")) {
            return "🔸 جهازك من هواوي (EMUI) :\n"
                    + "1. اذا طلب جهازك السماح من \" الإعدادات > الأمان \" قم بذلك .\n"
                    + "2. اذا ظهرت رسالة من خدمة فحص الأمان ، اختر \" تثبيت على أي حال \" .\n"
                    + "3. اذا تأخر التثبيت ، فعّل التطبيق من \" مدير الهاتف > التطبيقات المحمية \" .";
        }
        if (manufacturer.contains("oppo") || brand.contains("oppo") || brand.contains("realme")) {
            return "🔸 جهازك من اوبو / ريلمي (ColorOS) :\n"
                    + "1. عند ظهور تحذير الأمان ، اضغط \" تثبيت على أي حال \" .\n"
                    + "2. اذا تم رفض التثبيت ، افتح الإعدادات > كلمة المرور والأمان > أمان النظام > السماح بتثبيت تطبيقات خارجية .";
        }
        if (manufacturer.contains("vivo") || brand.contains("vivo")) {
            return "🔸 جهازك من فيفو (Funtouch OS) :\n"
                    + "1. عند ظهور تحذير الأمان ، اختر \" المتابعة \" أو \" تثبيت على أي حال \" .\n"
                    + "2. اذا تأخر التثبيت ، فعّل التطبيق من \" iManager > مدير التطبيقات \" .";
        }
        if (manufacturer.contains("samsung") || brand.contains("samsung")) {
            return "🔸 جهازك من سامسونج (One UI) :\n"
                    + "1. اذا ظهر تحذير \" Play Protect \" ، اضغط على \" More details \" ثم \" Install anyway \" .\n"
                    + "2. اذا طلب \" Auto Blocker \" ، أوقفه مؤقتاً من الإعدادات > الأمان والخصوصية .";
        }
        return "🔸 نصيحة عامة :\n"
                + "اذا ظهرت رسالة تحذير من جوجل بلاي بروتكت ، اضغط على \" المزيد من التفاصيل \" ثم \" التثبيت على أي حال \" .\n"
                + "اذا لم يبدأ التثبيت ، تأكد من تفعيل \" السماح بتثبيت من هذا المصدر \" للتطبيق .";
    }

    /**
     * Fixed text that does not depend on the device, so it can be shown alongside the
     * device-specific tip.
     */
    public static String getGenericPlayProtectTip() {
        return "💡 معلومة مهمة :\n"
                + "هذا التحديث يتم تنزيله من خارج متجر جوجل بلاي .\n"
                + "قد تظهر لك رسالة تحذيرية من \" Play Protect \" - اضغط على \" المزيد من التفاصيل \" ثم \" التثبيت على أي حال \" "
                + "لإكمال التحديث بأمان .";
    }
}
