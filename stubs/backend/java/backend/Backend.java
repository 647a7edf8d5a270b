// Stand-in for the app's backend: serves the app's requests on https (port 443) for every host the
// app calls, routing on what follows /api/Driver/, plus the uploaded images under /package/upload/,
// the terms page /drivertermcondition, and socket.io over TLS on port 3008.
// Usage: java -cp <test class path> backend.Backend <data.json> <server.p12 made by tls.sh>
package backend;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.Executors;

public class Backend {

    static final String API = "/api/Driver/";
    static final String UPLOAD = "/package/upload/";
    static final String TERMS = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Terms and Conditions</title></head>"
            + "<body><h1>Driver Terms and Conditions</h1>"
            + "<p>This page is served by the backend stand-in.</p>"
            + "<ol><li>Keep your licence, insurance and inspection documents valid.</li>"
            + "<li>Go online only when you are ready to accept trips.</li>"
            + "<li>The commission on each completed trip is paid to the service.</li></ol></body></html>";

    /** The password tls.sh gives server.p12. */
    private static final String KEY_STORE_PASSWORD = "standin";

    private static Store store;
    private static Api api;

    public static void main(String[] args) throws Exception {
        store = new Store(Paths.get(args[0]));
        api = new Api(store);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(args[1], KEY_STORE_PASSWORD.toCharArray())));
        https.createContext("/", Backend::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        Sockets.start(store, 3008, args[1], KEY_STORE_PASSWORD);
        System.out.println("backend stand-in: listening on https :443 and socket.io (TLS) :3008");
    }

    private static SSLContext sslContext(String keyStoreFile, char[] password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            int at = path.indexOf(API);
            if (at >= 0) {
                String name = path.substring(at + API.length());
                Body body = Body.read(exchange);
                ObjectNode reply;
                synchronized (store) {
                    reply = api.call(name, body);
                }
                System.out.println(path + " -> " + (reply.has("success") ? "success " + reply.get("success") : reply));
                send(exchange, 200, "application/json; charset=utf-8", Store.JSON.writeValueAsBytes(reply));
            } else if (path.startsWith(UPLOAD)) {
                byte[] file;
                synchronized (store) {
                    file = store.files.get(path.substring(UPLOAD.length()));
                }
                if (file == null) {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    String type = URLConnection.guessContentTypeFromName(path);
                    send(exchange, 200, type == null ? "application/octet-stream" : type, file);
                }
            } else if (path.equals("/drivertermcondition")) {
                send(exchange, 200, "text/html; charset=utf-8", TERMS.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
