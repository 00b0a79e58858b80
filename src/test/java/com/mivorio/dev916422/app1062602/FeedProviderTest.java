/*
 * Tests the RSSFeed content provider only through the application's ContentResolver: channel and
 * entry rows are inserted through the contract URIs, then read, updated, deleted, batched and
 * watched. It then checks how DateUtils parses and formats dates, and whether opening the feed
 * screen starts a fetch, based on the channel's last_update stamp. channel and entry build the row
 * values and count queries entries. opensAFetch combines a channel insert, a stamp update and an
 * activity launch into one yes-or-no answer. The counts assume that each test starts with an empty
 * store.
 */
package com.mivorio.dev916422.app1062602;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

/**
 * The RSSFeed provider through a ContentResolver, DateUtils, and loadFeed's five-minute rule.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedProviderTest {
    /**
     * Authority for applyBatch; it has to match the provider behind the contract URIs.
     */
    private static final String AUTHORITY = "com.mivorio.dev916422.app1062602.provider.RSSFeed";
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Inserts a channel whose title and link are both the given string, and returns the id parsed
     * from the result URI. A repeated link gives back the existing id.
     */
    private long channel(String link) {
        final ContentValues values = new ContentValues();
        values.put("title", link);
        values.put("link", link);
        return ContentUris.parseId(resolver.insert(RssFeedContract.ChannelsContract.channelsUri, values));
    }

    /**
     * Builds the values for one entry row. The channel_id is not checked against existing
     * channels, so the tests use ids 1 and 2 freely.
     */
    private static ContentValues entry(long channelId, String link, String title) {
        final ContentValues values = new ContentValues();
        values.put("channel_id", channelId);
        values.put("link", link);
        values.put("title", title);
        return values;
    }

    /**
     * Counts the entries that match the selection and closes the cursor; a null selection counts
     * every entry.
     */
    private int count(String selection, String... args) {
        try (Cursor cursor = resolver.query(RssFeedContract.EntriesContract.entriesUri, null, selection, args, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void aChannelIsStoredOncePerLink() {
        final long id = channel("http://a/feed");
        assertEquals(id, channel("http://a/feed"));
        assertTrue(channel("http://b/feed") != id);
        try (Cursor cursor = resolver.query(ContentUris.withAppendedId(RssFeedContract.ChannelsContract.channelsUri, id), null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("http://a/feed", cursor.getString(cursor.getColumnIndexOrThrow("link")));
        }
    }

    @Test
    public void anEntryIsStoredOncePerLinkInItsChannel() {
        // The same link inserted twice under channel 1 returns the first id and leaves one row,
        // which holds the newer title. Under channel 2 the same link is a separate row, so there
        // are two rows in all.
        final long first = ContentUris.parseId(resolver.insert(RssFeedContract.EntriesContract.entriesUri, entry(1, "http://a/1", "Old")));
        final long again = ContentUris.parseId(resolver.insert(RssFeedContract.EntriesContract.entriesUri, entry(1, "http://a/1", "New")));
        resolver.insert(RssFeedContract.EntriesContract.entriesUri, entry(2, "http://a/1", "Other channel"));
        assertEquals(first, again);
        assertEquals(1, count("channel_id = ?", "1"));
        try (Cursor cursor = resolver.query(RssFeedContract.EntriesContract.entriesUri, null, "channel_id = ?", new String[]{"1"}, null)) {
            cursor.moveToFirst();
            assertEquals("New", cursor.getString(cursor.getColumnIndexOrThrow("title")));
        }
        assertEquals(2, count(null));
    }

    @Test
    public void updateAndDeleteFollowTheirSelection() {
        final long id = channel("http://a/feed");
        channel("http://b/feed");
        final ContentValues stamp = new ContentValues();
        stamp.put("last_update", "x");
        // channels/# narrows to its row on top of the selection.
        assertEquals(0, resolver.update(ContentUris.withAppendedId(RssFeedContract.ChannelsContract.channelsUri, id), stamp, "link = ?", new String[]{"http://b/feed"}));
        // On the plain channels URI, an _id selection updates exactly that one row.
        assertEquals(1, resolver.update(RssFeedContract.ChannelsContract.channelsUri, stamp, "_id=?", new String[]{"" + id}));

        resolver.insert(RssFeedContract.EntriesContract.entriesUri, entry(1, "http://a/1", "One"));
        resolver.insert(RssFeedContract.EntriesContract.entriesUri, entry(1, "http://a/2", "Two"));
        // Delete returns the number of rows it removed, and the other entry stays.
        assertEquals(1, resolver.delete(RssFeedContract.EntriesContract.entriesUri, "title = ?", new String[]{"One"}));
        assertEquals(1, count(null));
    }

    @Test
    public void batchesYieldAndRollBackPastFiveHundredOperations() throws Exception {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // 900 inserts with yield allowed at operations 0, 400 and 800 must all apply, and each one
        // must return a result.
        for (int i = 0; i < 900; i++)
            operations.add(ContentProviderOperation.newInsert(RssFeedContract.EntriesContract.entriesUri)
                    .withValues(entry(1, "http://a/" + i, "E" + i)).withYieldAllowed(i % 400 == 0).build());
        assertEquals(900, resolver.applyBatch(AUTHORITY, operations).length);
        assertEquals(900, count(null));

        operations.clear();
        // 500 inserts with no yield point must fail as a whole with OperationApplicationException.
        // The count of zero then shows that none of channel 2's rows were kept.
        for (int i = 0; i < 500; i++)
            operations.add(ContentProviderOperation.newInsert(RssFeedContract.EntriesContract.entriesUri)
                    .withValues(entry(2, "http://b/" + i, "F" + i)).build());
        try {
            resolver.applyBatch(AUTHORITY, operations);
            fail();
        } catch (OperationApplicationException expected) {
        }
        assertEquals(0, count("channel_id = ?", "2"));
    }

    @Test
    public void bulkInsertWritesEveryRow() {
        // bulkInsert must return the number of rows written, here 2.
        assertEquals(2, resolver.bulkInsert(RssFeedContract.EntriesContract.entriesUri,
                new ContentValues[]{entry(1, "http://a/1", "One"), entry(1, "http://a/2", "Two")}));
        assertEquals(2, count("channel_id = ?", "1"));
    }

    @Test
    public void writesNotifyTheQueriedUri() {
        // The observer is registered on the query cursor before the insert. Idling the main looper
        // delivers the change, which only arrives if the provider notifies the entries URI that
        // the cursor watches.
        final boolean[] changed = {false};
        try (Cursor cursor = resolver.query(RssFeedContract.EntriesContract.entriesUri, null, null, null, null)) {
            cursor.registerContentObserver(new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    changed[0] = true;
                }
            });
            resolver.insert(RssFeedContract.EntriesContract.entriesUri, entry(1, "http://a/1", "One"));
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue(changed[0]);
    }

    @Test
    public void dateUtilsReadsStampsFeedDatesAndNothingElse() {
        // A fresh stamp must parse back to within a minute of the current time.
        final String stamp = DateUtils.getCurrentTimestamp();
        assertTrue(Math.abs(DateUtils.parse(stamp).getTime() - System.currentTimeMillis()) < 60000);
        final long expected = 1797330000000L; // 2026-12-15T10:20:00Z
        // RFC 822 dates with a numeric offset or with GMT, and ISO 8601 dates with Z or with
        // milliseconds and a +01:00 offset, must all give the same instant; the last one reads an
        // hour later on its local clock.
        assertEquals(expected, DateUtils.parse("Tue, 15 Dec 2026 10:20:00 +0000").getTime());
        assertEquals(expected, DateUtils.parse("Tue, 15 Dec 2026 10:20:00 GMT").getTime());
        assertEquals(expected, DateUtils.parse("2026-12-15T10:20:00Z").getTime());
        assertEquals(expected, DateUtils.parse("2026-12-15T11:20:00.000+01:00").getTime());
        // Free text, a valid date followed by trailing text, and null must each return null rather
        // than throw.
        assertNull(DateUtils.parse("not a date"));
        assertNull(DateUtils.parse("2026-12-15T10:20:00Z trailing"));
        assertNull(DateUtils.parse(null));
        // Stamps compare as text in the order of their times.
        assertTrue(DateUtils.format(new Date(expected)).compareTo(DateUtils.format(new Date(expected + 1))) < 0);
        // Two times 300000 ms, or five minutes, apart must produce some relative text.
        assertFalse(DateUtils.relative(new Date(expected), new Date(expected + 300000)).isEmpty());
    }

    /**
     * Stores the channel for the photos feed URL with the given last_update and launches the
     * screen. It returns true only if the first started service carries that channel's id as
     * CHANNEL_ID.
     */
    private boolean opensAFetch(String lastUpdate) {
        final String url = RuntimeEnvironment.getApplication().getString(R.string.Rss100125_rss_feed_url);
        final long id = channel(url);
        final ContentValues values = new ContentValues();
        values.put("last_update", lastUpdate);
        resolver.update(RssFeedContract.ChannelsContract.channelsUri, values, "_id=?", new String[]{"" + id});
        Robolectric.buildActivity(Rss100125.class).setup();
        final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return started != null && started.getLongExtra("CHANNEL_ID", -1) == id;
    }

    @Test
    public void aFreshChannelIsNotFetched() {
        // A stamp four minutes old falls inside the five-minute window, so no fetch may start.
        assertFalse(opensAFetch(DateUtils.format(new Date(System.currentTimeMillis() - 4 * 60000))));
    }

    @Test
    public void aChannelOlderThanFiveMinutesIsFetched() {
        // A stamp six minutes old falls outside the window, so the launch must fetch.
        assertTrue(opensAFetch(DateUtils.format(new Date(System.currentTimeMillis() - 6 * 60000))));
    }

    @Test
    public void aChannelNeverUpdatedIsFetched() {
        // An empty stamp counts as never updated and must trigger a fetch.
        assertTrue(opensAFetch(""));
    }
}
