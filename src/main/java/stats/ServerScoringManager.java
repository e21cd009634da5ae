/*
 * Wraps ServerScoreDb: sortByScore reorders a caller's list in place by the hosts' stored scores,
 * and the record methods update the store and, when analytics is given, log a matching event.
 */
package stats;

import android.content.Context;
import android.os.Bundle;

import com.example.util.ServerScoreDb;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Orders servers by their hosts' stored scores (ServerScoreDb) and records each host's success
 * (with its start-up time) or failure.
 */
public class ServerScoringManager {

    private final ServerScoreDb db;
    private final FirebaseAnalytics analytics;

    public ServerScoringManager(Context context, FirebaseAnalytics analytics) {
        this.db = ServerScoreDb.getInstance(context);
        this.analytics = analytics;
    }

    /**
     * Best score first; the host that last played comes before all. Hosts with no record score as
     * a fresh host (50). The sort is stable, so equal scores keep the incoming order.
     */
    public <T> void sortByScore(List<T> list, String lastSuccessHost, Function<T, String> hostOf) {
        // All scores are read once before sorting, so the comparator does no database work.
        Map<String, ServerScoreDb.ServerScore> scores = db.getAllScoresMap();
        list.sort((a, b) -> {
            String ha = hostOf.apply(a), hb = hostOf.apply(b);
            boolean la = ha != null && !ha.isEmpty() && ha.equals(lastSuccessHost);
            boolean lb = hb != null && !hb.isEmpty() && hb.equals(lastSuccessHost);
            // A null or empty host never counts as the last successful one.
            if (la != lb) return la ? -1 : 1;
            // The arguments are reversed so the higher score sorts first: scores of 80 for A and
            // 60 for B put A ahead of B.
            return Double.compare(score(scores, hb), score(scores, ha));
        });
    }

    private static double score(Map<String, ServerScoreDb.ServerScore> scores, String host) {
        ServerScoreDb.ServerScore s = host == null ? null : scores.get(host);
        return s == null ? new ServerScoreDb.ServerScore().computeSmartScore() : s.computeSmartScore();
    }

    public void recordSuccess(String host, long startMs, String locale, String cat) {
        // Calls without a host are dropped, so neither the store nor analytics hears of them.
        if (host == null || host.isEmpty()) return;
        // Start-up time is now minus startMs and never negative: a start 1200 ms ago gives 1200,
        // and a startMs of 0 or less records 0.
        long startup = startMs > 0 ? Math.max(0, System.currentTimeMillis() - startMs) : 0;
        db.recordSuccess(host, startup, locale);
        log("server_success", host, cat, "" + startup);
    }

    public void recordFailure(String host, String locale, String cat, String reason) {
        if (host == null || host.isEmpty()) return;
        db.recordFailure(host, locale);
        log("server_failure", host, cat, reason);
    }

    private void log(String event, String host, String cat, String detail) {
        // Without analytics the store is still updated; only the event is skipped.
        if (analytics == null) return;
        Bundle b = new Bundle();
        b.putString("host", host);
        b.putString("cat", cat);
        b.putString("detail", detail);
        analytics.logEvent(event, b);
    }
}
