/*
 * Shows the entries of one RSS feed in a recycler list and starts RssService to fetch the feed at
 * most once per five-minute window, unless the user asks for a refresh. loadFeed inserts a channel
 * row for the feed URL, reads back the row at the returned URI, sets channelId and decides whether
 * to fetch. The entries loader then filters by that channelId, so onCreate must run loadFeed
 * before initLoader. Two broadcast receivers track the service: the start receiver, registered
 * from onCreate or onResume until onPause, shows the refresh indicator; the response receiver,
 * registered only while a fetch is pending, hides it and stamps the channel's last_update. Taps
 * open a detail screen or the browser, and long presses share the entry.
 */
package com.mivorio.dev916422.app1062602;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public abstract class RSSActivityBase extends MivorioRecyclerActivity
        implements LoaderManager.LoaderCallbacks,
        PaletteCursorAdapter.ItemClickCallback, PaletteCursorAdapter.ItemLongClickCallback {
    /**
     * This screen's feed; onCreate sets it, and loadFeed and both receivers compare against it.
     */
    private String feedUrl;

    /**
     * -1 means unset; onCreate then takes the index from ActivityIntents, and it is used to build
     * the detail screen's title extra.
     */
    int themeIndex = -1;
    /**
     * Row id parsed from the URI that the channel insert returns; stays -1 until loadFeed finds
     * that row, and both the entries query and the service use it to pick this feed's entries.
     */
    private long channelId = -1;
    /**
     * Non-null only while a fetch started by loadFeed is pending; loadFeed does nothing while it
     * is set, so a second fetch cannot start on top of the first.
     */
    private RSSResponseReceiver responseReceiver;
    private RSSStartReceiver startReceiver;
    /**
     * True when a refresh start arrived before the options menu existed, so onCreateOptionsMenu
     * can expand the indicator later.
     */
    private boolean refreshing;
    private MenuItem refreshItem;

    /**
     * The null check stops onCreate and the onResume that follows from registering twice; onPause
     * unregisters the receiver and clears the field.
     */
    private void registerStartReceiver() {
        if (startReceiver == null) {
            IntentFilter starting = new IntentFilter("com.mivorio.dev916422.app1062602.intent.action.FEED_STARTING");
            starting.addCategory(Intent.CATEGORY_DEFAULT);
            startReceiver = new RSSStartReceiver();
            registerReceiver(startReceiver, starting);
        }
    }

    @Override
    public final void onItemClick(Cursor cursor, int position) {
        if (position >= 0) {
            String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));

            Intent newIntent = null;
            boolean openUrl = false;
            // A mode other than the three LinkAction values leaves openUrl false and newIntent
            // null, so the tap does nothing.
            switch (getLinkOpenMode()) {
                case RSSActivityBase.LinkAction.DETAILS:
                    // DETAILS and IN_APP both open the detail activity and differ only in
                    // OPEN_LINK_IN_APP, which RSSContentActivity reads.
                    newIntent = new Intent(this, getDetailActivityClass());
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    newIntent.putExtra("OPEN_LINK_IN_APP", false);
                    break;
                case RSSActivityBase.LinkAction.IN_APP:
                    newIntent = new Intent(this, getDetailActivityClass());
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    newIntent.putExtra("OPEN_LINK_IN_APP", true);
                    break;
                case RSSActivityBase.LinkAction.BROWSER:
                    openUrl = true;
                    break;
            }
            if (openUrl) {
                try {
                    BrowserUtils.openUrl(this, link);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, R.string.error_loading_url, Toast.LENGTH_SHORT).show();
                }
            } else if (newIntent != null) {
                // These are the extras RSSContentActivity.onCreate reads; POSITION is the row
                // index in this list's channel-filtered entry query, which the detail screen runs
                // again.
                newIntent.putExtra("POSITION", position);
                newIntent.putExtra("CHANNELID", channelId);
                newIntent.putExtra("FEED_LIST_ACTIVITY_TITLE", ActivityIntents.getActivityTitle(this, themeIndex));
                newIntent.putExtra("SUPPRESS_ADMOB", false);
                newIntent.putExtra("SUPPRESS_ADS", false);
                newIntent.putExtra("UP_INTENT", getUpIntent());
                newIntent.putExtra("ONLY_SHOW_ITEMS_IN_FEED", false);
                newIntent.putExtra("ThemeResourceId", getThemeResourceId());
            }
            if (newIntent != null) {
                // Subclasses can add or change extras just before launch; a missing target
                // activity is ignored silently.
                prepareLinkIntent(newIntent);
                try {
                    ActivityLauncher.launch(this, newIntent);
                } catch (ActivityNotFoundException e) {
                    //ignore
                }
            }
        }
    }

    protected abstract void prepareLinkIntent(Intent intent);

    @Override
    public final void onItemLongClick(Cursor cursor, int position) {
        if (position >= 0) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            // Sends "title: link", or the link alone when the title is empty or null.
            if (title == null) {
                title = "";
            } else if (!title.equals("")) {
                title += ": ";
            }
            sendIntent.putExtra(Intent.EXTRA_TEXT, title + link);
            // A chooser is always shown here, unlike the detail screen's share action, which
            // starts the send intent directly.
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_using)));
        }
    }

    @Override
    protected final boolean isAdSuppressed() {
        return false;
    }

    @Override
    protected final String getHeaderTitle() {
        return getTitleName();
    }

    @Override
    protected final String getHeaderSubtitle() {
        return getSubtitleName();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void setupAds() {
        super.setupAds();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdBannerLoader.load(this, contentAdLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feedUrl = getFeedUrl();

        // Filled only when nothing set the index before onCreate.
        if (themeIndex == -1) {
            themeIndex = ActivityIntents.getThemeIndex(this);
        }
        registerStartReceiver();
        // This must come before initLoader, because onCreateLoader reads channelId and loadFeed is
        // what sets it.
        loadFeed(false);

        // With no feed URL, loadFeed did nothing and no loader starts, so the list stays empty.
        if (feedUrl != null && !feedUrl.equals("")) {
            getSupportLoaderManager().initLoader(1, null, this);
        }

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdBannerLoader.load(this, contentAdLayout);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        String[] projection = {
                "_id",
                "title",
                "summary",
                "description",
                "content",
                "link",
                "media_link",
                "pubdate",
                "_data",
                "thumb",
        };

        // If the channel row was never found, channelId is still -1 and the query asks for
        // channel_id = -1.
        String[] selectionArgs = {Long.toString(channelId)};

        return new android.support.v4.content.CursorLoader(
                this,
                RssFeedContract.EntriesContract.entriesUri,
                projection,
                "channel_id = ?",
                selectionArgs,
                null
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Caches the refresh item so startRefreshing can expand it, and replays a refresh that
        // began before the menu existed.
        refreshItem = menu.findItem(R.id.refresh);
        if (refreshing) {
            startRefreshing();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        switch (loader.getId()) {
            // Only loader 1 is ever started, for the entries list.
            case 1:
                setCursor(cursor);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the cursor so the list stops reading it.
        setCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.refresh) {
            // An explicit refresh skips the five-minute check, but it still does nothing while a
            // fetch is pending.
            loadFeed(true);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both receivers go away and the service stops, so a fetch cut off here leaves last_update
        // empty, and the loadFeed(false) in the next onResume treats the feed as due.
        if (startReceiver != null) {
            unregisterReceiver(startReceiver);
            startReceiver = null;
        }
        unregisterResponseReceiver();
        stopRefreshing();
        Intent intent = new Intent(this, RssService.class);
        stopService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerStartReceiver();
        // Reruns the staleness check on every return to this screen.
        loadFeed(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected abstract int getLinkOpenMode();

    protected abstract void onRefreshStopped();

    protected abstract void onRefreshStarted();

    protected abstract String getFeedUrl();

    protected abstract String getTitleName();

    protected abstract String getSubtitleName();

    protected abstract Class<?> getDetailActivityClass();

    protected abstract Intent getUpIntent();

    protected abstract int getThemeResourceId();

    public final void loadFeed(boolean explicitRefresh) {
        // Does nothing while a fetch is pending or when there is no feed URL.
        if (responseReceiver == null && feedUrl != null && !feedUrl.equals("")) {
            ContentResolver contentResolver = getContentResolver();
            ContentValues insertValues = new ContentValues();
            insertValues.put("title", feedUrl);
            insertValues.put("link", feedUrl);
            // The returned URI names the channel row, and its id becomes channelId.
            Uri channelUri = contentResolver.insert(RssFeedContract.ChannelsContract.channelsUri, insertValues);

            String now = DateUtils.getCurrentTimestamp();
            Cursor channelCursor = contentResolver.query(channelUri,
                    null,
                    null,
                    null,
                    null);

            boolean runFeed = false;
            // If the query gives no cursor or no row, runFeed stays false and nothing is fetched.
            if (channelCursor != null) {
                if (channelCursor.moveToFirst()) {
                    channelId = ContentUris.parseId(channelUri);
                    if (!explicitRefresh) {
                        String lastUpdate = channelCursor.getString(channelCursor.getColumnIndexOrThrow("last_update"));
                        // An empty value is what loadFeed writes before each fetch, so a fetch
                        // that never finished is retried here.
                        if (lastUpdate == null || lastUpdate.equals("")) {
                            runFeed = true;
                        } else {
                            Date lastUpdateDate = DateUtils.parse(lastUpdate);
                            if (lastUpdateDate == null) {
                                runFeed = true;
                            } else {
                                // Fetches only after five minutes have passed since last_update.
                                // With last_update 12:00 the next refresh is 12:05: at 12:03
                                // compareTo is positive and nothing runs, at 12:05 it is 0 and
                                // nothing runs, and at 12:06 it is negative and the feed is
                                // fetched.
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(lastUpdateDate);
                                cal.add(Calendar.MINUTE, 5);
                                Date nextRefreshDate = cal.getTime();

                                Date nowDate = DateUtils.parse(now);
                                int compareRefresh = -1;
                                // If either date fails to parse, compareRefresh stays -1 and the
                                // feed is fetched.
                                if (nextRefreshDate != null && nowDate != null) {
                                    compareRefresh = nextRefreshDate.compareTo(nowDate);
                                }

                                if (compareRefresh >= 0) {
                                    runFeed = false;
                                } else {
                                    runFeed = true;
                                }
                            }
                        }
                    } else {
                        runFeed = true;
                    }
                }
                channelCursor.close();
            }

            if (runFeed) {
                // An explicit refresh skips onRefreshStarted, so its indicator comes only from the
                // start broadcast.
                if (!explicitRefresh) {
                    onRefreshStarted();
                }

                // Registered before the service starts, so the broadcast for this fetch can be
                // received.
                IntentFilter complete = new IntentFilter("com.mivorio.dev916422.app1062602.intent.action.FEED_PROCESSED");
                complete.addCategory(Intent.CATEGORY_DEFAULT);
                responseReceiver = new RSSResponseReceiver();
                registerReceiver(responseReceiver, complete);

                // Clear the stored last update time while the feed is fetched
                now = "";
                ContentValues values = new ContentValues();
                values.put("last_update", now);
                contentResolver.update(RssFeedContract.ChannelsContract.channelsUri,
                        values,
                        "_id=?",
                        new String[]{"" + channelId});

                // The service gets the same URL the receivers compare broadcasts against, plus the
                // channel id to store entries under.
                Intent serviceIntent = new Intent(this, RssService.class);
                serviceIntent.putExtra("URL", feedUrl);
                serviceIntent.putExtra("CHANNEL_ID", channelId);
                serviceIntent.putExtra("MEDIA_SUPPORT", true);
                serviceIntent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", false);
                startService(serviceIntent);
            } else {
                unregisterResponseReceiver();
            }
        }
    }

    protected final void unregisterResponseReceiver() {
        if (responseReceiver != null) {
            unregisterReceiver(responseReceiver);
            responseReceiver = null;
        }
    }

    /**
     * Expands the refresh action view if the menu item exists; otherwise it records the request in
     * refreshing.
     */
    protected final void startRefreshing() {
        boolean pending;
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            pending = false;
        } else {
            // Menu not created yet; retried from onCreateOptionsMenu
            pending = true;
        }
        refreshing = pending;
    }

    /**
     * Calls onRefreshStopped every time, even if the indicator was never shown.
     */
    protected final void stopRefreshing() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        onRefreshStopped();
        refreshing = false;
    }

    /**
     * Reacts only to broadcasts whose URL extra equals this screen's feed URL.
     */
    public class RSSStartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("URL");
            if (url != null && url.equals(feedUrl)) {
                startRefreshing();
            }
        }
    }

    /**
     * Registered only for FEED_PROCESSED, and only while a fetch is pending.
     */
    public class RSSResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("URL");
            boolean processing = intent.getBooleanExtra("STARTING", false);
            // A broadcast for this feed flagged STARTING shows the indicator; any other broadcast
            // for this feed ends the fetch.
            if (intent.getAction().equals("com.mivorio.dev916422.app1062602.intent.action.FEED_STARTING") ||
                    (url != null && url.equals(feedUrl) && processing)) {
                startRefreshing();
            } else if (url != null && url.equals(feedUrl)) {
                // Ends the fetch: hides the indicator, clears responseReceiver so loadFeed can run
                // again, and writes the current time to last_update, which starts the next
                // five-minute window.
                stopRefreshing();
                unregisterResponseReceiver();
                String now = DateUtils.getCurrentTimestamp();
                ContentResolver contentResolver = RSSActivityBase.this.getContentResolver();
                ContentValues values = new ContentValues();
                values.put("last_update", now);
                contentResolver.update(RssFeedContract.ChannelsContract.channelsUri,
                        values,
                        "_id=?",
                        new String[]{"" + channelId});
            }
        }
    }


    /**
     * Int constants returned by getLinkOpenMode and switched on in onItemClick.
     */
    public static final class LinkAction {
        public static final int DETAILS = 1;
        public static final int IN_APP = 2;
        public static final int BROWSER = 3;

        private static final int[] VALUES = new int[]{
                LinkAction.DETAILS, LinkAction.IN_APP, LinkAction.BROWSER
        };

        protected LinkAction() {
        }

        public static int[] values() {
            // Returns a copy, so callers cannot change the shared array.
            return VALUES.clone();
        }
    }
}
