/*
 * Collects lines in call order for one episode attempt, and buildReport prints a fixed header
 * followed by those lines. reset must be called between episodes, or earlier attempts' lines and
 * started flag carry over.
 */
package stats;

import java.util.ArrayList;
import java.util.List;

/** Keeps what happened while an episode was tried (servers, errors, whether it started) for the problem report. */
public class EpisodeReporter {

    private final List<String> events = new ArrayList<>();
    private boolean started;

    public void reset() {
        events.clear();
        started = false;
    }

    public void startSession(String section, String vidId, String url, String serverName) {
        events.add("server: " + serverName + " | " + url + " (" + section + " / " + vidId + ")");
    }

    public void markStarted() {
        started = true;
        events.add("started");
    }

    public void recordError(String type, int httpCode, boolean ready, int retryCount) {
        // A non-positive httpCode leaves the HTTP part out: code 503 before start on retry 2 reads
        // "error: " plus the type, then " HTTP 503 before start, retry 2".
        events.add("error: " + type + (httpCode > 0 ? " HTTP " + httpCode : "")
                + (ready ? " after start" : " before start") + ", retry " + retryCount);
    }

    public String buildReport(String eps, String cat, String vidId, String section, int catId,
                              String locale, String appVersion) {
        StringBuilder sb = new StringBuilder();
        sb.append("الحلقة: ").append(eps).append('\n')
                .append("القسم: ").append(cat).append(" (").append(section).append(" / ").append(catId).append(")\n")
                .append("رقم الفيديو: ").append(vidId).append('\n')
                .append("البلد: ").append(locale).append('\n')
                .append("الإصدار: ").append(appVersion).append('\n')
                .append("بدأ التشغيل: ").append(started ? "نعم" : "لا").append('\n');
        for (String e : events) sb.append("- ").append(e).append('\n');
        return sb.toString();
    }
}
