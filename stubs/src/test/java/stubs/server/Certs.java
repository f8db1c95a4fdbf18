/*
 * Part of the stand-in for the app's REST API server (see ApiServer): the certificate and hosts
 * file that let the app reach it.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Makes what lets the app reach the stand-in API server by the host names in its code: a server
 * key store whose certificate names every host, a trust store holding that certificate and a
 * hosts file mapping every host to 127.0.0.1. They are made with keytool into a folder that is
 * never committed ({@link #DEFAULT_DIR}) and made again when the host list changes.
 * <p>
 * The JVM that runs the app is pointed at them with the options {@link #jvmArgs} lists:
 * -Djdk.net.hosts.file and -Djavax.net.ssl.trustStore (with its type and password).
 */
public class Certs {

    /** Every host of an https:// URL in src/main/java. */
    public static final List<String> HOSTS = Collections.unmodifiableList(Arrays.asList(
            "api.assetservice.example",
            "api.docs-service.example",
            "api.mediahub.example",
            "api.mobile-docs.example",
            "api.mobile-portal.example",
            "api.platform.example",
            "api.portal.example",
            "api.salesportal.com.example",
            "api.vendor.example",
            "www.mobile-portal.example",
            "www.platform.example"));

    public static final File DEFAULT_DIR = new File("target/stub-certs");
    public static final String PASSWORD = "changeit";

    /**
     * The loopback address the server listens on and the hosts file names (127.0.0.1 unless the
     * system property stub.server.address gives another, so that two runs can share a machine).
     */
    public static final String ADDRESS = System.getProperty("stub.server.address", "127.0.0.1");
    private static final String ALIAS = "stub-api";

    private Certs() {
    }

    public static File keystore(File dir) {
        return new File(dir, "server.p12");
    }

    public static File truststore(File dir) {
        return new File(dir, "trust.p12");
    }

    public static File hostsFile(File dir) {
        return new File(dir, "hosts");
    }

    /**
     * Makes the key store, trust store and hosts file in {@code dir} unless they are all there
     * and the hosts file names the hosts of {@link #HOSTS}. Returns the key store.
     */
    public static synchronized File ensure(File dir) throws IOException {
        String hostsLine = ADDRESS + " localhost " + String.join(" ", HOSTS) + "\n";
        File hosts = hostsFile(dir);
        if (keystore(dir).isFile() && truststore(dir).isFile() && hosts.isFile()
                && new String(Files.readAllBytes(hosts.toPath()), StandardCharsets.UTF_8).equals(hostsLine)) {
            return keystore(dir);
        }

        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot make " + dir);
        }
        File certificate = new File(dir, "server.cer");
        for (File old : new File[] {keystore(dir), truststore(dir), hosts, certificate}) {
            Files.deleteIfExists(old.toPath());
        }

        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1,dns:localhost");
        for (String host : HOSTS) {
            san.append(",dns:").append(host);
        }
        keytool("-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=stub-api", "-ext", san.toString(),
                "-keystore", keystore(dir).getPath(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-alias", ALIAS, "-keystore", keystore(dir).getPath(), "-storepass", PASSWORD,
                "-file", certificate.getPath());
        keytool("-importcert", "-noprompt", "-alias", ALIAS, "-file", certificate.getPath(),
                "-keystore", truststore(dir).getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        // Written last: it marks the set as complete.
        Files.write(hosts.toPath(), hostsLine.getBytes(StandardCharsets.UTF_8));
        return keystore(dir);
    }

    /** Makes the set in the given folder (target/stub-certs by default), as the build does before the tests. */
    public static void main(String[] args) throws IOException {
        ensure(args.length > 0 ? new File(args[0]) : DEFAULT_DIR);
    }

    /**
     * The JVM options that resolve every host to this machine and trust the server's certificate.
     */
    public static List<String> jvmArgs(File dir) {
        List<String> args = new ArrayList<String>();
        args.add("-Djdk.net.hosts.file=" + hostsFile(dir).getAbsolutePath());
        args.add("-Djavax.net.ssl.trustStore=" + truststore(dir).getAbsolutePath());
        args.add("-Djavax.net.ssl.trustStoreType=PKCS12");
        args.add("-Djavax.net.ssl.trustStorePassword=" + PASSWORD);
        return args;
    }

    private static void keytool(String... args) throws IOException {
        File javaKeytool = new File(System.getProperty("java.home"), "bin/keytool");
        List<String> command = new ArrayList<String>();
        command.add(javaKeytool.canExecute() ? javaKeytool.getPath() : "keytool");
        command.addAll(Arrays.asList(args));

        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            in.transferTo(output);
        }
        try {
            int exit = process.waitFor();
            if (exit != 0) {
                throw new IOException("keytool " + args[0] + " failed (" + exit + "): " + output.toString("UTF-8"));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while running keytool", e);
        }
    }
}
