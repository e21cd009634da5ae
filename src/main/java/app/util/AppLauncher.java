/*
 * Static helpers that fetch text over HTTP with mirror retries, launch activities of a separately
 * installed app by class name, check connectivity and send links into a partner app. Every method
 * reads its hosts, packages and links from the static fields of AppConfig, and no state is kept
 * between calls. The three launch methods build an explicit Intent against AppConfig.packageName;
 * when starting it throws, each shows the same non-cancelable dialog offering a store link, a web
 * link or dismissal. The two link methods first confirm the partner package is installed, then
 * open a chooser limited to it, falling back to AdDialog or ChatProblemDialog.
 * loadWithMirrorFallback hands every request to fetchText, which blocks on the network, so both
 * must run off the main thread.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.galrino.cimodrama.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

/**
 * <p>
 * Utility class for launching and downloading external applications.
 * All configuration values are pulled from AppConfig.
 * </p>
 */
public class AppLauncher {

    public AppLauncher(Context context) {
    }

    /**
     * Downloads text content from a URL, with fallback to alternate domains.
     * If the primary domain fails, two mirror domains are tried in turn.
     *
     * @param url The primary URL to fetch content from
     * @return The text content, or null if all attempts fail
     */
    public static String loadWithMirrorFallback(String url) {
        // The primary URL is always tried first; mirrors are consulted only when it yields null
        // and the URL contains the origin host text. url must not be null.
        try {
            String result = fetchText(url);
            if (result != null) return result;

            if (url.contains("origin-site.example")) {
                String firstMirrorUrl = url.replace("origin-site.example", "mirror-one.example");
                String secondMirrorUrl = url.replace("origin-site.example", "mirror-two.example");
                
                // Mirrors are tried strictly in order and the first non-null body wins; the second
                // mirror is fetched only if the first also returns null.
                String r2 = fetchText(firstMirrorUrl);
                if (r2 != null) return r2;

                r2 = fetchText(secondMirrorUrl);
                if (r2 != null) return r2;
            }
            // A URL without the origin host gets no retry, so a failed primary fetch returns null
            // directly.
            return null;
        } catch (Exception e) {
            // fetchText handles IOException itself, so this path is reached through unchecked
            // exceptions, for example a ClassCastException when the URL does not open an
            // HttpURLConnection. The mirrors are then tried again in the same order, but an
            // exception thrown here is not caught and reaches the caller.
            if (url.contains("origin-site.example")) {
                String firstMirrorUrl = url.replace("origin-site.example", "mirror-one.example");
                String secondMirrorUrl = url.replace("origin-site.example", "mirror-two.example");
                
                String r = fetchText(firstMirrorUrl);
                if (r != null) return r;
                
                r = fetchText(secondMirrorUrl);
                if (r != null) return r;
            }
            return null;
        }
    }

    /**
     * Performs one request with the default GET method and returns the whole body as a string, or
     * null on a timeout, a malformed URL, an I/O error or any status other than 200.
     */
    private static String fetchText(String url) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;

        try {
            URL url1 = new URL(url);
            // The connection is wrapped by the Firebase Performance instrumentation so request
            // timing is recorded; the cast requires an http or https URL.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url1.openConnection());
            // Connecting waits at most 8 seconds and each read at most 10 seconds; exceeding
            // either throws SocketTimeoutException, which the first catch turns into null.
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(10000);
            connection.connect();

            // For status 400 and above getInputStream throws IOException, so error bodies are
            // never read and the method returns null through the IOException catch.
            InputStream stream = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(stream));
            StringBuffer response = new StringBuffer();
            String line;
            // readLine strips line terminators, so a body of "a\nb" comes back as "ab"; callers
            // receive the text without line breaks.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }

            String result = null;
            // Only exactly 200 counts as success: a 204 or other 2xx response is read in full and
            // still yields null.
            if (connection.getResponseCode() == 200) {
                result = response.toString();
            }

            return result;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return null;
        } catch (MalformedURLException e) {
            // A malformed URL, including a null one, returns null without printing a stack trace.
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The finally block runs on every path, releasing the connection and closing the
            // reader; a failure while closing is only printed.
            if (connection != null) {
                connection.disconnect();
            }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts an activity with detailed content information.
     * If the target component doesn't exist, shows a dialog to download a partner app.
     *
     * @param context       The Android context
     * @param id            Value for the "id" extra
     * @param eps           Value for the "eps" extra
     * @param cat           Category
     * @param serverMethod  Server Method
     * @param decode        Decode Method
     * @param arrayName     Value for the "array_name" extra
     * @param arrayUrl      Value for the "array_url" extra
     * @param position      Current Position
     * @param actClass      Activity Class to launch
     */
    public static void startActivityWithExtras(final Context context,
                                               final String id,
                                               final String eps,
                                               final String cat,
                                               final String serverMethod,
                                               final String decode,
                                               final ArrayList<String> arrayName,
                                               final ArrayList<String> arrayUrl,
                                               final int position,
                                               final String actClass) {
        // The target is named explicitly, so the action only travels with the Intent and does not
        // pick the handler.
        Intent intent = new Intent(Intent.ACTION_SEND);
        try {
            // The class name is the package plus "." plus actClass: package "com.example.player"
            // and actClass "PlayerActivity" give "com.example.player.PlayerActivity". If that
            // component is not installed, startActivity throws and the catch shows the download
            // dialog.
            intent.setComponent(new ComponentName(AppConfig.packageName,
                    AppConfig.packageName + "." + actClass));
            intent.putExtra("id", id);
            intent.putExtra("eps", eps);
            intent.putExtra("cat", cat);
            intent.putExtra("serverMethod", serverMethod);
            intent.putExtra("decode", decode);
            // position is stored as an int under "pos"; the two lists go in through the
            // Serializable overload, so the receiving activity must read them with the same keys
            // and types.
            intent.putExtra("pos", position);
            intent.putExtra("array_name", arrayName);
            intent.putExtra("array_url", arrayUrl);
            // NEW_TASK lets a context that is not an Activity start the target; CLEAR_TOP brings
            // an existing instance forward by clearing activities above it in its task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            // Show dialog to download partner app
            final Uri market = Uri.parse(AppConfig.googleStoreUrl);
            // Both URIs are parsed before the dialog is built so the click listeners can capture
            // them as final values.
            final Uri web = Uri.parse(AppConfig.webUrl);

            AlertDialog.Builder adb;
            try {
                // The themed builder is tried first; if constructing it throws, a builder with the
                // default theme is used instead.
                adb = new AlertDialog.Builder(context, R.style.AppTheme_Dark_Dialog);
            } catch (Exception e1) {
                adb = new AlertDialog.Builder(context);
            }

            adb.setTitle("تحميل مشغل خارجي");
            adb.setMessage("لكي تعمل جميع مشغلات هذا التطبيق لجميع الأقسام "
                    + "يجب تحميل تطبيق خارجي لكي يستمر هذا التطبيق في العمل "
                    + ".. " + " "
                    + "ولا تقوموا بحذف هذا التطبيق لأن قوائم المسلسلات والأفلام ولجميع الاقسام ستبقى في هذا التطبيق والمشغل سيكون في تطبيق آخر"
                    + " ..  "
                    + "قم بتحميل تطبيق المشغل الخارجي الآن ولن تشعر بأي فرق عما كان الوضع عليه");
            // Being non-cancelable, the dialog ignores the back key and outside touches, so the
            // user must pick one of the three buttons.
            adb.setCancelable(false);
            adb.setPositiveButton("من متجر جوجل",
                    new DialogInterface.OnClickListener() {

                        // Opens the store URI from AppConfig.googleStoreUrl with whatever app
                        // handles it; this call has no try around it.
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, market);
                            context.startActivity(intent);
                        }
                    });
            adb.setNegativeButton("من رابط خارجي",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Any failure opening the web link, such as no app handling the URI,
                            // is swallowed; the dialog has already closed at that point.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, web);
                                context.startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    });
            adb.setNeutralButton("ليس الآن",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancelling just closes the dialog; the activity launch is not
                            // retried.
                            dialog.cancel();
                        }
                    });
            // The icon is set on the built dialog rather than the builder; show needs a context
            // that can host a window, such as an Activity.
            AlertDialog ad = adb.create();
            ad.setIcon(R.drawable.ic_launcher);
            ad.show();
        }
    }

    /**
     * Opens a component of the app.
     * If the target component doesn't exist, shows a dialog to download a partner app.
     *
     * @param context  The Android context
     * @param actClass Activity Class name
     */
    public static void openAppComponent(final Context context, final String actClass) {
        // The same explicit target naming as startActivityWithExtras, but no extras and no flags
        // are added, so the target joins the caller's task.
        Intent intent = new Intent(Intent.ACTION_SEND);
        try {
            intent.setComponent(new ComponentName(AppConfig.packageName,
                    AppConfig.packageName + "." + actClass));
            // A missing component throws here and falls through to the same download dialog.
            context.startActivity(intent);
        } catch (Exception e) {
            // Show dialog to download partner app
            final Uri market = Uri.parse(AppConfig.googleStoreUrl);
            final Uri web = Uri.parse(AppConfig.webUrl);

            AlertDialog.Builder adb;
            try {
                // Same themed-then-default builder choice as in the other launch methods.
                adb = new AlertDialog.Builder(context, R.style.AppTheme_Dark_Dialog);
            } catch (Exception e1) {
                adb = new AlertDialog.Builder(context);
            }

            adb.setTitle("تحميل مشغل خارجي");
            adb.setMessage("لكي تعمل جميع مشغلات هذا التطبيق لجميع الأقسام "
                    + "يجب تحميل تطبيق خارجي لكي يستمر هذا التطبيق في العمل "
                    + ".. " + " "
                    + "ولا تقوموا بحذف هذا التطبيق لأن قوائم المسلسلات والأفلام ولجميع الاقسام ستبقى في هذا التطبيق والمشغل سيكون في تطبيق آخر"
                    + " .. "
                    + "قم بتحميل تطبيق المشغل الخارجي الآن ولن تشعر بأي فرق عما كان الوضع عليه");
            // The dialog text, buttons and non-cancelable setting match startActivityWithExtras,
            // so changes to one copy must be repeated in the others.
            adb.setCancelable(false);
            adb.setPositiveButton("من متجر جوجل",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, market);
                            context.startActivity(intent);
                        }
                    });
            adb.setNegativeButton("من رابط خارجي",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, web);
                                context.startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    });
            adb.setNeutralButton("ليس الآن",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog ad = adb.create();
            ad.setIcon(R.drawable.ic_launcher);
            ad.show();
        }
    }

    /**
     * Starts an activity with basic content IDs.
     * If the target component doesn't exist, shows a dialog to download a partner app.
     *
     * @param context      The Android context
     * @param id           Value for the "id" extra
     * @param eps          Value for the "eps" extra
     * @param cat          Category
     * @param serverMethod Server Method
     * @param decode       Decode Method
     * @param actClass     Activity Class to launch
     */
    public static void startActivityWithIds(final Context context,
                                            final String id,
                                            final String eps,
                                            final String cat,
                                            final String serverMethod,
                                            final String decode,
                                            final String actClass) {
        // Carries the five string extras of startActivityWithExtras but neither the position nor
        // the two lists.
        Intent intent = new Intent(Intent.ACTION_SEND);
        try {
            intent.setComponent(new ComponentName(AppConfig.packageName,
                    AppConfig.packageName + "." + actClass));
            intent.putExtra("id", id);
            intent.putExtra("eps", eps);
            intent.putExtra("cat", cat);
            intent.putExtra("serverMethod", serverMethod);
            intent.putExtra("decode", decode);
            // Same NEW_TASK and CLEAR_TOP pair as startActivityWithExtras, so behaviour from a
            // non-Activity context is the same.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A missing component throws here and leads to the download dialog below.
            context.startActivity(intent);
        } catch (Exception e) {
            // Show dialog to download partner app
            final Uri market = Uri.parse(AppConfig.googleStoreUrl);
            final Uri web = Uri.parse(AppConfig.webUrl);

            AlertDialog.Builder adb;
            try {
                adb = new AlertDialog.Builder(context, R.style.AppTheme_Dark_Dialog);
            } catch (Exception e1) {
                adb = new AlertDialog.Builder(context);
            }

            adb.setTitle("تحميل مشغل خارجي");
            adb.setMessage("لكي تعمل جميع مشغلات هذا التطبيق لجميع الأقسام "
                    + "يجب تحميل تطبيق خارجي لكي يستمر هذا التطبيق في العمل "
                    + ".. " + " "
                    + "ولا تقوموا بحذف هذا التطبيق لأن قوائم المسلسلات والأفلام ولجميع الاقسام ستبقى في هذا التطبيق والمشغل سيكون في تطبيق آخر"
                    + " ..  "
                    + "قم بتحميل تطبيق المشغل الخارجي الآن ولن تشعر بأي فرق عما كان الوضع عليه");
            adb.setCancelable(false);
            adb.setPositiveButton("من متجر جوجل",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, market);
                            context.startActivity(intent);
                        }
                    });
            adb.setNegativeButton("من رابط خارجي",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, web);
                                context.startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    });
            adb.setNeutralButton("ليس الآن",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog ad = adb.create();
            ad.setIcon(R.drawable.ic_launcher);
            ad.show();
        }
    }

    /**
     * Checks if the device has an active internet connection.
     *
     * @param activity The activity context
     * @return true if connected to the internet, false otherwise
     */
    public static boolean isNetworkConnected(Activity activity) {
        // A null ConnectivityManager is treated as offline.
        ConnectivityManager cm = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            // Scans every network the platform reports and returns true at the first one in the
            // CONNECTED state; a null or empty array gives false. A connected network does not
            // prove a given server is reachable.
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Opens a link in the partner application.
     * If that app is not installed or can't handle the link, shows a download dialog.
     *
     * @param context          The Android context
     * @param appPackageName   Value whose part after '#' (or the whole value) is appended to the link prefix
     */
    public static void openAppInStore(Context context, String appPackageName) {
        // The outer try catches whatever the two inner catches miss, including a
        // NullPointerException from a null appPackageName, and shows AdDialog as well.
        try {
            try {
                String dialogAdid = appPackageName;
                // Only the text after the first '#' is kept: "abc#123" gives "123", "a#b#c" gives
                // "b#c", and a value with no '#' is used whole.
                if (appPackageName.contains("#")) {
                    dialogAdid = appPackageName.substring(appPackageName.indexOf("#") + 1);
                }
                Uri uriUrl = Uri.parse(AppConfig.storeUrlPrefix + dialogAdid);
                // Throws NameNotFoundException when the partner app is not installed
                context.getPackageManager().getPackageInfo(
                        AppConfig.appPackage, 0);
                // setPackage limits resolution to the partner app, so no other handler of the URI
                // is offered; if the partner has no matching activity, ActivityNotFoundException
                // leads to AdDialog.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uriUrl);
                goToMarket
                        .setPackage(AppConfig.appPackage);
                // NEW_TASK is set on the inner intent so the partner activity opens in its own
                // task once picked from the chooser.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                goToMarket.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The chooser title is a fixed prefix joined to AppConfig.appName with no
                // separator added between them.
                context.startActivity(Intent.createChooser(goToMarket, "افتح تطبيق"
                        + AppConfig.appName));
            } catch (PackageManager.NameNotFoundException e) {
                try {
                    // Reached when getPackageInfo reports the partner package is not installed;
                    // AdDialog is given the app name twice, its package and its image URL.
                    AdDialog adDialog = new AdDialog(context,
                            AppConfig.appName, AppConfig.appName,
                            AppConfig.appPackage, AppConfig.imageUrl);
                    adDialog.show();
                } catch (Exception ex) {
                    // Failures while building or showing the dialog are logged at verbose level
                    // under the tag "ex" and otherwise ignored.
                    Log.v("ex", ex.toString());
                }
            } catch (ActivityNotFoundException anfe) {
                try {
                    // The package is installed but nothing in it resolves the intent, so the same
                    // AdDialog is offered.
                    AdDialog adDialog = new AdDialog(context,
                            AppConfig.appName, AppConfig.appName,
                            AppConfig.appPackage, AppConfig.imageUrl);
                    adDialog.show();
                } catch (Exception ex) {
                    Log.v("ex", ex.toString());
                }
            }
        } catch (Exception e) {
            try {
                // Any other failure, such as a runtime exception from startActivity, also ends in
                // AdDialog.
                AdDialog adDialog = new AdDialog(context,
                        AppConfig.appName, AppConfig.appName,
                        AppConfig.appPackage, AppConfig.imageUrl);
                adDialog.show();
            } catch (Exception ex) {
                Log.v("ex", ex.toString());
            }
        }
    }

    /**
     * Opens a link in the partner application, with fallback to chat problem dialog
     * when that app is not installed.
     *
     * @param context          The Android context
     * @param appPackageName   Value whose part after '#' (or the whole value) is appended to the link prefix
     */
    public static void openAppInStoreWithFallback(Context context, String appPackageName) {
        // Follows the same steps as openAppInStore; only the handling of a partner package that is
        // not installed differs.
        try {
            try {
                // The same '#' split applies: "abc#123" gives "123", and a value without '#' is
                // appended whole to AppConfig.storeUrlPrefix.
                String dialogAdid = appPackageName;
                if (appPackageName.contains("#")) {
                    dialogAdid = appPackageName.substring(appPackageName.indexOf("#") + 1);
                }
                Uri uriUrl = Uri.parse(AppConfig.storeUrlPrefix + dialogAdid);
                // Throws NameNotFoundException when the partner app is not installed
                context.getPackageManager().getPackageInfo(
                        AppConfig.appPackage, 0);
                // The chooser is limited to AppConfig.appPackage exactly as in openAppInStore.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uriUrl);
                goToMarket
                        .setPackage(AppConfig.appPackage);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                goToMarket.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(Intent.createChooser(goToMarket, "افتح تطبيق"
                        + AppConfig.appName));
            } catch (PackageManager.NameNotFoundException e) {
                try {
                    // When the partner package is missing, ChatProblemDialog is shown instead of
                    // AdDialog; it receives the name and package but no image URL.
                    ChatProblemDialog chatProblemDialog = new ChatProblemDialog(context,
                            AppConfig.appName, AppConfig.appName,
                            AppConfig.appPackage);
                    chatProblemDialog.show();
                } catch (Exception ex) {
                    Log.v("ex", ex.toString());
                }
            } catch (ActivityNotFoundException anfe) {
                try {
                    // An installed partner with no matching activity still falls back to AdDialog,
                    // as in openAppInStore.
                    AdDialog adDialog = new AdDialog(context,
                            AppConfig.appName, AppConfig.appName,
                            AppConfig.appPackage, AppConfig.imageUrl);
                    adDialog.show();
                } catch (Exception ex) {
                    Log.v("ex", ex.toString());
                }
            }
        } catch (Exception e) {
            try {
                // Any other failure, including a null appPackageName, ends in AdDialog; its own
                // errors are only logged.
                AdDialog adDialog = new AdDialog(context,
                        AppConfig.appName, AppConfig.appName,
                        AppConfig.appPackage, AppConfig.imageUrl);
                adDialog.show();
            } catch (Exception ex) {
                Log.v("ex", ex.toString());
            }
        }
    }
}
