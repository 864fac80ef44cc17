package collector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the log collector that app.logging.Logger posts to, which is not reachable here: a
 * small HTTPS server on this machine. It takes the "p1=" posts of sendToServer (Base64, URL
 * encoded, the short ones XORed with 0xFF) and the multipart upload of uploadLogFile (the log file
 * as written, each byte XORed with 0xFF), undoes the encoding and appends the text to remote.log
 * and upload.log in its folder. On first start it makes a self-signed certificate for localhost
 * with keytool, in collector.p12 (password "collector"), which the app's run must trust.
 *
 * Start: java stubs/collector/LogCollector.java <port> <folder>
 */
public final class LogCollector {

    public static final String PASSWORD = "collector";

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("log collector on https://localhost:" + args[0] + "/, writing to " + args[1]);
    }

    public static HttpsServer start(int port, File folder) throws Exception {
        File keys = keyStore(folder);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> receive(exchange, folder));
        server.start();
        return server;
    }

    public static File keyStore(File folder) throws IOException, InterruptedException {
        File keys = new File(folder, "collector.p12");
        if (!keys.exists()) {
            folder.mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-alias", "collector",
                    "-keyalg", "RSA", "-validity", "365", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost")
                    .inheritIO().start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        }
        return keys;
    }

    private static void receive(HttpExchange exchange, File folder) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9);
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int start = text.indexOf("\r\n\r\n") + 4;
            int end = text.lastIndexOf("\r\n--" + boundary + "--");
            append(new File(folder, "upload.log"), xor(Arrays.copyOfRange(body, start, end)));
        } else {
            String p1 = URLDecoder.decode(new String(body, StandardCharsets.US_ASCII).substring("p1=".length()), StandardCharsets.UTF_8);
            byte[] line = Base64.getMimeDecoder().decode(p1);
            // rec2.php gets the short lines, which are XORed; rec2long.php the long ones, which are not
            if (exchange.getRequestURI().getPath().endsWith("/rec2.php")) xor(line);
            append(new File(folder, "remote.log"), line);
            append(new File(folder, "remote.log"), new byte[]{'\n'});
        }
        byte[] reply = "ok".getBytes(StandardCharsets.US_ASCII);
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static byte[] xor(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) bytes[i] ^= (byte) 0xFF;
        return bytes;
    }

    private static synchronized void append(File file, byte[] bytes) throws IOException {
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write(bytes);
        }
    }
}
