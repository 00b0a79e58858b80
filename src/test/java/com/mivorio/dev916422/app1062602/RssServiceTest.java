/*
 * Tests RssService by calling its onHandleIntent directly on the test thread against feeds that
 * Host serves on localhost, then reading the stored rows back through the content resolver. Every
 * fetch uses channel 7, and rows() filters on that same id, so each test sees only what its own
 * fetch wrote. After the handler returns, the main looper is idled so that the toasts and
 * broadcasts the tests check have been delivered. Two tests start their own short-lived servers,
 * on ports 8767 and 8766, to send a cut-off body and a slow body.
 */
package com.mivorio.dev916422.app1062602;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * RssService's onHandleIntent against feeds served on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class RssServiceTest {
    @Before
    public void serveFeeds() throws Exception {
        // This is cheap to repeat before each test: startFeedServer returns at once if this class
        // load already started the server, or if an earlier sandbox still holds port 8765.
        Host.startFeedServer();
    }

    /**
     * Builds the intent with channel 7L, which matches the "7" selection argument in rows(). It
     * runs the handler synchronously instead of on a service worker thread, so the rows exist as
     * soon as this returns.
     */
    private static RssService fetch(String url, boolean flickr, boolean removeOld) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), RssService.class)
                .putExtra("URL", url).putExtra("CHANNEL_ID", 7L).putExtra("MEDIA_SUPPORT", true)
                .putExtra("FLICKR_ACTIVITY", flickr).putExtra("REMOVE_ITEMS_NOT_IN_FEED", removeOld);
        final RssService service = Robolectric.buildService(RssService.class, intent).create().get();
        service.onHandleIntent(intent);
        // Runs whatever the handler posted to the main thread, such as the toasts that some tests
        // read, before any assertion looks at them.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /**
     * The channel's rows, each as "column=value" for the given columns.
     */
    private static List<String> rows(String... columns) {
        final List<String> rows = new ArrayList<>();
        // The projection is the columns argument, so cursor index i is columns[i]. With a null
        // sort order the provider decides the row order, and the tests that use get(0) and get(2)
        // depend on that order.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                RssFeedContract.EntriesContract.entriesUri, columns, "channel_id = ?", new String[]{"7"}, null)) {
            while (cursor.moveToNext()) {
                final StringBuilder row = new StringBuilder();
                for (int i = 0; i < columns.length; i++)
                    row.append(i > 0 ? " " : "").append(columns[i]).append('=').append(cursor.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    public void anRss2FeedBecomesRowsWithItsMedia() {
        // photos.xml is not written by any test, so the server falls back to the stubs/feeds
        // folder for it.
        fetch(Host.BASE + "photos.xml", false, false);
        final List<String> rows = rows("title", "link", "media_link", "thumb", "pubdate", "summary");
        assertEquals(3, rows.size());
        // The expected pubdate shows the stored format "yyyy-MM-dd HH:mm:ss.SSS".
        assertEquals("title=Moth orchid in bloom link=http://localhost:8765/photos/moth-orchid.html"
                + " media_link=http://localhost:8765/images/photo1.png thumb=http://localhost:8765/images/thumb1.png"
                + " pubdate=2026-12-14 09:30:00.000 summary=A white Phalaenopsis by the window.", rows.get(0));
        // This is the third item. It has no thumbnail, so its thumb column is null while
        // media_link is still filled.
        assertEquals("title=Dancing lady link=http://localhost:8765/photos/dancing-lady.html"
                + " media_link=http://localhost:8765/images/photo3.png thumb=null"
                + " pubdate=2026-12-12 07:00:00.000 summary=Yellow Oncidium sprays.", rows.get(2));
        assertTrue(rows("content").get(1).contains("grown in bark"));

        final List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The order matters: FEED_STARTING is the first broadcast and FEED_PROCESSED the second,
        // and the second carries the fetched URL as its "URL" extra.
        assertEquals("com.mivorio.dev916422.app1062602.intent.action.FEED_STARTING", broadcasts.get(0).getAction());
        assertEquals("com.mivorio.dev916422.app1062602.intent.action.FEED_PROCESSED", broadcasts.get(1).getAction());
        assertEquals(Host.BASE + "photos.xml", broadcasts.get(1).getStringExtra("URL"));
    }

    @Test
    public void anAtomFeedBecomesRows() {
        fetch(Host.BASE + "news.atom", false, false);
        assertEquals(java.util.Arrays.asList(
                "title=Show opens on Friday link=http://localhost:8765/news/show.html media_link=http://localhost:8765/images/photo2.png pubdate=2026-12-15 12:00:00.000",
                "title=Repotting season link=http://localhost:8765/news/repotting.html media_link=null pubdate=2026-12-10 07:15:00.000"),
                rows("title", "link", "media_link", "pubdate"));
    }

    @Test
    public void anRdfFeedBecomesRows() throws Exception {
        // Host.put writes to target/test-feeds, which the server checks before stubs/feeds. The
        // first item's dc:date 2026-12-01T08:00:00Z must be stored as "2026-12-01 08:00:00.000",
        // and the undated second item must get a null pubdate.
        Host.put("feed.rdf", "<?xml version=\"1.0\"?><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
                + " xmlns=\"http://purl.org/rss/1.0/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel><title>C</title></channel>"
                + "<item><title>First</title><link>http://a/1</link><dc:date>2026-12-01T08:00:00Z</dc:date></item>"
                + "<item><title>Second</title><link>http://a/2</link></item></rdf:RDF>");
        fetch(Host.BASE + "feed.rdf", false, false);
        assertEquals(java.util.Arrays.asList("title=First pubdate=2026-12-01 08:00:00.000", "title=Second pubdate=null"),
                rows("title", "pubdate"));
    }

    @Test
    public void aGzipEncodedFeedIsUnzipped() {
        // The query string is not part of the request path, so this still serves photos.xml, but
        // gzipped and with Content-Encoding set. Getting three rows shows the body was decoded.
        fetch(Host.BASE + "photos.xml?gzip", false, false);
        assertEquals(3, rows("title").size());
    }

    @Test
    public void theFlickrPathReadsRss2WithMedia() {
        // With FLICKR_ACTIVITY set the service reads the feed another way, and the same feed must
        // still give the first item's media link.
        fetch(Host.BASE + "photos.xml", true, false);
        assertEquals("media_link=http://localhost:8765/images/photo1.png", rows("media_link").get(0));
    }

    @Test
    public void removingItemsNotInFeedDeletesOnlyOlderRows() {
        final ContentValues old = new ContentValues();
        old.put("channel_id", 7);
        old.put("link", "http://gone/");
        // This last_update is far older than the fetch, and its link is in no served feed. That
        // makes it exactly the kind of row that REMOVE_ITEMS_NOT_IN_FEED is expected to delete.
        old.put("last_update", "2000-01-01 00:00:00.000");
        RuntimeEnvironment.getApplication().getContentResolver().insert(RssFeedContract.EntriesContract.entriesUri, old);
        fetch(Host.BASE + "photos.xml", false, true);
        // Three rows means the three feed items survive and only the stale row is gone.
        assertEquals(3, rows("link").size());
        assertTrue(!rows("link").contains("link=http://gone/"));
    }

    @Test
    public void anUnknownHostToastsAndStillEndsTheUpdate() {
        // The .invalid top-level name is reserved and never resolves, so the lookup fails without
        // touching the network.
        fetch("http://no-such-host.invalid/feed.xml", false, false);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unable_to_resolve_host), ShadowToast.getTextOfLatestToast());
        final List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Even after the failure, the last broadcast must be FEED_PROCESSED, so anyone waiting for
        // the update is told it ended.
        assertEquals("com.mivorio.dev916422.app1062602.intent.action.FEED_PROCESSED", broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void aMalformedFeedToastsAndKeepsNoRows() throws Exception {
        // The document stops inside an unclosed title, so the SAX parse fails partway through.
        Host.put("bad.xml", "<rss><channel><item><title>Cut");
        fetch(Host.BASE + "bad.xml", false, false);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_parsing_xml), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows("title").size());
    }

    @Test
    public void aFeedCutOffMidwayToastsAndRemovesNoRows() throws Exception {
        // This server declares a 1000-byte body but writes far fewer bytes and then closes the
        // exchange, so the client hits the end of the stream mid-document.
        final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8767), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 1000);
            exchange.getResponseBody().write("<rss><channel><item><title>T</title>".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        // Stores the three good rows first, so the check can tell whether the failed fetch below
        // deletes any of them.
        fetch(Host.BASE + "photos.xml", false, false);
        try {
            for (boolean flickr : new boolean[]{false, true}) {
                // Clears earlier toasts so the latest toast comes from this pass's fetch.
                ShadowToast.reset();
                // REMOVE_ITEMS_NOT_IN_FEED is on, and both parse paths are tried. A cut-off feed
                // must not count as a complete list of items.
                fetch("http://localhost:8767/cut.xml", flickr, true);
                assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_parsing_xml), ShadowToast.getTextOfLatestToast());
                assertEquals(3, rows("link").size());
            }
        } finally {
            // Frees port 8767 even if an assertion fails, so a later run can bind it again.
            server.stop(0);
        }
    }

    @Test
    public void destroyingTheServiceStopsALongFeedEarly() throws Exception {
        final CountDownLatch halfSent = new CountDownLatch(1);
        final CountDownLatch stopped = new CountDownLatch(1);
        final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8766), 0);
        server.createContext("/", exchange -> {
            // A length of 0 makes the exchange use chunked encoding, so the client cannot know in
            // advance where the body ends.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("<rss><channel>".getBytes(StandardCharsets.UTF_8));
                for (int half = 0; half < 2; half++) {
                    for (int i = 0; i < 100; i++)
                        out.write(("<item><title>T</title><link>http://a/" + half + "/" + i + "</link></item>").getBytes(StandardCharsets.UTF_8));
                    // Each half of 100 items is flushed and signalled, then the server waits up to
                    // 10 seconds for the service to be destroyed before sending more.
                    out.flush();
                    halfSent.countDown();
                    stopped.await(10, TimeUnit.SECONDS);
                }
                out.write("</channel></rss>".getBytes(StandardCharsets.UTF_8));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        try {
            // This intent has no media or removal extras, so only the stop behaviour is under
            // test.
            final Intent intent = new Intent().putExtra("URL", "http://localhost:8766/long.xml").putExtra("CHANNEL_ID", 7L);
            final RssService service = Robolectric.buildService(RssService.class, intent).create().get();
            // The handler runs on its own thread so that this thread can call onDestroy while the
            // parse is still blocked on the network.
            final Thread worker = new Thread(() -> service.onHandleIntent(intent));
            worker.start();
            halfSent.await(10, TimeUnit.SECONDS);
            // Gives the parser time to read the first 100 items before the stop.
            Thread.sleep(500);
            service.onDestroy();
            // Releases the server so it sends the second half. The parse should already have
            // ended, and join waits at most 10 seconds.
            stopped.countDown();
            worker.join(10000);
        } finally {
            server.stop(0);
        }
        final int count = rows("link").size();
        // More than zero rows shows the first half was kept. Fewer than 200 shows the second half
        // was not read.
        assertTrue("rows: " + count, count > 0 && count < 200);
    }
}
