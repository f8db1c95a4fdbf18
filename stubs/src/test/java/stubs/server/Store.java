/*
 * Part of the stand-in for the app's REST API server (see ApiServer): its in-memory data.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * In-memory data of the stand-in API server, seeded from a JSON file (by default
 * {@value #SEED_RESOURCE} on the class path).
 * <p>
 * The seed's "collections" object holds one list of JSON objects per collection ("tenants",
 * "users", "libraries", "topics", "publishedUpdates", ...). Objects are kept as the app parses
 * them, keyed by their "Id"; members whose names start with "_" belong to the server (a user's
 * "_tenant" and "_pin", a topic's "_library", an image's colour) and {@link #view} leaves them out
 * of what is sent. The seed's other members are settings: "tokenLifetimeSeconds", "demoUser" and
 * "demoTokens". "demoTokens" lists the access tokens that are taken as the demo user's; it is
 * empty in the default seed.
 * <p>
 * Tokens are issued here: {@link #issueTokens} for a PIN's user, {@link #renew} for a renewal
 * token; access tokens expire after "tokenLifetimeSeconds". All methods are safe to call from the
 * server's request threads.
 */
public class Store {

    public static final String SEED_RESOURCE = "stubs/server/seed.json";

    /** Folder on the class path where images named in the seed are looked up. */
    private static final String IMAGE_FOLDER = "stubs/server/";

    private final Map<String, List<JsonObject>> mCollections = new LinkedHashMap<String, List<JsonObject>>();
    private final JsonObject mSettings = new JsonObject();
    private final Map<String, Tokens> mAccessTokens = new HashMap<String, Tokens>();
    private final Map<String, Tokens> mRenewalTokens = new HashMap<String, Tokens>();
    private final SecureRandom mRandom = new SecureRandom();

    /**
     * The access and renewal tokens issued to one user at one time.
     */
    public static class Tokens {
        public final String accessToken;
        public final String renewalToken;
        public final int userId;
        public final long lifetimeSeconds;
        volatile long expiresAt;

        Tokens(String accessToken, String renewalToken, int userId, long lifetimeSeconds) {
            this.accessToken = accessToken;
            this.renewalToken = renewalToken;
            this.userId = userId;
            this.lifetimeSeconds = lifetimeSeconds;
            this.expiresAt = System.currentTimeMillis() + lifetimeSeconds * 1000L;
        }
    }

    /**
     * Reads the seed from a reader; the reader is not closed.
     */
    public Store(Reader seed) {
        JsonObject root = JsonParser.parseReader(seed).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            if (entry.getKey().equals("collections")) {
                for (Map.Entry<String, JsonElement> collection : entry.getValue().getAsJsonObject().entrySet()) {
                    List<JsonObject> items = collection(collection.getKey());
                    for (JsonElement item : collection.getValue().getAsJsonArray()) {
                        items.add(item.getAsJsonObject());
                    }
                }
            } else {
                mSettings.add(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * A store seeded from {@value #SEED_RESOURCE}.
     */
    public static Store fromSeed() throws IOException {
        return fromResource(SEED_RESOURCE);
    }

    /**
     * A store seeded from a JSON file on the class path.
     */
    public static Store fromResource(String resource) throws IOException {
        InputStream in = Store.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            throw new IOException("No seed on the class path: " + resource);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Store(reader);
        }
    }

    // region collections

    private List<JsonObject> collection(String name) {
        List<JsonObject> items = mCollections.get(name);
        if (items == null) {
            items = new ArrayList<JsonObject>();
            mCollections.put(name, items);
        }
        return items;
    }

    /**
     * The items of a collection in the order they were added; empty for an unknown collection.
     * The list is a copy, the items are the stored objects.
     */
    public synchronized List<JsonObject> all(String collection) {
        return new ArrayList<JsonObject>(collection(collection));
    }

    /**
     * The items whose member {@code field} equals {@code value}, compared as text (so 11 and "11"
     * match); a null value finds the items without the member.
     */
    public synchronized List<JsonObject> where(String collection, String field, Object value) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject item : collection(collection)) {
            if (sameValue(item.get(field), value)) {
                found.add(item);
            }
        }
        return found;
    }

    /**
     * The item whose "Id" is {@code id}, or null.
     */
    public synchronized JsonObject get(String collection, Object id) {
        List<JsonObject> found = where(collection, "Id", id);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Stores an item at the end of a collection. An item without an "Id" gets the next free
     * number. Returns the stored item.
     */
    public synchronized JsonObject add(String collection, JsonObject item) {
        if (!item.has("Id")) {
            int next = 1;
            for (JsonObject existing : collection(collection)) {
                JsonElement id = existing.get("Id");
                if (id != null && id.isJsonPrimitive() && id.getAsJsonPrimitive().isNumber()) {
                    next = Math.max(next, id.getAsInt() + 1);
                }
            }
            item.addProperty("Id", next);
        }
        collection(collection).add(item);
        return item;
    }

    /**
     * Removes the item whose "Id" is {@code id}; returns it, or null when there was none.
     */
    public synchronized JsonObject remove(String collection, Object id) {
        JsonObject item = get(collection, id);
        if (item != null) {
            collection(collection).remove(item);
        }
        return item;
    }

    /**
     * Gives an item a new version, as when someone edits it on the site: its "_version" (absent,
     * that is 1, in the seed) goes up by one and its "ModifiedDate" becomes now; the server builds
     * a document's file and previews anew for each version. The new version, or 0 for no such item.
     */
    public synchronized int newVersion(String collection, Object id) {
        JsonObject item = get(collection, id);
        if (item == null) {
            return 0;
        }
        int version = (item.has("_version") ? item.get("_version").getAsInt() : 1) + 1;
        item.addProperty("_version", version);
        item.addProperty("ModifiedDate", apiDate(System.currentTimeMillis()));
        return version;
    }

    private static boolean sameValue(JsonElement element, Object value) {
        if (element == null || element.isJsonNull()) {
            return value == null;
        }
        if (value == null || !element.isJsonPrimitive()) {
            return false;
        }
        return element.getAsString().equals(String.valueOf(value));
    }

    /**
     * A seed setting other than the collections, or null.
     */
    public synchronized JsonElement setting(String name) {
        return mSettings.get(name);
    }

    // endregion

    // region tokens

    /**
     * The user whose "_pin" is {@code pin}, or null.
     */
    public synchronized JsonObject userForPin(String pin) {
        if (pin == null || pin.isEmpty()) {
            return null;
        }
        List<JsonObject> users = where("users", "_pin", pin);
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * Issues a fresh access token and renewal token for a user.
     */
    public synchronized Tokens issueTokens(int userId) {
        JsonElement lifetime = mSettings.get("tokenLifetimeSeconds");
        Tokens tokens = new Tokens(randomToken(), randomToken(), userId, lifetime == null ? 3600 : lifetime.getAsLong());
        mAccessTokens.put(tokens.accessToken, tokens);
        mRenewalTokens.put(tokens.renewalToken, tokens);
        return tokens;
    }

    /**
     * Issues new tokens for the user of a renewal token, which is used up with its access token;
     * null for a renewal token this store did not issue or already renewed.
     */
    public synchronized Tokens renew(String renewalToken) {
        Tokens old = renewalToken == null ? null : mRenewalTokens.remove(renewalToken);
        if (old == null) {
            return null;
        }
        mAccessTokens.remove(old.accessToken);
        return issueTokens(old.userId);
    }

    /**
     * The user an access token was issued to, or null when the token is unknown or has expired.
     * A token listed in the seed's "demoTokens" is the "demoUser"'s.
     */
    public synchronized JsonObject userForToken(String accessToken) {
        if (accessToken == null || accessToken.isEmpty()) {
            return null;
        }
        Tokens tokens = mAccessTokens.get(accessToken);
        if (tokens != null) {
            return tokens.expiresAt > System.currentTimeMillis() ? get("users", tokens.userId) : null;
        }
        JsonElement demoTokens = mSettings.get("demoTokens");
        if (demoTokens != null) {
            for (JsonElement demoToken : demoTokens.getAsJsonArray()) {
                if (demoToken.getAsString().equals(accessToken)) {
                    return get("users", mSettings.get("demoUser").getAsString());
                }
            }
        }
        return null;
    }

    /**
     * Makes every access token issued so far expire, so the app's next call is refused with 401
     * and it has to renew.
     */
    public synchronized void expireAccessTokens() {
        for (Tokens tokens : mAccessTokens.values()) {
            tokens.expiresAt = 0;
        }
    }

    /**
     * Lets {@code millis} pass for the tokens issued so far: each expires that much sooner. The
     * device console's "wait" calls it, since the server reads the real clock, which does not move.
     */
    public synchronized void passTime(long millis) {
        for (Tokens tokens : mAccessTokens.values()) {
            tokens.expiresAt -= millis;
        }
    }

    private String randomToken() {
        byte[] bytes = new byte[24];
        mRandom.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b & 0xff));
        }
        return token.toString();
    }

    // endregion

    // region formats

    /**
     * A deep copy of an object without the server's own ("_") members, as it is sent to the app.
     */
    public static JsonObject view(JsonObject item) {
        return (JsonObject) strip(item);
    }

    private static JsonElement strip(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> member : element.getAsJsonObject().entrySet()) {
                if (!member.getKey().startsWith("_")) {
                    copy.add(member.getKey(), strip(member.getValue()));
                }
            }
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement child : element.getAsJsonArray()) {
                copy.add(strip(child));
            }
            return copy;
        }
        return element;
    }

    /**
     * A date in the API's form, "/Date(ms-0000)/" (UTC). The offset is written with a minus sign
     * because AppLaunchBaseActivity's own parser of the published-updates dates splits on "-".
     */
    public static String apiDate(long millis) {
        return "/Date(" + millis + "-0000)/";
    }

    /**
     * The bytes of an image named in the seed: "#rrggbb" draws a {@code width} x {@code height}
     * PNG of that colour with a lighter disc in the middle; any other name is a file under
     * stubs/server/ on the class path. Null when there is no such file.
     */
    public static byte[] image(String name, int width, int height) throws IOException {
        if (name.startsWith("#")) {
            return png(width, height, Integer.parseInt(name.substring(1), 16));
        }
        InputStream in = Store.class.getClassLoader().getResourceAsStream(IMAGE_FOLDER + name);
        if (in == null) {
            return null;
        }
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    /**
     * Encodes an RGB PNG: background {@code rgb}, a disc of the same colour lightened halfway to
     * white in the middle.
     */
    public static byte[] png(int width, int height, int rgb) throws IOException {
        int[] dark = {(rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff};
        int[] light = {(dark[0] + 255) / 2, (dark[1] + 255) / 2, (dark[2] + 255) / 2};
        double radius = Math.min(width, height) / 3.0;

        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < height; y++) {
                deflater.write(0); // filter type None
                for (int x = 0; x < width; x++) {
                    double dx = x + 0.5 - width / 2.0;
                    double dy = y + 0.5 - height / 2.0;
                    int[] colour = dx * dx + dy * dy <= radius * radius ? light : dark;
                    deflater.write(colour[0]);
                    deflater.write(colour[1]);
                    deflater.write(colour[2]);
                }
            }
        }

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(width);
        ihdr.writeInt(height);
        ihdr.write(new byte[] {8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, no filter set, no interlace

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    // endregion
}
