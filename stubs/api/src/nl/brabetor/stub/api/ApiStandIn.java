package nl.brabetor.stub.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the app's three API servers (api.brochures.example, api.leaflet-app.example and
 * clickstream-api.leaflet-app.example), which do not exist here. A small HTTP server on 127.0.0.1 that
 * answers every request the app makes from the data files in
 * stubs/api/data/api/, computing each answer from the request and that data: tokens it issued, each user's
 * favourites, shopping list and settings, paging, location and store filters, search, sorting, counts.
 * The three hosts share one address; it tells them apart by path. Click-stream events are printed one line
 * each and kept for tests ({@link #events()}). Images are solid-colour PNGs it draws itself.
 * Run alone: {@code main(port)}.
 */
public class ApiStandIn {

    /** One click-stream (or push) event as the app sent it. */
    public record Event(String kind, String page, String name, JsonObject body) {
        @Override
        public String toString() {
            return "EVENT " + kind + " " + page + " " + name + " " + body;
        }
    }

    /** A user known by the tokens issued to it; favourites, shopping list and settings live here. */
    static class User {
        final String id = UUID.randomUUID().toString();
        final Set<Integer> stores = new LinkedHashSet<>(), topics = new LinkedHashSet<>();
        final Map<Integer, JsonObject> list = new LinkedHashMap<>();
        JsonObject profile = new JsonObject();
        boolean notifications = true;
    }

    static final int TOKEN_SECONDS = 3600, DEFAULT_LIMIT = 20;
    static final Gson GSON = new Gson();
    private final HttpServer server;
    private final JsonObject data = load("data.json"), texts = load("texts.json");
    private final Map<String, User> byAccess = new HashMap<>(), byRefresh = new HashMap<>();
    private final Map<String, Long> expiry = new HashMap<>();
    private final Map<String, List<Integer>> scrolls = new HashMap<>();
    private final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public ApiStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        }));
    }

    public ApiStandIn start() {
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** The API requests received so far, oldest first: method, path, decoded query and body ("PUT user/x {..}"). */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The click-stream and push events received so far, oldest first. */
    public List<Event> events() {
        return new ArrayList<>(events);
    }

    public static void main(String[] args) throws IOException {
        ApiStandIn api = new ApiStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8090).start();
        System.out.println("API stand-in on " + api.url() + " (use -Dbrabetor.api=" + api.url() + ")");
    }

    private static JsonObject load(String file) {
        try (var in = ApiStandIn.class.getResourceAsStream("/api/" + file)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("stand-in data /api/" + file + " not on the class path", e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    /** A request: method, path below /api/, decoded query, body, and the user its token names. */
    static class Req {
        String method, path, token;
        String[] seg;
        Map<String, String> q = new HashMap<>();
        JsonElement body;
        User user;

        String q(String... names) {
            for (String n : names) if (q.get(n) != null) return q.get(n);
            return null;
        }

        int num(int dflt, String... names) {
            String v = q(names);
            return v == null || v.isEmpty() ? dflt : (int) Double.parseDouble(v);
        }
    }

    /** Thrown to answer with an error status. */
    static class Refused extends RuntimeException {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            byte[] out;
            int status = 200;
            String type = "application/json";
            if (path.startsWith("/img/")) {
                out = png(path);
                type = "image/png";
            } else {
                Req r = new Req();
                r.method = ex.getRequestMethod();
                r.path = path.replaceFirst("^/(api/)?", "");
                r.seg = r.path.split("/", -1);
                String raw = ex.getRequestURI().getRawQuery();
                if (raw != null) for (String kv : raw.split("&")) {
                    int i = kv.indexOf('=');
                    if (!kv.isEmpty()) r.q.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
                }
                String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                requests.add(r.method + " " + r.path + (raw == null ? "" : "?" + dec(raw)) + (text.isBlank() ? "" : " " + text));
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                r.token = auth == null ? null : auth.replaceFirst("^Bearer\\s+", "");
                Object answer;
                try {
                    r.body = text.isBlank() ? JsonNull.INSTANCE : JsonParser.parseString(text);
                    synchronized (this) {
                        answer = answer(r);
                    }
                } catch (Refused e) {
                    status = e.status;
                    answer = obj("error", e.getMessage(), "status", e.status);
                } catch (RuntimeException e) {
                    status = 400;
                    answer = obj("error", String.valueOf(e), "status", 400);
                }
                out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
                if (status >= 400) System.out.println("API " + status + " " + r.method + " " + path + " " + answer);
            }
            ex.getResponseHeaders().add("Content-Type", type);
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
        }
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- routes

    private Object answer(Req r) {
        String[] s = r.seg;
        switch (s[0]) {
            case "auth":
                return "anonymous".equals(s[1]) ? issue(new User()) : refresh(r);
            case "experiments":
                return obj("experiments", data.get("experiments"));
            case "translations":
                return obj("locale", r.q("locale"), "map", texts.get("translations"));
            case "app-props":
                JsonObject props = data.getAsJsonObject("app").deepCopy();
                props.add("default_city", city(byId("cities", props.get("default_city").getAsInt())));
                return props;
            case "app-promotion":
                return promotion();
            case "push-notifications":
                return event("push-" + s[1], s.length > 2 ? s[2] : "", s.length > 3 ? s[3] : "", r.body);
            case "clickstream":
                return event(s[1], s.length > 3 ? s[3] : "", s.length > 4 ? s[4] : "", r.body);
        }
        r.user = r.token == null ? null : byAccess.get(r.token);
        if (r.user == null || expiry.get(r.token) < System.currentTimeMillis())
            throw new Refused(401, r.token == null ? "no token" : "token not valid");
        switch (s[0]) {
            case "cities": return cities(r);
            case "stores": return stores(r);
            case "flyers": return flyers(r);
            case "offers": return offers(r);
            case "categories": return categories(r);
            case "discover": return s.length > 2 ? feedPage(r, s[2]) : obj("feeds", discover(r));
            case "stories": return stories(r);
            case "product-keywords": return topics(r);
            case "search4": return search(r);
            case "search-suggestions": return page(r, suggestions(r, r.q.getOrDefault("filter.query", "")));
            case "sort-options": return sorts(r.path.substring(s[0].length() + 1));
            case "favorites": return favorites(r, 1);
            case "user": return user(r);
            case "content": return content(s[1]);
        }
        throw new Refused(404, "no such path: " + r.method + " " + r.path);
    }

    private Object event(String kind, String page, String name, JsonElement body) {
        Event e = new Event(kind, page, name, body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
        events.add(e);
        System.out.println(e);
        return new JsonObject();
    }

    // ---------------------------------------------------------------- tokens and the user

    private JsonObject issue(User u) {
        String access = "at-" + UUID.randomUUID(), refresh = "rt-" + UUID.randomUUID();
        byAccess.put(access, u);
        byRefresh.put(refresh, u);
        expiry.put(access, System.currentTimeMillis() + TOKEN_SECONDS * 1000L);
        return obj("access_token", access, "refresh_token", refresh, "expires_in", TOKEN_SECONDS, "user", profile(u));
    }

    private JsonObject refresh(Req r) {
        JsonElement t = r.body.isJsonObject() ? r.body.getAsJsonObject().get("refresh_token") : null;
        User u = t == null ? null : byRefresh.remove(t.getAsString());
        if (u == null) throw new Refused(401, "unknown refresh token");
        return issue(u);
    }

    private JsonObject profile(User u) {
        JsonObject p = u.profile.deepCopy();
        p.addProperty("is_guest", !p.has("email"));
        return p;
    }

    private Object user(Req r) {
        User u = r.user;
        if (r.seg.length == 1) {
            // DELETE user: the user and its data are gone; its tokens no longer valid.
            byAccess.values().removeIf(u::equals);
            byRefresh.values().removeIf(u::equals);
            return true;
        }
        switch (r.seg[1]) {
            case "profile":
                if (r.method.equals("PUT")) r.body.getAsJsonObject().entrySet().forEach(e -> u.profile.add(e.getKey(), e.getValue()));
                return profile(u);
            case "favorites": return favorites(r, 2);
            case "notification-settings":
                u.notifications = r.body.getAsJsonObject().get("enabled").getAsBoolean();
                return obj("enabled", u.notifications);
            case "shopping-list":
                if (r.seg.length == 2) return page(r, new ArrayList<>(u.list.values()));
                JsonObject item = r.body.getAsJsonObject();
                int count = item.get("count").getAsInt(), id = Integer.parseInt(r.seg[2]);
                if (count > 0) u.list.put(id, shopItem(id, item, count));
                else u.list.remove(id);
                return true;
        }
        throw new Refused(404, "no such path: " + r.path);
    }

    private JsonObject shopItem(int id, JsonObject sent, int count) {
        int offerId = sent.has("offer_id") ? sent.get("offer_id").getAsInt() : 0;
        JsonObject o = offerId > 0 ? offer(byId("offers", offerId)) : obj("_type", "shop_list_item", "id", id);
        o.addProperty("_type", "shop_list_item");
        o.addProperty("offer_id", offerId);
        o.addProperty("count", count);
        if (sent.has("name")) o.add("name", sent.get("name"));
        return o;
    }

    /** favorites/stores[/id] or favorites/product-keywords[/id], at seg[at]. */
    private Object favorites(Req r, int at) {
        boolean stores = r.seg[at].equals("stores");
        Set<Integer> ids = stores ? r.user.stores : r.user.topics;
        if (r.seg.length > at + 1) {
            int id = Integer.parseInt(r.seg[at + 1]);
            if (r.method.equals("DELETE")) ids.remove(id);
            else ids.add(byId(stores ? "stores" : "topics", id).get("id").getAsInt());
            return ids;
        }
        if (stores) return page(r, ids.stream().map(i -> store(byId("stores", i))).collect(Collectors.toList()));
        List<JsonObject> items = new ArrayList<>();
        for (int id : ids) {
            JsonObject t = topic(byId("topics", id));
            t.add("offers", page(r, offersOf(r, o -> hasTopic(o, id))));
            items.add(t);
        }
        return obj("items", items);
    }

    // ---------------------------------------------------------------- listings

    private Object cities(Req r) {
        String query = r.q("filter.query", "query");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : all("cities"))
            if (query == null ? c.get("popular").getAsBoolean() : matches(c, query)) found.add(city(c));
        int size = r.num(DEFAULT_LIMIT, "filter.limit", "limit"), from = Math.min(found.size(), r.num(0, "page") * size);
        return obj("items", found.subList(from, Math.min(found.size(), from + size)), "total", found.size());
    }

    private Object stores(Req r) {
        String[] s = r.seg;
        if (s.length == 1) return page(r, map(near(r, all("stores"), this::storeId), this::store));
        if (s[1].equals("popular"))
            return obj("items", map(near(r, all("stores"), this::storeId), this::store).stream()
                    .filter(o -> byId("stores", o.get("id").getAsInt()).get("popular").getAsBoolean()).collect(Collectors.toList()));
        int id = Integer.parseInt(s[1]);
        if (s.length == 2) return store(byId("stores", id));
        return s[2].equals("flyers") ? page(r, fliersOf(r, f -> storeId(f) == id)) : page(r, offersOf(r, o -> storeId(o) == id));
    }

    private Object flyers(Req r) {
        String[] s = r.seg;
        if (s.length == 1) return page(r, fliersOf(r, f -> true));
        JsonObject f = byId("flyers", Integer.parseInt(s[1]));
        if (s.length == 2) return flyer(f);
        // flyers/{id}/next: the first flyer near by, newest first, that is neither this one nor seen.
        Set<Integer> seen = Arrays.stream(r.q.getOrDefault("seen", "").split("[,\\s]+"))
                .filter(x -> !x.isEmpty()).map(Integer::valueOf).collect(Collectors.toSet());
        List<JsonObject> others = sorted(r, near(r, all("flyers"), this::storeId), "newest");
        others.removeIf(o -> o.get("id").equals(f.get("id")));
        JsonObject next = others.stream().filter(o -> !seen.contains(o.get("id").getAsInt())).findFirst().orElse(null);
        boolean allSeen = next == null;
        if (allSeen) next = others.isEmpty() ? null : others.get(0);
        return obj("all_flyers_seen", allSeen, "next_flyer_id", next == null ? -1 : next.get("id").getAsInt());
    }

    private Object offers(Req r) {
        String[] s = r.seg;
        if (s.length == 1) return page(r, offersOf(r, o -> true));
        JsonObject o = byId("offers", Integer.parseInt(s[1]));
        if (s.length == 2) return offer(o);
        // related offers: those sharing a topic first, then those of stores of the same category.
        int category = byId("stores", storeId(o)).get("category").getAsInt();
        List<JsonObject> related = near(r, all("offers"), this::storeId);
        related.removeIf(x -> x == o || !(sharesTopic(x, o) || byId("stores", storeId(x)).get("category").getAsInt() == category));
        related.sort(Comparator.comparing(x -> !sharesTopic(x, o)));
        return page(r, map(related, this::offer));
    }

    private Object categories(Req r) {
        if (r.seg.length == 1) return page(r, map(all("categories"), this::category));
        int id = Integer.parseInt(r.seg[1]);
        if (r.seg.length == 2) return category(byId("categories", id));
        Predicate<JsonObject> of = x -> byId("stores", storeId(x)).get("category").getAsInt() == id;
        return r.seg[2].equals("flyers") ? page(r, fliersOf(r, of)) : page(r, offersOf(r, of));
    }

    private Object topics(Req r) {
        String[] s = r.seg;
        if (s.length == 1) return page(r, map(all("topics"), this::topic));
        if (s[1].equals("popular"))
            return page(r, map(sorted(r, all("topics"), "popular"), this::topic).stream()
                    .filter(t -> byId("topics", t.get("id").getAsInt()).get("popular").getAsBoolean()).collect(Collectors.toList()));
        if (s[1].equals("related")) return page(r, map(related(r, r.q("filter.query", "query")), this::topic));
        int id = Integer.parseInt(s[1]);
        if (s.length == 2) return topic(byId("topics", id));
        List<JsonObject> offers = offersOf(r, o -> hasTopic(o, id));
        if (s[2].equals("offers")) return page(r, offers);
        // stores: the stores having offers for the topic near by (the store filter).
        Set<Integer> ids = offers.stream().map(o -> o.getAsJsonObject("store").get("id").getAsInt()).collect(Collectors.toCollection(LinkedHashSet::new));
        return obj("stores", map(ids.stream().map(i -> byId("stores", i)).collect(Collectors.toList()), this::store));
    }

    /** Topics related to a name: the topics of offers in the stores whose offers match it, not the name itself. */
    private List<JsonObject> related(Req r, String name) {
        Set<Integer> stores = near(r, all("offers"), this::storeId).stream().filter(o -> offerMatches(o, name))
                .map(this::storeId).collect(Collectors.toSet());
        Set<Integer> ids = new LinkedHashSet<>();
        for (JsonObject o : all("offers"))
            if (stores.contains(storeId(o))) o.getAsJsonArray("topics").forEach(t -> ids.add(t.getAsInt()));
        List<JsonObject> out = new ArrayList<>();
        for (int id : ids) if (!byId("topics", id).get("name").getAsString().equalsIgnoreCase(name)) out.add(byId("topics", id));
        return out;
    }

    /** search4?filter.query=: one hit envelope per type; search4/{type}: that type's page. */
    private Object search(Req r) {
        String query = r.q.getOrDefault("filter.query", "");
        if (r.seg.length > 1) return page(r, searchOf(r, r.seg[1], query));
        JsonObject results = new JsonObject();
        for (String type : new String[]{"offers_search", "flyers_search", "product_keywords_search"})
            results.add(type, GSON.toJsonTree(page(r, searchOf(r, type, query))));
        return obj("results", results);
    }

    /** Suggestions for a partly typed query: the words (topic names, as plain items), then the flyers, that hold it. */
    private List<JsonObject> suggestions(Req r, String query) {
        List<JsonObject> out = map(sorted(r, all("topics").stream().filter(t -> matches(t, query)).collect(Collectors.toList()), "relevance"),
                t -> obj("id", t.get("id"), "name", t.get("name")));
        out.addAll(fliersOf(r, f -> matches(f, query)));
        return out;
    }

    private List<JsonObject> searchOf(Req r, String type, String query) {
        switch (type) {
            case "offers_search":
                return offersOf(r, o -> offerMatches(o, query));
            case "flyers_search":
                return fliersOf(r, f -> matches(f, query) || matches(byId("stores", storeId(f)), query)
                        || all("offers").stream().anyMatch(o -> o.get("flyer").equals(f.get("id")) && offerMatches(o, query)));
            default:
                return map(sorted(r, all("topics").stream().filter(t -> matches(t, query)
                        || query.toLowerCase(Locale.ROOT).contains(t.get("name").getAsString().toLowerCase(Locale.ROOT)))
                        .collect(Collectors.toList()), "relevance"), this::topic);
        }
    }

    private Object sorts(String type) {
        JsonArray options = data.getAsJsonObject("sorts").getAsJsonArray(type.contains("flyer") ? "flyer" : "offer");
        List<JsonObject> out = new ArrayList<>();
        options.forEach(o -> out.add(obj("alias", o.getAsJsonArray().get(0), "name", o.getAsJsonArray().get(1))));
        return out;
    }

    private Object stories(Req r) {
        List<JsonObject> stories = new ArrayList<>();
        Set<Integer> stores = near(r, all("stores"), this::storeId).stream().map(this::storeId).collect(Collectors.toSet());
        for (JsonObject st : all("stories"))
            if (stores.contains(storeId(byId("flyers", st.get("flyer").getAsInt())))) stories.add(story(st));
        int size = data.get("storyPageSize").getAsInt(), offset = Math.min(r.num(0, "filter.offset", "offset"), stories.size());
        return obj("alias", "stories", "items", stories.subList(offset, Math.min(stories.size(), offset + size)),
                "total", stories.size(), "offset", offset, "page_size", size);
    }

    // ---------------------------------------------------------------- discover (home)

    private List<JsonObject> discover(Req r) {
        List<JsonObject> feeds = new ArrayList<>();
        int size = data.get("feedPageSize").getAsInt();
        for (JsonObject def : all("feeds")) {
            JsonObject feed = obj("alias", def.get("alias"), "title", def.get("title"));
            if (def.has("of")) {
                List<JsonObject> items = feedItems(r, def, null, feed);
                // No "items" at all for the favourite stores of a user who has none: the app shows its placeholder.
                if (!items.isEmpty() || !def.get("of").getAsString().equals("favorites")) {
                    feed.add("items", GSON.toJsonTree(items.subList(0, Math.min(size, items.size()))));
                    feed.addProperty("total", items.size());
                    feed.addProperty("offset", 0);
                    feed.addProperty("page_size", size);
                }
            }
            feeds.add(feed);
        }
        return feeds;
    }

    private Object feedPage(Req r, String alias) {
        JsonObject def = all("feeds").stream().filter(d -> d.get("alias").getAsString().equals(alias)).findFirst()
                .orElseThrow(() -> new Refused(404, "no feed " + alias));
        JsonObject head = obj("alias", def.get("alias"), "title", def.get("title"));
        JsonObject feed = page(r, feedItems(r, def, r.q("scroll_id", "scrollId"), head));
        head.entrySet().forEach(e -> feed.add(e.getKey(), e.getValue()));
        return feed;
    }

    /**
     * The items of a home row. recommended_offers is a scroll session: its order is fixed under a scroll id
     * handed out with the first page, so later pages go on from the same order.
     */
    private List<JsonObject> feedItems(Req r, JsonObject def, String scrollId, JsonObject feed) {
        String of = def.get("of").getAsString(), sort = def.has("sort") ? def.get("sort").getAsString() : null;
        List<JsonObject> items;
        if (of.equals("favorites")) return map(r.user.stores.stream().map(i -> byId("stores", i)).collect(Collectors.toList()), this::store);
        if (def.get("alias").getAsString().equals("recommended_offers")) {
            List<Integer> order = scrollId == null ? null : scrolls.get(scrollId);
            if (order == null) {
                scrollId = "scroll-" + UUID.randomUUID();
                order = sorted(r, near(r, all("offers"), this::storeId), sort).stream().map(o -> o.get("id").getAsInt()).collect(Collectors.toList());
                scrolls.put(scrollId, order);
            }
            feed.addProperty("scroll_id", scrollId);
            return map(order.stream().map(i -> byId("offers", i)).collect(Collectors.toList()), this::offer);
        }
        switch (of) {
            case "flyer": items = map(sorted(r, near(r, all("flyers"), this::storeId), sort), this::flier); break;
            case "offer": items = map(sorted(r, near(r, all("offers"), this::storeId), sort), this::offer); break;
            case "store": items = map(sorted(r, near(r, all("stores"), this::storeId), sort), this::store); break;
            case "category": items = map(all("categories"), this::category); break;
            default: items = map(sorted(r, all("topics"), sort), this::topic);
        }
        return def.has("max") ? items.subList(0, Math.min(items.size(), def.get("max").getAsInt())) : items;
    }

    // ---------------------------------------------------------------- selecting, sorting, paging

    private List<JsonObject> offersOf(Req r, Predicate<JsonObject> which) {
        List<JsonObject> found = near(r, all("offers"), this::storeId);
        found.removeIf(which.negate().or(o -> !inStoreFilter(r, storeId(o))));
        return map(sorted(r, found, r.q("sort", "filter.sort")), this::offer);
    }

    private List<JsonObject> fliersOf(Req r, Predicate<JsonObject> which) {
        List<JsonObject> found = near(r, all("flyers"), this::storeId);
        found.removeIf(which.negate().or(f -> !inStoreFilter(r, storeId(f))));
        return map(sorted(r, found, r.q("sort", "filter.sort")), this::flier);
    }

    private static boolean inStoreFilter(Req r, int storeId) {
        String ids = r.q("filter.stores");
        return ids == null || ids.isEmpty() || Arrays.asList(ids.split(",")).contains(String.valueOf(storeId));
    }

    /**
     * The raw data items whose store has a branch within the asked distance: filter.geo_lat / filter.geo_lon
     * (or lat / lng), or the city filter.cities; filter.geo_dist (or range) in km, 25 by default. No location
     * asked: everything.
     */
    private List<JsonObject> near(Req r, List<JsonObject> items, java.util.function.ToIntFunction<JsonObject> store) {
        String lat = r.q("filter.geo_lat", "lat"), lon = r.q("filter.geo_lon", "lng", "lon"), slug = r.q("filter.cities");
        double[] at;
        if (lat != null && lon != null) at = new double[]{Double.parseDouble(lat), Double.parseDouble(lon)};
        else if (slug != null) at = point(all("cities").stream().filter(c -> c.get("slug").getAsString().equals(slug)).findFirst()
                .orElseThrow(() -> new Refused(404, "no city " + slug)).getAsJsonArray("at"));
        else return new ArrayList<>(items);
        double km = r.num(25, "filter.geo_dist", "range");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : items)
            for (JsonElement branch : byId("stores", store.applyAsInt(item)).getAsJsonArray("at"))
                if (distance(at, point(branch.getAsJsonArray())) <= km) {
                    out.add(item);
                    break;
                }
        return out;
    }

    private static double[] point(JsonArray a) {
        return new double[]{a.get(0).getAsDouble(), a.get(1).getAsDouble()};
    }

    /** Great-circle distance in km. */
    static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    /**
     * Sorts raw data items (stable, so "relevance" without a query keeps the data's order): newest, lowest-price,
     * highest-discount, almost-expired, popular (follows, shopping lists and click-stream mentions), spotlight
     * (the user's favourite stores first); relevance puts names starting with the query first.
     */
    private List<JsonObject> sorted(Req r, List<JsonObject> items, String alias) {
        List<JsonObject> out = new ArrayList<>(items);
        String query = r.q("filter.query", "query");
        Comparator<JsonObject> by;
        switch (alias == null ? "relevance" : alias) {
            case "newest": by = Comparator.comparingInt(o -> -(o.has("added") ? o : flyerOf(o)).get(o.has("added") ? "added" : "from").getAsInt()); break;
            case "lowest-price": by = Comparator.comparingDouble(o -> o.get("price").getAsDouble()); break;
            case "highest-discount": by = Comparator.comparingDouble(o -> -discount(o)); break;
            case "almost-expired": by = Comparator.comparingInt(o -> flyerOf(o).get("to").getAsInt()); break;
            case "popular": by = Comparator.comparingInt(o -> -popularity(o)); break;
            case "spotlight": by = Comparator.comparing(o -> !r.user.stores.contains(storeId(o))); break;
            default: by = Comparator.comparing(o -> query == null || !o.get("name").getAsString().toLowerCase(Locale.ROOT)
                    .startsWith(query.toLowerCase(Locale.ROOT)));
        }
        out.sort(by);
        return out;
    }

    private static double discount(JsonObject o) {
        return o.has("was") ? 1 - o.get("price").getAsDouble() / o.get("was").getAsDouble() : 0;
    }

    /** Follows by all users, shopping-list entries, click-stream events naming the id, and the data's popular mark. */
    private int popularity(JsonObject o) {
        int id = o.get("id").getAsInt(), score = o.has("popular") && o.get("popular").getAsBoolean() ? 1 : 0;
        boolean store = o.has("at"), topic = !o.has("at") && !o.has("pages") && !o.has("flyer");
        for (User u : new LinkedHashSet<>(byAccess.values()))
            score += (store && u.stores.contains(id)) || (topic && u.topics.contains(id)) || (o.has("flyer") && u.list.containsKey(id)) ? 1 : 0;
        String ids = String.valueOf(id);
        for (Event e : events())
            if (ids.equals(e.name()) || (e.body().has("id") && ids.equals(e.body().get("id").getAsString()))) score++;
        return score;
    }

    /** The page asked for by filter.offset / filter.limit (or offset / limit), with the total of all matches. */
    private JsonObject page(Req r, List<JsonObject> all) {
        int offset = Math.min(all.size(), r.num(0, "filter.offset", "offset")), limit = r.num(DEFAULT_LIMIT, "filter.limit", "limit");
        return obj("items", all.subList(offset, Math.min(all.size(), offset + limit)), "total", all.size(), "offset", offset, "page_size", limit);
    }

    // ---------------------------------------------------------------- data lookups

    private List<JsonObject> all(String kind) {
        List<JsonObject> out = new ArrayList<>();
        data.getAsJsonArray(kind).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private JsonObject byId(String kind, int id) {
        for (JsonElement e : data.getAsJsonArray(kind))
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        throw new Refused(404, "no " + kind + " " + id);
    }

    private JsonObject flyerOf(JsonObject o) {
        return o.has("flyer") ? byId("flyers", o.get("flyer").getAsInt()) : o;
    }

    /** The store of a raw store, flyer or offer. */
    private int storeId(JsonObject o) {
        return o.has("at") ? o.get("id").getAsInt() : flyerOf(o).get("store").getAsInt();
    }

    private static boolean hasTopic(JsonObject o, int topic) {
        for (JsonElement t : o.getAsJsonArray("topics")) if (t.getAsInt() == topic) return true;
        return false;
    }

    private static boolean sharesTopic(JsonObject a, JsonObject b) {
        for (JsonElement t : a.getAsJsonArray("topics")) if (hasTopic(b, t.getAsInt())) return true;
        return false;
    }

    private static boolean matches(JsonObject o, String query) {
        return query != null && o.get("name").getAsString().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT).trim());
    }

    /** An offer matches by its name, its topics' names or its store's name. */
    private boolean offerMatches(JsonObject o, String query) {
        if (matches(o, query) || matches(byId("stores", storeId(o)), query)) return true;
        for (JsonElement t : o.getAsJsonArray("topics")) if (matches(byId("topics", t.getAsInt()), query)) return true;
        return false;
    }

    private static List<JsonObject> map(List<JsonObject> items, java.util.function.Function<JsonObject, JsonObject> f) {
        return items.stream().map(f).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- answers in the app's model shapes

    private JsonObject image(String colour, int w, int h) {
        return obj("url", url() + "/img/" + w + "x" + h + "/" + colour + ".png");
    }

    private static JsonObject period(JsonObject f) {
        return obj("_type", "DatePeriod", "start", day(f.get("from").getAsInt()) + "T00:00:00+02:00",
                "end", day(f.get("to").getAsInt()) + "T23:59:59+02:00");
    }

    private static String day(int offset) {
        return LocalDate.now().plusDays(offset).toString();
    }

    private static String price(JsonElement p) {
        return p == null ? "" : String.format(Locale.ROOT, "%.2f", p.getAsDouble()).replace('.', ',');
    }

    private JsonObject city(JsonObject c) {
        JsonArray at = c.getAsJsonArray("at");
        return obj("id", c.get("id"), "name", c.get("name"), "slug", c.get("slug"), "province", c.get("province"),
                "country_code", "ZA", "gps", obj("_type", "GeoPoint", "lat", at.get(0), "lon", at.get(1)));
    }

    private JsonObject store(JsonObject s) {
        JsonObject logo = image(s.get("colour").getAsString(), 200, 200);
        return obj("_type", "store", "id", s.get("id"), "name", s.get("name"), "slug", s.get("slug"), "logo_tn", logo,
                "logo_url", logo.get("url"), "website", "https://" + s.get("slug").getAsString() + ".example");
    }

    private JsonObject flier(JsonObject f) {
        JsonObject s = byId("stores", f.get("store").getAsInt());
        return obj("_type", "flyer", "id", f.get("id"), "name", f.get("name"), "store_id", s.get("id"), "store_name", s.get("name"),
                "period", period(f), "cover", image(f.get("colour").getAsString(), 360, 500));
    }

    /**
     * The whole flyer with its pages. Each offer on a page is a hotspot (its id, its link; a "direct" offer's
     * link opens in the browser); the data's page links are hotspots without an offer.
     */
    private JsonObject flyer(JsonObject f) {
        JsonObject out = flier(f);
        int id = f.get("id").getAsInt(), storeId = f.get("store").getAsInt();
        out.addProperty("share_url", "https://brochures.example/flyers/" + id);
        out.add("tracking_pixels", new JsonArray());
        out.add("stores", GSON.toJsonTree(List.of(store(byId("stores", storeId)))));
        List<JsonObject> pages = new ArrayList<>();
        for (int p = 0; p < f.get("pages").getAsInt(); p++) {
            List<JsonObject> spots = new ArrayList<>();
            for (JsonObject o : all("offers"))
                if (o.get("flyer").getAsInt() == id && o.get("page").getAsInt() == p)
                    spots.add(spot(spots.size(), o.get("id").getAsInt(), offerUrl(o), o.has("direct")));
            if (f.has("links")) for (JsonElement l : f.getAsJsonArray("links")) {
                JsonObject link = l.getAsJsonObject();
                if (link.get("page").getAsInt() == p)
                    spots.add(spot(spots.size(), 0, link.get("url").getAsString(), false));
            }
            JsonObject img = image(shade(f.get("colour").getAsString(), p), 720, 1000);
            JsonObject page = obj("id", pageId(id, p), "store_id", storeId, "flyer_id", id, "page", img, "page_webp", img,
                    "page_lrg", img, "page_lrg_webp", img);
            if (!spots.isEmpty()) page.add("hotspots", obj("page_width", 720, "page_height", 1000, "hotspots", spots));
            pages.add(page);
        }
        out.add("pages", GSON.toJsonTree(pages));
        return out;
    }

    /** A page's id: the flyer's id and its 1-based number. */
    private static int pageId(int flyerId, int index) {
        return flyerId * 100 + index + 1;
    }

    /** The flyer's colour, a little darker on each later page, so pages tell apart. */
    private static String shade(String colour, int page) {
        int rgb = Integer.parseInt(colour, 16), out = 0;
        for (int shift = 0; shift <= 16; shift += 8) out |= (int) (((rgb >> shift) & 0xff) * (1 - 0.1 * page)) << shift;
        return String.format("%06x", out);
    }

    /** The n-th hotspot of a page: stacked boxes, 300 px high, on a 720 x 1000 page. */
    private static JsonObject spot(int n, int offerId, String link, boolean direct) {
        return obj("id", offerId, "link", link, "open_direct_link", direct, "x1", 60, "y1", 40 + n * 320, "x2", 660, "y2", 340 + n * 320);
    }

    private static String offerUrl(JsonObject o) {
        return "https://brochures.example/offers/" + o.get("id").getAsInt();
    }

    private JsonObject offer(JsonObject o) {
        JsonObject f = flyerOf(o);
        String colour = o.get("colour").getAsString();
        return obj("_type", "offer", "id", o.get("id"), "name", o.get("name"), "image", image(colour, 400, 400),
                "image_original", image(colour, 800, 800), "valid_period", period(f), "store", store(byId("stores", storeId(o))),
                "offer_price", price(o.get("price")), "normal_price", price(o.get("was")), "external_url", offerUrl(o), "flyer", flier(f));
    }

    private JsonObject category(JsonObject c) {
        return obj("_type", "category", "id", c.get("id"), "name", c.get("name"), "slug", c.get("slug"),
                "image", image(c.get("colour").getAsString(), 200, 200));
    }

    private JsonObject topic(JsonObject t) {
        return obj("_type", "product_keyword", "id", t.get("id"), "name", t.get("name"),
                "slug", t.get("name").getAsString().toLowerCase(Locale.ROOT));
    }

    /** A story shows a flyer's first pages; it opens the flyer, or the store, category, topic or offer it names. */
    private JsonObject story(JsonObject st) {
        JsonObject f = byId("flyers", st.get("flyer").getAsInt());
        JsonObject full = flyer(f);
        List<JsonObject> pages = new ArrayList<>();
        for (JsonElement p : full.getAsJsonArray("pages"))
            if (pages.size() < 3) pages.add(obj("image_url", p.getAsJsonObject().getAsJsonObject("page_lrg").get("url"),
                    "display_info", display(f, pages.size() + 1)));
        return obj("_type", "story", "id", st.get("id"), "name", st.get("title"), "stringId", "story-" + st.get("id").getAsInt(),
                "object_id", st.has("opens") ? st.getAsJsonArray("opens").get(1) : f.get("id"),
                "object_type", st.has("opens") ? st.getAsJsonArray("opens").get(0) : new JsonPrimitive("flyer"), "title", st.get("title"),
                "tile_url", image(f.get("colour").getAsString(), 300, 500).get("url"), "pages", pages, "display_info", display(f, 0));
    }

    /** What a story shows over a page (0: over the story's tile). */
    private JsonObject display(JsonObject f, int page) {
        return obj("title", byId("stores", f.get("store").getAsInt()).get("name"),
                "text", page == 0 ? f.get("name").getAsString() : f.get("name").getAsString() + ", page " + page, "button_text", "Open flyer");
    }

    private JsonObject promotion() {
        JsonObject p = data.getAsJsonObject("promotion").deepCopy();
        p.add("image", image(p.remove("colour").getAsString(), 720, 1080).get("url"));
        JsonObject link = p.getAsJsonObject("link");
        if (link.has("page")) link.addProperty("page", pageId(link.get("id").getAsInt(), link.get("page").getAsInt()));
        return p;
    }

    private Object content(String what) {
        return texts.getAsJsonObject("content").get(what);
    }

    // ---------------------------------------------------------------- helpers

    /** A JSON object from key, value pairs (values: JsonElement, String, Number, Boolean, or anything Gson writes). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement
                ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private final Map<String, byte[]> pngs = new HashMap<>();

    /** /img/{w}x{h}/{rrggbb}.png: a solid-colour PNG (8-bit RGB, one IDAT), made once per path. */
    private synchronized byte[] png(String path) throws IOException {
        byte[] done = pngs.get(path);
        if (done != null) return done;
        String[] p = path.split("/");
        String[] wh = p[2].split("x");
        int w = Integer.parseInt(wh[0]), h = Integer.parseInt(wh[1]), rgb = Integer.parseInt(p[3].replace(".png", ""), 16);
        byte[] row = new byte[1 + w * 3];
        for (int x = 0; x < w; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < h; y++) z.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        pngs.put(path, out.toByteArray());
        return pngs.get(path);
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(t);
        crc.update(body);
        out.write(ByteBuffer.allocate(4).putInt(body.length).array());
        out.write(t);
        out.write(body);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
