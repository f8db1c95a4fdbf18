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
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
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
 * <p>
 * Each user sees their tenant's things (through the libraries they are in). Lists are filtered
 * and paged as the app asks; what the app posts (questions, replies, comments, ratings, posts,
 * uploads) is kept in the store and shows in later answers; views and searches go into the
 * caller's History, and Subscriptions are read off the data and the seed's "follows". Files,
 * previews and zips are made by {@link Media} from each document's DocType, "_pages",
 * "_color" and "_version". Web pages outside "/2.0/" serve guides and custom pages.
 */
public class ApiServer {

    public static final String API_ROOT = "/2.0/";
    public static final int DEFAULT_PAGE_SIZE = 25;

    /**
     * System property that the device console's "net slow" sets: while it holds a positive number,
     * document and kit files are sent {@link Reply#slowly} in bursts of that many bytes. A system property,
     * because one server serves the tests of every Robolectric sandbox.
     */
    public static final String SLOW_FILE_BURST_PROPERTY = "stubs.server.slowFileBurstBytes";

    private static final Logger LOG = Logger.getLogger(ApiServer.class.getName());
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int LOGO_WIDTH = 240;
    private static final int LOGO_HEIGHT = 80;
    private static final int AVATAR_THUMBNAIL_SIZE = 64;
    private static final int AVATAR_FULL_SIZE = 256;
    private static final String DEFAULT_AVATAR = "#9E9E9E";

    /** Base of the API URLs the server writes into what it sends (downloads, media). */
    private static final String API_BASE = "https://api.docs-service.example" + API_ROOT;
    /** The site of UrlToView links and guide pages. */
    private static final String SITE = "https://www.platform.example/";
    /** The host custom pages are loaded from (see CustomPage.getUrlToView). */
    private static final String PORTAL = "https://www.mobile-portal.example/";
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Store mStore;
    /** Uploaded files as they were sent, by document id. */
    private final Map<Integer, byte[]> mUploads = new HashMap<Integer, byte[]>();
    /** Generated files and previews, by document, change and kind. */
    private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();
    private final List<Route> mRoutes = new ArrayList<Route>();
    private HttpsServer mServer;
    private ExecutorService mExecutor;
    /** Where {@link #start} served, so {@link #setReachable} can serve there again. */
    private int mPort;
    private File mKeystore;
    private String mPassword;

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
        /** The path after "/2.0/" (a web page's whole path), decoded, without a trailing "/". */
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
        /** Pause between two bursts of a reply sent {@link #slowly}. */
        public static final long BURST_PAUSE_MILLIS = 1500;

        public final int status;
        public final String contentType;
        public final byte[] body;
        private int burstBytes;
        private String location;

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

        /** A redirect (302) to the address its Location header names. */
        public static Reply redirect(String location) {
            Reply reply = new Reply(302, "text/plain; charset=utf-8", new byte[0]);
            reply.location = location;
            return reply;
        }

        /**
         * This reply sent as a poor connection delivers it: {@code burstBytes} at a time, a burst
         * every {@link #BURST_PAUSE_MILLIS} ms. The pause is longer than the second of quiet the
         * device console waits for, so the console shows a download midway.
         */
        public Reply slowly(int burstBytes) {
            this.burstBytes = burstBytes;
            return this;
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
        generate();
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

        HttpsServer server = HttpsServer.create(new InetSocketAddress(Certs.ADDRESS, port), 0);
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
        mPort = getPort();
        mKeystore = keystore;
        mPassword = password;
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            mServer = null;
            mExecutor = null;
        }
    }

    /**
     * The device's network off (false) or on again (true): while off the server does not listen,
     * so the app's connections are refused, as they are on a device without a network; on serves
     * the same store on the same port again.
     */
    public synchronized void setReachable(boolean reachable) throws IOException {
        if (!reachable) {
            stop();
        } else if (mServer == null && mKeystore != null) {
            start(mPort, mKeystore, mPassword);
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
     * {@link Call#group}. A pattern starting with "/" matches a web page outside "/2.0/" instead.
     * Handlers run one at a time, holding the store's lock, so they may change stored objects.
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
            if (reply.location != null) {
                exchange.getResponseHeaders().set("Location", reply.location);
            }
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    if (reply.burstBytes > 0) {
                        writeSlowly(out, reply);
                    } else {
                        out.write(reply.body);
                    }
                }
            }
        } finally {
            exchange.close();
        }
    }

    private static void writeSlowly(OutputStream out, Reply reply) throws IOException {
        for (int offset = 0; offset < reply.body.length; offset += reply.burstBytes) {
            if (offset > 0) {
                try {
                    Thread.sleep(Reply.BURST_PAUSE_MILLIS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IOException("Stopped while sending", e);
                }
            }
            out.write(reply.body, offset, Math.min(reply.burstBytes, reply.body.length - offset));
            out.flush();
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
        // Web pages (guides, custom pages) keep their leading "/"; API paths lose "/2.0/".
        if (path.regionMatches(true, 0, API_ROOT, 0, API_ROOT.length())) {
            path = path.substring(API_ROOT.length());
        }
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
            synchronized (mStore) {
                return route.handler.handle(new Call(method, path, match, query, exchange.getRequestHeaders(), body, user));
            }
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
            topics.add(topicView(null, topic));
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
        route("GET", "tenant/MobileTemplates", this::templates);
        route("GET", "libraries", call -> page(call, libraries(call)));
        route("GET", "users/(\\d+)/Avatar", this::avatar);

        route("GET", "(documents|posts|users|questions|custompages)/(\\d+)", this::showThing);
        route("GET", "topics/(\\d+)", this::topic);
        route("GET", "users/@me/MobileMenuItems", this::menuItems);
        route("GET", "users/@me/Kits", this::kits);
        route("GET", "AssetKits/([^/]+)/download", this::kitZip);
        route("GET", "users/@me/History", this::history);
        route("GET", "users/@me/Subscriptions", this::subscriptions);
        route("GET", "Tags/Assets", this::taggedThings);
        route("GET", "Tags/NamesFromIds", this::tagNames);
        route("GET", "Search", this::search);

        route("GET", "users/@me/Topics", this::topics);
        route("GET", "users/@me/QuestionsCount", call -> Reply.json(new JsonPrimitive(askedQuestions(call).size())));
        route("GET", "users/@me/QuestionsRepliedCount", call -> Reply.json(new JsonPrimitive(repliedQuestions(call).size())));
        route("GET", "users/@me/Questions", call -> page(call, questionViews(call, askedQuestions(call))));
        route("GET", "users/@me/QuestionsReplied", call -> page(call, questionViews(call, repliedQuestions(call))));
        route("GET", "topics/(\\d+)/Questions", this::topicQuestions);
        route("POST", "topics/(\\d+)/Questions", this::ask);
        route("GET", "questions/(\\d+)/Replies", this::replies);
        route("POST", "questions/(\\d+)/Replies", this::reply);
        route("PUT", "(documents|posts|questions)/(\\d+)/Rating", this::rate);
        route("GET", "(documents|posts)/(\\d+)/Comments", this::comments);
        route("PUT", "(documents|posts)/(\\d+)/Comments", this::comment);
        route("POST", "posts", this::createPost);

        route("GET", "documents/(\\d+)/documentsummary", this::documentSummary);
        route("GET", "documents/(\\d+)/documentprocessingstatus", this::processingStatus);
        route("GET", "documents/(\\d+)/Previews", this::preview);
        route("GET", "(documents|customizeddocuments)/(\\d+)/(file|zipfile)", this::download);
        openRoute("GET", "documents/(\\d+)/media/[^/]+", this::media);
        route("GET", "users/@me/customizeddocuments", this::customizedDocuments);
        route("POST", "upload/(\\d+)/([^/]+)/WithTemplate", this::upload);
        route("POST", "upload/([^/]+)", this::upload);

        route("GET", "/guides/(\\d+)\\.html", this::guidePage);
        route("GET", "/CustomPage/View\\.aspx", this::customPage);
        openRoute("GET", "/([^/]+)/mobileview/logon(/complete)?", this::logon);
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

    /** tenant/MobileTemplates: a bare array of Template. */
    private Reply templates(Call call) {
        JsonArray templates = new JsonArray();
        for (JsonObject template : mStore.where("templates", "_tenant", call.tenantId())) {
            templates.add(Store.view(template));
        }
        return Reply.json(templates);
    }

    private List<JsonObject> libraries(Call call) {
        List<JsonObject> libraries = new ArrayList<JsonObject>();
        for (JsonObject library : mStore.where("libraries", "_tenant", call.tenantId())) {
            libraries.add(libraryView(library));
        }
        return libraries;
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

    // region things: documents, posts, users, questions, custom pages

    /**
     * The kinds of things: the type name the app uses for them (History, Subscriptions,
     * Tags/Assets, Search), their collection, and their action codes in Subscriptions (created,
     * edited; the names of question actions are a guess, the app knows none).
     */
    private enum Kind {
        CUSTOM_PAGE("CustomPage", "custompages", 602, "CustomPageCreate", 603, "CustomPageEdit"),
        DOCUMENT("Document", "documents", 402, "DocumentCreate", 403, "DocumentEdit"),
        POST("Post", "posts", 502, "PostCreate", 503, "PostEdit"),
        USER("User", "users", 0, null, 0, null),
        QUESTION("Question", "questions", 1105, "QuestionCreate", 1107, "QuestionEdit");

        final String type;
        final String collection;
        final int createCode;
        final String createAction;
        final int editCode;
        final String editAction;

        Kind(String type, String collection, int createCode, String createAction, int editCode, String editAction) {
            this.type = type;
            this.collection = collection;
            this.createCode = createCode;
            this.createAction = createAction;
            this.editCode = editCode;
            this.editAction = editAction;
        }

        /** The kind of a type name or a collection name (any case), or null. */
        static Kind of(String name) {
            for (Kind kind : values()) {
                if (kind.type.equalsIgnoreCase(name) || kind.collection.equalsIgnoreCase(name)) {
                    return kind;
                }
            }
            return null;
        }
    }

    /**
     * Type names of the item type codes in "it" parameters. Search and Subscriptions use 1, 2, 4,
     * 32, 64, 8192 and 524288; the user's assets ask for "8,3,4" (Savo.ASSET_FILTER,
     * DOCUMENT_FILTER, ASSET_POST_FILTER), and Savo names 6 and 9 for users and questions.
     */
    private static final Map<String, String> ITEM_TYPE_CODES = new TreeMap<String, String>();

    static {
        String[] codes = {"1", "CustomPage", "2", "Document", "3", "Document", "8", "Document", "4", "Post", "6", "User",
                "32", "User", "9", "Question", "524288", "Question", "64", "Tag", "8192", "Library"};
        for (int i = 0; i < codes.length; i += 2) {
            ITEM_TYPE_CODES.put(codes[i], codes[i + 1]);
        }
    }

    /** The type names an "it" parameter asks for (lower case), or null for all. */
    private static Set<String> itemTypes(String it) {
        if (it == null || it.trim().isEmpty()) {
            return null;
        }
        Set<String> types = new HashSet<String>();
        for (String code : it.split(",")) {
            String type = ITEM_TYPE_CODES.get(code.trim());
            types.add(type == null ? code.trim().toLowerCase(Locale.US) : type.toLowerCase(Locale.US));
        }
        return types;
    }

    private JsonObject libraryOf(Kind kind, JsonObject item) {
        if (kind == Kind.QUESTION) {
            JsonObject topic = mStore.get("topics", text(item, "_topic"));
            return topic == null ? null : mStore.get("libraries", text(topic, "_library"));
        }
        return mStore.get("libraries", text(item, "_library"));
    }

    private int tenantOf(Kind kind, JsonObject item) {
        if (kind == Kind.USER) {
            return number(item, "_tenant");
        }
        JsonObject library = libraryOf(kind, item);
        return library == null ? -1 : number(library, "_tenant");
    }

    /** The things of a kind in the caller's tenant. */
    private List<JsonObject> things(Call call, Kind kind) {
        List<JsonObject> things = new ArrayList<JsonObject>();
        for (JsonObject item : mStore.all(kind.collection)) {
            if (tenantOf(kind, item) == call.tenantId()) {
                things.add(item);
            }
        }
        return things;
    }

    /** A thing of the caller's tenant, or null. */
    private JsonObject thing(Call call, Kind kind, Object id) {
        JsonObject item = mStore.get(kind.collection, id);
        return item != null && tenantOf(kind, item) == call.tenantId() ? item : null;
    }

    /** GET documents/{id}, posts/{id}, users/{id}, questions/{id}, custompages/{id}; kept in History. */
    private Reply showThing(Call call) throws IOException {
        Kind kind = Kind.of(call.group(1));
        JsonObject item = thing(call, kind, call.group(2));
        if (item == null) {
            return Reply.status(404, "No " + kind.type + " " + call.group(2));
        }
        recordView(call, kind.type, item.get("Id").getAsInt(), null);
        return Reply.json(view(call, kind, item));
    }

    /** A thing as the app parses it, for the caller (their rating and when they last viewed it). */
    private JsonObject view(Call call, Kind kind, JsonObject item) throws IOException {
        JsonObject view;
        if (kind == Kind.USER) {
            view = userView(item);
        } else {
            view = Store.view(item);
            JsonObject library = libraryOf(kind, item);
            if (library != null) {
                JsonObject reference = new JsonObject();
                reference.add("Id", library.get("Id"));
                reference.add("Name", library.get("Name"));
                view.add("Library", reference);
            }
            view.add("Owner", person(mStore.get("users", text(item, "_owner"))));
            if (!view.has("Status")) {
                view.addProperty("Status", "Active");
            }
            if (!view.has("CustomFields")) {
                view.add("CustomFields", new JsonArray());
            }
            JsonObject ratings = item.has("_ratings") ? item.getAsJsonObject("_ratings") : new JsonObject();
            int sum = 0;
            for (Map.Entry<String, JsonElement> rating : ratings.entrySet()) {
                sum += rating.getValue().getAsInt();
            }
            view.addProperty("Rating", number(ratings, text(call.user, "Id")));
            view.addProperty("RatedBy", ratings.size());
            view.addProperty("AverageRating", ratings.size() == 0 ? 0 : sum / ratings.size());
            view.addProperty("CommentCount", kind == Kind.QUESTION ? repliesTo(item).size() : commentsOn(kind, item).size());
            if (kind == Kind.DOCUMENT || kind == Kind.POST) {
                view.add("ComplianceSettings", compliance(item, library));
            }
            if (kind == Kind.DOCUMENT) {
                documentFields(view, item, "documents/" + text(item, "Id"));
            } else if (kind == Kind.QUESTION) {
                questionFields(call, view, item);
            }
        }
        if (!view.has("UrlToView")) {
            view.addProperty("UrlToView", urlToView(kind, item));
        }
        view.add("Tags", tags(item));
        JsonObject viewed = historyEntry(call, kind.type, number(item, "Id"), null);
        if (viewed != null) {
            view.add("LastViewedDate", viewed.get("TimeAdded"));
        }
        return view;
    }

    /** The site page of a thing, in the forms ActivityMapper recognises. */
    private String urlToView(Kind kind, JsonObject item) {
        JsonObject tenant = mStore.get("tenants", tenantOf(kind, item));
        String site = SITE + (tenant == null ? "" : text(tenant, "ShortName") + "/");
        String id = text(item, "Id");
        switch (kind) {
            case DOCUMENT:
                return site + "Document/Document.aspx?id=" + id;
            case POST:
                return site + "Post/Index/" + id;
            case QUESTION:
                return site + "Question/Index/" + id;
            case USER:
                return site + "User/User.aspx?id=" + id + "&view=Profile";
            default:
                return PORTAL + "CustomPage/View.aspx?id=" + id;
        }
    }

    /** Id, DisplayName and Email of a user (Owner, Creator, ApprovedBy, ActivityBy), or null. */
    private static JsonObject person(JsonObject user) {
        if (user == null) {
            return null;
        }
        JsonObject person = new JsonObject();
        person.add("Id", user.get("Id"));
        person.add("DisplayName", user.get("DisplayName"));
        person.add("Email", user.get("Email"));
        return person;
    }

    /** The Tags [{Id, Name}] of the ids in an item's "_tags". */
    private JsonArray tags(JsonObject item) {
        JsonArray tags = new JsonArray();
        for (int id : ids(item, "_tags")) {
            JsonObject tag = mStore.get("tags", id);
            if (tag != null) {
                tags.add(Store.view(tag));
            }
        }
        return tags;
    }

    /** Document and post compliance: the tenant's settings, and "_flagged" of the item. */
    private JsonObject compliance(JsonObject item, JsonObject library) {
        JsonObject tenant = library == null ? null : mStore.get("tenants", text(library, "_tenant"));
        JsonObject settings = tenant == null ? new JsonObject() : tenant.getAsJsonObject("ComplianceSettings");
        JsonObject compliance = new JsonObject();
        compliance.addProperty("UseLibraryComplianceSetting", true);
        compliance.addProperty("Flagged", flag(item, "_flagged"));
        compliance.addProperty("AllowLinkingAndSharing", flag(settings, "AllowLinkingAndSharing"));
        compliance.addProperty("AllowOpeningAssetsInMobileApps", true);
        compliance.addProperty("AllowEmailingOfDocuments", flag(settings, "AllowEmailingOfDocuments"));
        compliance.addProperty("AllowNativeCustomizeOutput", flag(settings, "AllowNativeCustomizeOutput"));
        compliance.addProperty("CustomizeProcessType", number(settings, "CustomizeProcessType"));
        return compliance;
    }

    /**
     * What a document adds to an asset: its file (size and download URL under {@code path}),
     * previews, media URLs and flags.
     */
    private void documentFields(JsonObject view, JsonObject item, String path) throws IOException {
        view.addProperty("FileSize", file(item).length);
        view.addProperty("UrlToDownload", API_BASE + path + "/file");
        view.addProperty("Flagged", flag(item, "_flagged"));
        view.addProperty("Html5PreviewAvailable", flag(item, "_html5"));
        view.addProperty("IsExternal", false);
        view.addProperty("AssetType", Kind.DOCUMENT.type);
        JsonArray previews = new JsonArray();
        for (int page = 1; page <= pages(item); page++) {
            JsonObject preview = new JsonObject();
            preview.addProperty("Id", previewId(item, page));
            previews.add(preview);
        }
        view.add("Previews", previews);
        String media = API_BASE + "documents/" + text(item, "Id") + "/media/";
        JsonArray urls = new JsonArray();
        if ("mmvideo".equalsIgnoreCase(text(item, "DocType"))) {
            urls.add(mediaUrl(1024, media + "1024H.mp4"));
            urls.add(mediaUrl(640, media + "640H.mp4"));
        } else if ("mmaudio".equalsIgnoreCase(text(item, "DocType"))) {
            urls.add(mediaUrl(-2, media + "audio.mp3"));
        }
        if (urls.size() > 0) {
            view.add("MultimediaUrls", urls);
        }
    }

    private static JsonObject mediaUrl(int bitrate, String url) {
        JsonObject media = new JsonObject();
        media.addProperty("Bitrate", bitrate);
        media.addProperty("Url", url);
        return media;
    }

    /** What a question adds to an asset: topic, approval, reply summary. */
    private void questionFields(Call call, JsonObject view, JsonObject item) {
        view.add("Topic", topicView(call.user, mStore.get("topics", text(item, "_topic"))));
        view.addProperty("Synopsis", synopsis(text(item, "Body")));
        view.addProperty("CanReply", true);
        JsonObject approved = mStore.get("replies", text(item, "_approvedReply"));
        view.addProperty("IsApproved", approved != null);
        if (approved != null) {
            view.add("ApprovedReply", replyView(approved));
            view.add("ApprovedBy", person(mStore.get("users", text(item, "_approvedBy"))));
        }
        JsonObject replies = new JsonObject();
        replies.addProperty("startPage", 1);
        replies.addProperty("itemsPerPage", DEFAULT_PAGE_SIZE);
        replies.addProperty("totalResults", repliesTo(item).size());
        replies.add("Items", new JsonArray());
        view.add("RepliesToThisQuestion", replies);
    }

    private List<JsonObject> views(Call call, Kind kind, List<JsonObject> items) throws IOException {
        List<JsonObject> views = new ArrayList<JsonObject>();
        for (JsonObject item : items) {
            views.add(view(call, kind, item));
        }
        return views;
    }

    // endregion

    // region lists: quick start, kits, history, subscriptions, tags, search

    /** users/@me/MobileMenuItems: guides (served by {@link #guidePage}) and tag views. */
    private Reply menuItems(Call call) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject item : mStore.where("menuItems", "_tenant", call.tenantId())) {
            JsonObject view = Store.view(item);
            view.add("Tags", tags(item));
            if (item.has("GuideId")) {
                view.addProperty("GuideUrlToView", SITE + "guides/" + text(item, "GuideId") + ".html");
            }
            items.add(view);
        }
        return page(call, items);
    }

    /** users/@me/Kits: the tenant's recommended kits with their documents. */
    private Reply kits(Call call) throws IOException {
        List<JsonObject> kits = new ArrayList<JsonObject>();
        for (JsonObject kit : mStore.where("kits", "_tenant", call.tenantId())) {
            JsonObject view = Store.view(kit);
            JsonArray assets = new JsonArray();
            for (JsonObject document : kitDocuments(call, kit)) {
                assets.add(view(call, Kind.DOCUMENT, document));
            }
            view.add("Assets", assets);
            view.addProperty("AssetCount", assets.size());
            kits.add(view);
        }
        return page(call, kits);
    }

    private List<JsonObject> kitDocuments(Call call, JsonObject kit) {
        List<JsonObject> documents = new ArrayList<JsonObject>();
        for (int id : ids(kit, "_documents")) {
            JsonObject document = thing(call, Kind.DOCUMENT, id);
            if (document != null) {
                documents.add(document);
            }
        }
        return documents;
    }

    /**
     * AssetKits/{UniqueId}/download: a zip with one folder per document (not audio or video, which
     * the app downloads on their own), laid out as DownloadAssetKitTask unzips it:
     * "{id}/{id}.{DocType}" and "{id}/{previewId}/{previewId}.png". Sent slowly while
     * {@link #SLOW_FILE_BURST_PROPERTY} is set.
     */
    private Reply kitZip(Call call) throws IOException {
        for (JsonObject kit : mStore.where("kits", "_tenant", call.tenantId())) {
            if (call.group(1).equalsIgnoreCase(text(kit, "UniqueId"))) {
                Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
                for (JsonObject document : kitDocuments(call, kit)) {
                    if (!isMedia(document)) {
                        addFiles(files, document, text(document, "Id"), true, false);
                    }
                }
                return atNetworkSpeed(Reply.bytes("application/zip", Media.zip(files)));
            }
        }
        return Reply.status(404, "No kit " + call.group(1));
    }

    /**
     * users/@me/History: what the caller viewed and searched, latest first; "it" lists type
     * names (Post,Document,Search,User,Question,CustomPage).
     */
    private Reply history(Call call) {
        Set<String> types = new HashSet<String>();
        for (String type : String.valueOf(call.param("it")).split(",")) {
            types.add(type.trim().toLowerCase(Locale.US));
        }
        List<JsonObject> entries = mStore.where("history", "_user", text(call.user, "Id"));
        entries.sort(latestFirst("TimeAdded"));
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject entry : entries) {
            String type = text(entry, "Type");
            if (call.param("it") != null && !types.contains(type.toLowerCase(Locale.US))) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.add("TimeAdded", entry.get("TimeAdded"));
            item.addProperty("Type", type);
            Kind kind = Kind.of(type);
            if (kind == null) {
                item.add("Title", entry.get("Title"));
            } else {
                JsonObject thing = thing(call, kind, text(entry, "ID"));
                if (thing == null) {
                    continue;
                }
                item.add("ID", thing.get("Id"));
                item.add("Title", thing.get(kind == Kind.USER ? "DisplayName" : "Title"));
                item.add("FileType", thing.get("DocType"));
                item.addProperty("UrlToView", thing.has("UrlToView") ? text(thing, "UrlToView") : urlToView(kind, thing));
            }
            items.add(item);
        }
        return page(call, items);
    }

    /** The caller's History entry of a thing (by id) or of a search (by title), or null. */
    private JsonObject historyEntry(Call call, String type, int id, String title) {
        for (JsonObject entry : mStore.where("history", "_user", text(call.user, "Id"))) {
            if (type.equalsIgnoreCase(text(entry, "Type"))
                    && (title == null ? number(entry, "ID") == id : title.equalsIgnoreCase(text(entry, "Title")))) {
                return entry;
            }
        }
        return null;
    }

    /** Puts a view (or a search, by its title) at the top of the caller's History. */
    private void recordView(Call call, String type, int id, String title) {
        JsonObject entry = historyEntry(call, type, id, title);
        if (entry == null) {
            entry = new JsonObject();
            entry.add("_user", call.user.get("Id"));
            entry.addProperty("Type", type);
            if (title == null) {
                entry.addProperty("ID", id);
            } else {
                entry.addProperty("Title", title);
            }
            mStore.add("history", entry);
        }
        entry.addProperty("TimeAdded", Store.apiDate(System.currentTimeMillis()));
    }

    /** One thing done by someone at some time, as Subscriptions reports it. */
    private static class Activity {
        final int code;
        final String action;
        final Kind kind;
        final JsonObject thing;
        final JsonObject by;
        final JsonElement date;

        Activity(int code, String action, Kind kind, JsonObject thing, JsonObject by, JsonElement date) {
            this.code = code;
            this.action = action;
            this.kind = kind;
            this.thing = thing;
            this.by = by;
            this.date = date;
        }
    }

    /**
     * What happened in the caller's tenant, read off the data: every thing's creation and edit
     * (402/403 documents, 502/503 posts, 602/603 custom pages, 1105/1107 questions), the tagging
     * of tagged things (305) and every comment (309).
     */
    private List<Activity> activities(Call call) {
        List<Activity> activities = new ArrayList<Activity>();
        for (Kind kind : Kind.values()) {
            if (kind == Kind.USER) {
                continue;
            }
            for (JsonObject item : things(call, kind)) {
                JsonObject owner = mStore.get("users", text(item, "_owner"));
                activities.add(new Activity(kind.createCode, kind.createAction, kind, item, owner, item.get("CreatedDate")));
                if (millis(item.get("ModifiedDate")) > millis(item.get("CreatedDate"))) {
                    activities.add(new Activity(kind.editCode, kind.editAction, kind, item, owner, item.get("ModifiedDate")));
                }
                if (!ids(item, "_tags").isEmpty()) {
                    activities.add(new Activity(305, "AssetTagged", kind, item, owner, item.get("CreatedDate")));
                }
            }
        }
        for (JsonObject comment : mStore.all("comments")) {
            String[] on = text(comment, "_on").split("/");
            Kind kind = Kind.of(on[0]);
            JsonObject item = thing(call, kind, on[1]);
            if (item != null) {
                activities.add(new Activity(309, "AssetCommentedUpon", kind, item, mStore.get("users", text(comment, "_owner")),
                        comment.get("CreatedDate")));
            }
        }
        return activities;
    }

    /**
     * users/@me/Subscriptions: the activities that touch what the caller follows (seed "follows":
     * a library, a user, a tag or a thing), latest first; "it" filters by the kind of followed
     * thing, "actionType" by activity code.
     */
    private Reply subscriptions(Call call) {
        Set<String> types = itemTypes(call.param("it"));
        Set<String> actions = null;
        if (call.param("actionType") != null && !call.param("actionType").trim().isEmpty()) {
            actions = new HashSet<String>(Arrays.asList(call.param("actionType").replace(" ", "").split(",")));
        }
        List<String[]> follows = new ArrayList<String[]>();
        for (JsonObject follow : mStore.where("follows", "_user", text(call.user, "Id"))) {
            String[] target = text(follow, "_to").split("/");
            Kind kind = Kind.of(target[0]);
            String type = target[0].equalsIgnoreCase("libraries") ? "Library" : target[0].equalsIgnoreCase("tags") ? "Tag" : kind == null ? "" : kind.type;
            if (types == null || types.contains(type.toLowerCase(Locale.US))) {
                follows.add(new String[] {type, target[1]});
            }
        }
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (Activity activity : activities(call)) {
            if (actions != null && !actions.contains(String.valueOf(activity.code))) {
                continue;
            }
            for (String[] follow : follows) {
                JsonObject subscribedTo = subscribedTo(call, activity, follow[0], follow[1]);
                if (subscribedTo != null) {
                    JsonObject item = new JsonObject();
                    item.add("ActivityDate", activity.date);
                    JsonObject by = person(activity.by);
                    if (by != null) {
                        by.addProperty("Id", text(by, "Id"));
                    }
                    item.add("ActivityBy", by);
                    JsonObject taken = new JsonObject();
                    taken.addProperty("Id", text(activity.thing, "Id"));
                    taken.add("Title", activity.thing.get("Title"));
                    taken.addProperty("Type", activity.action);
                    taken.addProperty("ThingType", activity.kind.type);
                    taken.addProperty("UrlToView", activity.thing.has("UrlToView") ? text(activity.thing, "UrlToView") : urlToView(activity.kind, activity.thing));
                    item.add("ActionTaken", taken);
                    item.add("SubscribedTo", subscribedTo);
                    items.add(item);
                    break;
                }
            }
        }
        items.sort(latestFirst("ActivityDate"));
        return page(call, items);
    }

    /** The SubscribedTo of an activity for a follow of type and id, or null when it does not touch it. */
    private JsonObject subscribedTo(Call call, Activity activity, String type, String id) {
        JsonObject followed;
        String title;
        if (type.equals("Library")) {
            JsonObject library = libraryOf(activity.kind, activity.thing);
            followed = library != null && id.equals(text(library, "Id")) ? library : null;
            title = text(followed, "Name");
        } else if (type.equals("Tag")) {
            followed = ids(activity.thing, "_tags").contains(Integer.valueOf(id)) ? mStore.get("tags", id) : null;
            title = text(followed, "Name");
        } else if (type.equals(Kind.USER.type)) {
            followed = activity.by != null && id.equals(text(activity.by, "Id")) ? activity.by : null;
            title = text(followed, "DisplayName");
        } else {
            followed = type.equals(activity.kind.type) && id.equals(text(activity.thing, "Id")) ? activity.thing : null;
            title = text(followed, "Title");
        }
        if (followed == null) {
            return null;
        }
        JsonObject subscribedTo = new JsonObject();
        subscribedTo.addProperty("Id", id);
        subscribedTo.addProperty("Title", title);
        subscribedTo.addProperty("Type", type);
        subscribedTo.add("DocType", activity.thing.get("DocType"));
        Kind kind = Kind.of(type);
        if (kind != null) {
            subscribedTo.addProperty("UrlToView", followed.has("UrlToView") ? text(followed, "UrlToView") : urlToView(kind, followed));
        }
        return subscribedTo;
    }

    /**
     * Tags/Assets&{name}&{name}...: the things tagged with any of the names given as bare
     * parameters; "it" filters by kind; "viewby" is "" (latest change first), "highestrated"
     * (rated things, best first), "popular" (most viewed first) or "updated" (latest first).
     */
    private Reply taggedThings(Call call) throws IOException {
        Set<String> names = new HashSet<String>();
        for (String name : call.paramNames()) {
            if (!KNOWN_PARAMS.contains(name.toLowerCase(Locale.US))) {
                names.add(name.replace('+', ' ').toLowerCase(Locale.US));
            }
        }
        Set<String> types = itemTypes(call.param("it"));
        String viewBy = call.param("viewby") == null ? "" : call.param("viewby").toLowerCase(Locale.US);
        List<JsonObject[]> found = new ArrayList<JsonObject[]>();
        for (Kind kind : Kind.values()) {
            if (types != null && !types.contains(kind.type.toLowerCase(Locale.US))) {
                continue;
            }
            for (JsonObject item : things(call, kind)) {
                for (JsonElement tag : tags(item)) {
                    if (names.contains(text(tag.getAsJsonObject(), "Name").toLowerCase(Locale.US))) {
                        JsonObject tagged = new JsonObject();
                        tagged.addProperty("AssetType", kind.type);
                        tagged.add(kind.type, view(call, kind, item));
                        found.add(new JsonObject[] {tagged, item});
                        break;
                    }
                }
            }
        }
        Comparator<JsonObject[]> order = (a, b) -> Long.compare(millis(b[1].get("ModifiedDate")), millis(a[1].get("ModifiedDate")));
        if (viewBy.equals("highestrated")) {
            found.removeIf(pair -> number(rated(pair), "RatedBy") == 0);
            order = Comparator.comparing((JsonObject[] pair) -> -number(rated(pair), "AverageRating"))
                    .thenComparing(pair -> -number(rated(pair), "RatedBy"));
        } else if (viewBy.equals("popular")) {
            order = Comparator.comparing((JsonObject[] pair) -> -viewCount(pair[1], pair[0].get("AssetType").getAsString()));
        }
        found.sort(order);
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject[] pair : found) {
            items.add(pair[0]);
        }
        return page(call, items);
    }

    private static final Set<String> KNOWN_PARAMS = new HashSet<String>(Arrays.asList(
            "format", "it", "viewby", "count", "startpage", "wrap_access_token"));

    /** The view inside a Tags/Assets pair. */
    private static JsonObject rated(JsonObject[] pair) {
        return pair[0].getAsJsonObject(pair[0].get("AssetType").getAsString());
    }

    /** How often a thing was viewed: its History entries plus the seed's "_views". */
    private int viewCount(JsonObject item, String type) {
        int views = number(item, "_views");
        for (JsonObject entry : mStore.where("history", "ID", text(item, "Id"))) {
            views += type.equalsIgnoreCase(text(entry, "Type")) ? 1 : 0;
        }
        return views;
    }

    /** Tags/NamesFromIds&{id}=: the tags of the ids given as parameter names. */
    private Reply tagNames(Call call) {
        List<JsonObject> tags = new ArrayList<JsonObject>();
        for (String name : call.paramNames()) {
            JsonObject tag = name.matches("\\d+") ? mStore.get("tags", name) : null;
            if (tag != null && number(tag, "_tenant") == call.tenantId()) {
                tags.add(Store.view(tag));
            }
        }
        return page(call, tags);
    }

    /**
     * Search: the things whose text holds every word of "criteria" ("" or "*" for all), filtered
     * by "it" (kinds), "ft" (document types: ppt, doc, pdf, xls, mmaudio, mmvideo, mmflash,
     * other), "u" (owner id), "own" (owner name), "l" (library ids), "t" (tag names or ids),
     * "ttl" (title) and "tc" (question topic). Things the seed marks "_promoted" come first with
     * IsPromoted "true"; the rest by latest change. A search on its first page goes into History.
     */
    private Reply search(Call call) throws IOException {
        String criteria = call.param("criteria") == null ? "" : call.param("criteria").replace('+', ' ').trim();
        Set<String> types = itemTypes(call.param("it"));
        List<JsonObject[]> found = new ArrayList<JsonObject[]>();
        for (Kind kind : Kind.values()) {
            if (types != null && !types.contains(kind.type.toLowerCase(Locale.US))) {
                continue;
            }
            for (JsonObject item : things(call, kind)) {
                if (!matches(call, kind, item, criteria)) {
                    continue;
                }
                JsonObject hit = new JsonObject();
                JsonObject view = view(call, kind, item);
                if (kind == Kind.USER) {
                    hit.add("User_2", view);
                } else {
                    JsonObject asset = new JsonObject();
                    asset.addProperty("AssetType", kind.type);
                    asset.addProperty("IsPromoted", String.valueOf(flag(item, "_promoted")));
                    asset.add(kind.type, view);
                    hit.add("Asset", asset);
                }
                hit.addProperty("SearchResultType", kind.type);
                found.add(new JsonObject[] {hit, item});
            }
        }
        found.sort(Comparator.comparing((JsonObject[] pair) -> !flag(pair[1], "_promoted"))
                .thenComparing(pair -> -millis(pair[1].get("ModifiedDate"))));
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject[] pair : found) {
            items.add(pair[0]);
        }
        if (!criteria.isEmpty() && !criteria.equals("*") && call.intParam("startPage", 1) == 1) {
            recordView(call, "Search", 0, criteria);
        }
        return page(call, items);
    }

    private boolean matches(Call call, Kind kind, JsonObject item, String criteria) {
        JsonObject owner = kind == Kind.USER ? item : mStore.get("users", text(item, "_owner"));
        StringBuilder text = new StringBuilder();
        for (String member : new String[] {"Title", "DisplayName", "Description", "Synopsis", "Body", "Email", "Name"}) {
            text.append(' ').append(text(item, member));
        }
        for (JsonElement tag : tags(item)) {
            text.append(' ').append(text(tag.getAsJsonObject(), "Name"));
        }
        text.append(' ').append(text(owner, "DisplayName"));
        String haystack = text.toString().toLowerCase(Locale.US);
        for (String word : criteria.toLowerCase(Locale.US).split("\\s+")) {
            if (!word.isEmpty() && !word.equals("*") && !haystack.contains(word)) {
                return false;
            }
        }
        String ft = call.param("ft");
        if (ft != null && kind == Kind.DOCUMENT && !Arrays.asList(ft.toLowerCase(Locale.US).split(",")).contains(fileCategory(item))) {
            return false;
        }
        if (call.param("u") != null && (kind == Kind.USER || !call.param("u").equals(text(owner, "Id")))) {
            return false;
        }
        if (call.param("own") != null && !String.valueOf(text(owner, "DisplayName")).toLowerCase(Locale.US).contains(call.param("own").toLowerCase(Locale.US))) {
            return false;
        }
        if (call.param("ttl") != null && !String.valueOf(text(item, "Title")).toLowerCase(Locale.US).contains(call.param("ttl").toLowerCase(Locale.US))) {
            return false;
        }
        if (call.param("tc") != null && (kind != Kind.QUESTION || !call.param("tc").equals(text(item, "_topic")))) {
            return false;
        }
        if (call.param("l") != null) {
            JsonObject library = libraryOf(kind, item);
            if (library == null || !Arrays.asList(call.param("l").split(",")).contains(text(library, "Id"))) {
                return false;
            }
        }
        if (call.param("t") != null) {
            boolean tagged = false;
            for (String wanted : call.param("t").replace('+', ' ').split(",")) {
                for (JsonElement tag : tags(item)) {
                    JsonObject t = tag.getAsJsonObject();
                    tagged |= wanted.trim().equalsIgnoreCase(text(t, "Name")) || wanted.trim().equals(text(t, "Id"));
                }
            }
            return tagged;
        }
        return true;
    }

    /** The "ft" category of a document: ppt, doc, pdf, xls, mmaudio, mmvideo, mmflash or other. */
    private static String fileCategory(JsonObject document) {
        String docType = String.valueOf(text(document, "DocType")).toLowerCase(Locale.US);
        for (String category : new String[] {"ppt", "doc", "pdf", "xls", "mmaudio", "mmvideo", "mmflash"}) {
            if (docType.startsWith(category)) {
                return category;
            }
        }
        return "other";
    }

    // endregion

    // region questions

    /** users/@me/Topics: the topics of the tenant's libraries; 403 for a user the seed marks "_topicsForbidden". */
    private Reply topics(Call call) {
        JsonElement forbidden = call.user.get("_topicsForbidden");
        if (forbidden != null && forbidden.getAsBoolean()) {
            return Reply.status(403, "Questions are not enabled for this user");
        }
        List<JsonObject> topics = new ArrayList<JsonObject>();
        for (JsonObject library : mStore.where("libraries", "_tenant", call.tenantId())) {
            for (JsonObject topic : mStore.where("topics", "_library", text(library, "Id"))) {
                topics.add(topicView(call.user, topic));
            }
        }
        return page(call, topics);
    }

    private Reply topic(Call call) {
        JsonObject topic = topicOfTenant(call, call.group(1));
        return topic == null ? Reply.status(404, "No topic " + call.group(1)) : Reply.json(topicView(call.user, topic));
    }

    private JsonObject topicOfTenant(Call call, String id) {
        JsonObject topic = mStore.get("topics", id);
        JsonObject library = topic == null ? null : mStore.get("libraries", text(topic, "_library"));
        return library != null && number(library, "_tenant") == call.tenantId() ? topic : null;
    }

    /** A topic with its counts; IsModerator for a user in its "_moderators" (none for a null user). */
    private JsonObject topicView(JsonObject user, JsonObject topic) {
        if (topic == null) {
            return null;
        }
        JsonObject view = Store.view(topic);
        int replies = 0;
        int approved = 0;
        List<JsonObject> questions = mStore.where("questions", "_topic", text(topic, "Id"));
        for (JsonObject question : questions) {
            replies += repliesTo(question).size();
            approved += question.has("_approvedReply") ? 1 : 0;
        }
        view.addProperty("QuestionsCount", questions.size());
        view.addProperty("RepliesCount", replies);
        view.addProperty("ApprovedAnswersCount", approved);
        view.addProperty("IsModerator", user != null && moderates(topic, user.get("Id").getAsInt()));
        return view;
    }

    private boolean moderates(JsonObject topic, int userId) {
        return topic != null && ids(topic, "_moderators").contains(userId);
    }

    private List<JsonObject> repliesTo(JsonObject question) {
        List<JsonObject> replies = mStore.where("replies", "_question", text(question, "Id"));
        replies.sort(latestFirst("CreatedDate"));
        return replies;
    }

    private List<JsonObject> askedQuestions(Call call) {
        List<JsonObject> asked = new ArrayList<JsonObject>();
        for (JsonObject question : things(call, Kind.QUESTION)) {
            if (text(call.user, "Id").equals(text(question, "_owner"))) {
                asked.add(question);
            }
        }
        return asked;
    }

    private List<JsonObject> repliedQuestions(Call call) {
        List<JsonObject> replied = new ArrayList<JsonObject>();
        for (JsonObject question : things(call, Kind.QUESTION)) {
            for (JsonObject reply : repliesTo(question)) {
                if (text(call.user, "Id").equals(text(reply, "_owner"))) {
                    replied.add(question);
                    break;
                }
            }
        }
        return replied;
    }

    /** Questions as lists send them: latest change first. */
    private List<JsonObject> questionViews(Call call, List<JsonObject> questions) throws IOException {
        questions.sort(latestFirst("ModifiedDate"));
        return views(call, Kind.QUESTION, questions);
    }

    private Reply topicQuestions(Call call) throws IOException {
        JsonObject topic = topicOfTenant(call, call.group(1));
        if (topic == null) {
            return Reply.status(404, "No topic " + call.group(1));
        }
        return page(call, questionViews(call, mStore.where("questions", "_topic", call.group(1))));
    }

    /** POST topics/{id}/Questions&title=...: the caller asks; the body is a JSON string (the app sends " "). */
    private Reply ask(Call call) throws IOException {
        JsonObject topic = topicOfTenant(call, call.group(1));
        if (topic == null) {
            return Reply.status(404, "No topic " + call.group(1));
        }
        if (!flag(topic, "CanAskQuestion")) {
            return Reply.status(403, "Questions cannot be asked in topic " + call.group(1));
        }
        if (call.param("title") == null || call.param("title").trim().isEmpty()) {
            return Reply.status(400, "No title");
        }
        JsonObject question = new JsonObject();
        question.addProperty("Title", call.param("title").trim());
        question.addProperty("Body", jsonString(call).trim());
        stamp(question);
        question.add("_topic", topic.get("Id"));
        question.add("_owner", call.user.get("Id"));
        return Reply.json(view(call, Kind.QUESTION, mStore.add("questions", question)));
    }

    private Reply replies(Call call) {
        JsonObject question = thing(call, Kind.QUESTION, call.group(1));
        if (question == null) {
            return Reply.status(404, "No question " + call.group(1));
        }
        List<JsonObject> replies = new ArrayList<JsonObject>();
        for (JsonObject reply : repliesTo(question)) {
            replies.add(replyView(reply));
        }
        return page(call, replies);
    }

    /**
     * POST questions/{id}/Replies&approvedreply=0|1: the body is the reply's HTML as a JSON string.
     * Approval counts only from a moderator of the question's topic.
     */
    private Reply reply(Call call) {
        JsonObject question = thing(call, Kind.QUESTION, call.group(1));
        if (question == null) {
            return Reply.status(404, "No question " + call.group(1));
        }
        String body = jsonString(call).trim();
        if (body.isEmpty()) {
            return Reply.status(400, "Empty reply");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("Body", body);
        stamp(reply);
        reply.add("_question", question.get("Id"));
        reply.add("_owner", call.user.get("Id"));
        mStore.add("replies", reply);
        question.add("ModifiedDate", reply.get("ModifiedDate"));
        if ("1".equals(call.param("approvedreply")) && moderates(mStore.get("topics", text(question, "_topic")), call.user.get("Id").getAsInt())) {
            question.add("_approvedReply", reply.get("Id"));
            question.add("_approvedBy", call.user.get("Id"));
        }
        return Reply.json(replyView(reply));
    }

    private JsonObject replyView(JsonObject reply) {
        JsonObject question = mStore.get("questions", text(reply, "_question"));
        JsonObject view = Store.view(reply);
        view.addProperty("Id", text(reply, "Id"));
        view.add("Creator", person(mStore.get("users", text(reply, "_owner"))));
        view.addProperty("IsModerator", moderates(mStore.get("topics", text(question, "_topic")), number(reply, "_owner")));
        view.addProperty("IsApproved", text(reply, "Id").equals(text(question, "_approvedReply")));
        return view;
    }

    // endregion

    // region comments, ratings, posts

    private List<JsonObject> commentsOn(Kind kind, JsonObject item) {
        List<JsonObject> comments = mStore.where("comments", "_on", kind.collection + "/" + text(item, "Id"));
        comments.sort(latestFirst("CreatedDate"));
        return comments;
    }

    /** GET {documents|posts}/{id}/Comments: latest first. */
    private Reply comments(Call call) {
        Kind kind = Kind.of(call.group(1));
        JsonObject item = thing(call, kind, call.group(2));
        if (item == null) {
            return Reply.status(404, "No " + kind.type + " " + call.group(2));
        }
        List<JsonObject> comments = new ArrayList<JsonObject>();
        for (JsonObject comment : commentsOn(kind, item)) {
            JsonObject view = Store.view(comment);
            view.add("Creator", person(mStore.get("users", text(comment, "_owner"))));
            comments.add(view);
        }
        return page(call, comments);
    }

    /** PUT {documents|posts}/{id}/Comments: the body is the comment's HTML as a JSON string. */
    private Reply comment(Call call) {
        Kind kind = Kind.of(call.group(1));
        JsonObject item = thing(call, kind, call.group(2));
        if (item == null) {
            return Reply.status(404, "No " + kind.type + " " + call.group(2));
        }
        String body = jsonString(call).trim();
        if (body.isEmpty()) {
            return Reply.status(400, "Empty comment");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("Body", body);
        stamp(comment);
        comment.addProperty("_on", kind.collection + "/" + text(item, "Id"));
        comment.add("_owner", call.user.get("Id"));
        JsonObject view = Store.view(mStore.add("comments", comment));
        view.add("Creator", person(call.user));
        return Reply.json(view);
    }

    /**
     * PUT {documents|posts|questions}/{id}/Rating, body {@code <int xmlns="...">N</int>}: keeps the
     * caller's rating (1 to 5) and replies with the new Rating, AverageRating and RatedBy.
     */
    private Reply rate(Call call) throws IOException {
        Kind kind = Kind.of(call.group(1));
        JsonObject item = thing(call, kind, call.group(2));
        if (item == null) {
            return Reply.status(404, "No " + kind.type + " " + call.group(2));
        }
        Matcher value = Pattern.compile(">\\s*(\\d+)\\s*<").matcher(call.bodyText());
        int rating = value.find() ? Integer.parseInt(value.group(1)) : 0;
        if (rating < 1 || rating > 5) {
            return Reply.status(400, "Expected <int>1..5</int>");
        }
        if (!item.has("_ratings")) {
            item.add("_ratings", new JsonObject());
        }
        item.getAsJsonObject("_ratings").addProperty(text(call.user, "Id"), rating);
        JsonObject view = view(call, kind, item);
        JsonObject result = new JsonObject();
        for (String member : new String[] {"Rating", "AverageRating", "RatedBy"}) {
            result.add(member, view.get(member));
        }
        return Reply.json(result);
    }

    /** POST posts&title=...&libraryId=...: the body is the post's HTML; the caller owns the new post. */
    private Reply createPost(Call call) throws IOException {
        JsonObject library = publishingLibrary(call, call.param("libraryId"));
        if (library == null) {
            return Reply.status(403, "Cannot publish to library " + call.param("libraryId"));
        }
        String title = call.param("title") == null ? "" : call.param("title").trim();
        if (title.isEmpty()) {
            return Reply.status(400, "No title");
        }
        String html = call.bodyText();
        JsonObject post = new JsonObject();
        post.addProperty("Title", title);
        post.addProperty("Synopsis", synopsis(html));
        JsonArray content = new JsonArray();
        JsonObject body = new JsonObject();
        body.addProperty("Key", "body");
        body.addProperty("Value", html);
        content.add(body);
        post.add("Content", content);
        stamp(post);
        post.add("_library", library.get("Id"));
        post.add("_owner", call.user.get("Id"));
        return Reply.json(view(call, Kind.POST, mStore.add("posts", post)));
    }

    /** A library of the caller's tenant whose Permissions allow publishing, or null. */
    private JsonObject publishingLibrary(Call call, String id) {
        JsonObject library = id == null ? null : mStore.get("libraries", id);
        if (library == null || number(library, "_tenant") != call.tenantId()) {
            return null;
        }
        return flag(library.getAsJsonObject("Permissions"), "CanPublishAssets") ? library : null;
    }

    // endregion

    // region documents: summary, processing, previews, files, customized documents, uploads

    /** documents/{id}/documentsummary: what CheckForUpdatedVersionTask compares (status, ModifedDate). */
    private Reply documentSummary(Call call) {
        JsonObject document = anyDocument(call, call.group(1));
        if (document == null) {
            return Reply.status(404, "No document " + call.group(1));
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("Id", text(document, "Id"));
        summary.addProperty("StatusType", document.has("Status") ? text(document, "Status") : "Active");
        summary.add("ModifedDate", document.get("ModifiedDate"));
        summary.addProperty("CanViewDocument", true);
        return Reply.json(summary);
    }

    /**
     * documents/{id}/documentprocessingstatus: an upload is "processing" (2) for its first
     * "_processingPolls" polls, every other document "completed" (1); no HTML generation.
     */
    private Reply processingStatus(Call call) {
        JsonObject document = thing(call, Kind.DOCUMENT, call.group(1));
        if (document == null) {
            return Reply.status(404, "No document " + call.group(1));
        }
        int polls = number(document, "_processingPolls");
        if (polls > 0) {
            document.addProperty("_processingPolls", polls - 1);
        }
        JsonObject status = new JsonObject();
        status.addProperty("IsHtmlGenerationEnabled", false);
        status.addProperty("DocumentProcessingStatusType", polls > 0 ? 2 : 1);
        status.addProperty("HtmlProcessingStatusType", 0);
        return Reply.json(status);
    }

    /** A document, or a customized document, of the caller's tenant by id, or null. */
    private JsonObject anyDocument(Call call, String id) {
        JsonObject document = thing(call, Kind.DOCUMENT, id);
        JsonObject customized = mStore.get("customizedDocuments", id);
        return document != null || customized == null || thing(call, Kind.DOCUMENT, text(customized, "documentId")) == null ? document : customized;
    }

    /**
     * documents/{id}/Previews?PreviewType=THUMBNAIL|FILMSTRIP|FULL|HIDEF&id={previewId}: a PNG of
     * the page (the first without an id); pictures and uploaded images show themselves.
     */
    private Reply preview(Call call) throws IOException {
        JsonObject document = anyDocument(call, call.group(1));
        if (document == null) {
            return Reply.status(404, "No document " + call.group(1));
        }
        int page = 1;
        if (call.param("id") != null) {
            page = call.intParam("id", 0) - previewId(document, 0);
            if (page < 1 || page > pages(document)) {
                return Reply.status(404, "No preview " + call.param("id"));
            }
        }
        String type = call.param("PreviewType") == null ? "FULL" : call.param("PreviewType").toUpperCase(Locale.US);
        return Reply.bytes("image/png", preview(document, page, type));
    }

    /**
     * {documents|customizeddocuments}/{id}/file and .../zipfile. The file is the document's own;
     * a customized document's "?type=pdf" is its PDF rendition. The zip is laid out as
     * DownloadAssetZipTask and DownloadCustDocZipTask unzip it: "{id}/{id}.{DocType}" (and
     * "{id}/{id}.pdf" for customized documents), then "{id}/{previewId}/{previewId}.png" unless
     * excludePreviews=1. Sent slowly while {@link #SLOW_FILE_BURST_PROPERTY} is set.
     */
    private Reply download(Call call) throws IOException {
        boolean customized = call.group(1).equalsIgnoreCase("customizeddocuments");
        JsonObject document = customized ? customizedDocument(call, call.group(2)) : thing(call, Kind.DOCUMENT, call.group(2));
        if (document == null) {
            return Reply.status(404, "No document " + call.group(2));
        }
        Reply reply;
        if (call.group(3).equalsIgnoreCase("zipfile")) {
            Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
            addFiles(files, document, call.group(2), !"1".equals(call.param("excludePreviews")), customized);
            reply = Reply.bytes("application/zip", Media.zip(files));
        } else if (customized && "pdf".equalsIgnoreCase(call.param("type"))) {
            reply = Reply.bytes("application/pdf", Media.pdf(text(document, "Title"), pageTexts(document)));
        } else {
            reply = Reply.bytes(mimeType(text(document, "DocType")), file(document));
        }
        return atNetworkSpeed(reply);
    }

    /** The reply sent {@link Reply#slowly} while {@link #SLOW_FILE_BURST_PROPERTY} is set. */
    private static Reply atNetworkSpeed(Reply reply) {
        int burstBytes = Integer.getInteger(SLOW_FILE_BURST_PROPERTY, 0);
        return burstBytes > 0 ? reply.slowly(burstBytes) : reply;
    }

    /** documents/{id}/media/{name}: the bytes of an audio or video document (no token: the app sends none). */
    private Reply media(Call call) throws IOException {
        JsonObject document = mStore.get("documents", call.group(1));
        if (document == null || !isMedia(document)) {
            return Reply.status(404, "No media " + call.group(1));
        }
        return Reply.bytes(mimeType(text(document, "DocType")), file(document));
    }

    private JsonObject customizedDocument(Call call, String id) {
        JsonObject customized = mStore.get("customizedDocuments", id);
        return customized != null && text(call.user, "Id").equals(text(customized, "_owner")) ? customized : null;
    }

    /** users/@me/customizeddocuments: the caller's, latest first. */
    private Reply customizedDocuments(Call call) throws IOException {
        List<JsonObject> documents = mStore.where("customizedDocuments", "_owner", text(call.user, "Id"));
        documents.sort(latestFirst("CreatedDate"));
        List<JsonObject> views = new ArrayList<JsonObject>();
        for (JsonObject customized : documents) {
            JsonObject source = thing(call, Kind.DOCUMENT, text(customized, "documentId"));
            if (source == null) {
                continue;
            }
            JsonObject view = view(call, Kind.DOCUMENT, source);
            for (Map.Entry<String, JsonElement> member : Store.view(customized).entrySet()) {
                view.add(member.getKey(), member.getValue());
            }
            view.add("Owner", person(call.user));
            String path = "customizeddocuments/" + text(customized, "Id");
            documentFields(view, customized, path);
            view.addProperty("UrlToDownloadPDFFile", API_BASE + path + "/file?type=pdf");
            view.addProperty("UrlToDownloadZipFile", API_BASE + path + "/zipfile?type=zip");
            view.remove("LastViewedDate");
            views.add(view);
        }
        return page(call, views);
    }

    /**
     * POST upload/{name}?...&libraryId=&title=[&description=] and
     * upload/{templateId}/{name}/WithTemplate?...&title=: the body is the file. Makes a Document
     * of the caller in the library (the template's), typed by the name's extension, that is
     * "processing" for its first two status polls.
     */
    private Reply upload(Call call) throws IOException {
        boolean withTemplate = call.path.toLowerCase(Locale.US).endsWith("/withtemplate");
        String name = call.group(withTemplate ? 2 : 1);
        String libraryId = call.param("libraryId");
        if (withTemplate) {
            JsonObject template = mStore.get("templates", call.group(1));
            if (template == null || number(template, "_tenant") != call.tenantId()) {
                return Reply.status(404, "No template " + call.group(1));
            }
            libraryId = text(template, "_library");
        }
        JsonObject library = publishingLibrary(call, libraryId);
        if (library == null) {
            return Reply.status(403, "Cannot publish to library " + libraryId);
        }
        if (call.body.length == 0) {
            return Reply.status(400, "No file");
        }
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US) : "";
        String docType = extension.equals("jpeg") ? "jpg" : extension;
        if (Arrays.asList("mp4", "3gp", "mov", "m4v", "avi", "mpg", "wmv").contains(extension)) {
            docType = "mmvideo";
        } else if (Arrays.asList("mp3", "m4a", "wma", "aac").contains(extension)) {
            docType = "mmaudio";
        }
        String title = call.param("title") == null || call.param("title").trim().isEmpty() ? name : call.param("title").trim();
        JsonObject document = new JsonObject();
        document.addProperty("Title", title);
        document.addProperty("Description", call.param("description") == null ? "" : call.param("description"));
        document.addProperty("DocType", docType);
        stamp(document);
        document.add("_library", library.get("Id"));
        document.add("_owner", call.user.get("Id"));
        document.addProperty("_processingPolls", 2);
        mStore.add("documents", document);
        mUploads.put(number(document, "Id"), call.body);
        return Reply.json(view(call, Kind.DOCUMENT, document));
    }

    private static boolean isMedia(JsonObject document) {
        String docType = String.valueOf(text(document, "DocType"));
        return docType.equalsIgnoreCase("mmvideo") || docType.equalsIgnoreCase("mmaudio");
    }

    private static boolean isPicture(JsonObject document) {
        return Arrays.asList("jpg", "jpeg", "png", "gif", "bmp").contains(String.valueOf(text(document, "DocType")).toLowerCase(Locale.US));
    }

    /** Pages of a document: "_pages", a customized document's source's, or 1. */
    private int pages(JsonObject document) {
        if (document.has("_pages")) {
            return number(document, "_pages");
        }
        JsonObject source = document.has("documentId") ? mStore.get("documents", text(document, "documentId")) : null;
        return source == null ? 1 : pages(source);
    }

    /** Preview ids: the document id times 100 plus the page. */
    private static int previewId(JsonObject document, int page) {
        return number(document, "Id") * 100 + page;
    }

    private List<String> pageTexts(JsonObject document) {
        List<String> texts = new ArrayList<String>();
        for (int page = 1; page <= pages(document); page++) {
            texts.add("Page " + page + " of " + pages(document) + (document.has("_version") ? ", version " + text(document, "_version") : ""));
        }
        return texts;
    }

    private static int colour(JsonObject document) {
        String colour = text(document, "_color");
        // Each new version ("_version") shifts the colour, so its previews and pictures differ.
        return (colour == null ? PAGE_COLOURS[Math.abs(number(document, "Id")) % PAGE_COLOURS.length] : Integer.parseInt(colour.substring(1), 16))
                ^ (number(document, "_version") * 0x102030 & 0xFFFFFF);
    }

    private static final int[] PAGE_COLOURS = {0x1565C0, 0x2E7D32, 0xC62828, 0x6A1B9A, 0x00838F, 0xEF6C00};

    /** The bytes of a document's file (an upload's as sent), made once per document and change. */
    private byte[] file(JsonObject document) throws IOException {
        byte[] upload = mUploads.get(number(document, "Id"));
        if (upload != null && !document.has("documentId")) {
            return upload;
        }
        String key = text(document, "Id") + "@" + text(document, "ModifiedDate") + "/" + text(document, "DocType");
        byte[] file = mFiles.get(key);
        if (file == null) {
            String title = String.valueOf(text(document, "Title"));
            String docType = String.valueOf(text(document, "DocType")).toLowerCase(Locale.US);
            if (docType.equals("pdf")) {
                file = Media.pdf(title, pageTexts(document));
            } else if (docType.startsWith("doc")) {
                file = Media.docx(title, pageTexts(document));
            } else if (docType.startsWith("ppt")) {
                file = Media.pptx(title, pageTexts(document));
            } else if (isPicture(document)) {
                file = Media.picture(colour(document), 640, 480, docType.equals("jpeg") ? "jpg" : docType);
            } else if (docType.equals("mmaudio")) {
                file = Media.mp3(40 + number(document, "_version"));
            } else if (docType.equals("mmvideo")) {
                file = Media.mp4(number(document, "_version"));
            } else {
                file = (title + "\n").getBytes(StandardCharsets.UTF_8);
            }
            mFiles.put(key, file);
        }
        return file;
    }

    /**
     * A preview PNG: THUMBNAIL and FILMSTRIP 150 x 200, FULL 600 x 800, HIDEF 1200 x 1600,
     * landscape for presentations, pictures and video.
     */
    private byte[] preview(JsonObject document, int page, String type) throws IOException {
        String key = text(document, "Id") + "@" + text(document, "ModifiedDate") + "/" + page + "/" + type;
        byte[] preview = mFiles.get(key);
        if (preview == null) {
            int scale = type.equals("HIDEF") ? 8 : type.equals("FULL") ? 4 : 1;
            String docType = String.valueOf(text(document, "DocType")).toLowerCase(Locale.US);
            boolean landscape = docType.startsWith("ppt") || isPicture(document) || docType.equals("mmvideo");
            int width = (landscape ? 200 : 150) * scale;
            int height = (landscape ? 150 : 200) * scale;
            if (isPicture(document)) {
                preview = Media.scaled(file(document), width, height);
            }
            if (preview == null) {
                preview = Media.pageImage(page, colour(document), width, height, "png");
            }
            mFiles.put(key, preview);
        }
        return preview;
    }

    /**
     * Adds a document's files under folder {@code id}: "{id}/{id}.{DocType}", with {@code pdf} its
     * PDF rendition "{id}/{id}.pdf", with {@code previews} "{id}/{previewId}/{previewId}.png"; a
     * deck with "_html5" adds its HTML5 version where the app looks for it: "{id}/html5/" with a
     * plain entry page, the player files "data/player/playerhelper.js" and "playermobile.js" (the
     * app puts its own in their place) and the slides "data/Thumbnails/Slide{n}.jpg".
     */
    private void addFiles(Map<String, byte[]> files, JsonObject document, String id, boolean previews, boolean pdf) throws IOException {
        String docType = String.valueOf(text(document, "DocType")).toLowerCase(Locale.US);
        files.put(id + "/" + id + "." + docType, file(document));
        if (pdf && !docType.equals("pdf")) {
            files.put(id + "/" + id + ".pdf", Media.pdf(String.valueOf(text(document, "Title")), pageTexts(document)));
        }
        for (int page = 1; previews && page <= pages(document); page++) {
            String previewId = String.valueOf(previewId(document, page));
            files.put(id + "/" + previewId + "/" + previewId + ".png", preview(document, page, "FULL"));
        }
        if (flag(document, "_html5")) {
            StringBuilder slides = new StringBuilder();
            for (int page = 1; page <= pages(document); page++) {
                files.put(id + "/html5/data/Thumbnails/Slide" + page + ".jpg", Media.pageImage(page, colour(document), 800, 600, "jpg"));
                slides.append("<img id=\"slide").append(page).append("\" src=\"data/Thumbnails/Slide").append(page).append(".jpg\">");
            }
            files.put(id + "/html5/presentation.html", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + text(document, "Title")
                    + "</title><script src=\"data/player/playerhelper.js\"></script><script src=\"data/player/playermobile.js\"></script></head><body>"
                    + slides + "</body></html>").getBytes(StandardCharsets.UTF_8));
            for (String player : new String[] {"playerhelper.js", "playermobile.js"}) {
                files.put(id + "/html5/data/player/" + player, ("// " + player + " of the deck's player\n").getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static String mimeType(String docType) {
        switch (String.valueOf(docType).toLowerCase(Locale.US)) {
            case "pdf":
                return "application/pdf";
            case "docx":
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "pptx":
                return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "mmaudio":
                return "audio/mpeg";
            case "mmvideo":
                return "video/mp4";
            default:
                return "application/octet-stream";
        }
    }

    // endregion

    // region web pages

    /** /guides/{GuideId}.html: the page of a guide menu item of the caller's tenant (its "_html"). */
    private Reply guidePage(Call call) {
        for (JsonObject item : mStore.where("menuItems", "_tenant", call.tenantId())) {
            if (call.group(1).equals(text(item, "GuideId"))) {
                return html(text(item, "Name"), text(item, "_html"));
            }
        }
        return Reply.status(404, "No guide " + call.group(1));
    }

    /** /CustomPage/View.aspx?id={id}: a custom page of the caller's tenant (its "_html"). */
    private Reply customPage(Call call) {
        JsonObject page = thing(call, Kind.CUSTOM_PAGE, call.param("id"));
        if (page == null) {
            return Reply.status(404, "No custom page " + call.param("id"));
        }
        recordView(call, Kind.CUSTOM_PAGE.type, number(page, "Id"), null);
        return html(text(page, "Title"), text(page, "_html"));
    }

    /**
     * /{site}/mobileview/logon, single sign-on as a browser already signed in to the site sees it:
     * a redirect to /{site}/mobileview/logon/complete?pin=... with the activation key of the user
     * that the tenant whose SingleSignOnUrlPrefix is the site names as "_signOnUser"; that page
     * says the sign-in is complete. A site without sign-on gets an error page.
     */
    private Reply logon(Call call) {
        List<JsonObject> tenants = mStore.where("tenants", "SingleSignOnUrlPrefix", call.group(1));
        if (tenants.isEmpty()) {
            return new Reply(404, "text/html; charset=utf-8", html("No sign-on for " + call.group(1), null).body);
        }
        if (call.group(2) != null) {
            return html("Signed in", null);
        }
        JsonObject user = mStore.get("users", text(tenants.get(0), "_signOnUser"));
        return Reply.redirect(SITE + call.group(1) + "/mobileview/logon/complete?pin=" + text(user, "_pin"));
    }

    private static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body>" + (body == null ? "<h1>" + title + "</h1>" : body) + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    // endregion

    // region seed, values

    /**
     * Adds the items the seed's "generated" setting describes. Each entry makes "count" copies of
     * "item" in "collection" with Ids from "firstId": a string member is a format given the copy's
     * number (1, 2, ...), an array member gives its elements in turn, CreatedDate and ModifiedDate
     * go from "start" in steps of "daysApart" days, and "viewedBy" puts each copy into that
     * user's History a day after it was made.
     */
    private void generate() {
        JsonElement generated = mStore.setting("generated");
        for (JsonElement element : generated == null ? new JsonArray() : generated.getAsJsonArray()) {
            JsonObject spec = element.getAsJsonObject();
            String collection = text(spec, "collection");
            for (int n = 1; n <= number(spec, "count"); n++) {
                int id = number(spec, "firstId") + n - 1;
                if (mStore.get(collection, id) != null) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.addProperty("Id", id);
                for (Map.Entry<String, JsonElement> member : spec.getAsJsonObject("item").entrySet()) {
                    JsonElement value = member.getValue();
                    if (value.isJsonArray()) {
                        value = value.getAsJsonArray().get((n - 1) % value.getAsJsonArray().size());
                    }
                    if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                        value = new JsonPrimitive(String.format(Locale.US, value.getAsString(), n));
                    }
                    item.add(member.getKey(), value.deepCopy());
                }
                long created = millis(spec.get("start")) + (n - 1) * number(spec, "daysApart") * DAY;
                item.addProperty("CreatedDate", Store.apiDate(created));
                item.addProperty("ModifiedDate", Store.apiDate(created));
                mStore.add(collection, item);
                if (spec.has("viewedBy")) {
                    JsonObject entry = new JsonObject();
                    entry.add("_user", spec.get("viewedBy"));
                    entry.addProperty("Type", Kind.of(collection).type);
                    entry.addProperty("ID", id);
                    entry.addProperty("TimeAdded", Store.apiDate(created + DAY));
                    mStore.add("history", entry);
                }
            }
        }
    }

    /** Sets CreatedDate and ModifiedDate to now. */
    private static void stamp(JsonObject item) {
        String now = Store.apiDate(System.currentTimeMillis());
        item.addProperty("CreatedDate", now);
        item.addProperty("ModifiedDate", now);
    }

    /** The body as the JSON string the app sends (Gson's toJson of a String); the raw text when it is not one. */
    private static String jsonString(Call call) {
        try {
            JsonElement body = JsonParser.parseString(call.bodyText());
            return body.isJsonPrimitive() ? body.getAsString() : call.bodyText();
        } catch (RuntimeException e) {
            return call.bodyText();
        }
    }

    /** Plain text of some HTML, at most 200 characters. */
    private static String synopsis(String html) {
        String plain = html == null ? "" : html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        return plain.length() > 200 ? plain.substring(0, 200) : plain;
    }

    /** Milliseconds of an API date "/Date(ms...)/", or 0. */
    private static long millis(JsonElement date) {
        Matcher match = date == null || date.isJsonNull() ? null : Pattern.compile("/Date\\((-?\\d+)").matcher(date.getAsString());
        return match != null && match.find() ? Long.parseLong(match.group(1)) : 0;
    }

    private static Comparator<JsonObject> latestFirst(String dateMember) {
        return (a, b) -> Long.compare(millis(b.get(dateMember)), millis(a.get(dateMember)));
    }

    private static int number(JsonObject item, String member) {
        JsonElement value = item == null || member == null ? null : item.get(member);
        try {
            return value == null || value.isJsonNull() ? 0 : value.getAsInt();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean flag(JsonObject item, String member) {
        JsonElement value = item == null ? null : item.get(member);
        return value != null && value.isJsonPrimitive() && value.getAsBoolean();
    }

    private static List<Integer> ids(JsonObject item, String member) {
        List<Integer> ids = new ArrayList<Integer>();
        JsonElement values = item == null ? null : item.get(member);
        if (values != null && values.isJsonArray()) {
            for (JsonElement value : values.getAsJsonArray()) {
                ids.add(value.getAsInt());
            }
        }
        return ids;
    }

    // endregion
}
