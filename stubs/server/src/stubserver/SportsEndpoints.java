/*
 * Part of the app's server stand-in: the sports feeds (AllSport and the S_* screens), built from the
 * data store under sport/ (competitions, teams, games, stream links, athletes) by the request's
 * parameters. Game days are stored as offsets from today, so that "today's matches" exist whenever
 * the stand-in runs.
 * - upd/newupd2/other_sp_api2.php?upd_cnt=  the sports config: the feed URLs below, on this server
 *   ("ok" when upd_cnt is already the config's version);
 * - v7/upd/servers_sp.php?upd_cnt=  the stream hosts of the sports links, sport/servers.json ("ok"
 *   when upd_cnt is already its version);
 * - sport/api2.php  the section's own lists: ?date=yyyy-MM-dd stream links of that day's games,
 *   ?important=1 teams, ?latest=N the newest streams, no parameter the leagues;
 * - sport/games.php  games as Competitions/Games, by startdate/enddate (dd/MM/yyyy) with all=1,
 *   comp= or team=, live=1 the games under way, id= one game with its details and earlier meetings;
 * - sport/flat.php  the same games in the flat format, by from/to (yyyy-MM-dd), league_id, match_live;
 * - sport/standings.php?comp=, sport/table.php?comp=&season=, sport/scorers.php?comp=,
 *   sport/teams.php?comp=, sport/squad.php?team=, sport/team_tables.php?team=,
 *   sport/athlete.php?id=, sport/athlete_stats.php?id=.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SportsEndpoints {

    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final String NO_DATA = "{\"error\":404,\"message\":\"not found\"}";

    private SportsEndpoints() {
    }

    static void register(Map<String, StubServer.Endpoint> m) {
        m.put("upd/newupd2/other_sp_api2.php", SportsEndpoints::config);
        m.put("v7/upd/servers_sp.php", SportsEndpoints::servers);
        m.put("sport/api2.php", SportsEndpoints::sectionLists);
        m.put("sport/games.php", SportsEndpoints::games);
        m.put("sport/flat.php", SportsEndpoints::flat);
        m.put("sport/standings.php", SportsEndpoints::standings);
        m.put("sport/table.php", SportsEndpoints::seasonTable);
        m.put("sport/scorers.php", SportsEndpoints::scorers);
        m.put("sport/teams.php", SportsEndpoints::leagueTeams);
        m.put("sport/squad.php", SportsEndpoints::squad);
        m.put("sport/team_tables.php", SportsEndpoints::teamTables);
        m.put("sport/athlete.php", SportsEndpoints::athlete);
        m.put("sport/athlete_stats.php", SportsEndpoints::athleteStats);
    }

    // ---- data store

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(File data, String name) throws IOException {
        Object o = Json.read(new File(data, "sport/" + name));
        return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<>();
    }

    private static Map<String, Object> byId(List<Map<String, Object>> items, String id) {
        for (Map<String, Object> item : items) if (String.valueOf(item.get("ID")).equals(id)) return item;
        return null;
    }

    private static String teamName(File data, Object id) throws IOException {
        Map<String, Object> t = byId(list(data, "teams.json"), String.valueOf(id));
        return t == null ? "" : String.valueOf(t.get("Name"));
    }

    private static LocalDate day(Map<String, Object> game) {
        return LocalDate.now().plusDays(((Number) game.get("Day")).longValue());
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> sections(Object data) {
        return obj("Sections", List.of(obj("Data", data)));
    }

    // ---- config and the section's own lists

    static String config(File data, Map<String, String> p) throws IOException {
        Object o = Json.read(new File(data, "sport/config.json"));
        if (!(o instanceof Map)) return null;
        Map<?, ?> config = (Map<?, ?>) o;
        String version = String.valueOf(config.get("other_sport"));
        if (version.equals(p.get("upd_cnt"))) return "ok";
        Map<String, Object> urls = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) config.get("Sport")).entrySet()) {
            urls.put((String) e.getKey(), StubServer.BASE + e.getValue());
        }
        return Json.write(obj("sport_ver", List.of(obj("other_sport", version)), "Sport", List.of(urls)));
    }

    static String servers(File data, Map<String, String> p) throws IOException {
        return PlayersEndpoints.versioned(new File(data, "sport/servers.json"), "servers_ver_sport", p);
    }

    static String sectionLists(File data, Map<String, String> p) throws IOException {
        List<Object> out = new ArrayList<>();
        List<Map<String, Object>> games = list(data, "games.json");
        if (p.containsKey("date")) {
            for (Map<String, Object> l : list(data, "links.json")) {
                Map<String, Object> g = byId(games, String.valueOf(l.get("game")));
                if (g == null || !day(g).format(ISO).equals(p.get("date"))) continue;
                out.add(obj("link1", l.get("link1"), "link2", l.get("link2"), "link3", l.get("link3"),
                        "link4", l.get("link4"), "link5", l.get("link5"), "match_id", String.valueOf(g.get("ID")),
                        "match_id_other", String.valueOf(g.get("ID")), "live", l.get("live")));
            }
        } else if (p.containsKey("important")) {
            for (Map<String, Object> t : list(data, "teams.json")) {
                if (!Boolean.TRUE.equals(t.get("important"))) continue;
                out.add(obj("name_ar", t.get("Name"), "key_id", t.get("ID"), "name_en", t.get("NameEn"),
                        "logo", StubServer.BASE + "sport/img/team/" + t.get("ID"), "ingo", "no"));
            }
        } else if (p.containsKey("latest")) {
            List<Map<String, Object>> links = new ArrayList<>(list(data, "links.json"));
            links.sort((a, b) -> Long.compare(((Number) b.get("id")).longValue(), ((Number) a.get("id")).longValue()));
            int n = parseInt(p.get("latest"), 40);
            for (Map<String, Object> l : links) {
                Map<String, Object> g = byId(games, String.valueOf(l.get("game")));
                if (g == null || out.size() >= n) continue;
                Map<String, Object> comp = byId(list(data, "competitions.json"), String.valueOf(g.get("Comp")));
                // the main stream goes in "id", the others after it
                out.add(obj("id", l.get("link1"), "cat_img_url", StubServer.BASE + "sport/img/comp/" + g.get("Comp"),
                        "title", l.get("title"), "match_id", String.valueOf(g.get("ID")),
                        "link1", l.get("link2"), "link2", l.get("link3"), "link3", l.get("link4"), "link4", l.get("link5"),
                        "link5", "", "category_name", comp == null ? "" : comp.get("Name"), "live", l.get("live"),
                        "team_a_name", teamName(data, g.get("Home")), "team_b_name", teamName(data, g.get("Away")),
                        "team_a_img", StubServer.BASE + "sport/img/team/" + g.get("Home"),
                        "team_b_img", StubServer.BASE + "sport/img/team/" + g.get("Away"), "date_match", day(g).format(ISO)));
            }
        } else {
            for (Map<String, Object> c : list(data, "competitions.json")) {
                out.add(obj("enable", "1", "category_name", c.get("Name"), "cid", c.get("cid"), "ingo", "no",
                        "category_image", "sport/img/comp/" + c.get("ID"), "cat_img_url", StubServer.BASE + "sport/img/comp/" + c.get("ID"),
                        "league_id", c.get("ID")));
            }
        }
        return Json.write(obj("Links", out));
    }

    // ---- games

    private static Map<String, Object> compEntry(Map<String, Object> c) {
        Map<String, Object> e = obj("ID", c.get("ID"), "Name", c.get("Name"));
        for (String k : new String[]{"ImgVer", "HasLogo", "HasTexture"}) if (c.containsKey(k)) e.put(k, c.get(k));
        return e;
    }

    /** A game as the feed lists it; with details, also its events, lineups, statistics and earlier meetings. */
    private static Map<String, Object> gameEntry(File data, Map<String, Object> g, boolean details) throws IOException {
        Map<String, Object> e = obj("ID", g.get("ID"), "Comp", g.get("Comp"),
                "STime", day(g).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")) + " " + g.get("Time"),
                "STID", g.get("STID"), "GT", g.get("GT"), "Active", g.get("Active"),
                "Comps", List.of(obj("ID", g.get("Home"), "Name", teamName(data, g.get("Home"))),
                        obj("ID", g.get("Away"), "Name", teamName(data, g.get("Away")))),
                "Scrs", g.get("Scrs"));
        if (!details) return e;
        for (Map.Entry<String, Object> f : g.entrySet()) {
            if (!e.containsKey(f.getKey()) && !Arrays.asList("Day", "Time", "Home", "Away").contains(f.getKey())) e.put(f.getKey(), f.getValue());
        }
        List<Object> last = new ArrayList<>();
        for (Map<String, Object> o : list(data, "games.json")) {
            boolean same = (o.get("Home").equals(g.get("Home")) && o.get("Away").equals(g.get("Away")))
                    || (o.get("Home").equals(g.get("Away")) && o.get("Away").equals(g.get("Home")));
            if (same && !o.get("ID").equals(g.get("ID")) && day(o).isBefore(day(g))) last.add(gameEntry(data, o, false));
        }
        if (!last.isEmpty()) e.put("LastMatches", last);
        return e;
    }

    private static String gamesReply(File data, List<Map<String, Object>> games, boolean details) throws IOException {
        List<Object> comps = new ArrayList<>();
        List<Object> out = new ArrayList<>();
        List<Object> compIds = new ArrayList<>();
        for (Map<String, Object> g : games) {
            Map<String, Object> e = gameEntry(data, g, details);
            out.add(e);
            List<Object> ids = new ArrayList<>(List.of(g.get("Comp")));
            if (e.get("LastMatches") != null) for (Object m : (List<?>) e.get("LastMatches")) ids.add(((Map<?, ?>) m).get("Comp"));
            for (Object id : ids) {
                if (compIds.contains(id)) continue;
                compIds.add(id);
                Map<String, Object> c = byId(list(data, "competitions.json"), String.valueOf(id));
                if (c != null) comps.add(compEntry(c));
            }
        }
        return Json.write(obj("Competitions", comps, "Games", out));
    }

    static String games(File data, Map<String, String> p) throws IOException {
        List<Map<String, Object>> all = list(data, "games.json");
        if (p.containsKey("id")) {
            Map<String, Object> g = byId(all, p.get("id"));
            return g == null ? NO_DATA : gamesReply(data, List.of(g), true);
        }
        List<Map<String, Object>> picked = new ArrayList<>();
        for (Map<String, Object> g : all) {
            if (p.containsKey("live")) {
                if (Boolean.TRUE.equals(g.get("Active"))) picked.add(g);
                continue;
            }
            LocalDate from, to;
            try {
                from = LocalDate.parse(p.get("startdate"), DMY);
                to = LocalDate.parse(p.get("enddate"), DMY);
            } catch (RuntimeException e) {
                return NO_DATA;
            }
            if (day(g).isBefore(from) || day(g).isAfter(to)) continue;
            if (p.containsKey("comp") && !String.valueOf(g.get("Comp")).equals(p.get("comp"))) continue;
            if (p.containsKey("team") && !String.valueOf(g.get("Home")).equals(p.get("team"))
                    && !String.valueOf(g.get("Away")).equals(p.get("team"))) continue;
            picked.add(g);
        }
        return gamesReply(data, picked, false);
    }

    static String flat(File data, Map<String, String> p) throws IOException {
        LocalDate from, to;
        try {
            from = LocalDate.parse(p.get("from"), ISO);
            to = LocalDate.parse(p.get("to"), ISO);
        } catch (RuntimeException e) {
            return "{\"error\":404,\"message\":\"No event found\"}";
        }
        String league = p.getOrDefault("league_id", "0");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> g : list(data, "games.json")) {
            if (day(g).isBefore(from) || day(g).isAfter(to)) continue;
            if (!league.isEmpty() && !league.equals("0") && !String.valueOf(g.get("Comp")).equals(league)) continue;
            boolean live = Boolean.TRUE.equals(g.get("Active"));
            if ("1".equals(p.get("match_live")) && !live) continue;
            Map<String, Object> c = byId(list(data, "competitions.json"), String.valueOf(g.get("Comp")));
            Map<String, Object> home = byId(list(data, "teams.json"), String.valueOf(g.get("Home")));
            Map<String, Object> away = byId(list(data, "teams.json"), String.valueOf(g.get("Away")));
            List<?> s = (List<?>) g.get("Scrs");
            out.add(obj("match_id", String.valueOf(g.get("ID")), "league_id", String.valueOf(g.get("Comp")),
                    "league_name", c == null ? "" : c.get("NameEn"), "league_logo", StubServer.BASE + "sport/img/comp/" + g.get("Comp"),
                    "match_date", day(g).format(ISO), "match_status", String.valueOf(g.get("STID")), "match_time", g.get("Time"),
                    "match_hometeam_id", String.valueOf(g.get("Home")), "match_hometeam_name", home == null ? "" : home.get("NameEn"),
                    "match_hometeam_score", score(s.get(0)), "match_hometeam_extra_score", score(s.get(6)),
                    "match_hometeam_penalty_score", score(s.get(8)), "team_home_badge", StubServer.BASE + "sport/img/team/" + g.get("Home"),
                    "match_awayteam_id", String.valueOf(g.get("Away")), "match_awayteam_name", away == null ? "" : away.get("NameEn"),
                    "match_awayteam_score", score(s.get(1)), "match_awayteam_extra_score", score(s.get(7)),
                    "match_awayteam_penalty_score", score(s.get(9)), "team_away_badge", StubServer.BASE + "sport/img/team/" + g.get("Away"),
                    "match_live", live ? "1" : "0"));
        }
        return out.isEmpty() ? "{\"error\":404,\"message\":\"No event found\"}" : Json.write(out);
    }

    private static String score(Object v) {
        return ((Number) v).longValue() < 0 ? "" : String.valueOf(v);
    }

    // ---- tables, scorers, teams

    private static List<Object> tableRows(File data, Map<String, Object> c) throws IOException {
        List<Object> rows = new ArrayList<>();
        for (Object o : (List<?>) c.get("Table")) {
            List<?> r = (List<?>) o;
            Map<String, Object> row = obj("Competitor", obj("ID", r.get(0), "Name", teamName(data, r.get(0))),
                    "Position", r.get(1), "GamePlayed", r.get(2), "GamesWon", r.get(3), "GamesEven", r.get(4),
                    "GamesLost", r.get(5), "For", r.get(6), "Against", r.get(7), "Points", r.get(8));
            if (r.size() > 9) row.put("Group", r.get(9));
            rows.add(row);
        }
        return rows;
    }

    /** A competition with its table, or with only its current season when the table is asked for by season. */
    private static Map<String, Object> competitionWithTable(File data, Map<String, Object> c) throws IOException {
        Map<String, Object> e = obj("ID", c.get("ID"), "Name", c.get("Name"), "Type", c.get("Type"),
                "OrderLevel", "0", "CurrSeason", c.get("CurrSeason"));
        if (!Boolean.TRUE.equals(c.get("SeasonTableOnly"))) e.put("Table", obj("TableRows", tableRows(data, c)));
        return e;
    }

    static String standings(File data, Map<String, String> p) throws IOException {
        Map<String, Object> c = byId(list(data, "competitions.json"), p.get("comp"));
        if (c == null) return NO_DATA;
        return Json.write(sections(obj("Competitions", List.of(competitionWithTable(data, c)))));
    }

    static String seasonTable(File data, Map<String, String> p) throws IOException {
        Map<String, Object> c = byId(list(data, "competitions.json"), p.get("comp"));
        if (c == null || !String.valueOf(c.get("CurrSeason")).equals(p.getOrDefault("season", String.valueOf(c.get("CurrSeason"))))) {
            return NO_DATA;
        }
        return Json.write(obj("TableRows", tableRows(data, c)));
    }

    /** Goals of an athlete in a competition's current season (third stat of an outfield player). */
    private static long goals(Map<String, Object> a, Map<String, Object> c) {
        if (Boolean.TRUE.equals(a.get("Goalkeeper"))) return 0;
        for (Object o : (List<?>) a.get("Seasons")) {
            Map<?, ?> s = (Map<?, ?>) o;
            if (s.get("Comp").equals(c.get("ID")) && s.get("Season").equals(c.get("CurrSeason"))) {
                return ((Number) ((List<?>) s.get("Vals")).get(2)).longValue();
            }
        }
        return 0;
    }

    static String scorers(File data, Map<String, String> p) throws IOException {
        Map<String, Object> c = byId(list(data, "competitions.json"), p.get("comp"));
        if (c == null) return NO_DATA;
        List<Map<String, Object>> athletes = new ArrayList<>();
        for (Map<String, Object> a : list(data, "athletes.json")) if (goals(a, c) > 0) athletes.add(a);
        athletes.sort((a, b) -> Long.compare(goals(b, c), goals(a, c)));
        List<Object> rows = new ArrayList<>();
        List<Object> competitors = new ArrayList<>();
        List<Object> teamIds = new ArrayList<>();
        for (int i = 0; i < athletes.size(); i++) {
            Map<String, Object> a = athletes.get(i);
            rows.add(obj("Position", i + 1, "Entity", obj("ID", a.get("ID"), "Name", a.get("Name"), "CompetitorID", a.get("Team")),
                    "Stats", List.of(obj("V", goals(a, c)))));
            if (!teamIds.contains(a.get("Team"))) {
                teamIds.add(a.get("Team"));
                competitors.add(obj("ID", a.get("Team"), "Name", teamName(data, a.get("Team"))));
            }
        }
        return Json.write(obj("Rows", rows, "Competitors", competitors));
    }

    static String leagueTeams(File data, Map<String, String> p) throws IOException {
        Map<String, Object> c = byId(list(data, "competitions.json"), p.get("comp"));
        if (c == null) return NO_DATA;
        List<Object> teams = new ArrayList<>();
        for (Object id : (List<?>) c.get("Teams")) teams.add(obj("Competitor", obj("ID", id, "Name", teamName(data, id))));
        return Json.write(sections(obj("Teams", obj("Competitors", teams))));
    }

    static String squad(File data, Map<String, String> p) throws IOException {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : list(data, "athletes.json")) {
            if (!String.valueOf(a.get("Team")).equals(p.get("team"))) continue;
            out.add(obj("ID", a.get("ID"), "Name", a.get("Name"), "JerseyNum", a.get("Jersey"), "Age", a.get("Age"),
                    "NationalityName", a.get("NationalityName"), "FormationPosName", a.get("FormationPosName")));
        }
        return out.isEmpty() ? NO_DATA : Json.write(sections(obj("Athletes", out)));
    }

    static String teamTables(File data, Map<String, String> p) throws IOException {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : list(data, "competitions.json")) {
            for (Object id : (List<?>) c.get("Teams")) {
                if (!String.valueOf(id).equals(p.get("team"))) continue;
                // a table asked for by season is read from the season's table, the others from the standings
                Map<String, Object> e = obj("ID", c.get("ID"), "Name", c.get("Name"), "Type", c.get("Type"),
                        "OrderLevel", Boolean.TRUE.equals(c.get("SeasonTableOnly")) ? "1" : "0", "CurrSeason", c.get("CurrSeason"));
                if ("3".equals(c.get("Type"))) e.put("Stages", List.of(obj("Groups", List.of("A", "B"))));
                out.add(e);
            }
        }
        return out.isEmpty() ? NO_DATA : Json.write(sections(obj("Competitions", out)));
    }

    // ---- athletes

    /** One statistics table: a row per (season, competition) entry, and their sums. */
    private static Map<String, Object> statsTable(File data, List<?> entries) throws IOException {
        List<Object> rows = new ArrayList<>();
        long[] sum = new long[6];
        for (Object o : entries) {
            Map<?, ?> s = (Map<?, ?>) o;
            Map<String, Object> c = byId(list(data, "competitions.json"), String.valueOf(s.get("Comp")));
            List<Object> values = new ArrayList<>();
            List<?> vals = (List<?>) s.get("Vals");
            for (int i = 0; i < 6; i++) {
                long v = ((Number) vals.get(i)).longValue();
                sum[i] += v;
                values.add(obj("Value", String.valueOf(v)));
            }
            rows.add(obj("Title", (c == null ? "" : c.get("Name")) + " " + s.get("Season"), "Values", values));
        }
        List<Object> total = new ArrayList<>();
        for (long v : sum) total.add(obj("Value", String.valueOf(v)));
        return obj("Rows", rows, "Summary", List.of(obj("Values", total)));
    }

    private static List<Object> seasonEntries(Map<String, Object> a, String season, boolean equal) {
        List<Object> out = new ArrayList<>();
        for (Object o : (List<?>) a.get("Seasons")) {
            if (((Map<?, ?>) o).get("Season").equals(season) == equal) out.add(o);
        }
        return out;
    }

    static String athlete(File data, Map<String, String> p) throws IOException {
        Map<String, Object> a = byId(list(data, "athletes.json"), p.get("id"));
        if (a == null) return NO_DATA;
        String season = String.valueOf(((Map<?, ?>) ((List<?>) a.get("Seasons")).get(0)).get("Season"));
        Map<String, Object> e = obj("ID", a.get("ID"), "Name", a.get("Name"), "NationalityName", a.get("NationalityName"),
                "ClubName", teamName(data, a.get("Team")), "FormationPosName", a.get("FormationPosName"), "PosName", a.get("PosName"),
                "PlayerDetails", List.of(obj("Title", "الرقم مع النادي", "Val", a.get("Jersey"))),
                "Age", a.get("Age"), "Birthdate", a.get("Birthdate"), "HD", a.get("HD"), "WD", a.get("WD"));
        if (a.containsKey("ContractUntil")) e.put("ContractUntil", a.get("ContractUntil"));
        if (a.containsKey("NationalTeam")) {
            List<Object> stats = new ArrayList<>();
            for (Map.Entry<?, ?> s : ((Map<?, ?>) a.get("NationalTeam")).entrySet()) stats.add(obj("T", s.getKey(), "V", s.getValue()));
            e.put("NationalTeamStats", obj("Stats", stats));
        }
        if (!((List<?>) a.get("Trophies")).isEmpty()) e.put("Trophies", obj("Categories", a.get("Trophies")));
        e.put("TransferHistory", a.get("Transfers"));
        List<Object> current = seasonEntries(a, season, true);
        List<Object> tables = new ArrayList<>();
        tables.add(statsTable(data, current));
        e.put("CareerStats", obj("Seasons", List.of(obj("Stats", obj("Categories", List.of(obj("Name", season)), "Tables", tables)))));
        return Json.write(obj("Athletes", List.of(e)));
    }

    static String athleteStats(File data, Map<String, String> p) throws IOException {
        Map<String, Object> a = byId(list(data, "athletes.json"), p.get("id"));
        if (a == null) return NO_DATA;
        return Json.write(obj("Categories", List.of(obj("Name", "كل المواسم")),
                "Tables", List.of(statsTable(data, (List<?>) a.get("Seasons")))));
    }

    private static int parseInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }
}
