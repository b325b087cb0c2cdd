/*
 * Replaces the route from the app to its outside servers: starts {@link StandInServers} in a JVM of its
 * own, once per JVM, and points this JVM's HTTP and HTTPS clients at its relay, trusting the stand-ins'
 * certificate. Called by the tests and the start class before the first network call.
 */

package standins;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class StandIns {
    public static synchronized void start() {
        // Robolectric loads this class once per sandbox; the system properties are the JVM's.
        if (System.getProperty("standins.relay") != null) return;
        try {
            ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "-cp", System.getProperty("java.class.path"), "standins.StandInServers");
            pb.redirectError(ProcessBuilder.Redirect.INHERIT);
            Process p = pb.start();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = r.readLine()) != null && !line.startsWith("RELAY ")) { }
            if (line == null) throw new IllegalStateException("stand-in servers did not start");
            String port = line.substring(6).trim();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", port);
            System.setProperty("javax.net.ssl.trustStore", new File("stubs/servers/tls/server.p12").getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", StandInServers.PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("standins.relay", port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
