package com.mivorio.dev916422.app1062602;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects the entries a feed parse finds and writes them to the channel in one batch.
 */
public final class FeedWriter {
    private static final Pattern IMG_SRC = Pattern.compile("<img[^>]*\\ssrc\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);
    /**
     * The provider refuses 500 operations in a row without a yield point.
     */
    private static final int YIELD_EVERY = 400;

    private final ContentResolver resolver;
    private final long channelId;
    private final boolean allowMedia;
    private final boolean allowPinterestMedia;
    private final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
    private ContentValues entry;

    public FeedWriter(ContentResolver resolver, long channelId, boolean allowMedia, boolean allowPinterestMedia) {
        this.resolver = resolver;
        this.channelId = channelId;
        this.allowMedia = allowMedia;
        this.allowPinterestMedia = allowPinterestMedia;
    }

    public void beginUpdate() {
        operations.clear();
        entry = null;
    }

    /**
     * Opens an entry; an entry that is open already stays open.
     */
    public void beginEntry() {
        if (entry == null)
            entry = new ContentValues();
    }

    /**
     * Sets a column of the open entry; the first non-empty value a column gets stands.
     */
    public void setValue(String column, String value) {
        if (entry != null && value != null && !value.equals("") && !entry.containsKey(column))
            entry.put(column, value);
    }

    /**
     * Closes the open entry and queues its row.
     */
    public void endEntry() {
        if (entry == null)
            return;
        final ContentValues values = entry;
        entry = null;
        if (!allowMedia) {
            values.remove("media_link");
            values.remove("thumb");
        } else if (allowPinterestMedia && !values.containsKey("media_link") && values.containsKey("description")) {
            final Matcher img = IMG_SRC.matcher(values.getAsString("description"));
            if (img.find())
                values.put("media_link", img.group(1));
        }
        for (String column : new String[]{"title", "link"})
            if (!values.containsKey(column))
                values.put(column, "");
        if (!values.containsKey("summary") && values.containsKey("description"))
            values.put("summary", values.getAsString("description").replaceAll("<[^>]*>", "").trim());
        final Date pubDate = DateUtils.parse(values.getAsString("pubdate"));
        if (pubDate != null)
            values.put("pubdate", DateUtils.format(pubDate));
        values.put("channel_id", channelId);
        values.put("last_update", DateUtils.getCurrentTimestamp());
        operations.add(ContentProviderOperation.newInsert(RssFeedContract.EntriesContract.entriesUri)
                .withValues(values).withYieldAllowed(operations.size() % YIELD_EVERY == 0).build());
    }

    /**
     * Writes the queued entries through one applyBatch.
     */
    public void endUpdate() {
        if (operations.isEmpty())
            return;
        try {
            resolver.applyBatch("com.mivorio.dev916422.app1062602.provider.RSSFeed", operations);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }
        operations.clear();
    }
}
