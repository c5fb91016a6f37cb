/*
 * Stand-in for the object storage the app uploads images to and loads them from (the S3 calls
 * the AWS client makes: PUT object, PUT ?acl, GET and HEAD), which cannot be had. Objects are
 * kept per bucket in memory. A write needs credentials the backend stand-in issued (the access
 * key id of the Authorization header and the x-amz-security-token that came with it; the
 * signature itself is not recomputed); a read needs them too unless the object was made
 * public-read. Path-style (/bucket/key) and host-style (bucket.host/key) addresses both work.
 * The app's AmazonClientManager names the endpoint in its code (s3.amazonaws.com); the client
 * reaches this stand-in once its endpoint is set to baseUrl().
 */
package com.cynevia.servers;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ObjectStorageStandIn extends StandInServer {

    private static final Pattern ACCESS_KEY = Pattern.compile("(?:Credential=|^AWS )([A-Z0-9]+)[/:]");

    private final Function<String, JsonObject> credentials;
    /** "bucket/key" -> object */
    private final Map<String, StoredObject> objects = new HashMap<>();

    static class StoredObject {
        final byte[] content;
        final String contentType;
        final String etag;
        boolean publicRead;

        StoredObject(byte[] content, String contentType, String etag) {
            this.content = content;
            this.contentType = contentType;
            this.etag = etag;
        }
    }

    /** credentials gives what the backend issued with an access key id, or null. */
    public ObjectStorageStandIn(int port, Function<String, JsonObject> credentials) throws IOException {
        super(port);
        this.credentials = credentials;
    }

    /** The stored bytes of the object, or null. */
    public synchronized byte[] object(String bucket, String key) {
        StoredObject object = objects.get(bucket + "/" + key);
        return object == null ? null : object.content;
    }

    @Override
    protected synchronized void handle(Exchange ex) throws IOException {
        String host = String.valueOf(ex.header("Host")).replaceFirst(":\\d+$", "");
        String path = decode(ex.path.substring(1));
        String name = host.equals("127.0.0.1") || host.equals("localhost") || host.matches("[\\d.]+")
                ? path : host.substring(0, host.indexOf('.') < 0 ? host.length() : host.indexOf('.')) + "/" + path;
        if (name.indexOf('/') <= 0 || name.endsWith("/")) {
            ex.send(400, "text/plain", "bucket and key needed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StoredObject object = objects.get(name);
        boolean signed = isSigned(ex);
        if ("PUT".equals(ex.method) || "DELETE".equals(ex.method)) {
            if (!signed) {
                ex.send(403, "application/xml", "<Error><Code>AccessDenied</Code></Error>".getBytes(StandardCharsets.UTF_8));
            } else if ("DELETE".equals(ex.method)) {
                objects.remove(name);
                ex.send(204, null, new byte[0]);
            } else if (ex.query.containsKey("acl")) {
                if (object == null) {
                    ex.send(404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                object.publicRead = "public-read".equals(ex.header("x-amz-acl"));
                ex.send(200, null, new byte[0]);
            } else {
                byte[] content = isChunked(ex) ? unchunk(ex.body) : ex.body;
                StoredObject stored = new StoredObject(content, ex.header("Content-Type"), md5(content));
                objects.put(name, stored);
                ex.http.getResponseHeaders().set("ETag", "\"" + stored.etag + "\"");
                ex.send(200, null, new byte[0]);
            }
        } else if (object == null) {
            ex.send(404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>".getBytes(StandardCharsets.UTF_8));
        } else if (!object.publicRead && !signed) {
            ex.send(403, "application/xml", "<Error><Code>AccessDenied</Code></Error>".getBytes(StandardCharsets.UTF_8));
        } else {
            ex.http.getResponseHeaders().set("ETag", "\"" + object.etag + "\"");
            if ("HEAD".equals(ex.method)) {
                ex.http.getResponseHeaders().set("Content-Length", String.valueOf(object.content.length));
                ex.send(200, object.contentType, new byte[0]);
            } else {
                ex.send(200, object.contentType, object.content);
            }
        }
    }

    private boolean isSigned(Exchange ex) {
        Matcher key = ACCESS_KEY.matcher(String.valueOf(ex.header("Authorization")));
        JsonObject issued = key.find() ? credentials.apply(key.group(1)) : null;
        return issued != null && issued.get("SessionToken").getAsString().equals(ex.header("x-amz-security-token"));
    }

    private static boolean isChunked(Exchange ex) {
        return String.valueOf(ex.header("x-amz-content-sha256")).startsWith("STREAMING-");
    }

    /** Reads the aws-chunked body: "size-in-hex;chunk-signature=...\r\n" data "\r\n", up to size 0. */
    static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int lineEnd = at;
            while (lineEnd + 1 < body.length && !(body[lineEnd] == '\r' && body[lineEnd + 1] == '\n')) {
                lineEnd++;
            }
            String header = new String(body, at, lineEnd - at, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            out.write(body, lineEnd + 2, size);
            at = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static String md5(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
