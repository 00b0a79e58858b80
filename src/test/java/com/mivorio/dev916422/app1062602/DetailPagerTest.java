/*
 * Robolectric checks of RSSClassicContentActivity, the entry pager. Each case inserts entries for
 * a channel through the content resolver. It then starts the activity with the channel, start
 * position and mode in intent extras. Finally it checks the current page's views, the HTML its
 * WebView was given, the share text, and what Up and refresh do. The helpers read the pager's
 * current fragment and the intents the activity starts.
 */
package com.mivorio.dev916422.app1062602;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The entry pager over a channel of three entries.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailPagerTest {
    /**
     * Every entry goes to channel 5 with the current time as pubdate, so last_update is the value
     * that tells entries apart for the only-in-feed filter.
     */
    private static void entry(String title, String link, String content, String description, String summary, String lastUpdate) {
        final ContentValues values = new ContentValues();
        values.put("channel_id", 5);
        values.put("title", title);
        values.put("link", link);
        values.put("content", content);
        values.put("description", description);
        values.put("summary", summary);
        values.put("pubdate", DateUtils.getCurrentTimestamp());
        values.put("last_update", lastUpdate);
        RuntimeEnvironment.getApplication().getContentResolver().insert(RssFeedContract.EntriesContract.entriesUri, values);
    }

    /**
     * The same three entries each time: the second has empty content, and the third has an empty
     * title and no content or description. These drive the fallback checks. UP_INTENT points Up at
     * the list screen.
     */
    private static RSSClassicContentActivity open(int position, boolean inApp, boolean onlyInFeed) {
        entry("First", "http://a/1", "<p>Content one</p>", "Description one", "Summary one", "2026-12-01 00:00:00.000");
        entry("Second", "http://a/2", "", "Description two", "Summary two", "2026-12-10 00:00:00.000");
        entry("", "http://a/3", null, null, "Summary three", "2026-12-10 00:00:00.000");
        final Intent intent = new Intent().putExtra("POSITION", position).putExtra("CHANNELID", 5L)
                .putExtra("FEED_LIST_ACTIVITY_TITLE", "Orchid Photos").putExtra("OPEN_LINK_IN_APP", inApp)
                .putExtra("ONLY_SHOW_ITEMS_IN_FEED", onlyInFeed)
                .putExtra("UP_INTENT", new Intent(RuntimeEnvironment.getApplication(), Rss100125.class));
        final RSSClassicContentActivity activity = Robolectric.buildActivity(RSSClassicContentActivity.class, intent).setup().get();
        Host.idle(0);
        return activity;
    }

    private static View page(RSSClassicContentActivity activity) {
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Asks the adapter for the fragment at the current position, so the assertions read the
        // view of the page being shown.
        final Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return fragment.getView();
    }

    private static String html(View page) {
        // The HTML last passed to loadDataWithBaseURL, which is the text the page chose to show.
        return shadowOf((WebView) page.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data;
    }

    private static String share(RSSClassicContentActivity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        // Share starts an activity, and its EXTRA_TEXT is the shared text.
        return shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void opensAtTheTappedEntrySwipesAndShares() {
        // Position 1 opens on the second of the three entries.
        final RSSClassicContentActivity activity = open(1, false, false);
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        final View page = page(activity);
        assertEquals("Second", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.date)).getText().length() > 0);
        // An empty content falls back to the description.
        assertEquals("Description two", html(page));
        assertEquals("Second: http://a/2", share(activity));

        // false skips the scroll animation, so the page changes at once.
        pager.setCurrentItem(0, false);
        Host.idle(0);
        assertEquals("<p>Content one</p>", html(page(activity)));
        pager.setCurrentItem(2, false);
        Host.idle(0);
        // No content or description falls back to the summary; no title shares the link alone.
        assertEquals("Summary three", html(page(activity)));
        assertEquals("http://a/3", share(activity));
    }

    @Test
    public void theTitleOpensTheLinkInABrowser() {
        final RSSClassicContentActivity activity = open(0, false, false);
        page(activity).findViewById(R.id.title).performClick();
        final Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://a/1", view.getDataString());
    }

    @Test
    public void onlyItemsInTheLastFeedAreShownWhenAsked() {
        // Channel 5's last refresh falls after the first entry's last_update and before the other
        // two's. The first entry is left out and the pager shows two pages, starting at Second.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.mivorio.dev916422.app1062602.RssRefreshDates", Context.MODE_PRIVATE)
                .edit().putString("5", "2026-12-05 00:00:00.000").commit();
        final RSSClassicContentActivity activity = open(0, false, true);
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Second", ((TextView) page(activity).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void upStartsTheListsIntent() {
        final RSSClassicContentActivity activity = open(0, false, false);
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(Rss100125.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyChannelAnUntitledEntryAndNoUpIntentAreHandled() {
        // Channel 6 has no entries, so no page exists and, even in in-app mode, no fragment adds a
        // refresh item.
        final RSSClassicContentActivity activity = Robolectric.buildActivity(RSSClassicContentActivity.class,
                new Intent().putExtra("CHANNELID", 6L).putExtra("OPEN_LINK_IN_APP", true)).setup().get();
        Host.idle(0);
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.refresh));

        final ContentValues untitled = new ContentValues();
        untitled.put("channel_id", 6);
        untitled.put("link", "http://a/6");
        activity.getContentResolver().insert(RssFeedContract.EntriesContract.entriesUri, untitled);
        // An entry inserted while the screen is open reaches the pager. With no title, the share
        // text is the link alone.
        Host.idle(300);
        assertEquals("http://a/6", share(activity));

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Without an UP_INTENT, Up only finishes the activity and starts nothing.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void inAppLinksLoadThePageAndRefreshReloadsIt() {
        final RSSClassicContentActivity activity = open(0, true, false);
        final Menu menu = shadowOf(activity).getOptionsMenu();
        final MenuItem refresh = menu.findItem(R.id.refresh);
        assertNotNull(refresh);
        assertNotNull(menu.findItem(R.id.share));
        final WebView web = (WebView) page(activity).findViewById(R.id.content);
        // In-app mode loads the entry's link as a URL instead of HTML data.
        assertEquals("http://a/1", shadowOf(web).getLastLoadedUrl());
        shadowOf(activity).clickMenuItem(R.id.refresh);
        // Clicking refresh calls reload on the page's WebView exactly once.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        final RSSClassicContentActivity classic = open(0, false, false);
        // The same first entry in classic mode contributes no refresh item.
        assertNull(shadowOf(classic).getOptionsMenu().findItem(R.id.refresh));
    }
}
