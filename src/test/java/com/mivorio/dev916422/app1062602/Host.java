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
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.zip.GZIPOutputStream;

/**
 * Does the host's part for the tests and the runner: serves stubs/feeds/ (and documents a test
 * puts) on localhost:8765 like the feed publisher, runs the services the app started, and idles
 * the main looper while background loads finish.
 */
final class Host {
    static final String BASE = "http://localhost:8765/";
    private static final Path TEST_FEEDS = Paths.get("target/test-feeds");
    private static HttpServer server;

    /**
     * Serves a document under its path besides the folder.
     */
    static void put(String path, String document) throws IOException {
        Files.createDirectories(TEST_FEEDS);
        Files.write(TEST_FEEDS.resolve(path), document.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Serves the folder and the put documents; "?gzip" sends the body gzip-encoded. Each
     * Robolectric sandbox loads this class anew, and the first to start the server serves them all.
     */
    static synchronized void startFeedServer() throws IOException {
        if (server != null)
            return;
        try {
            server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        } catch (BindException alreadyServing) {
            return;
        }
        server.createContext("/", exchange -> {
            final String path = exchange.getRequestURI().getPath().substring(1);
            Path file = TEST_FEEDS.resolve(path);
            if (!Files.isRegularFile(file))
                file = Paths.get("stubs/feeds").resolve(path);
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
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
