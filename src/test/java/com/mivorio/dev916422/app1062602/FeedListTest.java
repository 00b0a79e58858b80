/*
 * Drives the feed list activity under Robolectric and checks its rows, taps, long presses, refresh
 * and reopen behaviour, then tests the palette classes on their own. Host.startFeedServer runs
 * before every test. Most list tests begin with openFetched, which launches the activity, runs the
 * services it queued and idles, so the fetched rows exist before list lays them out. Started
 * services are taken from the application's shadow one at a time, so each test reads them in the
 * order the code under test started them. The palette tests build their inputs directly and need
 * no activity.
 */
package com.mivorio.dev916422.app1062602;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.TextView;

import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;
import com.bumptech.glide.request.target.SizeReadyCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * The feed list screen on the stand-in feed, and the palette parts it colours its rows with.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedListTest {
    @Before
    public void serveFeeds() throws Exception {
        Host.startFeedServer();
    }

    /**
     * Takes the next recorded service start from the application's shadow and removes it,
     * returning null once none remain; the reopen check depends on that null.
     */
    private static Intent nextStartedService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /**
     * Opens the list, runs the fetch it starts and returns it with its rows laid out.
     */
    private static ActivityController<Rss100125> openFetched() {
        // setup() takes the activity through create, start and resume, so a fetch it starts on
        // launch is already recorded as a started service.
        final ActivityController<Rss100125> controller = Robolectric.buildActivity(Rss100125.class).setup();
        // The recorded services are run and the looper idled before the caller reads any rows.
        Host.runStartedServices();
        Host.idle(300);
        return controller;
    }

    private static RecyclerView list(Rss100125 activity) {
        // The list is measured and laid out into a 480 by 2000 box so the RecyclerView binds rows
        // that getChildAt can reach; the height leaves room for all three entries.
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    @Test
    public void theListShowsTheFetchedEntriesAndStaysFreshOnReopen() {
        final Rss100125 activity = openFetched().get();
        final RecyclerView list = list(activity);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Moth orchid in bloom", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("A white Phalaenopsis by the window.", ((TextView) list.getChildAt(0).findViewById(R.id.summary)).getText().toString());

        // A second launch right after a fetch must start no service, because its channel was
        // updated moments ago.
        Robolectric.buildActivity(Rss100125.class).setup();
        assertNull(nextStartedService());
    }

    @Test
    public void aTapOpensTheDetailPagerAndALongPressSharesTitleAndLink() {
        final Rss100125 activity = openFetched().get();
        final RecyclerView list = list(activity);
        // The second row is tapped, so the detail intent must carry position 1, a positive channel
        // id, the screen title and the wallpaper flag set to true.
        list.getChildAt(1).performClick();
        final Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RSSClassicContentActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("POSITION", -1));
        assertTrue(detail.getLongExtra("CHANNELID", -1) > 0);
        assertEquals("Orchid Photos", detail.getStringExtra("FEED_LIST_ACTIVITY_TITLE"));
        assertTrue(detail.getBooleanExtra("PHOTO_WALLPAPER", false));

        // A long press starts a chooser, and the real share intent sits inside its EXTRA_INTENT.
        // Its text is the row's title and link joined by a colon and a space.
        list.getChildAt(2).performLongClick();
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        final Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Dancing lady: http://localhost:8765/photos/dancing-lady.html", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refreshAndPullDownFetchAgainWithTheIndicator() throws Exception {
        final Rss100125 activity = openFetched().get();
        // The refresh item's action view marks a fetch in progress. It is collapsed after the
        // first load, expanded once FEED_STARTING arrives for this URL, and collapsed again after
        // the service has run.
        final MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.refresh);
        assertFalse(refresh.isActionViewExpanded());

        activity.onOptionsItemSelected(refresh);
        final Intent fetch = nextStartedService();
        assertEquals(getString(R.string.Rss100125_rss_feed_url), fetch.getStringExtra("URL"));
        // The starting broadcast is sent by hand with the same URL and the default category, so
        // the expanded state can be seen before the service runs.
        activity.sendBroadcast(new Intent("com.mivorio.dev916422.app1062602.intent.action.FEED_STARTING")
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra("URL", fetch.getStringExtra("URL")));
        Host.idle(0);
        assertTrue(refresh.isActionViewExpanded());
        Host.runStartedServices();
        // The service is built from the same intent and onHandleIntent is called directly, so its
        // work finishes on this thread before the next idle.
        final RssService service = Robolectric.buildService(RssService.class, fetch).create().get();
        service.onHandleIntent(fetch);
        Host.idle(0);
        assertFalse(refresh.isActionViewExpanded());

        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
        // SwipeRefreshLayout keeps its listener in the private field mListener and has no getter
        // for it, so reflection reads the field and calls onRefresh to act as a pull-down. If the
        // support library renames that field, this test breaks.
        final Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertNotNull(nextStartedService());
    }

    @Test
    public void aScreenReturnedToRefreshesItsOwnFeed() {
        // The first screen is paused while Rss100126 opens and its fetch runs. After resume,
        // loadFeed(true) must start a fetch for the first screen's own URL, not the one opened
        // last.
        final ActivityController<Rss100125> photos = openFetched();
        photos.pause();
        Robolectric.buildActivity(Rss100126.class).setup();
        Host.runStartedServices();
        photos.resume();
        photos.get().loadFeed(true);
        assertEquals(getString(R.string.Rss100125_rss_feed_url), nextStartedService().getStringExtra("URL"));
    }

    private static String getString(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /**
     * Builds a 40 by 40 bitmap whose top ten rows are one colour and whose other thirty rows are
     * another. Palette extraction should find two swatches, holding 400 and 1200 pixels.
     */
    private static Bitmap twoColourBitmap() {
        final Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 30, 60));
        for (int y = 0; y < 10; y++)
            for (int x = 0; x < 40; x++)
                bitmap.setPixel(x, y, Color.rgb(20, 120, 200));
        return bitmap;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPaletteSurvivesTheEncoderAndDecoderRoundTrip() throws Exception {
        // Native graphics mode gives the PNG compress and the decoder real pixels to work on.
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        twoColourBitmap().compress(Bitmap.CompressFormat.PNG, 100, png);
        // One decoder reads both inputs: first a plain PNG, then the encoder's output. Both must
        // yield a Palette.
        final PaletteStreamDecoder decoder = new PaletteStreamDecoder(new PaletteStreamDeserializer(),
                new StreamBitmapDecoder(RuntimeEnvironment.getApplication()));
        final Palette fromBitmap = (Palette) decoder.decode(new ByteArrayInputStream(png.toByteArray()), 40, 40).get();
        assertEquals(2, fromBitmap.getSwatches().size());
        assertNotNull(fromBitmap.getSwatchForTarget(CustomPaletteTargets.FIRST));

        final ByteArrayOutputStream cached = new ByteArrayOutputStream();
        // The encoder must report success, and its first byte must be 0; the same decoder then has
        // to accept that stream and rebuild the palette.
        assertTrue(new PrefixedPaletteEncoder(new PaletteSerializer()).encode(new SimpleResource<>(fromBitmap), cached));
        assertEquals(0, cached.toByteArray()[0]);
        final InputStream cachedStream = new ByteArrayInputStream(cached.toByteArray());
        final Palette fromCache = (Palette) decoder.decode(cachedStream, 40, 40).get();
        // Swatches, the number of targets and the swatch for the FIRST target must all come back
        // equal after the round trip.
        assertEquals(fromBitmap.getSwatches(), fromCache.getSwatches());
        assertEquals(fromBitmap.getTargets().size(), fromCache.getTargets().size());
        assertEquals(fromBitmap.getSwatchForTarget(CustomPaletteTargets.FIRST), fromCache.getSwatchForTarget(CustomPaletteTargets.FIRST));
    }

    @Test
    public void paletteArrayKeepsItsSizeCapacityAndEqualityRules() {
        // A one-swatch palette serves here only as a non-null value.
        final Palette palette = Palette.from(java.util.Collections.singletonList(new Palette.Swatch(Color.RED, 10)));
        final PaletteArray array = new PaletteArray(4);
        // Writing index 3 makes size 4, and clearing that slot leaves size at 4, so size grows
        // with writes but does not shrink when a slot is emptied.
        array.setPalette(3, palette);
        array.setPalette(3, null);
        assertEquals(4, array.size);
        // Index 4 is at the capacity of 4 and index -1 is negative. Both writes must be dropped,
        // so the read at 4 is null and size stays 4.
        array.setPalette(4, palette);
        array.setPalette(-1, palette);
        assertNull(array.getPalette(4));
        assertEquals(4, array.size);

        final PaletteArray unwritten = new PaletteArray(4);
        final PaletteArray nullsOnly = new PaletteArray(4);
        nullsOnly.setPalette(0, null);
        // An array that has only had a null written still differs from an untouched one, so
        // equality covers size as well as contents.
        assertNotEquals(unwritten, nullsOnly);
        final PaletteArray same = new PaletteArray(4);
        same.setPalette(3, palette);
        same.setPalette(3, null);
        // Two arrays with the same sequence of writes must compare equal and hash alike.
        assertEquals(array, same);
        assertEquals(array.hashCode(), same.hashCode());
    }

    @Test
    public void thePoolHandsBackAClearedArray() {
        // A released array must come back from the pool as the same instance, emptied: size 0 and
        // the earlier palette gone.
        final PaletteArrayPool pool = new PaletteArrayPool(5);
        final PaletteArray array = (PaletteArray) pool.acquire();
        array.setPalette(2, Palette.from(java.util.Collections.singletonList(new Palette.Swatch(Color.RED, 10))));
        assertNotNull(array.getPalette(2));
        pool.release(array);
        final PaletteArray again = (PaletteArray) pool.acquire();
        assertSame(array, again);
        assertEquals(0, again.size);
        assertNull(again.getPalette(2));
        // The reused array is written again and not released, so a further acquire must hand out a
        // different instance.
        again.setPalette(4, again.getPalette(0));
        assertNotSame(again, pool.acquire());
    }

    @Test
    public void paletteTargetAsksForTheOriginalSizeAndHandsThePaletteOn() {
        // Single-element arrays let the anonymous callbacks store values that the test reads
        // afterwards.
        final Palette[] loaded = new Palette[1];
        final PaletteTarget target = new PaletteTarget(new PaletteLoadListener() {
            @Override
            public void onPaletteLoaded(Palette palette) {
                loaded[0] = palette;
            }

            @Override
            public void onPaletteIndexed(Palette palette, int position) {
            }
        });
        final int[] size = new int[2];
        // getSize must answer SIZE_ORIGINAL for both width and height, so Glide loads the source
        // at full size instead of scaling it to a view.
        target.getSize(new SizeReadyCallback() {
            @Override
            public void onSizeReady(int width, int height) {
                size[0] = width;
                size[1] = height;
            }
        });
        assertEquals(com.bumptech.glide.request.target.Target.SIZE_ORIGINAL, size[0]);
        assertEquals(com.bumptech.glide.request.target.Target.SIZE_ORIGINAL, size[1]);
        final Palette palette = Palette.from(java.util.Collections.singletonList(new Palette.Swatch(Color.RED, 10)));
        // With null as the second argument, onResourceReady must pass the very same palette
        // instance to onPaletteLoaded.
        target.onResourceReady(palette, null);
        assertSame(palette, loaded[0]);
    }
}
