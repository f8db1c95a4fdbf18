/*
 * The one stand-in API server of a JVM, started on first use by the tests and the device console.
 * Robolectric loads test classes once per sandbox (one per SDK and looper mode), so a static field
 * alone would start a second server on the same address and port; the running server is therefore
 * kept in the JVM's system properties, which every sandbox shares.
 */
package stubs.server;

import java.io.File;
import java.io.IOException;

public final class SharedServer {

    private static final String KEY = "stubs.server.SharedServer.running";

    private SharedServer() {
    }

    /**
     * Starts the server on port 443 unless one is running in this JVM. Returns it, or null when a
     * server loaded by another sandbox's class loader serves the calls.
     */
    public static ApiServer ensureStarted() throws IOException {
        synchronized (System.getProperties()) {
            Object running = System.getProperties().get(KEY);
            if (running == null) {
                ApiServer server = new ApiServer();
                server.start(443, Certs.ensure(certsDir()), Certs.PASSWORD);
                System.getProperties().put(KEY, server);
                return server;
            }
            return running instanceof ApiServer ? (ApiServer) running : null;
        }
    }

    /**
     * {@link ApiServer#setReachable} on the running server, also when another sandbox's class
     * loader made it.
     */
    public static void setReachable(boolean reachable) throws IOException {
        Object running = System.getProperties().get(KEY);
        if (running == null) {
            return;
        }
        try {
            running.getClass().getMethod("setReachable", boolean.class).invoke(running, reachable);
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot reach the running server", e);
        }
    }

    /**
     * The certificates the JVM trusts: console.certs when set (the start script), else the folder
     * of javax.net.ssl.trustStore (the build's argLine), else {@link Certs#DEFAULT_DIR}.
     */
    static File certsDir() {
        String dir = System.getProperty("console.certs");
        if (dir != null) {
            return new File(dir);
        }
        String trustStore = System.getProperty("javax.net.ssl.trustStore");
        if (trustStore != null && new File(trustStore).getParentFile() != null) {
            return new File(trustStore).getParentFile();
        }
        return Certs.DEFAULT_DIR;
    }
}
