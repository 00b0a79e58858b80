/*
 * Opens each screen through Robolectric's full activity setup and checks its views, action bar
 * title and window flags. The last test draws a tinted menu icon onto a real bitmap and reads the
 * pixel back.
 */
package com.mivorio.dev916422.app1062602;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Every screen opens with its layout and action bar title.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static AppCompatActivity open(Class<? extends Activity> activityClass, Intent intent) {
        // setup() runs the activity through create, start, resume and becoming visible, so layout
        // has happened. The cast throws if a screen is not an AppCompatActivity.
        return (AppCompatActivity) Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    @Test
    public void feedListsOpenWithTheirTitles() {
        // Both feed lists share the action bar title and differ only in the subtitle string
        // resource.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(Rss100125.class, Rss100126.class)) {
            final AppCompatActivity activity = open(screen, null);
            assertNotNull(activity.findViewById(R.id.swipe_container));
            assertEquals("RSS Photo Feed", activity.getSupportActionBar().getTitle());
            assertEquals(activity.getString(screen == Rss100125.class ? R.string.Rss100125_activity_title
                    : R.string.Rss100126_activity_title), activity.getSupportActionBar().getSubtitle());
        }
    }

    @Test
    public void galleryOpensAsAPaddedGrid() {
        final AppCompatActivity activity = open(Gallery224796.class, null);
        assertEquals("Orchidaceae - HD Wallpapers", activity.getSupportActionBar().getTitle());
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        // The gallery's adapter is expected to hold a fixed 4 items right after opening.
        assertEquals(4, grid.getAdapter().getItemCount());
        // PaddingItemDecoration pads the grid itself by 2dp and stops clipping to that padding.
        assertEquals(DisplayUtils.dpToPx(activity, 2), grid.getPaddingLeft());
        assertFalse(grid.getClipToPadding());
        // Having child views shows the grid was laid out, which needs the activity to be visible
        // as setup() makes it.
        assertTrue(grid.getChildCount() > 0);
    }

    @Test
    public void photoPagerOpensFullScreen() {
        final AppCompatActivity activity = open(Gallery224796_Content.class, null);
        assertNotNull(activity.findViewById(R.id.pager));
        assertEquals("Orchidaceae - HD Wallpapers", activity.getSupportActionBar().getTitle());
        // Masks the window flags so only the fullscreen bit decides the result.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void detailPagerOpensWithTheListTitle() {
        // The title comes from the FEED_LIST_ACTIVITY_TITLE extra rather than from a resource.
        final Intent intent = new Intent().putExtra("FEED_LIST_ACTIVITY_TITLE", "Orchid Photos").putExtra("CHANNELID", 1L);
        final AppCompatActivity activity = open(RSSClassicContentActivity.class, intent);
        assertTrue(activity.findViewById(R.id.pager) instanceof WebViewPager);
        assertEquals("Orchid Photos", activity.getSupportActionBar().getTitle());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void menuIconTinterTintsTheIcon() {
        final RoboMenuItem item = new RoboMenuItem();
        item.setIcon(new ColorDrawable(Color.WHITE));
        MenuIconTinter.tintIcon(item, Color.RED);
        // A null menu item must be ignored without throwing.
        MenuIconTinter.tintIcon(null, Color.RED);

        final Drawable icon = item.getIcon();
        final Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, 1, 1);
        icon.draw(new Canvas(bitmap));
        // A white 1×1 icon tinted red must draw as exactly Color.RED.
        assertEquals(Color.RED, bitmap.getPixel(0, 0));
    }
}
