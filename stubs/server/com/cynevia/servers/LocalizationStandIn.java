/*
 * Stand-in for the localization server (/lang, /changes, /file), which cannot be had. It holds
 * revisions of the localization: each a "lang" array of records and the files those records
 * name, with the message shown to the user. It is seeded from the app's bundled
 * src/main/assets/localres/<revision>/ folders, and publish() adds a revision. Requests carry
 * basic authorization with the account it is given.
 * The app asks for https://HOST/... (DarioEnvironment.getHost()) on port 443: it reaches this server
 * when the JVM's proxy settings https.proxyHost|Port point at proxyPort(), a tunnel that answers
 * CONNECT, speaks TLS with a self-signed certificate for HOST made by serveTls() (keytool), and
 * hands the requests on here.
 */
package com.cynevia.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class LocalizationStandIn extends StandInServer {

    private static final String LANG_FILE = "lang";

    private final String authorization;
    private final TreeMap<Integer, Revision> revisions = new TreeMap<>();
    private final ServerSocket proxy;
    /** The server side of TLS, once serveTls() made a certificate. */
    private volatile SSLContext tls;

    static class Revision {
        final JsonArray lang;
        final Map<String, byte[]> files;
        final JsonObject message;
        final long modified;

        Revision(JsonArray lang, Map<String, byte[]> files, JsonObject message, long modified) {
            this.lang = lang;
            this.files = files;
            this.message = message;
            this.modified = modified;
        }
    }

    public LocalizationStandIn(int port, int proxyPort, String login, String password) throws IOException {
        super(port);
        proxy = new ServerSocket(proxyPort, 50, InetAddress.getLoopbackAddress());
        authorization = "Basic " + Base64.getEncoder().encodeToString((login + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    public int proxyPort() {
        return proxy.getLocalPort();
    }

    @Override
    public void start() {
        super.start();
        daemon(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket app = proxy.accept();
                    daemon(() -> tunnel(app));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    @Override
    public void stop() {
        try {
            proxy.close();
        } catch (IOException e) {
            // already closed
        }
        super.stop();
    }

    /**
     * Serves https for host from now on, with a new self-signed certificate; returns a socket
     * factory for a client that trusts it.
     */
    public SSLSocketFactory serveTls(String host) throws IOException, GeneralSecurityException, InterruptedException {
        File store = File.createTempFile("localization", ".p12");
        store.delete();
        String password = "stand-in";
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", password,
                "-alias", host, "-keyalg", "EC", "-dname", "CN=" + host, "-ext", "SAN=dns:" + host, "-validity", "2")
                .inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password.toCharArray());
        }
        store.delete();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(keyManagers.getKeyManagers(), null, null);
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry(host, keys.getCertificate(host));
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, trustManagers.getTrustManagers(), null);
        tls = server;
        return client.getSocketFactory();
    }

    /** Answers "CONNECT host:443", then speaks TLS to the app and hands its requests on to this server. */
    private void tunnel(Socket app) {
        try (Socket plain = new Socket(InetAddress.getLoopbackAddress(), port())) {
            StringBuilder head = new StringBuilder();
            InputStream in = app.getInputStream();
            for (int c; !head.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0; ) {
                head.append((char) c);
            }
            SSLContext context = tls;
            boolean connect = context != null && head.toString().startsWith("CONNECT ");
            app.getOutputStream().write((connect ? "HTTP/1.1 200 Connection established\r\n\r\n"
                    : "HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            if (connect) {
                SSLSocket secure = (SSLSocket) context.getSocketFactory().createSocket(app, null, app.getPort(), true);
                secure.setUseClientMode(false);
                daemon(() -> copy(secure, plain));
                copy(plain, secure);
            }
        } catch (IOException e) {
            // the app or this server closed the connection
        } finally {
            close(app);
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) >= 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // one side closed
        } finally {
            close(from);
            close(to);
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "localization tunnel");
        thread.setDaemon(true);
        thread.start();
    }

    /** Adds every numbered revision folder below localres (a "lang" file and the files beside it). */
    public void seed(File localres) throws IOException {
        File[] folders = localres.listFiles(file -> file.isDirectory() && file.getName().matches("\\d+"));
        if (folders == null) {
            return;
        }
        for (File folder : folders) {
            Path root = folder.toPath();
            Map<String, byte[]> files = new HashMap<>();
            try (Stream<Path> paths = Files.walk(root)) {
                for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
                    files.put(root.relativize(path).toString().replace(File.separatorChar, '/'), Files.readAllBytes(path));
                }
            }
            byte[] lang = files.remove(LANG_FILE);
            if (lang != null) {
                JsonObject message = new JsonObject();
                message.addProperty("*", "Revision " + folder.getName());
                publish(Integer.parseInt(folder.getName()),
                        new JsonParser().parse(new String(lang, StandardCharsets.UTF_8)).getAsJsonArray(), files, message);
            }
        }
    }

    /** Publishes a revision; message maps locale keys ("en", "en_US", "*") to the text shown. */
    public synchronized void publish(int revision, JsonArray lang, Map<String, byte[]> files, JsonObject message) {
        revisions.put(revision, new Revision(lang, new HashMap<>(files), message, System.currentTimeMillis() / 1000));
    }

    @Override
    protected synchronized void handle(Exchange ex) throws IOException {
        if (!authorization.equals(ex.header("Authorization"))) {
            ex.send(401, "text/plain", "authorization needed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Integer revision = number(ex.query.get("r"));
        if (ex.path.startsWith("/changes")) {
            JsonArray changes = new JsonArray();
            for (Map.Entry<Integer, Revision> entry : revisions.tailMap(revision == null ? 0 : revision, false).entrySet()) {
                JsonObject info = new JsonObject();
                info.add("message", entry.getValue().message);
                JsonObject change = new JsonObject();
                change.addProperty("rev", entry.getKey());
                change.addProperty("modified", entry.getValue().modified);
                change.add("info", info);
                changes.add(change);
            }
            ex.json(200, changes);
            return;
        }
        Revision wanted = revision == null ? null : revisions.get(revision);
        if (wanted == null) {
            ex.send(404, "text/plain", ("no revision " + revision).getBytes(StandardCharsets.UTF_8));
        } else if (ex.path.startsWith("/lang")) {
            ex.json(200, wanted.lang);
        } else if (ex.path.startsWith("/file/")) {
            String name = decode(ex.path.substring("/file/".length()));
            byte[] content = wanted.files.get(name);
            Integer current = number(ex.query.get("cr"));
            Revision held = current == null ? null : revisions.get(current);
            if (content == null) {
                ex.send(404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
            } else if (held != null && Arrays.equals(content, held.files.get(name))) {
                ex.send(304, null, new byte[0]);
            } else {
                ex.send(200, "application/octet-stream", content);
            }
        } else {
            ex.send(404, "text/plain", ("no such path " + ex.path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Integer number(String text) {
        try {
            return text == null ? null : Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
