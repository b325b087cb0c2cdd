/*
 * Replaces the network between the app and its outside servers: runs in a JVM of its own (started by
 * {@link StandIns#start()}) one plain HTTP server, one HTTPS server, one HTTPS server that asks for the
 * app's client certificate (the one in src/main/assets/ftm.p12), all dispatching on the Host header to
 * the stand-in registered for that host, and a proxy relay in front of them. Prints "RELAY port" on
 * stdout and runs until stdin closes.
 */

package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

public final class StandInServers {
    public static final String PASSWORD = "standin";
    private static final List<String> CLIENT_AUTH_HOSTS = Arrays.asList(
            "downloads.marinevendor.example", "charts.seachartvendor.example", "charts.vendor.example");
    private static final Map<String, HttpHandler> HOSTS = new ConcurrentHashMap<>();
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    /** Every stand-in registers its hosts here, one line each. */
    static void register() {
        TileStandIn.register();
        ActiveCaptainStandIn.register();
        AisStandIn.register();
        WeatherStandIn.register();
        ChartStandIn.register();
        PlacesStandIn.register();
        GeoNamesStandIn.register();
    }

    /** Serves requests whose Host header (port stripped) is hostName with h, over HTTP and HTTPS. */
    public static void host(String hostName, HttpHandler h) {
        HOSTS.put(hostName.toLowerCase(Locale.ROOT), h);
    }

    /** Sends the whole answer (Content-Type and Content-Length set) and closes the exchange. */
    public static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    /** The decoded query parameters of the request. */
    public static Map<String, String> query(HttpExchange ex) {
        Map<String, String> m = new LinkedHashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        register();
        InetAddress lo = InetAddress.getLoopbackAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 0), 0);
        HttpsServer mutual = HttpsServer.create(new InetSocketAddress(lo, 0), 0);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(load("stubs/servers/tls/server.p12", PASSWORD), PASSWORD.toCharArray());
        KeyStore app = load("src/main/assets/ftm.p12", "KEYSTORE_PASSWORD");
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("ftm", app.getCertificate(app.aliases().nextElement()));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext plain = SSLContext.getInstance("TLS"), client = SSLContext.getInstance("TLS");
        plain.init(kmf.getKeyManagers(), null, null);
        client.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        https.setHttpsConfigurator(new HttpsConfigurator(plain));
        mutual.setHttpsConfigurator(new HttpsConfigurator(client) {
            @Override
            public void configure(HttpsParameters p) {
                SSLParameters s = getSSLContext().getDefaultSSLParameters();
                s.setNeedClientAuth(true);
                p.setSSLParameters(s);
            }
        });
        for (HttpServer s : new HttpServer[] {http, https, mutual}) {
            s.createContext("/", StandInServers::dispatch);
            s.setExecutor(POOL);
            s.start();
        }
        int[] ports = {http.getAddress().getPort(), https.getAddress().getPort(), mutual.getAddress().getPort()};
        ServerSocket relay = new ServerSocket(0, 50, lo);
        POOL.execute(() -> {
            try {
                while (true) {
                    Socket c = relay.accept();
                    POOL.execute(() -> relay(c, ports));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        System.out.println("RELAY " + relay.getLocalPort());
        System.out.flush();
        System.setOut(System.err);
        while (System.in.read() != -1) { }
        System.exit(0);
    }

    private static KeyStore load(String path, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, password.toCharArray());
        }
        return ks;
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"))
                .replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        HttpHandler h = HOSTS.get(host);
        try {
            if (h == null) send(ex, 404, "text/plain", ("no stand-in for " + host).getBytes(StandardCharsets.UTF_8));
            else h.handle(ex);
        } catch (RuntimeException | Error e) {
            e.printStackTrace();
            throw e;
        } finally {
            ex.close();
        }
    }

    /** CONNECT host:port tunnels to an HTTPS server; a request with an absolute URL goes to the HTTP server. */
    private static void relay(Socket c, int[] ports) {
        try (Socket client = c) {
            InputStream in = new BufferedInputStream(client.getInputStream());
            String line = readLine(in);
            if (line == null || line.indexOf(' ') < 0) return;
            int a = line.indexOf(' '), b = line.lastIndexOf(' ');
            String method = line.substring(0, a), target = b > a ? line.substring(a + 1, b) : line.substring(a + 1);
            StringBuilder head = new StringBuilder();
            boolean hasHost = false;
            for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                String n = h.toLowerCase(Locale.ROOT);
                hasHost |= n.startsWith("host:");
                if (!n.startsWith("connection:") && !n.startsWith("proxy-connection:")) head.append(h).append("\r\n");
            }
            int port;
            // The port in a CONNECT target is ignored: the host alone chooses the
            // client-certificate server or the plain HTTPS one, and the 200 answer is sent before
            // the upstream socket opens, unlike a proxy that connects first and reports failure.
            if (method.equals("CONNECT")) {
                String host = target.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
                port = ports[CLIENT_AUTH_HOSTS.contains(host) ? 2 : 1];
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                head = null;
            } else {
                int s = target.indexOf("://");
                if (s >= 0) {
                    int p = target.indexOf('/', s + 3);
                    if (!hasHost) head.append("Host: ").append(target, s + 3, p < 0 ? target.length() : p).append("\r\n");
                    target = p < 0 ? "/" : target.substring(p);
                }
                StringBuilder t = new StringBuilder();
                for (char ch : target.toCharArray()) {
                    if (ch <= ' ' || ch > '~' || "\"<>\\^`{|}".indexOf(ch) >= 0) t.append(String.format("%%%02X", (int) ch));
                    else t.append(ch);
                }
                head.insert(0, method + " " + t + " " + (b > a ? line.substring(b + 1) : "HTTP/1.0") + "\r\n")
                        .append("Connection: close\r\n\r\n");
                port = ports[0];
            }
            try (Socket server = new Socket(InetAddress.getLoopbackAddress(), port)) {
                OutputStream up = server.getOutputStream();
                if (head != null) up.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
                POOL.execute(() -> {
                    try {
                        in.transferTo(up);
                        server.shutdownOutput();
                    } catch (IOException ignored) {
                    }
                });
                server.getInputStream().transferTo(client.getOutputStream());
            }
        } catch (IOException ignored) {
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int ch; (ch = in.read()) != '\n'; ) {
            if (ch < 0) return b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
            if (ch != '\r') b.write(ch);
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }
}
