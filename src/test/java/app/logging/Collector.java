package app.logging;

import collector.LogCollector;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Starts the log collector stand-in on the port that the build gives the app's log (the system
 * property mylog.server) and makes the app trust its certificate.
 */
public final class Collector {

    public static final File FOLDER = new File("target/collector-test");
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) return;
        started = true;
        for (String name : new String[]{"remote.log", "upload.log"}) new File(FOLDER, name).delete();
        int port = java.net.URI.create(System.getProperty("mylog.server")).getPort();
        LogCollector.start(port, FOLDER);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(LogCollector.keyStore(FOLDER))) {
            keys.load(in, LogCollector.PASSWORD.toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    // What the collector has stored in one of its files so far.
    public static String received(String name) throws Exception {
        File file = new File(FOLDER, name);
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    // Waits, in real time, up to 20 s for the text to reach the app's own log file, and returns the
    // file decoded. The file itself holds each byte XORed with 0xFF.
    public static String appLog(String text) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (LogSupport.logFile != null && LogSupport.logFile.exists()) {
                byte[] raw = Files.readAllBytes(LogSupport.logFile.toPath());
                if (new String(raw).contains(text)) throw new AssertionError("the log file is not encoded");
                for (int b = 0; b < raw.length; b++) raw[b] ^= (byte) 0xFF;
                if (new String(raw).contains(text)) return new String(raw);
            }
            Thread.sleep(100);
        }
        throw new AssertionError(text + " is not in the log file");
    }

    // Waits, in real time, up to 20 s for the text to reach the collector's file.
    public static boolean waitFor(String name, String text) throws Exception {
        for (int i = 0; i < 200 && !received(name).contains(text); i++) Thread.sleep(100);
        return received(name).contains(text);
    }
}
