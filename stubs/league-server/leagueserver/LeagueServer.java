// Stand-in for the league server that the app talks to (no such server can be had here).
package leagueserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * A small HTTP server on 127.0.0.1 that answers the paths of the app's ApiInterface from state
 * loaded from seed.json (beside this file, on the class path) and changed by every write. Files it
 * serves (team logos, uploaded referee photos) lie under storage/, relative to the server's root.
 */
public class LeagueServer {
    private static final Gson GSON = new Gson();
    private static final Pattern UPCOMING = Pattern.compile("/api/referee/(upcoming|last)_games/(-?\\d+)");
    private static final Pattern MATCH_SETTING = Pattern.compile("/api/fixture/(\\d+)/update_match_setting");
    private static final Pattern LOGO = Pattern.compile("/storage/logos/team(\\d+)\\.png");

    private final HttpServer http;
    private JsonObject data;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    public LeagueServer(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public LeagueServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The live state: users, seasons, teams, members, line_ups, fixtures, match_logs... */
    public JsonObject data() {
        return data;
    }

    /** Reloads the seed data; signed-in tokens and uploaded files are dropped. */
    public synchronized void reset() {
        InputStream in = LeagueServer.class.getResourceAsStream("/seed.json");
        data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        tokens.clear();
        files.clear();
        for (JsonElement f : data.getAsJsonArray("fixtures")) {
            if (!logsOf(f.getAsJsonObject().get("id").getAsInt()).isEmpty()) recount(f.getAsJsonObject());
        }
    }

    /** Signs in as the app does and gives the token, or null for a wrong pair. */
    public synchronized String login(String email, String password) {
        JsonObject user = find("users", "email", email);
        if (user == null || !user.has("password") || !user.get("password").getAsString().equals(password)) return null;
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("id").getAsInt());
        return token;
    }

    private static class Reply {
        final int code;
        final byte[] body;
        final String type;

        Reply(int code, JsonObject json) {
            this(code, json.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        }

        Reply(int code, byte[] body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            synchronized (this) {
                reply = route(ex);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = refuse(500, "Server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        byte[] raw = ex.getRequestBody().readAllBytes();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());

        if (method.equals("GET") && path.startsWith("/storage/")) return file(path);
        if (path.equals("/api/auth/signup")) return signup(json(raw));
        if (path.equals("/api/auth/login")) return login(json(raw));

        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Integer userId = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        if (userId == null) return refuse(401, "Unauthenticated.");
        JsonObject user = find("users", "id", userId);

        Matcher m = UPCOMING.matcher(path);
        if (m.matches()) return games(user, Integer.parseInt(m.group(2)), m.group(1).equals("last"));
        m = MATCH_SETTING.matcher(path);
        if (m.matches()) return updateMatchSetting(Integer.parseInt(m.group(1)), json(raw));

        switch (path) {
            case "/api/auth/me":
                return ok().add("user", userJson(user, true)).done();
            case "/api/referee/update_referee":
                return updateReferee(user, multipart(ex, raw));
            case "/api/fixture/default_match_period":
                for (JsonElement p : data.getAsJsonArray("match_periods")) {
                    if (p.getAsJsonObject().has("default")) return ok().add("match_period", period(p)).done();
                }
                return ok().add("match_period", JsonNull.INSTANCE).done();
            case "/api/fixture/match_period_list": {
                JsonArray list = new JsonArray();
                for (JsonElement p : data.getAsJsonArray("match_periods")) list.add(period(p));
                return ok().add("match_period_list", list).done();
            }
            case "/api/referee/seasons":
                return seasons(user);
            case "/api/referee/get_misconducts": {
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("misconducts")) {
                    String type = query.get("type");
                    if (type == null || type.equals(e.getAsJsonObject().get("type").getAsString())) list.add(e.deepCopy());
                }
                return ok().add("misconducts", list).done();
            }
            case "/api/referee/inactive_game": {
                JsonObject fixture = fixture(json(raw).get("fixture_id").getAsInt());
                if (fixture == null) return refuse(404, "Fixture not found.");
                fixture.addProperty("inactive", 1);
                return ok().done();
            }
            case "/api/team_member/fixture_players":
                return fixturePlayers(json(raw));
            case "/api/fixture/team_line_up":
                return lineUp(num(query, "fixture_id"), num(query, "team_id"));
            case "/api/referee/get_team_member_list_with_log":
                return membersWithLog(num(query, "fixture_id"));
            case "/api/referee/get_team_officials": {
                JsonObject fixture = fixture(num(query, "fixture_id"));
                if (fixture == null) return refuse(404, "Fixture not found.");
                JsonObject result = new JsonObject();
                result.add("local_manager", manager(fixture.get("local_team_id").getAsInt()));
                result.add("visitor_manager", manager(fixture.get("visitor_team_id").getAsInt()));
                return ok().add("result", result).done();
            }
            case "/api/referee/get_match_log_list": {
                JsonArray list = new JsonArray();
                for (JsonObject log : logsOf(num(query, "fixture_id"))) list.add(readLog(log));
                return ok().add("match_log_list", list).done();
            }
            case "/api/referee/update_match_status": {
                JsonObject body = json(raw);
                JsonObject fixture = fixture(body.get("fixture_id").getAsInt());
                if (fixture == null) return refuse(404, "Fixture not found.");
                fixture.add("match_status", body.get("match_status"));
                fixture.add("match_start_time", body.get("match_start_time"));
                return ok().done();
            }
            case "/api/referee/reset_match": {
                JsonObject fixture = fixture(json(raw).get("fixture_id").getAsInt());
                if (fixture == null) return refuse(404, "Fixture not found.");
                data.getAsJsonArray("match_logs").asList().removeIf(l -> l.getAsJsonObject().get("fixture_id").getAsInt() == fixture.get("id").getAsInt());
                fixture.addProperty("match_status", "IDLE_FIRST");
                fixture.remove("match_start_time");
                fixture.remove("match_info");
                return ok().done();
            }
            case "/api/referee/store_match_log":
            case "/api/referee/add_match_log":
                return storeLog(json(raw));
            case "/api/referee/update_match_log":
                return updateLog(json(raw));
            case "/api/referee/remove_match_log":
                return removeLog(json(raw));
            case "/api/referee/store_match_result":
                return storeResult(json(raw));
            default:
                return refuse(404, "Not found: " + method + " " + path);
        }
    }

    // ---- accounts

    private Reply signup(JsonObject body) {
        List<String> errors = new ArrayList<>();
        for (String key : new String[]{"user_name", "email", "first_name", "last_name", "password"}) {
            if (text(body, key).isEmpty()) errors.add("The " + key.replace('_', ' ') + " field is required.");
        }
        if (!text(body, "email").isEmpty() && find("users", "email", text(body, "email")) != null) {
            errors.add("The email has already been taken.");
        }
        if (!text(body, "password").equals(text(body, "password_confirmation"))) {
            errors.add("The password confirmation does not match.");
        }
        if (!errors.isEmpty()) return refuse(422, errors.toArray(new String[0]));

        JsonObject user = new JsonObject();
        int id = nextId("users");
        user.addProperty("id", id);
        user.addProperty("role_id", body.has("role_id") ? body.get("role_id").getAsInt() : 4);
        user.addProperty("name", text(body, "user_name"));
        for (String key : new String[]{"email", "password", "first_name", "last_name", "country"}) {
            user.addProperty(key, text(body, key));
        }
        user.addProperty("phone", text(body, "phone_number"));
        user.addProperty("verified", 0);
        data.getAsJsonArray("users").add(user);

        String token = UUID.randomUUID().toString();
        tokens.put(token, id);
        return ok().prop("email", user.get("email").getAsString()).prop("user_id", id).prop("token", token).done(201);
    }

    private Reply login(JsonObject body) {
        String token = login(text(body, "email"), text(body, "password"));
        if (token == null) return refuse(401, "These credentials do not match our records.");
        int id = tokens.get(token);
        return ok().prop("email", text(body, "email")).prop("user_id", id).prop("token", token).done();
    }

    private Reply updateReferee(JsonObject user, Map<String, Object> parts) {
        List<String> errors = new ArrayList<>();
        for (String key : new String[]{"first_name", "last_name", "user_name", "country"}) {
            if (!(parts.get(key) instanceof String) || ((String) parts.get(key)).trim().isEmpty()) {
                errors.add("The " + key.replace('_', ' ') + " field is required.");
            }
        }
        String birthday = (String) parts.getOrDefault("birthday", "");
        Matcher date = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})").matcher(birthday);
        if (!birthday.isEmpty() && !date.matches()) errors.add("The birthday is not a valid date.");
        if (!errors.isEmpty()) return refuse(422, errors.toArray(new String[0]));

        user.addProperty("first_name", (String) parts.get("first_name"));
        user.addProperty("last_name", (String) parts.get("last_name"));
        user.addProperty("name", (String) parts.get("user_name"));
        user.addProperty("country", (String) parts.get("country"));
        if (!birthday.isEmpty()) {
            user.addProperty("birthday", String.format("%s-%02d-%02d", date.group(1),
                    Integer.parseInt(date.group(2)), Integer.parseInt(date.group(3))));
        }
        if (parts.get("gender") instanceof String) user.addProperty("gender", (String) parts.get("gender"));
        for (String key : new String[]{"height", "weight"}) {
            try {
                user.addProperty(key, Float.parseFloat((String) parts.get(key)));
            } catch (RuntimeException e) {
                user.add(key, JsonNull.INSTANCE);
            }
        }
        if (parts.get("img_member") instanceof byte[]) {
            String path = "storage/referees/" + user.get("id").getAsInt() + "-" + UUID.randomUUID() + ".jpg";
            files.put("/" + path, (byte[]) parts.get("img_member"));
            user.addProperty("img_member", path);
            user.addProperty("img_member_thumb", path);
        }
        return ok().add("user", userJson(user, true)).done();
    }

    private JsonObject userJson(JsonObject user, boolean profile) {
        JsonObject out = new JsonObject();
        String[] keys = profile
                ? new String[]{"id", "role_id", "name", "email", "first_name", "last_name", "img_member", "img_member_thumb", "phone", "country", "gender", "birthday", "height", "weight", "verified"}
                : new String[]{"id", "role_id", "name", "email", "first_name", "last_name", "img_member", "img_member_thumb", "phone", "country", "verified"};
        for (String key : keys) out.add(key, user.has(key) ? user.get(key) : JsonNull.INSTANCE);
        return out;
    }

    // ---- games

    private Reply seasons(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("seasons")) {
            JsonObject season = e.getAsJsonObject();
            boolean refereed = false;
            for (JsonElement f : data.getAsJsonArray("fixtures")) {
                JsonObject fixture = f.getAsJsonObject();
                refereed |= fixture.get("referee_id").equals(user.get("id")) && fixture.get("season_id").equals(season.get("id"));
            }
            if (refereed) {
                JsonObject item = new JsonObject();
                item.add("id", season.get("id"));
                item.add("name", season.get("name"));
                list.add(item);
            }
        }
        return ok().add("result", list).done();
    }

    private Reply games(JsonObject user, int seasonId, boolean finished) {
        List<JsonObject> fixtures = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("fixtures")) {
            JsonObject f = e.getAsJsonObject();
            boolean isFinished = "MATCH_FINISHED".equals(text(f, "match_status"));
            if (f.get("referee_id").equals(user.get("id")) && isFinished == finished
                    && (seasonId == 0 || f.get("season_id").getAsInt() == seasonId)
                    && (finished || !f.has("inactive"))) {
                fixtures.add(f);
            }
        }
        Comparator<JsonObject> byTime = Comparator.comparing(f -> f.get("time").getAsString());
        fixtures.sort(finished ? byTime.reversed() : byTime);
        JsonArray list = new JsonArray();
        for (JsonObject f : fixtures) list.add(game(f));
        return ok().add(finished ? "last_games" : "upcoming_games", list).done();
    }

    private JsonObject game(JsonObject f) {
        JsonObject season = find("seasons", "id", f.get("season_id").getAsInt());
        JsonObject local = find("teams", "id", f.get("local_team_id").getAsInt());
        JsonObject visitor = find("teams", "id", f.get("visitor_team_id").getAsInt());
        JsonObject referee = find("users", "id", f.get("referee_id").getAsInt());
        JsonObject g = new JsonObject();
        g.add("id", f.get("id"));
        g.add("competition", season.get("competition"));
        g.add("season", season.get("name"));
        g.add("roundrobin", f.get("roundrobin"));
        g.add("venue", f.get("venue"));
        g.add("round", f.get("round"));
        for (String side : new String[]{"local", "visitor"}) {
            JsonObject team = side.equals("local") ? local : visitor;
            g.add(side + "_team_id", team.get("id"));
            g.add(side + "_team_name", team.get("name"));
            g.add(side + "_team_short_name", team.get("short_name"));
            g.add(side + "_logo", team.get("logo"));
            g.add(side + "_logo_thumb", team.get("logo"));
            g.add(side + "_team_color", team.get("color"));
            g.add(side + "_owner_id", team.get("manager_id"));
            JsonObject info = f.has("match_info") ? f.getAsJsonObject("match_info") : null;
            g.add(side + "_result", "MATCH_FINISHED".equals(text(f, "match_status")) && info != null
                    ? new com.google.gson.JsonPrimitive(String.valueOf(info.get(side + "_goal").getAsInt())) : JsonNull.INSTANCE);
        }
        g.add("details", f.has("details") ? f.get("details") : JsonNull.INSTANCE);
        g.add("time", f.get("time"));
        g.addProperty("published", 1);
        g.addProperty("referee", referee.get("first_name").getAsString() + " " + referee.get("last_name").getAsString());
        g.addProperty("active_referee", f.has("inactive") ? 0 : 1);
        for (String key : new String[]{"has_extra_time", "has_penalty", "is_rolling_sub", "half_time", "extra_half_time", "match_period_id", "match_start_time", "match_status"}) {
            if (f.has(key)) g.add(key, f.get(key));
        }
        if (f.has("match_info")) {
            for (Map.Entry<String, JsonElement> e : f.getAsJsonObject("match_info").entrySet()) {
                JsonElement v = e.getValue();
                g.add(e.getKey(), v.isJsonPrimitive() && v.getAsJsonPrimitive().isBoolean()
                        ? new com.google.gson.JsonPrimitive(v.getAsBoolean() ? 1 : 0) : v);
            }
        }
        return g;
    }

    private Reply updateMatchSetting(int id, JsonObject body) {
        JsonObject fixture = fixture(id);
        if (fixture == null) return refuse(404, "Fixture not found.");
        for (String key : new String[]{"match_period_id", "half_time", "extra_half_time", "has_extra_time", "has_penalty", "is_rolling_sub"}) {
            if (body.has(key)) fixture.add(key, body.get(key));
        }
        return ok().done();
    }

    // ---- teams and players

    private JsonObject member(JsonObject m) {
        JsonObject out = new JsonObject();
        JsonObject user = find("users", "id", m.get("user_id").getAsInt());
        JsonObject child = m.has("child") ? m.getAsJsonObject("child") : null;
        out.add("id", m.get("id"));
        out.add("team_id", m.get("team_id"));
        out.add("user_id", m.get("user_id"));
        out.add("child_id", child != null ? child.get("id") : JsonNull.INSTANCE);
        out.add("player_number", m.get("player_number"));
        JsonObject u = new JsonObject();
        for (String key : new String[]{"name", "email", "first_name", "last_name", "phone", "img_member", "img_member_thumb", "verified"}) {
            u.add(key, user.has(key) ? user.get(key) : JsonNull.INSTANCE);
        }
        u.addProperty("full_name", user.get("first_name").getAsString() + " " + user.get("last_name").getAsString());
        out.add("user", u);
        if (child == null) {
            out.add("child", JsonNull.INSTANCE);
        } else {
            JsonObject c = new JsonObject();
            for (String key : new String[]{"name", "active", "img_member", "img_member_thumb"}) {
                c.add(key, child.has(key) ? child.get(key) : JsonNull.INSTANCE);
            }
            out.add("child", c);
        }
        return out;
    }

    private List<JsonObject> membersOf(int teamId) {
        return where("members", "team_id", teamId);
    }

    private Reply fixturePlayers(JsonObject body) {
        JsonObject team = find("teams", "id", body.get("team_id").getAsInt());
        if (team == null || fixture(body.get("fixture_id").getAsInt()) == null) return refuse(404, "Fixture or team not found.");
        JsonArray players = new JsonArray();
        for (JsonObject m : membersOf(team.get("id").getAsInt())) {
            JsonObject p = member(m);
            JsonObject t = new JsonObject();
            t.add("name", team.get("name"));
            t.add("user_id", team.get("manager_id"));
            t.add("players_id", team.get("id"));
            p.add("team", t);
            players.add(p);
        }
        return ok().add("players", players).done();
    }

    private Reply lineUp(int fixtureId, int teamId) {
        JsonObject fixture = fixture(fixtureId);
        if (fixture == null) return refuse(404, "Fixture not found.");
        JsonArray main = new JsonArray();
        List<Integer> starters = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("line_ups")) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("fixture_id").getAsInt() != fixtureId || l.get("team_id").getAsInt() != teamId) continue;
            JsonObject m = find("members", "id", l.get("member_id").getAsInt());
            JsonObject item = new JsonObject();
            item.add("id", l.get("id"));
            item.add("team_id", l.get("team_id"));
            item.add("pos_x", l.get("pos_x"));
            item.add("pos_y", l.get("pos_y"));
            item.add("player_number", m.get("player_number"));
            item.add("team_member", member(m));
            main.add(item);
            starters.add(m.get("id").getAsInt());
        }
        JsonArray subs = new JsonArray();
        for (JsonObject m : membersOf(teamId)) {
            if (!starters.contains(m.get("id").getAsInt())) subs.add(member(m));
        }
        JsonObject lineUp = new JsonObject();
        lineUp.add("full_number", find("seasons", "id", fixture.get("season_id").getAsInt()).get("full_number"));
        lineUp.add("main_line_up_list", main);
        lineUp.add("sub_line_up_list", subs);
        return ok().add("line_up", lineUp).done();
    }

    private Reply membersWithLog(int fixtureId) {
        JsonObject fixture = fixture(fixtureId);
        if (fixture == null) return refuse(404, "Fixture not found.");
        JsonObject result = new JsonObject();
        for (String side : new String[]{"local", "visitor"}) {
            JsonArray list = new JsonArray();
            for (JsonObject m : membersOf(fixture.get(side + "_team_id").getAsInt())) {
                JsonObject item = member(m);
                JsonArray own = new JsonArray();
                JsonArray assists = new JsonArray();
                for (JsonObject log : logsOf(fixtureId)) {
                    if (m.get("id").equals(log.get("team_member_id"))) own.add(readLog(log));
                    if (m.get("id").equals(log.get("team_member_assist_id"))) assists.add(readLog(log));
                }
                item.add("match_log", own);
                item.add("match_log_assist", assists);
                list.add(item);
            }
            result.add(side + "_team_member_list", list);
        }
        return ok().add("result", result).done();
    }

    private JsonElement manager(int teamId) {
        JsonObject team = find("teams", "id", teamId);
        JsonObject user = team == null ? null : find("users", "id", team.get("manager_id").getAsInt());
        return user == null ? JsonNull.INSTANCE : userJson(user, false);
    }

    // ---- match logs

    /** Stores a log in the written shape the app sends (Gson of MatchLog) under a new id. */
    private JsonObject storedLog(int fixtureId, JsonObject written, int id) {
        JsonObject log = new JsonObject();
        log.addProperty("id", id);
        log.addProperty("fixture_id", fixtureId);
        log.add("uid", written.has("uid") ? written.get("uid") : JsonNull.INSTANCE);
        for (String key : new String[]{"match_event", "event_team", "time", "time_sec", "goal_type", "player_number", "player_number_assist", "player_number_out", "is_two_yellow_card", "is_penalty_scored"}) {
            if (written.has(key)) log.add(key, written.get(key));
        }
        for (String role : new String[]{"team_member", "team_member_assist", "team_member_out"}) {
            JsonElement m = written.get(role);
            if (m != null && m.isJsonObject() && find("members", "id", m.getAsJsonObject().get("id").getAsInt()) != null) {
                log.add(role + "_id", m.getAsJsonObject().get("id"));
            }
        }
        JsonElement misconduct = written.get("misconduct");
        if (misconduct != null && misconduct.isJsonObject()) log.add("misconduct_id", misconduct.getAsJsonObject().get("id"));
        return log;
    }

    /** A stored log in the shape the app reads. */
    private JsonObject readLog(JsonObject log) {
        JsonObject fixture = fixture(log.get("fixture_id").getAsInt());
        JsonObject out = new JsonObject();
        out.add("id", log.get("id"));
        out.add("uid", log.get("uid"));
        out.add("match_event", log.get("match_event"));
        out.add("team_id", fixture.get("LOCAL_TEAM".equals(text(log, "event_team")) ? "local_team_id" : "visitor_team_id"));
        for (String role : new String[]{"team_member", "team_member_assist", "team_member_out"}) {
            if (log.has(role + "_id")) out.add(role, member(find("members", "id", log.get(role + "_id").getAsInt())));
        }
        for (String key : new String[]{"player_number", "player_number_assist", "player_number_out", "time", "time_sec", "goal_type"}) {
            out.add(key, log.has(key) ? log.get(key) : JsonNull.INSTANCE);
        }
        if (log.has("misconduct_id")) out.add("misconducts", find("misconducts", "id", log.get("misconduct_id").getAsInt()).deepCopy());
        out.addProperty("is_two_yellow_card", flag(log, "is_two_yellow_card") ? 1 : 0);
        out.addProperty("is_penalty_scored", flag(log, "is_penalty_scored") ? 1 : 0);
        return out;
    }

    private Reply storeLog(JsonObject body) {
        JsonObject fixture = fixture(body.get("fixture_id").getAsInt());
        if (fixture == null) return refuse(404, "Fixture not found.");
        JsonObject log = storedLog(fixture.get("id").getAsInt(), JsonParser.parseString(body.get("match_log").getAsString()).getAsJsonObject(), nextId("match_logs"));
        data.getAsJsonArray("match_logs").add(log);
        afterLogChange(fixture, body);
        return ok().add("match_log", readLog(log)).done();
    }

    private Reply updateLog(JsonObject body) {
        JsonObject fixture = fixture(body.get("fixture_id").getAsInt());
        JsonObject written = JsonParser.parseString(body.get("match_log").getAsString()).getAsJsonObject();
        JsonArray logs = data.getAsJsonArray("match_logs");
        for (int i = 0; fixture != null && i < logs.size(); i++) {
            if (logs.get(i).getAsJsonObject().get("id").equals(written.get("id"))) {
                JsonObject log = storedLog(fixture.get("id").getAsInt(), written, written.get("id").getAsInt());
                logs.set(i, log);
                afterLogChange(fixture, body);
                return ok().add("match_log", readLog(log)).done();
            }
        }
        return refuse(404, "Match log not found.");
    }

    private Reply removeLog(JsonObject body) {
        JsonObject fixture = fixture(body.get("fixture_id").getAsInt());
        JsonObject written = JsonParser.parseString(body.get("match_log").getAsString()).getAsJsonObject();
        int id = written.has("id") ? written.get("id").getAsInt() : 0;
        // The live match's uids are in seconds, so logs written in the same second (a second yellow
        // and its red) share one: only the first of that event and side goes.
        JsonObject found = null;
        for (JsonElement e : data.getAsJsonArray("match_logs")) {
            JsonObject log = e.getAsJsonObject();
            if (found == null && fixture != null && (id != 0 ? log.get("id").getAsInt() == id
                    : log.get("fixture_id").equals(fixture.get("id")) && log.get("uid").equals(written.get("uid"))
                    && text(log, "match_event").equals(text(written, "match_event"))
                    && text(log, "event_team").equals(text(written, "event_team")))) found = log;
        }
        if (found == null) return refuse(404, "Match log not found.");
        data.getAsJsonArray("match_logs").remove(found);
        afterLogChange(fixture, body);
        return ok().done();
    }

    /** The live match sends its own match_info; the result editor sends none, so the totals are counted again. */
    private void afterLogChange(JsonObject fixture, JsonObject body) {
        if (body.has("match_info") && !body.get("match_info").isJsonNull()) {
            fixture.add("match_info", JsonParser.parseString(body.get("match_info").getAsString()));
        } else {
            recount(fixture);
        }
    }

    private Reply storeResult(JsonObject body) {
        JsonObject fixture = fixture(body.get("fixture_id").getAsInt());
        if (fixture == null) return refuse(404, "Fixture not found.");
        int id = fixture.get("id").getAsInt();
        JsonArray logs = data.getAsJsonArray("match_logs");
        logs.asList().removeIf(l -> l.getAsJsonObject().get("fixture_id").getAsInt() == id);
        for (JsonElement e : JsonParser.parseString(body.get("match_log_list").getAsString()).getAsJsonArray()) {
            logs.add(storedLog(id, e.getAsJsonObject(), nextId("match_logs")));
        }
        fixture.add("match_info", JsonParser.parseString(body.get("match_info").getAsString()));
        fixture.add("match_status", body.get("match_status"));
        fixture.add("match_start_time", body.get("match_start_time"));
        return ok().done();
    }

    /** Counts goals, cards, subs and penalty kicks from the fixture's logs, as the match screen does. */
    private void recount(JsonObject fixture) {
        JsonObject old = fixture.has("match_info") ? fixture.getAsJsonObject("match_info") : new JsonObject();
        Map<String, Integer> count = new HashMap<>();
        Map<String, String> cards = new HashMap<>();
        for (String side : new String[]{"local", "visitor"}) {
            for (String key : new String[]{"goal", "penalty_score", "penalty_attempts", "sub_cnt", "yellow_card_cnt", "red_card_cnt"}) {
                count.put(side + "_" + key, 0);
            }
            cards.put(side + "_yellow_card", "");
            cards.put(side + "_red_card", "");
        }
        for (JsonObject log : logsOf(fixture.get("id").getAsInt())) {
            String side = "LOCAL_TEAM".equals(text(log, "event_team")) ? "local" : "visitor";
            String other = side.equals("local") ? "visitor" : "local";
            String number = log.has("team_member_id")
                    ? find("members", "id", log.get("team_member_id").getAsInt()).get("player_number").getAsString()
                    : text(log, "player_number");
            switch (text(log, "match_event")) {
                case "EVENT_YELLOW_CARD":
                    count.merge(side + "_yellow_card_cnt", 1, Integer::sum);
                    if (!flag(log, "is_two_yellow_card")) cards.merge(side + "_yellow_card", number, (a, b) -> a.isEmpty() ? b : a + ", " + b);
                    break;
                case "EVENT_RED_CARD":
                    count.merge(side + "_red_card_cnt", 1, Integer::sum);
                    cards.merge(side + "_red_card", number, (a, b) -> a.isEmpty() ? b : a + ", " + b);
                    break;
                case "EVENT_SUB":
                    count.merge(side + "_sub_cnt", 1, Integer::sum);
                    break;
                case "EVENT_GOAL":
                    count.merge(("GOAL_OWN".equals(text(log, "goal_type")) ? other : side) + "_goal", 1, Integer::sum);
                    break;
                case "EVENT_PENALTY":
                    count.merge(side + "_penalty_attempts", 1, Integer::sum);
                    if (flag(log, "is_penalty_scored")) count.merge(side + "_penalty_score", 1, Integer::sum);
                    break;
                default:
                    break;
            }
        }
        JsonObject info = new JsonObject();
        count.forEach(info::addProperty);
        cards.forEach((k, v) -> info.addProperty(k, v.isEmpty() ? "None" : v));
        info.addProperty("is_extra_time_played", flag(old, "is_extra_time_played"));
        info.addProperty("is_penalty_played", flag(old, "is_penalty_played") || count.get("local_penalty_attempts") + count.get("visitor_penalty_attempts") > 0);
        fixture.add("match_info", info);
    }

    private List<JsonObject> logsOf(int fixtureId) {
        return where("match_logs", "fixture_id", fixtureId);
    }

    /** The rows of a table whose key holds the value. */
    private List<JsonObject> where(String table, String key, int value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(table)) {
            if (e.getAsJsonObject().get(key).getAsInt() == value) list.add(e.getAsJsonObject());
        }
        return list;
    }

    // ---- files

    private Reply file(String path) {
        if (files.containsKey(path)) return new Reply(200, files.get(path), "image/jpeg");
        Matcher m = LOGO.matcher(path);
        JsonObject team = m.matches() ? find("teams", "id", Integer.parseInt(m.group(1))) : null;
        if (team == null) return refuse(404, "Not found: " + path);
        return new Reply(200, solidPng(Integer.parseInt(team.get("color").getAsString().substring(1), 16)), "image/png");
    }

    /** A 32x32 PNG in one colour: the team's logo placeholder. */
    private static byte[] solidPng(int rgb) {
        int size = 32;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) packed.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] header = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", packed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        for (long v : new long[]{body.length, -1}) {
            if (v == -1) {
                out.writeBytes(name);
                out.writeBytes(body);
                v = crc.getValue();
            }
            out.write((int) (v >> 24));
            out.write((int) (v >> 16));
            out.write((int) (v >> 8));
            out.write((int) v);
        }
    }

    // ---- helpers

    /** Reads a multipart/form-data body: text parts as Strings, file parts (with a filename) as bytes. */
    private static Map<String, Object> multipart(HttpExchange ex, byte[] raw) {
        Map<String, Object> parts = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!b.find()) return parts;
        byte[] boundary = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length + 2;
            int next = indexOf(raw, boundary, start);
            if (next < 0 || start >= raw.length) break;
            int headerEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(raw, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(raw, headerEnd + 4, next - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), headers.contains("filename=") ? content : new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static int num(Map<String, String> query, String key) {
        try {
            return Integer.parseInt(query.get(key));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static JsonObject json(byte[] raw) {
        return raw.length == 0 ? new JsonObject() : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String text(JsonObject obj, String key) {
        return obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsString() : "";
    }

    private static boolean flag(JsonObject obj, String key) {
        if (!obj.has(key) || obj.get(key).isJsonNull()) return false;
        JsonElement v = obj.get(key);
        return v.getAsJsonPrimitive().isBoolean() ? v.getAsBoolean() : v.getAsInt() == 1;
    }

    private static JsonObject period(JsonElement p) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"id", "description", "period_cnt"}) out.add(key, p.getAsJsonObject().get(key));
        return out;
    }

    private JsonObject find(String table, String key, Object value) {
        for (JsonElement e : data.getAsJsonArray(table)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(String.valueOf(value))) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject fixture(int id) {
        return find("fixtures", "id", id);
    }

    private int nextId(String table) {
        int max = 0;
        for (JsonElement e : data.getAsJsonArray(table)) max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        return max + 1;
    }

    private static Reply refuse(int code, String... messages) {
        JsonObject body = new JsonObject();
        body.addProperty("success", false);
        body.add("message", GSON.toJsonTree(messages));
        return new Reply(code, body);
    }

    private static Answer ok() {
        return new Answer();
    }

    /** Builds a {"success": true, ...} answer. */
    private static class Answer {
        final JsonObject body = new JsonObject();

        Answer() {
            body.addProperty("success", true);
        }

        Answer add(String key, JsonElement value) {
            body.add(key, value);
            return this;
        }

        Answer prop(String key, Object value) {
            body.add(key, GSON.toJsonTree(value));
            return this;
        }

        Reply done() {
            return done(200);
        }

        Reply done(int code) {
            return new Reply(code, body);
        }
    }
}
