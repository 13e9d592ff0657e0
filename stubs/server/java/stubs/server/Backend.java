/*
 * Stand-in for the operator's OTT middleware: the REST side of it, i.e. the 28 calls the app's
 * library makes (customers/, data/, vods/, channels/, recordings/), computed from the seed file
 * and from per-account state held in memory. Replies follow what the library's JsonParser reads:
 * success is {"code":200,...}; application errors are {"code":4xx,"customer_error":...}; an
 * unknown or expired session is the body "null"; a full device list at login is code 409.
 * Billing and licences stay closed: rentals are refused unless test code switched purchases to
 * paid, and no title comes with a subscription.
 */
package stubs.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static stubs.server.Json.list;
import static stubs.server.Json.obj;

final class Backend {

    /** The body that tells the client its session is gone. */
    static final String EXPIRED = "\"null\"";
    private static final long DAY = 86400;

    private final Map<String, Object> seed;
    private final SecureRandom random = new SecureRandom();
    private final long resetTime = now();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, long[]> playouts = new HashMap<>();
    private final Map<Integer, Map<String, Object>> channels = new LinkedHashMap<>();
    private final Map<Integer, Map<String, Object>> titles = new LinkedHashMap<>();
    private final Map<Integer, Map<String, Object>> series = new LinkedHashMap<>();
    private int nextRecordingId = 9001;

    volatile boolean purchasesPaid;
    volatile boolean programmesPinProtected;
    volatile long sessionSeconds;
    private String base = "https://localhost";

    Backend(Map<String, Object> seed, long sessionSeconds) {
        this.seed = seed;
        this.sessionSeconds = sessionSeconds;
        for (Map<String, Object> c : maps(seed, "channels")) {
            channels.put(i(c, "id"), c);
        }
        for (Map<String, Object> m : maps(seed, "movies")) {
            Map<String, Object> t = new LinkedHashMap<>(m);
            t.put("type", "movie");
            titles.put(i(m, "id"), t);
        }
        for (Map<String, Object> s : maps(seed, "series")) {
            series.put(i(s, "series_id"), s);
            for (Map<String, Object> season : maps(s, "seasons")) {
                for (Map<String, Object> e : maps(season, "episodes")) {
                    Map<String, Object> t = new LinkedHashMap<>(s);
                    t.putAll(e);
                    t.put("type", "episode");
                    t.put("season", season.get("season"));
                    titles.put(i(e, "id"), t);
                }
            }
        }
        for (Map<String, Object> a : maps(seed, "accounts")) {
            Account account = new Account(a);
            accounts.put(account.username.toLowerCase(Locale.ROOT), account);
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---------------------------------------------------------------- dispatch

    /** The reply body for a REST path, or null when the path is not one of the API's. */
    synchronized String handle(String path, Map<String, String> p, String baseUrl) {
        base = baseUrl;
        Object reply;
        switch (path) {
            case "/customers/loginApp": reply = login(p); break;
            case "/customers/logout": reply = logout(p); break;
            case "/customers/getDeviceList": reply = deviceList(p); break;
            case "/customers/deviceSwap": reply = deviceSwapOrFree(p, true); break;
            case "/customers/deviceFree": reply = deviceSwapOrFree(p, false); break;
            case "/data/getTranslationsLogin": reply = loginTranslations(); break;
            case "/data/getTranslations": reply = translations(p); break;
            case "/vods/getProviders": reply = providers(p); break;
            case "/vods/getVods": reply = vods(p); break;
            case "/vods/watchlistAdd": reply = watchlist(p, true); break;
            case "/vods/watchlistRemove": reply = watchlist(p, false); break;
            case "/vods/getPlayoutAssets": reply = vodAssets(p); break;
            case "/vods/purchase": reply = purchase(p); break;
            case "/vods/setPosition": reply = setPosition(p); break;
            case "/channels/getChannelData": reply = channelData(p); break;
            case "/channels/getTimeshiftPlayoutAssets": reply = timeshiftAssets(p); break;
            case "/recordings/getNpvrRecordings": reply = recordings(p); break;
            case "/recordings/addNpvrRecording": reply = addRecording(p); break;
            case "/recordings/deleteNpvrRecordings": reply = deleteRecordings(p); break;
            case "/recordings/updateNpvrRecording": reply = updateRecording(p); break;
            case "/recordings/getPlayoutAssets": reply = recordingAssets(p); break;
            case "/customers/getNews": reply = news(p, false); break;
            case "/customers/markNewsRead": reply = news(p, true); break;
            case "/customers/forgotPassword": reply = forgotPassword(p); break;
            case "/customers/resetPassword": reply = resetPassword(p); break;
            case "/customers/updatePassword": reply = updatePassword(p); break;
            case "/customers/resetPin": reply = resetPin(p); break;
            case "/customers/updatePin": reply = updatePin(p); break;
            default: return null;
        }
        return reply instanceof String ? (String) reply : Json.write(reply);
    }

    // ---------------------------------------------------------------- sessions

    /**
     * The caller's session, or null when the token is unknown or expired, belongs to another
     * device, or the device is no longer coupled. A session from a full device list serves only
     * the device calls.
     */
    private Session session(Map<String, String> p, boolean deviceCall) {
        Session s = sessions.get(str(p, "token"));
        if (s == null) {
            return null;
        }
        if (now() - s.issued >= sessionSeconds) {
            sessions.remove(s.token);
            return null;
        }
        if (!s.uuid.equals(str(p, "device_uuid")) || (s.limited && !deviceCall)
                || (!s.limited && s.account.device(s.uuid) == null)) {
            return null;
        }
        return s;
    }

    /**
     * For the four calls that carry login_confirm_key once after a confirmed login: a call without
     * the key leaves the confirmation pending, the right key confirms it, a wrong key ends the session.
     */
    private Session confirmedSession(Map<String, String> p) {
        Session s = session(p, false);
        if (s != null && s.confirmKey != null && !str(p, "login_confirm_key").isEmpty()) {
            if (s.confirmKey.equals(str(p, "login_confirm_key"))) {
                s.confirmKey = null;
            } else {
                sessions.remove(s.token);
                return null;
            }
        }
        return s;
    }

    private static Map<String, Object> ok(Session s, Object data) {
        return obj("code", 200, "token", s.token, "pin", s.account.pin, "data", data);
    }

    private static Map<String, Object> error(int code, String message) {
        return obj("code", code, "customer_error", message);
    }

    // ---------------------------------------------------------------- customers: login and devices

    private Object login(Map<String, String> p) {
        Account a = accounts.get(str(p, "username").toLowerCase(Locale.ROOT));
        if (a == null || !a.password.equals(str(p, "password"))) {
            return error(401, "Invalid username or password.");
        }
        String uuid = "true".equals(str(p, "generate_uuid")) || str(p, "device_uuid").isEmpty()
                ? UUID.randomUUID().toString() : str(p, "device_uuid");
        Device d = a.device(uuid);
        String token = newToken();
        Session s = new Session(token, a, uuid);
        sessions.put(token, s);
        s.name = str(p, "device_name");
        s.model = str(p, "device_model");
        if (d == null) {
            if (a.devices.size() >= a.maxDevices) {
                s.limited = true;
                return obj("code", 409, "token", token, "pin", a.pin, "uuid", uuid,
                        "customer_error", "The maximum number of devices has been reached.");
            }
            d = a.couple(s);
        }
        d.name = s.name.isEmpty() ? d.name : s.name;
        d.model = s.model.isEmpty() ? d.model : s.model;
        d.lastUsed = now();
        Map<String, Object> data = obj(
                "user", obj("id", a.id, "first_name", a.firstName, "last_name", a.lastName, "pin", a.pin,
                        "pin_requested_on_missing_epg", false),
                "drm_systems", list(obj("url", base + "/drm/register", "drm_system", str(seed, "drm_system"))),
                "app", obj("uuid", uuid, "uuid_source", "BACKEND"));
        if (a.loginConfirm != null) {
            s.confirmKey = "LC-" + newToken().substring(0, 12);
            Map<String, Object> confirm = new LinkedHashMap<>(a.loginConfirm);
            confirm.put("login_confirm_key", s.confirmKey);
            data.put("login_confirm", confirm);
        }
        Map<String, Object> reply = obj("code", 200, "token", token, "pin", a.pin, "data", data);
        if (includes(p).contains("features")) {
            reply.put("features", a.features);
        }
        return reply;
    }

    private Object logout(Map<String, String> p) {
        Session s = session(p, true);
        if (s == null) {
            return EXPIRED;
        }
        sessions.remove(s.token);
        return obj("code", 200);
    }

    private Object deviceList(Map<String, String> p) {
        Session s = session(p, true);
        if (s == null) {
            return EXPIRED;
        }
        return ok(s, obj("device_list", deviceListJson(s)));
    }

    private Object deviceSwapOrFree(Map<String, String> p, boolean swap) {
        Session s = session(p, true);
        if (s == null) {
            return EXPIRED;
        }
        Account a = s.account;
        Device target = null;
        for (Device d : a.devices) {
            if (d.installationId.equals(str(p, "app_installation_id"))) {
                target = d;
            }
        }
        if (target == null) {
            return error(404, "Unknown device.");
        }
        if (target.uuid.equals(s.uuid)) {
            return error(400, "This device cannot be removed from itself.");
        }
        if (now() < a.nextUncoupleAllowed) {
            return error(400, "Devices can be changed again later.");
        }
        a.devices.remove(target);
        String gone = target.uuid;
        sessions.values().removeIf(x -> x.account == a && x.uuid.equals(gone));
        a.nextUncoupleAllowed = now() + a.uncoupleIntervalHours * 3600;
        if (swap && a.device(s.uuid) == null) {
            a.couple(s);
        }
        Map<String, Object> data = obj(swap ? "swap_confirmed_time" : "free_confirmed_time", now());
        if (includes(p).contains("device_list")) {
            data.put("device_list", deviceListJson(s));
        }
        return ok(s, data);
    }

    private Map<String, Object> deviceListJson(Session s) {
        Map<String, Object> texts = map(seed, "device_list");
        List<Object> apps = new ArrayList<>();
        for (Device d : s.account.devices) {
            apps.add(obj("app_installation_id", d.installationId, "device_uuid", d.uuid, "device_name", d.name,
                    "device_model", d.model, "can_be_uncoupled", !d.uuid.equals(s.uuid),
                    "added_time", d.added, "last_used_time", d.lastUsed));
        }
        return obj("title", texts.get("title"), "body", texts.get("body"), "pin_confirm_text", texts.get("pin_confirm_text"),
                "coupled_devices", obj("apps", apps, "stbs", list()),
                "next_uncouple_allowed_time", s.account.nextUncoupleAllowed,
                "pin_required_for_uncoupling", s.account.pinRequiredForUncoupling);
    }

    // ---------------------------------------------------------------- data: translations

    private Object loginTranslations() {
        return obj("code", 200, "data", obj("chosen_alpha3", str(seed, "default_language"), "translations", seed.get("languages")));
    }

    private Object translations(Map<String, String> p) {
        Session s = session(p, false);
        if (s == null) {
            return EXPIRED;
        }
        Map<String, Object> language = language(str(p, "languages"));
        if (language == null) {
            language = language(s.account.language);
        }
        if (language == null) {
            language = language(str(seed, "default_language"));
        }
        Set<String> include = includes(p);
        Map<String, Object> data = new LinkedHashMap<>();
        if (include.isEmpty() || include.contains("ui_languages")) {
            List<Object> available = new ArrayList<>();
            for (Map<String, Object> l : maps(seed, "languages")) {
                available.add(obj("name", l.get("name"), "alpha3", l.get("alpha3")));
            }
            data.put("ui_languages", obj("chosen_alpha3", language.get("alpha3"), "available", available));
        }
        if (include.isEmpty() || include.contains("translation_keys")) {
            data.put("translations", obj("name", language.get("name"), "alpha3", language.get("alpha3"), "keys", language.get("keys")));
        }
        Map<String, Object> reply = ok(s, data);
        if (include.isEmpty() || include.contains("features")) {
            reply.put("features", s.account.features);
        }
        return reply;
    }

    private Map<String, Object> language(String alpha3) {
        for (Map<String, Object> l : maps(seed, "languages")) {
            if (l.get("alpha3").equals(alpha3)) {
                return l;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- vods

    private Object providers(Map<String, String> p) {
        Session s = confirmedSession(p);
        if (s == null) {
            return EXPIRED;
        }
        Set<String> include = includes(p);
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> pr : maps(seed, "vod_providers")) {
            Map<String, Object> o = obj("id", pr.get("id"), "name", pr.get("name"),
                    "has_rotten_tomatoes", pr.get("has_rotten_tomatoes"), "is_adult", pr.get("is_adult"));
            if (include.contains("genres")) {
                List<Object> genres = new ArrayList<>();
                for (Map<String, Object> g : maps(pr, "genres")) {
                    Map<String, Object> go = new LinkedHashMap<>(g);
                    go.put("images", list(image("genre", "genre/" + g.get("id") + "-" + pr.get("color"), 320, 180, "16:9")));
                    genres.add(go);
                }
                o.put("genres", genres);
            }
            if (include.contains("languages")) {
                o.put("languages", pr.get("languages"));
            }
            if (include.contains("logos")) {
                o.put("logos", list(image("logo", "provider/" + pr.get("id") + "-" + pr.get("color"), 160, 90, "16:9")));
            }
            data.add(o);
        }
        return ok(s, data);
    }

    private Object vods(Map<String, String> p) {
        Session s = session(p, false);
        if (s == null) {
            return EXPIRED;
        }
        Account a = s.account;
        Set<String> include = includes(p);
        String format = str(p, "series_format");
        Set<String> seriesIds = new HashSet<>(values(p, "series_ids"));
        List<Map<String, Object>> rows = new ArrayList<>();
        if (format.equals("series_episodes")) {
            for (Map<String, Object> se : series.values()) {
                if (seriesIds.contains(str(se, "series_id"))) {
                    rows.add(seriesRow(a, se, include, true));
                }
            }
            return ok(s, rows);
        }
        Set<Integer> seenSeries = new HashSet<>();
        for (Map<String, Object> t : titles.values()) {
            boolean episode = t.get("type").equals("episode");
            int sid = episode ? i(t, "series_id") : -1;
            if (!seriesIds.isEmpty() && !seriesIds.contains(String.valueOf(sid))) {
                continue;
            }
            if (episode && format.equals("series")) {
                if (seenSeries.add(sid)) {
                    rows.add(seriesRow(a, series.get(sid), include, false));
                }
                continue;
            }
            rows.add(vodJson(a, t, include));
        }
        String search = str(p, "search").toLowerCase(Locale.ROOT);
        List<String> providers = values(p, "provider_ids");
        String genre = str(p, "genre_id");
        rows.removeIf(r -> {
            Map<String, Object> src = source(r);
            if (!providers.isEmpty() && !providers.contains(str(src, "provider_id"))) {
                return true;
            }
            if (!genre.isEmpty() && !longs(src, "genre_ids").contains(Long.valueOf(genre))) {
                return true;
            }
            if (!search.isEmpty() && !titleText(r).toLowerCase(Locale.ROOT).contains(search)) {
                return true;
            }
            if (!filter(str(p, "watchlist"), r.containsKey("watchlisted"))) {
                return true;
            }
            if (!filter(str(p, "rentals_active"), rentedUntil(a, r) > now())) {
                return true;
            }
            if (!filter(str(p, "rentals_history"), rentedUntil(a, r) != -1)) {
                return true;
            }
            List<String> types = values(p, "vod_types");
            return !types.isEmpty() && !types.contains("tvod");
        });
        Comparator<Map<String, Object>> order;
        switch (str(p, "order_by")) {
            case "title": order = Comparator.comparing(r -> titleText(r).toLowerCase(Locale.ROOT)); break;
            case "rentals": order = Comparator.comparingLong(r -> rentedTime(a, r)); break;
            case "watchlist_added": order = Comparator.comparingLong(r -> l(r, "watchlisted", -1)); break;
            case "published": order = Comparator.comparingLong(r -> l(r, "published", -1)); break;
            default: order = null;
        }
        if (order != null) {
            rows.sort(str(p, "order_direction").equals("desc") ? order.reversed() : order);
        }
        int offset = Math.min(rows.size(), (int) num(p, "offset", 0));
        int limit = (int) num(p, "limit", rows.size());
        return ok(s, new ArrayList<>(rows.subList(offset, Math.min(rows.size(), offset + Math.max(0, limit)))));
    }

    private static boolean filter(String mode, boolean has) {
        return mode.equals("require") ? has : !mode.equals("exclude") || !has;
    }

    private Map<String, Object> source(Map<String, Object> row) {
        return row.containsKey("id") ? titles.get(i(row, "id")) : series.get(i(map(row, "series_info"), "series_id"));
    }

    private String titleText(Map<String, Object> row) {
        Map<String, Object> src = source(row);
        String t = str(src, "title");
        if (src.get("type") != null && src.get("type").equals("episode")) {
            t = t + " " + str(series.get(i(src, "series_id")), "title");
        }
        if (!row.containsKey("id")) {
            for (Map<String, Object> season : maps(src, "seasons")) {
                for (Map<String, Object> e : maps(season, "episodes")) {
                    t = t + " " + str(e, "title");
                }
            }
        }
        return t;
    }

    /** Ids of the titles a row stands for: the title itself, or every episode of a series row. */
    private List<Integer> ids(Map<String, Object> row) {
        if (row.containsKey("id")) {
            return List.of(i(row, "id"));
        }
        List<Integer> ids = new ArrayList<>();
        for (Map<String, Object> season : maps(source(row), "seasons")) {
            for (Map<String, Object> e : maps(season, "episodes")) {
                ids.add(i(e, "id"));
            }
        }
        return ids;
    }

    private long rentedUntil(Account a, Map<String, Object> row) {
        long until = -1;
        for (int id : ids(row)) {
            long[] r = a.rentals.get(id);
            if (r != null) {
                until = Math.max(until, r[1]);
            }
        }
        return until;
    }

    private long rentedTime(Account a, Map<String, Object> row) {
        long rented = -1;
        for (int id : ids(row)) {
            long[] r = a.rentals.get(id);
            if (r != null) {
                rented = Math.max(rented, r[0]);
            }
        }
        return rented;
    }

    private Map<String, Object> vodJson(Account a, Map<String, Object> t, Set<String> include) {
        int id = i(t, "id");
        boolean episode = t.get("type").equals("episode");
        long published = resetTime - l(t, "published_days_ago", 0) * DAY;
        Map<String, Object> o = obj("id", id, "provider_id", t.get("provider_id"), "title", t.get("title"),
                "type", t.get("type"), "rating_age", t.get("rating_age"), "rating", t.get("rating"),
                "pin_protected", b(t, "pin_protected"), "is_adult", false, "published", published);
        if (a.watchVods.containsKey(id)) {
            o.put("watchlisted", a.watchVods.get(id));
        }
        o.put("valid", obj("from", published, "to", resetTime + 365 * DAY));
        if (episode) {
            o.put("series_info", obj("series_id", t.get("series_id"), "season", t.get("season"), "episode", t.get("episode")));
        }
        long hours = l(t, "period_hours", 48);
        Map<String, Object> access = obj("svod_available", false, "tvod_available", true,
                "tvod_rental", obj("price", t.get("price"), "currency", t.get("currency"),
                        "period_human", hours % 24 == 0 ? hours / 24 + (hours == 24 ? " day" : " days") : hours + " h",
                        "period_seconds", hours * 3600, "requires_auth_code", b(t, "requires_auth_code")));
        long[] rental = a.rentals.get(id);
        if (rental != null) {
            access.put("rented", rental[0]);
            access.put("rented_as", t.get("type"));
            access.put("active_until", rental[1]);
        }
        o.put("customer_access", access);
        if (a.positions.containsKey(id)) {
            int pos = a.positions.get(id);
            o.put("last_playback_status", obj("consider_watched", pos >= l(t, "duration_sec", 0) * 9 / 10, "position_seconds", pos));
        }
        if (include.contains("details")) {
            details(o, t);
        }
        if (include.contains("assets")) {
            o.put("assets", obj("movies", list(movieAsset(a, t, false)), "trailers", list(trailerAsset(t))));
        }
        if (include.contains("images")) {
            o.put("images", posterImages("vod/" + id + "-" + t.get("color")));
        }
        return o;
    }

    private Map<String, Object> seriesRow(Account a, Map<String, Object> se, Set<String> include, boolean episodes) {
        int sid = i(se, "series_id");
        Map<String, Object> info = obj("series_id", sid);
        Map<String, Object> o = obj("provider_id", se.get("provider_id"), "title", se.get("title"), "type", "series",
                "rating_age", se.get("rating_age"), "rating", se.get("rating"), "pin_protected", false, "is_adult", false);
        if (a.watchSeries.containsKey(sid)) {
            o.put("watchlisted", a.watchSeries.get(sid));
        }
        o.put("series_info", info);
        o.put("customer_access", obj("svod_available", false, "tvod_available", false));
        if (episodes) {
            List<Object> seasons = new ArrayList<>();
            for (Map<String, Object> season : maps(se, "seasons")) {
                List<Object> eps = new ArrayList<>();
                for (Map<String, Object> e : maps(season, "episodes")) {
                    eps.add(vodJson(a, titles.get(i(e, "id")), include));
                }
                seasons.add(obj("season", season.get("season"), "episodes", eps));
            }
            info.put("seasons", seasons);
        }
        if (include.contains("details")) {
            details(o, se);
        }
        if (include.contains("images")) {
            o.put("images", posterImages("series/" + sid + "-" + se.get("color")));
        }
        return o;
    }

    private static void details(Map<String, Object> o, Map<String, Object> t) {
        o.put("descriptions", obj("short", t.get("short"), "long", t.get("long")));
        List<Object> actors = new ArrayList<>();
        for (Object n : (List<?>) t.getOrDefault("actors", list())) {
            actors.add(obj("name", n));
        }
        List<Object> directors = new ArrayList<>();
        for (Object n : (List<?>) t.getOrDefault("directors", list())) {
            directors.add(obj("name", n));
        }
        o.put("actors", actors);
        o.put("directors", directors);
    }

    private boolean entitled(Account a, int id) {
        long[] r = a.rentals.get(id);
        return r != null && r[1] > now();
    }

    /** The film itself; its address is only handed out (and minted) to an entitled account. */
    private Map<String, Object> movieAsset(Account a, Map<String, Object> t, boolean mint) {
        long duration = l(t, "duration_sec", 0);
        String url = mint && entitled(a, i(t, "id")) ? playout(duration, -1) : "";
        return obj("id", i(t, "id") * 10 + 1, "duration_sec", duration, "drm_system", "", "url", url, "bitrate_kbps", list(800));
    }

    private Map<String, Object> trailerAsset(Map<String, Object> t) {
        return obj("id", i(t, "id") * 10 + 2, "duration_sec", 60, "drm_system", "",
                "url", base + "/hls/trailer/" + t.get("id") + "/index.m3u8", "bitrate_kbps", list(800));
    }

    private Object watchlist(Map<String, String> p, boolean add) {
        Session s = session(p, false);
        if (s == null) {
            return EXPIRED;
        }
        boolean isSeries = p.containsKey("vod_series_id");
        int id = (int) num(p, isSeries ? "vod_series_id" : "vod_id", -1);
        if (isSeries ? !series.containsKey(id) : !titles.containsKey(id)) {
            return error(404, "Unknown title.");
        }
        Map<Integer, Long> list = isSeries ? s.account.watchSeries : s.account.watchVods;
        if (add) {
            list.put(id, now());
        } else {
            list.remove(id);
        }
        return ok(s, null);
    }

    private Object vodAssets(Map<String, String> p) {
        Session s = session(p, false);
        if (s == null) {
            return EXPIRED;
        }
        Map<String, Object> t = titles.get((int) num(p, "vod_id", -1));
        if (t == null) {
            return error(404, "Unknown title.");
        }
        String type = str(p, "asset_type").toLowerCase(Locale.ROOT);
        boolean entitled = entitled(s.account, i(t, "id"));
        if (type.equals("movie") && !entitled) {
            return error(400, "Rent this title to watch it.");
        }
        List<Object> assets = new ArrayList<>();
        if (!type.equals("movie")) {
            assets.add(trailerAsset(t));
        }
        if (!type.equals("trailer") && entitled) {
            assets.add(movieAsset(s.account, t, true));
        }
        long assetId = num(p, "asset_id", -1);
        if (assetId != -1) {
            assets.removeIf(x -> l(map(x), "id", -1) != assetId);
        }
        return ok(s, assets);
    }

    private Object purchase(Map<String, String> p) {
        Session s = session(p, false);
        if (s == null) {
            return EXPIRED;
        }
        if (p.containsKey("vod_series_id")) {
            return error(400, "This series cannot be rented as a whole.");
        }
        Map<String, Object> t = titles.get((int) num(p, "vod_id", -1));
        if (t == null) {
            return error(404, "Unknown title.");
        }
        Account a = s.account;
        if (entitled(a, i(t, "id"))) {
            return error(400, "You have already rented this title.");
        }
        double price;
        try {
            price = Double.parseDouble(str(p, "price"));
        } catch (NumberFormatException e) {
            price = -1;
        }
        if (Math.abs(price - ((Number) t.get("price")).doubleValue()) > 0.001 || !str(t, "currency").equals(str(p, "currency"))) {
            return error(400, "The price has changed. Please try again.");
        }
        if (b(t, "requires_auth_code") && !a.pin.equals(str(p, "billing_auth_code"))) {
            return error(400, "Wrong authentication code.");
        }
        if (!purchasesPaid) {
            return error(402, "The payment could not be completed.");
        }
        long until = now() + l(t, "period_hours", 48) * 3600;
        a.rentals.put(i(t, "id"), new long[] {now(), until});
        Map<String, Object> data = obj("expiration", (int) until);
        if (includes(p).contains("assets")) {
            data.put("assets", list(movieAsset(a, t, true)));
        }
        return ok(s, data);
    }

    private Object setPosition(Map<String, String> p) {
        Session s = session(p, false);
        if (s == null) {
            return EXPIRED;
        }
        int id = (int) num(p, "vod_id", -1);
        if (!titles.containsKey(id)) {
            return error(404, "Unknown title.");
        }
        s.account.positions.put(id, (int) num(p, "position_seconds", 0));
        return ok(s, null);
    }

    // ---------------------------------------------------------------- channels and EPG

    private Object channelData(Map<String, String> p) {
        Session s = confirmedSession(p);
        if (s == null) {
            return EXPIRED;
        }
        Set<String> include = includes(p);
        long from = num(p, "epg_from", now() - DAY);
        long to = num(p, "epg_to", now() + DAY);
        String fromCutoff = str(p, "epg_from_cutoff");
        String toCutoff = str(p, "epg_to_cutoff");
        List<Map<String, Object>> sorted = new ArrayList<>(channels.values());
        sorted.sort(Comparator.comparingLong(c -> l(c, "lcn", 0)));
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> c : sorted) {
            int id = i(c, "id");
            Map<String, Object> o = obj("id", id, "name", c.get("name"), "lcn", c.get("lcn"),
                    "customer_access", obj("has_channel", b(c, "has_channel"), "can_startover", b(c, "can_startover")),
                    "channel_properties", obj("is_adult", false));
            boolean playable = b(c, "has_channel") && b(c, "stream");
            if (include.contains("streams")) {
                o.put("streams", playable ? list(obj("id", id * 10 + 1, "url", base + "/hls/live/" + id + "/index.m3u8",
                        "drm_system", "", "recordable_allowed", b(c, "recordable"), "bitrate_kbps", list(800))) : list());
            }
            if (include.contains("chromecast_streams")) {
                o.put("chromecast_streams", playable && b(c, "chromecast") ? list(obj("id", id * 10 + 2,
                        "url", base + "/hls/live/" + id + "/cast.m3u8", "drm_system", "", "recordable_allowed", false,
                        "bitrate_kbps", list(800))) : list());
            }
            if (include.contains("channel_logos")) {
                o.put("channel_logos", list(image("logo", "channel/" + id + "-" + c.get("color"), 160, 90, "16:9")));
            }
            Map<String, Object> epg = new LinkedHashMap<>();
            if (include.contains("epg_info")) {
                long first = windowStart();
                long last = windowEnd();
                epg.put("info", obj("last_update", resetTime, "program_count", programmes(c, first, last).size(),
                        "first_program_start_time", first, "last_program_end_time", last, "languages", c.get("languages")));
            }
            if (include.contains("epg_programs")) {
                List<Object> programs = new ArrayList<>();
                for (long[] pr : programmes(c, Math.max(from - DAY, windowStart()), Math.min(to + DAY, windowEnd()))) {
                    boolean afterFrom = fromCutoff.equals("program_start") ? pr[0] >= from : pr[1] > from;
                    boolean beforeTo = toCutoff.equals("program_end") ? pr[1] <= to : pr[0] < to;
                    if (afterFrom && beforeTo) {
                        programs.add(programmeJson(c, pr, include.contains("epg_images")));
                    }
                }
                epg.put("programs", programs);
            }
            if (!epg.isEmpty()) {
                o.put("epg", epg);
            }
            data.add(o);
        }
        return ok(s, data);
    }

    /** The EPG covers the local days from 7 days back to 14 days ahead, whatever the device's time zone. */
    private long windowStart() {
        return (Math.floorDiv(now() - 7 * DAY, DAY) - 1) * DAY;
    }

    private long windowEnd() {
        return (Math.floorDiv(now() + 14 * DAY, DAY) + 2) * DAY;
    }

    /**
     * The channel's programmes that overlap [from, to), as {start, end, template index}. Each UTC
     * day starts at 00:00 with the channel's programme cycle, shifted by the day number, and the
     * last programme of a day ends at midnight.
     */
    private static List<long[]> programmes(Map<String, Object> c, long from, long to) {
        List<Map<String, Object>> cycle = maps(c, "programmes");
        List<long[]> result = new ArrayList<>();
        for (long day = Math.floorDiv(from, DAY); day * DAY < to; day++) {
            long t = day * DAY;
            long end = t + DAY;
            long k = day % cycle.size();
            while (t < end) {
                int index = (int) (k++ % cycle.size());
                long e = Math.min(end, t + l(cycle.get(index), "minutes", 60) * 60);
                if (e > from && t < to) {
                    result.add(new long[] {t, e, index});
                }
                t = e;
            }
        }
        return result;
    }

    private static long[] programme(Map<String, Object> c, long start) {
        for (long[] pr : programmes(c, start, start + 1)) {
            if (pr[0] == start) {
                return pr;
            }
        }
        return null;
    }

    private Map<String, Object> programmeJson(Map<String, Object> c, long[] pr, boolean images) {
        Map<String, Object> tpl = maps(c, "programmes").get((int) pr[2]);
        Map<String, Object> o = obj("name", tpl.get("name"), "description", tpl.get("description"),
                "start_time", pr[0], "end_time", pr[1], "pin_protected", programmesPinProtected || b(tpl, "pin_protected"), "is_adult", false,
                "rating_age", l(tpl, "rating_age", 0));
        if (b(c, "recordable")) {
            o.put("recordable", obj("from", pr[0] - 14 * DAY, "to", pr[1]));
        }
        if (timeshiftDays(c) >= 0) {
            o.put("timeshift", obj("from", pr[0], "to", pr[1] + timeshiftDays(c) * DAY));
        }
        if (images) {
            o.put("images", list(programmeImage(c, pr)));
        }
        return o;
    }

    /** Catch-up days after a programme, 0 for start-over only, -1 for neither. */
    private static long timeshiftDays(Map<String, Object> c) {
        long days = l(c, "catchup_days", 0);
        return days > 0 || b(c, "can_startover") ? days : -1;
    }

    private Map<String, Object> programmeImage(Map<String, Object> c, long[] pr) {
        return image("epg_image", "epg/" + c.get("id") + "." + pr[0] + "-" + c.get("color"), 320, 180, "16:9");
    }

    private Object timeshiftAssets(Map<String, String> p) {
        Session s = session(p, false);
        if (s == null) {
            return EXPIRED;
        }
        Map<String, Object> c = channels.get((int) num(p, "channel_id", -1));
        if (c == null || !b(c, "has_channel") || !b(c, "stream")) {
            return error(404, "Unknown channel.");
        }
        long[] pr = programme(c, num(p, "program_start", -1));
        if (pr == null || pr[1] != num(p, "program_end", -1)) {
            return error(404, "Programme not found.");
        }
        long now = now();
        if (timeshiftDays(c) < 0 || now < pr[0] || now > pr[1] + timeshiftDays(c) * DAY) {
            return error(400, "This programme cannot be watched from the start.");
        }
        return ok(s, list(obj("id", (int) (pr[0] / 60), "duration_sec", pr[1] - pr[0], "drm_system", "",
                "url", playout(pr[1] - pr[0], pr[0]), "bitrate_kbps", list(800))));
    }

    // ---------------------------------------------------------------- recordings

    private Object recordings(Map<String, String> p) {
        Session s = confirmedSession(p);
        if (s == null) {
            return EXPIRED;
        }
        Account a = s.account;
        a.purgeExpiredRecordings();
        Set<String> include = includes(p);
        Map<String, Object> data = new LinkedHashMap<>();
        if (include.contains("npvr_space_totals") || include.contains("npvr_space_breakdown")) {
            Map<String, Object> space = new LinkedHashMap<>();
            if (include.contains("npvr_space_totals")) {
                space.put("total", space(a));
            }
            if (include.contains("npvr_space_breakdown")) {
                space.put("breakdown", list(space(a)));
            }
            data.put("npvr_space", space);
        }
        if (include.contains("npvr_recordings")) {
            List<Object> recs = new ArrayList<>();
            for (Recording r : a.recordings.values()) {
                recs.add(recordingJson(r, include.contains("npvr_images")));
            }
            data.put("npvr_recordings", obj("totals", obj("count", recs.size()), "recordings", recs));
        }
        if (include.contains("npvr_recordings_ids")) {
            data.put("recordings_ids", new ArrayList<>(a.recordings.keySet()));
        }
        if (include.contains("npvr_profiles")) {
            data.put("npvr_profiles", list(obj("id", 1, "name", "Default", "editable", false, "is_default", true,
                    "desired_retention", obj("hours", retentionHours(), "human", str(map(seed, "npvr"), "max_retention_human")))));
        }
        if (include.contains("npvr_tags")) {
            data.put("npvr_tags", obj("limits", obj("tag", obj("max_chars", 20, "validation_regex", "^[a-z]+$"),
                    "count", obj("total", 50, "recording", 5)), "active_tags", list()));
        }
        return ok(s, data);
    }

    private Object addRecording(Map<String, String> p) {
        Session s = session(p, false);
        if (s == null) {
            return EXPIRED;
        }
        Account a = s.account;
        a.purgeExpiredRecordings();
        Map<String, Object> c = channels.get((int) num(p, "channel_id", -1));
        if (c == null) {
            return error(404, "Unknown channel.");
        }
        if (!b(c, "recordable") || !b(c, "has_channel")) {
            return error(400, "This channel cannot be recorded.");
        }
        long[] pr = programme(c, num(p, "program_start", -1));
        if (pr == null || pr[1] != num(p, "program_end", -1)) {
            return error(404, "Programme not found.");
        }
        if (now() > pr[1] || pr[0] - 14 * DAY > now()) {
            return error(400, "This programme cannot be recorded now.");
        }
        for (Recording r : a.recordings.values()) {
            if (r.channel == i(c, "id") && r.start == pr[0]) {
                return error(400, "This programme is already recorded.");
            }
        }
        if (a.usedSeconds() + pr[1] - pr[0] > a.npvrHours * 3600) {
            return error(400, "There is not enough recording space.");
        }
        Recording r = a.record(c, pr, nextRecordingId++);
        Map<String, Object> data = obj("npvr_recording_added", recordingJson(r, true));
        if (includes(p).contains("npvr_space_totals")) {
            data.put("npvr_space", obj("total", space(a)));
        }
        return ok(s, data);
    }

    private Object deleteRecordings(Map<String, String> p) {
        Session s = session(p, false);
        if (s == null) {
            return EXPIRED;
        }
        Account a = s.account;
        List<Object> deleted = new ArrayList<>();
        for (String id : values(p, "delete_npvr_recording_ids")) {
            int rid = parseInt(id);
            deleted.add(obj("npvr_recording_id", rid, "deleted", a.recordings.remove(rid) != null));
        }
        Map<String, Object> data = obj("npvr_recordings_deleted", deleted);
        if (includes(p).contains("npvr_space_totals")) {
            data.put("npvr_space", obj("total", space(a)));
        }
        return ok(s, data);
    }

    private Object updateRecording(Map<String, String> p) {
        Session s = session(p, false);
        if (s == null) {
            return EXPIRED;
        }
        Recording r = s.account.recordings.get((int) num(p, "update_npvr_recording_id", -1));
        if (r == null) {
            return error(404, "Unknown recording.");
        }
        if (p.containsKey("position_seconds")) {
            r.position = (int) num(p, "position_seconds", 0);
        }
        return ok(s, obj("npvr_recording_updated", recordingJson(r, true)));
    }

    private Object recordingAssets(Map<String, String> p) {
        Session s = session(p, false);
        if (s == null) {
            return EXPIRED;
        }
        Recording r = s.account.recordings.get((int) num(p, "npvr_recording_id", -1));
        if (r == null) {
            return error(404, "Unknown recording.");
        }
        if (now() < r.start) {
            return error(400, "The recording has not started yet.");
        }
        return ok(s, list(obj("id", r.id, "duration_sec", r.end - r.start, "drm_system", "",
                "url", playout(r.end - r.start, r.start), "bitrate_kbps", list(800))));
    }

    private long retentionHours() {
        return l(map(seed, "npvr"), "max_retention_hours", 720);
    }

    private Map<String, Object> space(Account a) {
        double used = a.usedSeconds() / 3600.0;
        long week = now() + 7 * DAY;
        long freed = 0;
        for (Recording r : a.recordings.values()) {
            if (r.end + retentionHours() * 3600 <= week) {
                freed += r.end - r.start;
            }
        }
        return obj("max_retention", obj("human", str(map(seed, "npvr"), "max_retention_human"), "hours", retentionHours()),
                "size", obj("hours_total", a.npvrHours, "hours_free", Math.max(0, Math.round((a.npvrHours - used) * 10) / 10.0)),
                "expiration_windows", list(obj("human", "next 7 days", "hours", 168, "hours_freed", freed / 3600)));
    }

    private Map<String, Object> recordingJson(Recording r, boolean images) {
        Map<String, Object> c = channels.get(r.channel);
        Map<String, Object> tpl = maps(c, "programmes").get(r.template);
        long retention = retentionHours() * 3600;
        Map<String, Object> o = obj("id", r.id, "channel", obj("id", r.channel, "name", c.get("name")),
                "epg", obj("name", tpl.get("name"), "description", tpl.get("description"), "start_time", r.start,
                        "end_time", r.end, "rating_age", l(tpl, "rating_age", 0)),
                "recording", obj("start_time", r.start, "end_time", r.end, "available_from", r.end + 60,
                        "removed_from_epg_time", -1, "error", "", "pin_protected", b(tpl, "pin_protected"), "is_adult", false),
                "expiration", obj("expiration_time", r.end + retention, "desired_retention_seconds", retention),
                "last_playback_status", obj("consider_watched", r.position >= (r.end - r.start) * 9 / 10,
                        "position_seconds", Math.max(0, r.position)));
        if (images) {
            o.put("images", list(programmeImage(c, new long[] {r.start, r.end, r.template})));
        }
        o.put("tags", list());
        return o;
    }

    // ---------------------------------------------------------------- news

    private Object news(Map<String, String> p, boolean markRead) {
        Session s = markRead ? session(p, false) : confirmedSession(p);
        if (s == null) {
            return EXPIRED;
        }
        Account a = s.account;
        List<Map<String, Object>> items = new ArrayList<>(maps(seed, "news"));
        items.sort(Comparator.comparingLong(n -> l(n, "published_days_ago", 0)));
        if (markRead) {
            for (String id : values(p, "read_ids")) {
                for (Map<String, Object> n : items) {
                    if (str(n, "id").equals(id)) {
                        a.newsRead.putIfAbsent(i(n, "id"), now());
                    }
                }
            }
        }
        Set<String> include = includes(p);
        Map<String, Object> data = new LinkedHashMap<>();
        int unread = 0;
        List<Object> ids = new ArrayList<>();
        List<Object> news = new ArrayList<>();
        for (Map<String, Object> n : items) {
            int id = i(n, "id");
            ids.add(id);
            unread += a.newsRead.containsKey(id) ? 0 : 1;
            Map<String, Object> o = obj("id", id, "title", n.get("title"), "intro", n.get("intro"),
                    "published", resetTime - l(n, "published_days_ago", 0) * DAY, "read_stamp", a.newsRead.get(id));
            if (include.contains("news_bodies")) {
                o.put("body", n.get("body"));
            }
            news.add(o);
        }
        if (include.contains("counts")) {
            data.put("count", obj("total", items.size(), "unread", unread));
        }
        if (include.contains("news_ids")) {
            data.put("news_ids", ids);
        }
        if (include.contains("news")) {
            data.put("news", news);
        }
        return ok(s, data);
    }

    // ---------------------------------------------------------------- passwords and PINs

    private Object forgotPassword(Map<String, String> p) {
        Account a = accounts.get(str(p, "username").toLowerCase(Locale.ROOT));
        if (a == null) {
            return error(404, "Unknown username.");
        }
        a.passwordReset = new String[] {"RST-" + digits(6), String.valueOf(now() + 900)};
        return obj("code", 200, "data", "A reset code was sent to the phone number of your account.",
                "debug_reset_token", a.passwordReset[0]);
    }

    private Object resetPassword(Map<String, String> p) {
        Session s = session(p, false);
        if (s == null) {
            return EXPIRED;
        }
        if (!s.account.username.equalsIgnoreCase(str(p, "username"))) {
            return error(400, "Unknown username.");
        }
        s.account.passwordReset = new String[] {"RST-" + digits(6), String.valueOf(now() + 900)};
        Map<String, Object> reply = ok(s, "A reset code was sent to the phone number of your account.");
        reply.put("debug_reset_token", s.account.passwordReset[0]);
        return reply;
    }

    private Object updatePassword(Map<String, String> p) {
        Account a = accounts.get(str(p, "username").toLowerCase(Locale.ROOT));
        if (a == null || a.passwordReset == null || !a.passwordReset[0].equals(str(p, "reset_token"))
                || now() > Long.parseLong(a.passwordReset[1])) {
            return error(400, "The reset code is wrong or has expired.");
        }
        if (str(p, "new_password").length() < 4) {
            return error(400, "The password must have at least 4 characters.");
        }
        a.password = str(p, "new_password");
        a.passwordReset = null;
        return obj("code", 200, "data", "Your password has been changed.");
    }

    private Object resetPin(Map<String, String> p) {
        Session s = session(p, false);
        if (s == null) {
            return EXPIRED;
        }
        s.account.pinReset = new String[] {"PIN-" + digits(6), String.valueOf(now() + 900)};
        Map<String, Object> reply = ok(s, "A reset code was sent to the phone number of your account.");
        reply.put("debug_reset_token", s.account.pinReset[0]);
        return reply;
    }

    private Object updatePin(Map<String, String> p) {
        Session s = session(p, false);
        if (s == null) {
            return EXPIRED;
        }
        Account a = s.account;
        if (a.pinReset == null || !a.pinReset[0].equals(str(p, "reset_token")) || now() > Long.parseLong(a.pinReset[1])) {
            return error(400, "The reset code is wrong or has expired.");
        }
        if (!str(p, "new_pin").matches("[0-9]{4}")) {
            return error(400, "The PIN must have 4 digits.");
        }
        a.pin = str(p, "new_pin");
        a.pinReset = null;
        return ok(s, "Your PIN has been changed.");
    }

    // ---------------------------------------------------------------- media and shop helpers

    /** A playout address for a piece of media; airStart is its air time, or -1 if all of it exists. */
    private String playout(long durationSeconds, long airStart) {
        String id = newToken().substring(0, 16);
        playouts.put(id, new long[] {durationSeconds, airStart});
        return base + "/hls/p/" + id + "/index.m3u8";
    }

    /** {duration, seconds available so far} of a minted playout, or null. */
    synchronized long[] playout(String id) {
        long[] pl = playouts.get(id);
        if (pl == null) {
            return null;
        }
        return new long[] {pl[0], pl[1] < 0 ? pl[0] : Math.min(pl[0], now() - pl[1])};
    }

    synchronized boolean liveChannel(int id) {
        Map<String, Object> c = channels.get(id);
        return c != null && b(c, "has_channel") && b(c, "stream");
    }

    synchronized boolean trailer(int id) {
        return titles.containsKey(id);
    }

    /** "First Last (username)" of a valid, confirmed session, or null. */
    synchronized String accountOf(String token, String uuid) {
        Map<String, String> p = new HashMap<>();
        p.put("token", token == null ? "" : token);
        p.put("device_uuid", uuid == null ? "" : uuid);
        Session s = session(p, false);
        return s == null ? null : s.account.firstName + " " + s.account.lastName + " (" + s.account.username + ")";
    }

    private Map<String, Object> image(String type, String path, int w, int h, String tag) {
        return obj("type", type, "copies", list(obj("url", base + "/img/" + path + "_" + w + "x" + h + ".png",
                "width", w, "height", h, "mime", "image/png", "tags", list(tag))));
    }

    private List<Object> posterImages(String path) {
        return list(image("poster", path, 240, 360, "2:3"), image("capture", path, 640, 360, "16:9"));
    }

    private String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < n; k++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- state

    private final class Account {
        final int id;
        final String username;
        final String firstName;
        final String lastName;
        final String language;
        final int maxDevices;
        final long npvrHours;
        final boolean pinRequiredForUncoupling;
        final long uncoupleIntervalHours;
        final List<Object> features;
        final Map<String, Object> loginConfirm;
        String password;
        String pin;
        long nextUncoupleAllowed;
        String[] passwordReset;
        String[] pinReset;
        int nextInstallation;
        final List<Device> devices = new ArrayList<>();
        final Map<Integer, Recording> recordings = new LinkedHashMap<>();
        final Map<Integer, Long> watchVods = new LinkedHashMap<>();
        final Map<Integer, Long> watchSeries = new LinkedHashMap<>();
        final Map<Integer, Integer> positions = new HashMap<>();
        final Map<Integer, long[]> rentals = new HashMap<>();
        final Map<Integer, Long> newsRead = new HashMap<>();

        Account(Map<String, Object> a) {
            id = i(a, "id");
            username = str(a, "username");
            password = str(a, "password");
            firstName = str(a, "first_name");
            lastName = str(a, "last_name");
            pin = str(a, "pin");
            language = str(a, "language");
            maxDevices = i(a, "max_devices");
            npvrHours = l(a, "npvr_hours", 0);
            pinRequiredForUncoupling = b(a, "pin_required_for_uncoupling");
            uncoupleIntervalHours = l(a, "uncouple_interval_hours", 0);
            nextUncoupleAllowed = resetTime + l(a, "next_uncouple_allowed_hours", 0) * 3600;
            features = new ArrayList<>((List<?>) a.get("features"));
            loginConfirm = a.get("login_confirm") == null ? null : map(a, "login_confirm");
            for (Map<String, Object> d : maps(a, "devices")) {
                Device dev = new Device(str(d, "app_installation_id"), str(d, "device_uuid"));
                dev.name = str(d, "device_name");
                dev.model = str(d, "device_model");
                dev.added = resetTime - l(d, "added_days_ago", 0) * DAY;
                dev.lastUsed = resetTime - l(d, "last_used_days_ago", 0) * DAY;
                devices.add(dev);
            }
            nextInstallation = devices.size() + 1;
            for (Map<String, Object> r : maps(a, "recordings")) {
                Map<String, Object> c = channels.get(i(r, "channel_id"));
                long at = resetTime + l(r, "hours_from_now", 0) * 3600;
                Recording rec = record(c, programmes(c, at, at + 1).get(0), nextRecordingId++);
                rec.position = (int) l(r, "position_seconds", -1);
            }
            for (Object v : (List<?>) a.get("watchlist_vods")) {
                watchVods.put(((Number) v).intValue(), resetTime - DAY);
            }
            for (Object v : (List<?>) a.get("watchlist_series")) {
                watchSeries.put(((Number) v).intValue(), resetTime - DAY);
            }
            for (Map<String, Object> v : maps(a, "vod_positions")) {
                positions.put(i(v, "vod_id"), i(v, "position_seconds"));
            }
            for (Object v : (List<?>) a.get("news_read")) {
                newsRead.put(((Number) v).intValue(), resetTime - DAY);
            }
        }

        Device device(String uuid) {
            for (Device d : devices) {
                if (d.uuid.equals(uuid)) {
                    return d;
                }
            }
            return null;
        }

        Device couple(Session s) {
            Device d = new Device("inst-" + id + "-" + nextInstallation++, s.uuid);
            d.name = s.name;
            d.model = s.model;
            d.added = now();
            d.lastUsed = now();
            devices.add(d);
            return d;
        }

        Recording record(Map<String, Object> c, long[] pr, int rid) {
            Recording r = new Recording();
            r.id = rid;
            r.channel = i(c, "id");
            r.start = pr[0];
            r.end = pr[1];
            r.template = (int) pr[2];
            recordings.put(rid, r);
            return r;
        }

        long usedSeconds() {
            long used = 0;
            for (Recording r : recordings.values()) {
                used += r.end - r.start;
            }
            return used;
        }

        void purgeExpiredRecordings() {
            long retention = retentionHours() * 3600;
            recordings.values().removeIf(r -> r.end + retention <= now());
        }
    }

    private static final class Device {
        final String installationId;
        final String uuid;
        String name;
        String model;
        long added;
        long lastUsed;

        Device(String installationId, String uuid) {
            this.installationId = installationId;
            this.uuid = uuid;
        }
    }

    private static final class Session {
        final String token;
        final Account account;
        final String uuid;
        final long issued = now();
        boolean limited;
        String confirmKey;
        String name = "";
        String model = "";

        Session(String token, Account account, String uuid) {
            this.token = token;
            this.account = account;
            this.uuid = uuid;
        }
    }

    private static final class Recording {
        int id;
        int channel;
        long start;
        long end;
        int template;
        int position = -1;
    }

    // ---------------------------------------------------------------- parameter and seed access

    static String str(Map<String, ?> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : v.toString();
    }

    private static long num(Map<String, String> p, String key, long def) {
        try {
            return p.containsKey(key) ? Long.parseLong(p.get(key).trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A comma-joined parameter as its values; empty when absent. */
    private static List<String> values(Map<String, String> p, String key) {
        String v = str(p, key);
        return v.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(v.split(",")));
    }

    private static Set<String> includes(Map<String, String> p) {
        return new HashSet<>(values(p, "include"));
    }

    private static long l(Map<String, ?> m, String key, long def) {
        Object v = m.get(key);
        return v instanceof Number ? ((Number) v).longValue() : def;
    }

    private static int i(Map<String, ?> m, String key) {
        return (int) l(m, key, -1);
    }

    private static boolean b(Map<String, ?> m, String key) {
        return Boolean.TRUE.equals(m.get(key));
    }

    private static List<Long> longs(Map<String, ?> m, String key) {
        List<Long> result = new ArrayList<>();
        for (Object v : (List<?>) m.get(key)) {
            result.add(((Number) v).longValue());
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    private static Map<String, Object> map(Map<String, ?> m, String key) {
        return map(m.get(key));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(Map<String, ?> m, String key) {
        Object v = m.get(key);
        return v == null ? new ArrayList<>() : (List<Map<String, Object>>) v;
    }
}
