/*
 * Content provider over a database with two tables, channels and entries. The matcher maps three
 * URIs: channels, channels/# for one channel by _id, and entries. Writes go through insertRow,
 * updateRows and deleteRows on the database field, and each passes its URI to
 * addPendingNotification. query reads through the helper and sets the URI on the cursor. table,
 * selection and selectionArgs turn a URI into a table name and an extra _id clause.
 */
package com.mivorio.dev916422.app1062602;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves the feed's channels and entries (RssFeedContract) from an SQLite database.
 */
public final class RssFeedProvider extends SQLiteContentProvider {
    private static final String AUTHORITY = "com.mivorio.dev916422.app1062602.provider.RSSFeed";
    private static final int CHANNELS = 1;
    private static final int CHANNEL_ID = 2;
    private static final int ENTRIES = 3;
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        matcher.addURI(AUTHORITY, "channels", CHANNELS);
        // # matches a numeric segment only, so channels/abc is no match and table() rejects it.
        matcher.addURI(AUTHORITY, "channels/#", CHANNEL_ID);
        matcher.addURI(AUTHORITY, "entries", ENTRIES);
    }

    @Override
    public final SQLiteOpenHelper createDbHelper(Context context) {
        return new SQLiteOpenHelper(context, "rssfeed.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // link is UNIQUE, so a second channel row with the same link would be refused;
                // insertRow looks the link up first.
                db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, link TEXT UNIQUE, last_update TEXT)");
                db.execSQL("CREATE TABLE entries (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER, title TEXT, summary TEXT,"
                        + " description TEXT, content TEXT, link TEXT, media_link TEXT, pubdate TEXT, _data TEXT, thumb TEXT,"
                        + " last_update TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * A channel whose link is stored already is not added again: its URI is returned. An entry
     * whose link its channel holds already updates that row.
     */
    @Override
    public final Uri insertRow(Uri uri, ContentValues values) {
        final int match = matcher.match(uri);
        // Called before the branch, so an unknown URI throws here before anything is written.
        final String table = table(uri);
        final long id;
        if (match == CHANNELS) {
            final long existing = findId("channels", "link = ?", values.getAsString("link"));
            id = existing != -1 ? existing : database.insert(table, null, values);
        } else {
            final String channelId = values.getAsString("channel_id");
            // An entry counts as already stored only when both its channel_id and its link match
            // an existing row.
            final long existing = findId("entries", "channel_id = ? AND link = ?", channelId, values.getAsString("link"));
            if (existing != -1)
                database.update(table, values, "_id = ?", new String[]{Long.toString(existing)});
            // Example: re-inserting an entry stored as _id 7 updates row 7 and returns entries/7.
            // A new entry gets the id that insert returns.
            id = existing != -1 ? existing : database.insert(table, null, values);
        }
        addPendingNotification(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public final int updateRows(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int count = database.update(table(uri), values, selection(uri, selection), selectionArgs(uri, selectionArgs));
        addPendingNotification(uri);
        return count;
    }

    @Override
    public final int deleteRows(Uri uri, String selection, String[] selectionArgs) {
        final int count = database.delete(table(uri), selection(uri, selection), selectionArgs(uri, selectionArgs));
        addPendingNotification(uri);
        return count;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final Cursor cursor = dbHelper.getReadableDatabase().query(table(uri), projection, selection(uri, selection),
                selectionArgs(uri, selectionArgs), null, null, sortOrder);
        // Ties the cursor to this URI, so changes notified for it reach the cursor's observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    private long findId(String table, String selection, String... selectionArgs) {
        final Cursor cursor = database.query(table, new String[]{"_id"}, selection, selectionArgs, null, null, null);
        try {
            // Gives the _id of the first matching row, or -1 when none matches. The cursor is
            // closed either way.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    private static String table(Uri uri) {
        switch (matcher.match(uri)) {
            case CHANNELS:
            case CHANNEL_ID:
                return "channels";
            case ENTRIES:
                return "entries";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * channels/# narrows the selection to that row.
     */
    private static String selection(Uri uri, String selection) {
        // Example: channels/5 with the selection title = ? becomes (title = ?) AND (_id = ?). With
        // no selection it is just _id = ?.
        return matcher.match(uri) == CHANNEL_ID ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
    }

    private static String[] selectionArgs(Uri uri, String[] selectionArgs) {
        // The URI's id goes after the caller's arguments, matching the _id placeholder at the end:
        // channels/5 with args {x} gives {x, 5}.
        return matcher.match(uri) == CHANNEL_ID
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()}) : selectionArgs;
    }
}
