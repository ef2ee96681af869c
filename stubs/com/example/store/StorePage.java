// Stand-in for the app store's listing page, which no machine here reaches: a small HTTP server on
// this machine's loopback address serving a listing that holds the version it is given, in the form
// VersionCheckRunnable reads. Point the app at it with -Dgpstether.storeUrl=<url()>.
package com.example.store;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class StorePage {
    private final HttpServer server;

    public StorePage(String version) throws IOException {
        byte[] page = ("<html><body>\n<div itemprop=\"softwareVersion\"> " + version + "  </div>\n</body></html>\n")
                .getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(page);
            }
        });
        server.start();
    }

    /** The listing's address, for the gpstether.storeUrl setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/store/apps/details?id=com.example.gpstether";
    }

    public void stop() {
        server.stop(0);
    }
}
