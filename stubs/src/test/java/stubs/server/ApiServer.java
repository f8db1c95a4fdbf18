/*
 * Stand-in for the app's REST API server: it answers the "/2.0/..." calls the app makes to the
 * hosts written in its code (all of which the JVM's hosts file maps to 127.0.0.1, see Certs) from
 * the in-memory Store seeded from stubs/server/seed.json. It is not part of the app; tests and the
 * device console start it in-process.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the API over HTTPS on 127.0.0.1. One context "/" dispatches on method and path; the Host
 * header is ignored. Paths are matched without regard to case (the app writes both "users/@me"
 * and "Users/@me"), and query parameter names likewise ("count" and "Count"). Sign-in is Authentication/Mobile (a PIN the store knows)
 * and Authentication/Renew; every other call needs "Authorization: WRAP access_token=..." or, for
 * image URLs, "?wrap_access_token=...", and gets 401 for a token the store did not issue or that
 * has expired.
 */
public class ApiServer {

    public static final String API_ROOT = "/2.0/";
    public static final int DEFAULT_PAGE_SIZE = 25;

    private static final Logger LOG = Logger.getLogger(ApiServer.class.getName());
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int LOGO_WIDTH = 240;
    private static final int LOGO_HEIGHT = 80;
    private static final int AVATAR_THUMBNAIL_SIZE = 64;
    private static final int AVATAR_FULL_SIZE = 256;
    private static final String DEFAULT_AVATAR = "#9E9E9E";

    private final Store mStore;
    private final List<Route> mRoutes = new ArrayList<Route>();
    private HttpsServer mServer;
    private ExecutorService mExecutor;

    /**
     * Answers one call; the reply is sent as it is.
     */
    public interface Handler {
        Reply handle(Call call) throws IOException;
    }

    /**
     * One request as the handlers see it.
     */
    public static class Call {
        public final String method;
        /** The path after "/2.0/", decoded, without a trailing "/". */
        public final String path;
        public final Headers headers;
        public final byte[] body;
        /** The user the token belongs to; null on routes that need no token. */
        public final JsonObject user;
        private final Matcher mMatch;
        private final Map<String, List<String>> mQuery;

        Call(String method, String path, Matcher match, Map<String, List<String>> query, Headers headers, byte[] body, JsonObject user) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
            this.user = user;
            mMatch = match;
            mQuery = query;
        }

        /** A group of the route's path pattern, e.g. the id in "users/(\\d+)/Avatar". */
        public String group(int index) {
            return mMatch.group(index);
        }

        /** The first value of a query parameter (name in any case), "" for a bare name, or null. */
        public String param(String name) {
            List<String> values = mQuery.get(name);
            return values == null ? null : values.get(0);
        }

        /** Every value of a query parameter, in order; empty when absent. */
        public List<String> params(String name) {
            List<String> values = mQuery.get(name);
            return values == null ? Collections.<String>emptyList() : values;
        }

        /** The names of the query parameters, in order. */
        public List<String> paramNames() {
            return new ArrayList<String>(mQuery.keySet());
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The user's tenant id. */
        public int tenantId() {
            return user.get("_tenant").getAsInt();
        }
    }

    /**
     * A status, a content type and a body.
     */
    public static class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(JsonElement json) {
            return json(200, json);
        }

        public static Reply json(int status, JsonElement json) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(String contentType, byte[] body) {
            return new Reply(200, contentType, body);
        }

        /** A status with a short text explaining it. */
        public static Reply status(int status, String message) {
            return new Reply(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final boolean needsToken;
        final Handler handler;

        Route(String method, String path, boolean needsToken, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(path, Pattern.CASE_INSENSITIVE);
            this.needsToken = needsToken;
            this.handler = handler;
        }
    }

    /**
     * A server on the store seeded from {@value Store#SEED_RESOURCE}.
     */
    public ApiServer() throws IOException {
        this(Store.fromSeed());
    }

    public ApiServer(Store store) {
        mStore = store;
        addRoutes();
    }

    public Store getStore() {
        return mStore;
    }

    // region life cycle

    /**
     * Serves HTTPS on 127.0.0.1:{@code port} (0 picks a free port, see {@link #getPort}) with the
     * key in a PKCS12 key store, e.g. the one {@link Certs#ensure} makes.
     */
    public synchronized void start(int port, File keystore, String password) throws IOException {
        if (mServer != null) {
            throw new IllegalStateException("Already started on port " + getPort());
        }
        SSLContext sslContext;
        try (InputStream in = new FileInputStream(keystore)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password.toCharArray());
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, password.toCharArray());
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers.getKeyManagers(), null, null);
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot use the key store " + keystore, e);
        }

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", this::dispatch);
        mExecutor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-api-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(mExecutor);
        server.start();
        mServer = server;
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            mServer = null;
            mExecutor = null;
        }
    }

    public synchronized int getPort() {
        return mServer == null ? -1 : mServer.getAddress().getPort();
    }

    /**
     * Runs the server on its own: {@code ApiServer [port]} (443 by default) with the certificates
     * of {@link Certs#DEFAULT_DIR}.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        File keystore = Certs.ensure(Certs.DEFAULT_DIR);
        new ApiServer().start(port, keystore, Certs.PASSWORD);
        System.out.println("Stand-in API server on 127.0.0.1:" + port + "; JVM options for clients: "
                + String.join(" ", Certs.jvmArgs(Certs.DEFAULT_DIR)));
    }

    // endregion

    // region dispatch

    /**
     * Adds a route that needs a token. {@code path} is a regular expression for the part after
     * "/2.0/", matched in full and without regard to case; its groups reach the handler through
     * {@link Call#group}.
     */
    public void route(String method, String path, Handler handler) {
        synchronized (mRoutes) {
            mRoutes.add(new Route(method, path, true, handler));
        }
    }

    /**
     * Adds a route that needs no token.
     */
    public void openRoute(String method, String path, Handler handler) {
        synchronized (mRoutes) {
            mRoutes.add(new Route(method, path, false, handler));
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = answer(exchange);
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Failed: " + exchange.getRequestMethod() + " " + exchange.getRequestURI(), e);
            reply = Reply.status(500, String.valueOf(e));
        }
        LOG.fine(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status);
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private Reply answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod().toUpperCase();
        String rawPath = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        // The app sometimes appends "&name=value" to the controller path itself, before the "?".
        int ampersand = rawPath.indexOf('&');
        if (ampersand >= 0) {
            String extra = rawPath.substring(ampersand + 1);
            rawQuery = rawQuery == null ? extra : extra + "&" + rawQuery;
            rawPath = rawPath.substring(0, ampersand);
        }
        String path = decode(rawPath);
        if (!path.regionMatches(true, 0, API_ROOT, 0, API_ROOT.length())) {
            return Reply.status(404, "Not an API path: " + path);
        }
        path = path.substring(API_ROOT.length());
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        Map<String, List<String>> query = parseQuery(rawQuery);
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }

        List<Route> routes;
        synchronized (mRoutes) {
            routes = new ArrayList<Route>(mRoutes);
        }
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher match = route.pattern.matcher(path);
            if (!match.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(method)) {
                continue;
            }
            JsonObject user = null;
            if (route.needsToken) {
                user = mStore.userForToken(accessToken(exchange.getRequestHeaders(), query));
                if (user == null) {
                    return Reply.status(401, "Missing, unknown or expired access token");
                }
            }
            return route.handler.handle(new Call(method, path, match, query, exchange.getRequestHeaders(), body, user));
        }
        return pathKnown ? Reply.status(405, method + " not allowed on " + path) : Reply.status(404, "No endpoint " + path);
    }

    /**
     * The token of "Authorization: WRAP access_token=..." or of the wrap_access_token parameter.
     */
    private static String accessToken(Headers headers, Map<String, List<String>> query) {
        String authorization = headers.getFirst("Authorization");
        if (authorization != null && authorization.regionMatches(true, 0, "WRAP ", 0, 5)) {
            String token = credentials(authorization.substring(5)).get("access_token");
            if (token != null) {
                return token;
            }
        }
        List<String> tokens = query.get("wrap_access_token");
        return tokens == null ? null : tokens.get(0);
    }

    /**
     * Splits "name=value,name=value" (values may be quoted) into a map.
     */
    private static Map<String, String> credentials(String text) {
        Map<String, String> pairs = new LinkedHashMap<String, String>();
        for (String pair : text.split(",")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                String value = pair.substring(equals + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                pairs.put(pair.substring(0, equals).trim(), value);
            }
        }
        return pairs;
    }

    private static Map<String, List<String>> parseQuery(String rawQuery) {
        Map<String, List<String>> query = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = decode(equals < 0 ? pair : pair.substring(0, equals));
            String value = equals < 0 ? "" : decode(pair.substring(equals + 1));
            List<String> values = query.get(name);
            if (values == null) {
                values = new ArrayList<String>();
                query.put(name, values);
            }
            values.add(value);
        }
        return query;
    }

    /**
     * Undoes %-escapes only: the app puts tokens into URLs as they are, so a "+" stays a "+".
     */
    private static String decode(String text) {
        try {
            return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    // endregion

    // region helpers for endpoints

    /**
     * One page of {@code items} as the app's *Results classes read it: startPage (1-based) and
     * count come from the query ({@link #DEFAULT_PAGE_SIZE} items when count is absent), and the
     * reply holds startPage, itemsPerPage, totalResults and the page's Items.
     */
    public static Reply page(Call call, List<? extends JsonElement> items) {
        int count = call.intParam("count", DEFAULT_PAGE_SIZE);
        if (count <= 0) {
            count = DEFAULT_PAGE_SIZE;
        }
        int startPage = Math.max(1, call.intParam("startPage", 1));
        JsonArray pageItems = new JsonArray();
        long first = (long) (startPage - 1) * count;
        for (long i = first; i < items.size() && i < first + count; i++) {
            pageItems.add(items.get((int) i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("startPage", startPage);
        page.addProperty("itemsPerPage", count);
        page.addProperty("totalResults", items.size());
        page.add("Items", pageItems);
        return Reply.json(page);
    }

    /**
     * The stored item of a collection by id, as the app sees it, or 404.
     */
    public Reply item(String collection, String id) {
        JsonObject item = mStore.get(collection, id);
        return item == null ? Reply.status(404, "No " + collection + " " + id) : Reply.json(Store.view(item));
    }

    /**
     * Stores an item in a collection (an Id is given when it has none) and replies with it.
     */
    public Reply post(String collection, JsonObject item) {
        return Reply.json(Store.view(mStore.add(collection, item)));
    }

    /**
     * An image named in the seed (see {@link Store#image}), or 404.
     */
    public static Reply image(String name, int width, int height) throws IOException {
        byte[] bytes = name == null ? null : Store.image(name, width, height);
        if (bytes == null) {
            return Reply.status(404, "No image");
        }
        String lower = name.toLowerCase();
        String type = lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : lower.endsWith(".gif") ? "image/gif" : "image/png";
        return Reply.bytes(type, bytes);
    }

    private static String text(JsonObject item, String member) {
        JsonElement value = item == null ? null : item.get(member);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** A user as users/@me and users/{id} send it: the tenant inside. */
    public JsonObject userView(JsonObject user) {
        JsonObject view = Store.view(user);
        JsonObject tenant = mStore.get("tenants", text(user, "_tenant"));
        if (tenant != null) {
            view.add("Tenant", Store.view(tenant));
        }
        return view;
    }

    /** A library with its topics. */
    public JsonObject libraryView(JsonObject library) {
        JsonObject view = Store.view(library);
        JsonArray topics = new JsonArray();
        for (JsonObject topic : mStore.where("topics", "_library", text(library, "Id"))) {
            topics.add(Store.view(topic));
        }
        view.add("Topics", topics);
        return view;
    }

    // endregion

    // region endpoints

    private void addRoutes() {
        openRoute("POST", "Authentication/Mobile", this::activate);
        openRoute("POST", "Authentication/Renew", this::renew);
        route("GET", "users/@me", call -> Reply.json(userView(call.user)));
        route("GET", "Tenant", call -> item("tenants", String.valueOf(call.tenantId())));
        route("GET", "Tenant/PublishedUpdates", this::publishedUpdates);
        route("GET", "Tenant/MobileLogo", call -> image(text(mStore.get("tenants", call.tenantId()), "_logo"), LOGO_WIDTH, LOGO_HEIGHT));
        route("GET", "libraries", call -> page(call, libraries(call)));
        route("GET", "users/@me/Topics", this::topics);
        route("GET", "users/(\\d+)/Avatar", this::avatar);
    }

    /**
     * PIN sign-in. The app sends no body and
     * "Authorization: Savo.Mobile mobile_pin=...,mobile_info=...,profile_key=...,...". An unknown
     * PIN gets 403, which the app reports as an activation error; 401 would first send it into a
     * token renewal.
     */
    private Reply activate(Call call) {
        String authorization = call.headers.getFirst("Authorization");
        String scheme = "Savo.Mobile ";
        if (authorization == null || !authorization.regionMatches(true, 0, scheme, 0, scheme.length())) {
            return Reply.status(403, "Expected Authorization: Savo.Mobile mobile_pin=...");
        }
        JsonObject user = mStore.userForPin(credentials(authorization.substring(scheme.length())).get("mobile_pin"));
        if (user == null) {
            return Reply.status(403, "Unknown PIN");
        }
        return tokenReply(mStore.issueTokens(user.get("Id").getAsInt()));
    }

    /**
     * Token renewal: the body is the bare renewal token.
     */
    private Reply renew(Call call) {
        Store.Tokens tokens = mStore.renew(call.bodyText().trim());
        return tokens == null ? Reply.status(401, "Unknown renewal token") : tokenReply(tokens);
    }

    private static Reply tokenReply(Store.Tokens tokens) {
        JsonObject json = new JsonObject();
        json.addProperty("wrap_access_token", tokens.accessToken);
        json.addProperty("wrap_access_renewaltoken", tokens.renewalToken);
        json.addProperty("wrap_access_token_expires_in", String.valueOf(tokens.lifetimeSeconds));
        return Reply.json(json);
    }

    /** The tenant's publish dates; an empty object when the seed has none (nothing published). */
    private Reply publishedUpdates(Call call) {
        JsonObject updates = mStore.get("publishedUpdates", call.tenantId());
        return Reply.json(updates == null ? new JsonObject() : Store.view(updates));
    }

    private List<JsonObject> libraries(Call call) {
        List<JsonObject> libraries = new ArrayList<JsonObject>();
        for (JsonObject library : mStore.where("libraries", "_tenant", call.tenantId())) {
            libraries.add(libraryView(library));
        }
        return libraries;
    }

    /** The topics of the tenant's libraries; 403 for a user the seed marks "_topicsForbidden". */
    private Reply topics(Call call) {
        JsonElement forbidden = call.user.get("_topicsForbidden");
        if (forbidden != null && forbidden.getAsBoolean()) {
            return Reply.status(403, "Questions are not enabled for this user");
        }
        List<JsonObject> topics = new ArrayList<JsonObject>();
        for (JsonObject library : mStore.where("libraries", "_tenant", call.tenantId())) {
            for (JsonObject topic : mStore.where("topics", "_library", text(library, "Id"))) {
                topics.add(Store.view(topic));
            }
        }
        return page(call, topics);
    }

    /** users/{id}/Avatar?size=thumbnail|full. */
    private Reply avatar(Call call) throws IOException {
        JsonObject user = mStore.get("users", call.group(1));
        if (user == null) {
            return Reply.status(404, "No user " + call.group(1));
        }
        String avatar = text(user, "_avatar");
        int size = "full".equalsIgnoreCase(call.param("size")) ? AVATAR_FULL_SIZE : AVATAR_THUMBNAIL_SIZE;
        return image(avatar == null ? DEFAULT_AVATAR : avatar, size, size);
    }

    // endregion
}
