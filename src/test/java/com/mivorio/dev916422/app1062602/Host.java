package com.mivorio.dev916422.app1062602;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Does the host's part for the tests and the runner: serves stubs/feeds/ (and documents a test
 * puts) on localhost:8765 like the feed publisher, runs the services the app started, and idles
 * the main looper while background loads finish.
 */
final class Host {
    static final String BASE = "http://localhost:8765/";
    static final Map<String, byte[]> documents = new HashMap<>();
    private static HttpServer server;

    /**
     * Serves the folder, and a put document under its path; "?gzip" sends the body gzip-encoded.
     */
    static synchronized void startFeedServer() throws IOException {
        if (server != null)
            return;
        server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        server.createContext("/", exchange -> {
            final String path = exchange.getRequestURI().getPath().substring(1);
            final Path file = Paths.get("stubs/feeds").resolve(path);
            byte[] body = documents.containsKey(path) ? documents.get(path) : Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                if ("gzip".equals(exchange.getRequestURI().getQuery())) {
                    final ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                    try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                        gzip.write(body);
                    }
                    body = zipped.toByteArray();
                    exchange.getResponseHeaders().add("Content-Encoding", "gzip");
                }
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /**
     * Runs each RssService intent the app has started, as the platform would on its worker thread.
     */
    static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (RssService.class.getName().equals(intent.getComponent().getClassName())) {
                final RssService service = Robolectric.buildService(RssService.class, intent).create().get();
                service.onHandleIntent(intent);
                service.onDestroy();
            }
            idle(0);
        }
    }

    /**
     * Idles the main looper, and keeps doing so for the given time while background work posts to it.
     */
    static void idle(long millis) {
        final long end = System.currentTimeMillis() + millis;
        final ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        do {
            mainLooper.idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mainLooper.idle();
        } while (System.currentTimeMillis() < end);
    }
}
