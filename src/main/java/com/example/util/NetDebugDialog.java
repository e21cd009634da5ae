/*
 * Runs a network diagnosis off the main thread and shows the outcome as a numeric error code in an
 * AlertDialog on the calling Activity. show starts a thread that calls diagnose. diagnose first
 * inspects the ConnectivityManager networks for an INTERNET-capable transport and VALIDATED
 * status, and only when nothing is validated does it fall back to HTTP probes: a GET of the app
 * server's ping.txt through pingServerDetailed, then GETs of the 204 check URLs through any204Ok.
 * Failed server pings become codes by substring matching on PingResult.detail, so the failure
 * texts in pingServerDetailed and the checks in mapPingErrorToCode must stay in step.
 */
package com.example.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import androidx.appcompat.app.AlertDialog;

import com.galrino.cimodrama.Main0Activity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

public class NetDebugDialog {

    // ===== Error Codes =====
    public static final int OK = 0;

    // Device issues (no upstream)
    public static final int ERR_CM_NULL = 9001;
    public static final int ERR_NO_NETWORKS = 9002;
    public static final int ERR_NO_INTERNET_CAP = 9003;
    /**
     * Returned when no network is validated and both 204 probes fail, whether or not the server
     * ping succeeded.
     */
    public static final int ERR_NOT_VALIDATED_AND_204_FAIL = 9201;

    // Server issues (upstream up)
    public static final int ERR_SERVER_DNS = 9101;
    public static final int ERR_SERVER_SSL = 9102;
    public static final int ERR_SERVER_CLOUDFLARE_403 = 9103;
    public static final int ERR_SERVER_CLOUDFLARE_1020 = 9104;
    public static final int ERR_SERVER_5XX = 9105;
    public static final int ERR_SERVER_TIMEOUT = 9106;
    public static final int ERR_SERVER_HTTP_OTHER = 9107;
    /**
     * Also used when getAllNetworks throws, and for any ping failure whose detail matches none of
     * the other substrings.
     */
    public static final int ERR_SERVER_OTHER = 9108;


    private static final String TAG = "NetDebugDialog";

    /**
     * Applied separately to connect and to read, so one probe can block for roughly twice this
     * long. diagnose may run three probes in sequence (the server ping and two 204 URLs).
     */
    private static final int TIMEOUT_MS = 2500;

    /**
     * Tried in order by any204Ok; the first one that answers 204 ends the check.
     */
    private static final String[] TEST_204_URLS = new String[] {
            "https://clients3.google.com/generate_204",
            "https://connectivitycheck.gstatic.com/generate_204"
    };

    /**
     * شغّل التشخيص في نفس الـ Activity وورّي Dialog.
     */
    public static void show(final Activity activity) {
        show(activity, "مشكلة اتصال");
    }

    /**
     * The title is shown as given; the body carries only the code, e.g. "Error 9106" after a ping
     * timeout.
     */
    public static void show(final Activity activity, final String title) {
        // The probes do blocking network I/O, which Android rejects on the main thread, so
        // diagnosis runs on a plain background thread.
        new Thread(() -> {
            DiagnosticResult r = diagnose(activity);

            String message =
                    "سبب المشكلة: Error " + r.code;


            activity.runOnUiThread(() -> {
                // The user may leave while the probes run; showing a dialog on a finishing or
                // destroyed Activity would fail, so the result is dropped instead.
                if (activity.isFinishing() || activity.isDestroyed()) return;
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(true)
                        .setPositiveButton("OK", null)
                        .show();
            });
        }).start();
    }

    private static class DiagnosticResult {
        final int code;
        final String detail;
        DiagnosticResult(int code, String detail) {
            this.code = code;
            this.detail = detail;
        }
    }

    /**
     * Returns at the first decisive step, so the order of the checks fixes which code wins when
     * several problems exist at once.
     */
    private static DiagnosticResult diagnose(Context context) {

        // 0) ConnectivityManager
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return new DiagnosticResult(ERR_CM_NULL, "ConnectivityManager is null");
        }

        Network[] networks;
        try {
            // An exception here is reported under ERR_SERVER_OTHER, the same code as an
            // unclassified ping failure.
            networks = cm.getAllNetworks();
        } catch (Exception e) {
            // لو حصل استثناء فعليًا من السيستم
            return new DiagnosticResult(ERR_SERVER_OTHER, "getAllNetworks() exception: " + e);
        }

        // 1) No networks
        if (networks == null || networks.length == 0) {
            return new DiagnosticResult(ERR_NO_NETWORKS, "No networks at all");
        }

        boolean anyInternetCap = false;
        boolean anyValidated = false;

        for (Network n : networks) {
            NetworkCapabilities nc = cm.getNetworkCapabilities(n);
            // Capabilities can be null for a network that went away after getAllNetworks; such
            // entries are skipped rather than counted.
            if (nc == null) continue;

            boolean hasInternet =
                    nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            boolean hasValidated =
                    nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);

            // Only these five transports count. A network reporting INTERNET over any other
            // transport is ignored for both flags.
            boolean hasTransport =
                    nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                            nc.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) ||
                            nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN);

            if (hasTransport && hasInternet) anyInternetCap = true;
            // VALIDATED alone is not enough; it must come with a listed transport and INTERNET, so
            // anyValidated implies anyInternetCap.
            if (hasTransport && hasInternet && hasValidated) anyValidated = true;
        }

        // 2) No INTERNET capability on any network
        if (!anyInternetCap) {
            return new DiagnosticResult(ERR_NO_INTERNET_CAP,
                    "Networks exist but none has INTERNET capability + valid transport");
        }

        // لو عندك VALIDATED => نسيب قرار الإنترنت للسيستم
        if (anyValidated) {
            // The system's validation is trusted, and no HTTP probe is made.
            return new DiagnosticResult(OK, "Any network is VALIDATED (internet should be OK)");
        }

        // 3) NO VALIDATED anywhere → شوف 204 أو server ping
        String pingUrl = null;
        try { pingUrl = Main0Activity.baseUrl + "ping.txt" ; } catch (Exception ignored) {}

        if (pingUrl != null) {
            PingResult pr = pingServerDetailed(pingUrl);
            // The server answered "ok" even though the system never validated a network, so the
            // 204 probes decide between a restricted link and OK.
            if (pr.ok) {
                // السيرفر ماشي بس مفيش VALIDATED = كمان حاجة أقل ثقة في الإنترنت
                boolean any204 = any204Ok();
                if (!any204) {
                    return new DiagnosticResult(ERR_NOT_VALIDATED_AND_204_FAIL,
                            "Server ping OK, but not validated and 204 checks failed (possible captive portal/restricted internet)");
                }
                return new DiagnosticResult(OK,
                        "Server ping OK, 204 OK too (device may not report VALIDATED)");
            } else {
                // For example, a read timeout gives detail "Timeout (SocketTimeoutException)",
                // which maps to ERR_SERVER_TIMEOUT (9106).
                return new DiagnosticResult(mapPingErrorToCode(pr),
                        "Server ping failed: " + pr.detail);
            }
        }

        // لو مفيش URL، نرجع لفحص 204 فقط
        boolean any204 = any204Ok();
        if (!any204) {
            return new DiagnosticResult(ERR_NOT_VALIDATED_AND_204_FAIL,
                    "No VALIDATED + all 204 checks failed");
        }
        return new DiagnosticResult(OK, "204 OK but not validated (device may not set VALIDATED)");
    }

    /** يحوّل نتيجة ping التفصيلية لكود خطأ */
    private static int mapPingErrorToCode(PingResult pr) {
        // The checks run top to bottom and the first match wins. "HTTP 403 (possible
        // Cloudflare/WAF block)" yields 9103 before the generic "HTTP " prefix can give 9107, and
        // "HTTP 503 (server 5xx)" yields 9105.
        String m = pr.detail != null ? pr.detail : "";
        if (m.contains("DNS failure")) return ERR_SERVER_DNS;
        if (m.contains("SSL Handshake")) return ERR_SERVER_SSL;
        if (m.contains("HTTP 403")) return ERR_SERVER_CLOUDFLARE_403;
        if (m.contains("1020")) return ERR_SERVER_CLOUDFLARE_1020;
        if (m.contains("5xx") || m.startsWith("HTTP 5")) return ERR_SERVER_5XX;
        if (m.contains("Timeout")) return ERR_SERVER_TIMEOUT;
        if (m.startsWith("HTTP ")) return ERR_SERVER_HTTP_OTHER;
        return ERR_SERVER_OTHER;
    }

    // ============= Ping helpers =============

    private static boolean any204Ok() {
        for (String url : TEST_204_URLS) {
            if (ping204(url)) return true;
        }
        return false;
    }

    private static boolean ping204(String url) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("GET");
            con.setUseCaches(false);
            // Redirects are not followed, so a captive portal answering with a redirect shows up
            // as a non-204 code and the probe fails.
            con.setInstanceFollowRedirects(false);
            con.setConnectTimeout(TIMEOUT_MS);
            con.setReadTimeout(TIMEOUT_MS);
            con.setRequestProperty("User-Agent", "Android");
            con.setRequestProperty("Connection", "close");
            con.connect();
            int code = con.getResponseCode();
            int len = con.getContentLength();
            // A Content-Length of -1 means the length is unknown and is accepted. Any declared
            // body, such as a portal's 200 page, fails the check.
            return code == 204 && (len == 0 || len == -1);
        } catch (Exception e) {
            // Every exception, including a timeout or DNS failure, counts as a failed probe
            // without further detail.
            return false;
        } finally {
            // Disconnect runs on every path, and its own errors are swallowed so they cannot
            // replace the result already returned.
            if (con != null) try { con.disconnect(); } catch (Exception ignored) {}
        }
    }

    private static class PingResult {
        final boolean ok;
        final String detail;
        private PingResult(boolean ok, String detail) {
            this.ok = ok;
            this.detail = detail;
        }
        static PingResult ok(String d) { return new PingResult(true, d); }
        static PingResult fail(String d) { return new PingResult(false, d); }
    }

    /**
     * Success means HTTP 200 with a body equal to "ok" after trimming, ignoring case. Every other
     * outcome is a failure whose detail text is later matched by mapPingErrorToCode.
     */
    private static PingResult pingServerDetailed(String fullUrl) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(fullUrl).openConnection();
            con.setRequestMethod("GET");
            con.setUseCaches(false);
            con.setInstanceFollowRedirects(false);
            con.setConnectTimeout(TIMEOUT_MS);
            con.setReadTimeout(TIMEOUT_MS);
            con.setRequestProperty("User-Agent", "Android");
            con.setRequestProperty("Connection", "close");

            con.connect();

            int code = con.getResponseCode();

            if (code == 200) {
                InputStream in = con.getInputStream();
                // A single read of at most 16 bytes is made, so the check relies on the first
                // chunk; "OK\n" trims to "OK" and passes.
                byte[] buf = new byte[16];
                int n = in.read(buf);
                if (n > 0) {
                    String body = new String(buf, 0, n).trim();
                    if ("ok".equalsIgnoreCase(body)) {
                        return PingResult.ok("OK");
                    } else {
                        return PingResult.fail("HTTP 200 but body != ok (" + body + ")");
                    }
                } else {
                    return PingResult.fail("HTTP 200 but empty body");
                }
            } else if (code == 403) {
                return PingResult.fail("HTTP 403 (possible Cloudflare/WAF block)");
            } else if (code >= 500) {
                return PingResult.fail("HTTP " + code + " (server 5xx)");
            } else {
                // Includes redirects because they are not followed, e.g. a 301 becomes "HTTP 301"
                // and maps to ERR_SERVER_HTTP_OTHER.
                return PingResult.fail("HTTP " + code);
            }
        } catch (UnknownHostException e) {
            return PingResult.fail("DNS failure (UnknownHostException)");
        } catch (SSLHandshakeException e) {
            return PingResult.fail("SSL Handshake failure (SSLHandshakeException)");
        } catch (SocketTimeoutException e) {
            return PingResult.fail("Timeout (SocketTimeoutException)");
        } catch (Exception e) {
            // Only the exception's simple class name is kept, so these failures map to
            // ERR_SERVER_OTHER.
            return PingResult.fail("Other exception: " + e.getClass().getSimpleName());
        } finally {
            if (con != null) try { con.disconnect(); } catch (Exception ignored) {}
        }
    }
}
