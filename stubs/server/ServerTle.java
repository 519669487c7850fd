// Replacement of the two TLE servers the app downloads from, which tests and the start command
// cannot reach: Celestrak (GET /NORAD/elements/<file>.txt, three-line TLE text) and Space-Track
// (POST /ajaxauth/login with identity and password, and with query= for a tle_latest favourites
// set in 3le format). Written from the app's callers (SoDownloadCelestrack, SpaceTrack).
// It serves the files under stubs/server/celestrak and stubs/server/spacetrack over HTTPS on the
// loopback, with the key of the keystore named by javax.net.ssl.trustStore (made by the build
// with keytool, the same file the JVM trusts), and while it runs a ProxySelector sends the app's
// https://celestrak.com and https://www.space-track.org connections through a CONNECT tunnel to it.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServerTle {

    static final List<String> NOMI = List.of("celestrak.com", "www.space-track.org");

    private final File dati;
    private final String utente, password;
    private final HttpsServer https;
    private final ServerSocket tunnel;
    private final ProxySelector precedente = ProxySelector.getDefault();

    /**
     * Starts both servers, serving the files under dati (celestrak/, spacetrack/) to the Space-Track
     * account utente/password, and routes the two names to them.
     */
    public static ServerTle avvia(File dati, String utente, String password) throws Exception {
        return new ServerTle(dati, utente, password);
    }

    private ServerTle(File dati, String utente, String password) throws Exception {
        this.dati = dati;
        this.utente = utente;
        this.password = password;
        char[] pw = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/NORAD/elements/", this::celestrak);
        https.createContext("/ajaxauth/login", this::spaceTrack);
        https.start();

        tunnel = new ServerSocket(0, 50, loopback);
        Thread t = new Thread(this::accetta, "tunnel TLE");
        t.setDaemon(true);
        t.start();

        final Proxy proxy = new Proxy(Proxy.Type.HTTP, tunnel.getLocalSocketAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return NOMI.contains(uri.getHost()) ? List.of(proxy) : precedente.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    /** Stops both servers and gives the names back to the previous route. */
    public void ferma() throws IOException {
        ProxySelector.setDefault(precedente);
        tunnel.close();
        https.stop(0);
    }

    // GET /NORAD/elements/<file>: the file's text, or 404 as the real server for a name it lacks
    private void celestrak(HttpExchange ex) throws IOException {
        String nome = ex.getRequestURI().getPath().substring("/NORAD/elements/".length());
        File f = new File(dati, "celestrak/" + nome);
        if (nome.contains("/") || !f.isFile()) {
            rispondi(ex, 404, "Not Found");
        } else {
            rispondi(ex, 200, new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        }
    }

    // POST /ajaxauth/login: the real server answers 200 with {"Login":"Failed"} to a wrong account,
    // "" to a right one, and with query= the query's result (here favorites/<name> in 3le format)
    private void spaceTrack(HttpExchange ex) throws IOException {
        Map<String, String> campi = new HashMap<>();
        for (String campo : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int i = campo.indexOf('=');
            if (i > 0) {
                campi.put(campo.substring(0, i), URLDecoder.decode(campo.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        if (!"POST".equals(ex.getRequestMethod()) || !utente.equals(campi.get("identity"))
                || !password.equals(campi.get("password"))) {
            rispondi(ex, 200, "{\"Login\":\"Failed\"}");
            return;
        }
        String query = campi.get("query");
        if (query == null) {
            // No session cookie is set, unlike the real login, so each request here must carry
            // identity and password again.
            rispondi(ex, 200, "\"\"");
            return;
        }
        // Only tle_latest favourites in 3le format come from the files; any other query, which the
        // real server would run, gets NO RESULTS RETURNED.
        Matcher m = Pattern.compile("/class/tle_latest/.*/favorites/([^/]+)/format/3le").matcher(query);
        File f = m.find() ? new File(dati, "spacetrack/" + m.group(1) + ".txt") : null;
        if (f == null || !f.isFile()) {
            rispondi(ex, 200, "NO RESULTS RETURNED");
        } else {
            rispondi(ex, 200, new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        }
    }

    private static void rispondi(HttpExchange ex, int codice, String testo) throws IOException {
        byte[] corpo = testo.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain");
        ex.sendResponseHeaders(codice, corpo.length == 0 ? -1 : corpo.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(corpo);
        }
    }

    // The CONNECT tunnel: "CONNECT <name>:443" for one of the two names is joined to the HTTPS server
    private void accetta() {
        while (!tunnel.isClosed()) {
            try {
                final Socket cliente = tunnel.accept();
                Thread t = new Thread(() -> collega(cliente), "tunnel TLE");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void collega(Socket cliente) {
        try (Socket c = cliente) {
            InputStream in = c.getInputStream();
            StringBuilder testa = new StringBuilder();
            while (testa.indexOf("\r\n\r\n") < 0) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                testa.append((char) b);
            }
            String[] richiesta = testa.toString().split(" ");
            OutputStream out = c.getOutputStream();
            if (!richiesta[0].equals("CONNECT") || !NOMI.contains(richiesta[1].replaceFirst(":443$", ""))) {
                out.write("HTTP/1.1 403 Forbidden\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread t = new Thread(() -> copia(s, c), "tunnel TLE");
                t.setDaemon(true);
                t.start();
                copia(c, s);
                t.join();
            }
        } catch (Exception e) {
            // the app's side closed the connection
        }
    }

    private static void copia(Socket da, Socket a) {
        try {
            da.getInputStream().transferTo(a.getOutputStream());
            a.shutdownOutput();
        } catch (IOException e) {
            // the other side closed
        }
    }
}
