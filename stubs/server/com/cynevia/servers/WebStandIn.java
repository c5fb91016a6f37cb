/*
 * Stand-in for the web hosts the app opens pages, images and videos from (the shop, news and survey
 * pages named by localization keys, the welcome images, the how-to videos), which cannot be had. It
 * serves the files of one folder by path; a folder path serves its index.html.
 */
package com.cynevia.servers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class WebStandIn extends StandInServer {

    private final File root;

    public WebStandIn(int port, File root) throws IOException {
        super(port);
        this.root = root.getCanonicalFile();
    }

    @Override
    protected void handle(Exchange ex) throws IOException {
        File file = new File(root, decode(ex.path)).getCanonicalFile();
        if (file.isDirectory()) {
            file = new File(file, "index.html");
        }
        if (!file.toPath().startsWith(root.toPath()) || !file.isFile()) {
            ex.send(404, "text/plain", ("no file " + ex.path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(file.toPath());
        ex.send(200, type == null ? "application/octet-stream" : type, "HEAD".equals(ex.method) ? new byte[0] : Files.readAllBytes(file.toPath()));
    }
}
