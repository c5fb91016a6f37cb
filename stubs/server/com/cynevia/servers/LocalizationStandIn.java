/*
 * Stand-in for the localization server (/lang, /changes, /file), which cannot be had. It holds
 * revisions of the localization: each a "lang" array of records and the files those records
 * name, with the message shown to the user. It is seeded from the app's bundled
 * src/main/assets/localres/<revision>/ folders, and publish() adds a revision. Requests carry
 * basic authorization with the account it is given.
 * The app reaches it through the setting dario.localization.host (DarioEnvironment.getHost()).
 */
package com.cynevia.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

public class LocalizationStandIn extends StandInServer {

    private static final String LANG_FILE = "lang";

    private final String authorization;
    private final TreeMap<Integer, Revision> revisions = new TreeMap<>();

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

    public LocalizationStandIn(int port, String login, String password) throws IOException {
        super(port);
        authorization = "Basic " + Base64.getEncoder().encodeToString((login + ":" + password).getBytes(StandardCharsets.UTF_8));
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
