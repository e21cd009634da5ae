/*
 * Builds one ACTION_SEND chooser intent that starts as plain text. It becomes a PNG attachment
 * only when the bitmap is written and given a content URI.
 */
package helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shares a Raha result: the image (saved to the cache's share/ folder and handed on through the
 * app's FileProvider) with its text, or the text alone when there is no image.
 */
public class ShareHelper {

    public static void shareImage(Activity activity, String text, Bitmap bitmap) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_TEXT, text);
        send.setType("text/plain");
        if (bitmap != null) {
            try {
                File dir = new File(activity.getCacheDir(), "share");
                dir.mkdirs();
                // The file name is fixed, so each share overwrites the previous image.
                File file = new File(dir, "raha_result.png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                // The authority must match the app's FileProvider declaration. If it does not, the
                // exception leaves the intent as text/plain, because the type is changed only
                // after the URI is obtained.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
                send.putExtra(Intent.EXTRA_STREAM, uri);
                send.setType("image/png");
                // Lets the receiving app open the content URI without needing any storage
                // permission of its own.
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception ignored) {
                // the text alone is shared
            }
        }
        activity.startActivity(Intent.createChooser(send, "مشاركة النتيجة"));
    }

    public static void share(Activity activity, String text, Bitmap bitmap) {
        shareImage(activity, text, bitmap);
    }
}
