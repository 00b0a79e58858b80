/*
 * Pages through the entries of one channel, one page per entry, starting at the position tapped in
 * the list screen. onCreate reads the extras that screen sends, gets the pager and adapter from
 * the subclass and starts loader 1. Each finished load swaps the adapter's cursor and moves the
 * pager to the stored position, which onPageSelected keeps current. The options menu comes from
 * getMenuResId plus a share item that sends the current entry's title and link.
 */
package com.mivorio.dev916422.app1062602;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

public abstract class RSSContentActivity extends MivorioActivity
        implements LoaderManager.LoaderCallbacks,
        ViewPager.OnPageChangeListener {
    protected ViewPager pager;
    protected CursorPagerAdapter adapter;
    /**
     * Used as the action bar title and header subtitle; a null from the extras becomes empty.
     */
    String feedTitle = "";
    boolean openLinkInApp = false;
    int pageIndex = -1;
    /**
     * Stays 0 when there are no extras at all, and becomes -1 when the extras lack CHANNELID.
     */
    private long channelId = 0;
    /**
     * The page to show after each load; it starts at the tapped list position and then follows the
     * user's swipes.
     */
    private int position = -1;
    /**
     * When true, the query keeps only entries whose last_update is at or after the channel's
     * stored refresh date.
     */
    private boolean onlyFeedItems = false;
    private boolean suppressAds;
    private boolean suppressAdMob;
    private Intent upIntent;

    /**
     * Returns the entry's content, falling back to its description and then its summary.
     */
    protected static String getContentText(Cursor cursor) {
        // Never returns null, because a missing summary becomes empty.
        String desc = cursor.getString(cursor.getColumnIndexOrThrow("content"));
        if (desc == null || desc.equals("")) {
            desc = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        }
        if (desc == null || desc.equals("")) {
            desc = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
            if (desc == null) {
                desc = "";
            }
        }
        return desc;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    protected abstract void readExtras(Bundle extras);

    @Override
    public void onPageSelected(int position) {
        // A later load keeps the page the user moved to, and the menu follows the current entry.
        this.position = position;
        supportInvalidateOptionsMenu();
    }

    @Override
    protected final String getHeaderSubtitle() {
        return feedTitle;
    }

    @Override
    public final void setupAds() {
        super.setupAds();
        // Skipped when the caller sent SUPPRESS_ADS.
        if (!suppressAds) {
            LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
            AdBannerLoader.load(this, contentAdLayout, AdConfig.AdPlacement.CONTENT, suppressAdMob);
        }
    }

    protected abstract CursorPagerAdapter createAdapter();

    protected abstract ViewPager createPager();

    protected abstract int getMenuResId();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // POSITION defaults to 0 when there are extras without it; with no extras at all it
            // stays -1.
            position = extras.getInt("POSITION", 0);
            channelId = extras.getLong("CHANNELID", -1);
            feedTitle = extras.getString("FEED_LIST_ACTIVITY_TITLE");
            openLinkInApp = extras.getBoolean("OPEN_LINK_IN_APP", false);
            suppressAds = extras.getBoolean("SUPPRESS_ADS", false);
            suppressAdMob = extras.getBoolean("SUPPRESS_ADMOB", false);
            upIntent = extras.getParcelable("UP_INTENT");
            onlyFeedItems = extras.getBoolean("ONLY_SHOW_ITEMS_IN_FEED", false);
            // Subclasses read their own extras after the shared fields are set.
            readExtras(extras);
        }

        if (feedTitle == null) {
            feedTitle = "";
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setTitle(feedTitle);
        }

        pager = createPager();
        // Keeps two pages on each side of the current one alive.
        pager.setOffscreenPageLimit(2);

        adapter = createAdapter();
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);

        // createPager and createAdapter must have run first, because onLoadFinished hands the
        // cursor to adapter and moves pager.
        getSupportLoaderManager().initLoader(1, null, this);

        if(!suppressAds) {
            LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
            AdBannerLoader.load(this, contentAdLayout, AdConfig.AdPlacement.CONTENT, suppressAdMob);
        }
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
        // Same projection and channel filter as the list screen, with no sort order, so the passed
        // position points at the same entry only while both queries return rows in the same order.
        String channel = Long.toString(channelId);
        String selection = "channel_id = ?";
        String[] selectionArgs = {channel};
        if (onlyFeedItems) {
            // Refresh dates are stored per channel, keyed by the channel id as text; with no
            // stored date the extra filter is left out and every entry of the channel shows.
            SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev916422.app1062602.RssRefreshDates", Context.MODE_PRIVATE);
            String lastUpdate = null;
            if (sharedPreferences != null) {
                lastUpdate = sharedPreferences.getString(channel, null);
            }
            if (lastUpdate != null) {
                selection += " AND last_update >= ?";
                selectionArgs = new String[]{channel, lastUpdate};
            }
        }
        return new android.support.v4.content.CursorLoader(
                this,
                RssFeedContract.EntriesContract.entriesUri,
                projection,
                selection,
                selectionArgs,
                null
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Called each time the menu is rebuilt, which onPageSelected triggers, so the menu follows
        // the current entry.
        int menuId = getMenuResId();

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(menuId, menu);

        // The share item is added in code on top of the inflated menu and always shown as an
        // action.
        MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        if (shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        switch (loader.getId()) {
            case 1:
                if (adapter != null) {
                    adapter.swapCursor(cursor);
                }
                if (pager != null) {
                    // Jumps without animation to the tapped position, or the page selected since,
                    // each time the cursor loads.
                    pager.setCurrentItem(position, false);
                    onPageSelected(position);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Releases the cursor so the adapter stops reading it.
        adapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Goes to the up intent the list screen sent, if any; otherwise default handling
            // applies.
            if (upIntent != null) {
                ActivityLauncher.launch(this, upIntent);
                return true;
            }
            return super.onOptionsItemSelected(item);
        } else if (id != R.id.share) {
            return super.onOptionsItemSelected(item);
        }

        Intent sendIntent = null;
        int currentItem = pager.getCurrentItem();
        Cursor cursor = adapter.getCursor();
        // When the cursor is missing or empty nothing is sent, but the item is still consumed.
        if (currentItem >= 0 && cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(currentItem);

                String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
                sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Sends "title: link", or the link alone when the title is empty or null.
                sendIntent.putExtra(Intent.EXTRA_TEXT, (title != null && !title.equals("") ? (title + ": ") : "") + link);
            }
        }
        if (sendIntent != null) {
            // Starts the send intent directly, without a chooser.
            startActivity(sendIntent);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
