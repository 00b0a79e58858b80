/*
 * Drives the photo grid and the photo pager under Robolectric using the photos bundled in the
 * app's assets. It checks thumbnails, captions and the caption toggle across recreation, wallpaper
 * export behind the storage permission, the wallpaper success toast and both ways of sharing. Two
 * host classes replace parts of the platform: MediaStoreHost is registered as the media store
 * before each test, and WallpaperHost shadows WallpaperManager for the one test that sets a
 * wallpaper directly. asset and bytes read the expected bytes from the assets, so every exported
 * or shared file is compared byte for byte. openPager and currentPage reach the fragment view of
 * the photo being shown.
 */
package com.mivorio.dev916422.app1062602;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The photo grid and the photo pager on the bundled photos.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Asset folder of the bundled photos; with a file name appended it gives both the asset path
     * and the path that appears in shared content URIs.
     */
    private static final String FOLDER = "Gallery224796/gallery_1062602_916422_224796/";

    /**
     * The device's media store for an app that targets SDK 28: it takes a file by its path.
     * Robolectric's own refuses _data whatever the target.
     */
    public static final class MediaStoreHost extends ContentProvider {
        /**
         * Inserted file paths in insertion order; a path's id is its list index plus one, matching
         * the id that insert returns.
         */
        private final List<String> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Answers a lookup by path. The first selection argument is taken as the path, and the
            // cursor holds one _id row if that path was inserted before, otherwise none.
            final MatrixCursor cursor = new MatrixCursor(new String[]{BaseColumns._ID});
            if (files.contains(selectionArgs[0]))
                cursor.addRow(new Object[]{files.indexOf(selectionArgs[0]) + 1});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Records the _data path and appends the new list size to the URI, so the first file
            // gets id 1, the second id 2.
            files.add(values.getAsString(MediaStore.Images.Media.DATA));
            return ContentUris.withAppendedId(uri, files.size());
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is given, and update and delete report zero rows.
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * The device's wallpaper service; Robolectric's own shadow names a class SDK 35 lacks.
     */
    @Implements(WallpaperManager.class)
    public static final class WallpaperHost {
        /**
         * Bytes from the last setStream call. The field is static, so the test reads it through
         * the class, and it keeps its value until it is overwritten.
         */
        static byte[] wallpaper;

        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
            wallpaper = bytes(data);
            return 1;
        }
    }

    @Before
    public void hostTheMediaStore() {
        // Registers MediaStoreHost under the media store authority before each test, so inserts
        // and lookups by path reach it.
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
    }

    /**
     * Reads the stream to its end and closes it afterwards, whoever opened it.
     */
    private static byte[] bytes(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private static byte[] asset(String path) throws IOException {
        return bytes(RuntimeEnvironment.getApplication().getAssets().open(path));
    }

    /**
     * Builds a menu item that carries both a group id and an item id, so onContextItemSelected can
     * be called without showing a context menu.
     */
    private static RoboMenuItem menuItem(int groupId, int itemId) {
        final RoboMenuItem item = new RoboMenuItem(itemId);
        item.setGroupId(groupId);
        return item;
    }

    private static Gallery224796_Content openPager(int index) {
        // index_position chooses the photo the pager opens on; the idle lets its page load before
        // the test looks at it.
        final Intent intent = new Intent().putExtra("index_position", index);
        final Gallery224796_Content pager = Robolectric.buildActivity(Gallery224796_Content.class, intent).setup().get();
        Host.idle(300);
        return pager;
    }

    private static View currentPage(Activity activity) {
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The pager's current fragment is fetched through instantiateItem at the current position,
        // and the test relies on getting back the fragment already on screen rather than a new
        // one.
        return ((PhotoViewerFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    @Test
    public void theGridShowsEveryThumbnailAndATapOpensThatPhoto() {
        final Gallery224796 grid = Robolectric.buildActivity(Gallery224796.class).setup().get();
        Host.idle(300);
        final RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler);
        // All four bundled photos must be bound as children, and each must already have a
        // thumbnail drawable.
        assertEquals(4, recycler.getChildCount());
        for (int i = 0; i < 4; i++)
            assertNotNull(((ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable());

        // Tapping the third cell must open the pager at index 2.
        recycler.getChildAt(2).performClick();
        final Intent open = shadowOf(grid).getNextStartedActivity();
        assertEquals(Gallery224796_Content.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("index_position", -1));
    }

    @Test
    public void thePagerShowsThePhotoWithItsCaptionsAndKeepsTheirToggle() {
        final ActivityController<Gallery224796_Content> controller =
                Robolectric.buildActivity(Gallery224796_Content.class, new Intent().putExtra("index_position", 1)).setup();
        Host.idle(300);
        // Index 1 opens on the green photo. Its title, caption and image are read from the page's
        // fragment view, and the caption block starts visible.
        View page = currentPage(controller.get());
        assertEquals("Green orchid", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("A placeholder in plain green.", ((TextView) page.findViewById(R.id.caption)).getText().toString());
        assertNotNull(((ImageView) page.findViewById(R.id.photo)).getDrawable());
        assertEquals(View.VISIBLE, page.findViewById(R.id.caption_layout).getVisibility());

        // The captions menu item hides the caption block on the current page.
        shadowOf(controller.get()).clickMenuItem(R.id.captions);
        assertEquals(View.GONE, page.findViewById(R.id.caption_layout).getVisibility());

        // The activity is saved and torn down, and a new one is created from the saved bundle. The
        // caption block must still be hidden, so the toggle has to be kept in the saved state.
        final Bundle saved = new Bundle();
        controller.saveInstanceState(saved).pause().stop().destroy();
        final Gallery224796_Content recreated = Robolectric.buildActivity(Gallery224796_Content.class,
                new Intent().putExtra("index_position", 1)).setup(saved).get();
        Host.idle(300);
        page = currentPage(recreated);
        assertEquals(View.GONE, page.findViewById(R.id.caption_layout).getVisibility());
    }

    @Test
    public void wallpaperAsksForStorageThenExportsAndOffersTheChooser() throws Exception {
        final Gallery224796_Content pager = openPager(3);
        // Without the storage permission, the wallpaper item only requests WRITE_EXTERNAL_STORAGE,
        // and Robolectric records this as a permission-request activity.
        shadowOf(pager).clickMenuItem(R.id.set_as_wallpaper);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(pager).getLastRequestedPermission().requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(pager).getNextStartedActivity().getAction());

        // Granting the permission and answering request code 2 resumes the export. It must write
        // the photo's exact bytes to wallpaper.png in a named folder under Pictures, then start a
        // chooser that wraps ATTACH_DATA.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pager.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Orchidaceae - HD Wallpapers");
        assertArrayEquals(asset(FOLDER + "orchid_04.png"), Files.readAllBytes(new File(folder, "wallpaper.png").toPath()));
        final Intent chooser = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_ATTACH_DATA, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // A second export must not overwrite the first file: it writes wallpaper1.png next to it.
        shadowOf(pager).clickMenuItem(R.id.set_as_wallpaper);
        assertTrue(new File(folder, "wallpaper1.png").exists());
    }

    @Test
    public void theGridExplainsBeforeAskingAndThenExports() {
        final Gallery224796 grid = Robolectric.buildActivity(Gallery224796.class).setup().get();
        // With a rationale due, the grid first shows a dialog; only its positive button leads to
        // the permission request with code 2.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        grid.onContextItemSelected(menuItem(1, 0));
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(grid).getNextStartedActivity().getAction());

        // Once the permission is granted, the grid goes on to the chooser, as the pager does.
        grid.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(grid).getNextStartedActivity().getAction());
    }

    @Test
    @Config(shadows = WallpaperHost.class)
    public void theSuccessToastFollowsOnlyARequestedChange() throws Exception {
        final Gallery224796_Content pager = openPager(0);
        // A wallpaper change that the pager did not ask for must show no toast.
        pager.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        Host.idle(0);
        assertNull(ShadowToast.getLatestToast());

        // Without an app for the chooser, the photo is set as wallpaper directly.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // WallpaperHost must receive the bytes of the first photo, because the pager was opened at
        // index 0.
        shadowOf(pager).clickMenuItem(R.id.set_as_wallpaper);
        assertArrayEquals(asset(FOLDER + "orchid_01.png"), WallpaperHost.wallpaper);
        // The first change broadcast after the request shows one success toast. A second broadcast
        // adds none, so each request is answered once.
        pager.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        Host.idle(0);
        assertEquals(pager.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        pager.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        Host.idle(0);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void bothSharesHandOverThePhotosBytes() throws Exception {
        final Gallery224796 grid = Robolectric.buildActivity(Gallery224796.class).setup().get();
        // Group 3 with item 1 must share orchid_02.png through a content URI on the file asset
        // provider, and opening that URI must return the asset's bytes.
        grid.onContextItemSelected(menuItem(3, 1));
        Uri shared = ((Intent) shadowOf(grid).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.mivorio.dev916422.app1062602.provider.FileAssetProvider/" + FOLDER + "orchid_02.png", shared.toString());
        assertArrayEquals(asset(FOLDER + "orchid_02.png"), bytes(grid.getContentResolver().openInputStream(shared)));

        final Gallery224796_Content pager = openPager(2);
        // The pager's share item uses a URI under a different authority, yet its stream must still
        // give the bytes of orchid_03.png, the photo at index 2.
        shadowOf(pager).clickMenuItem(R.id.share);
        shared = ((Intent) shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mivorio.dev916422.app1062602.provider", shared.getAuthority());
        assertArrayEquals(asset(FOLDER + "orchid_03.png"), bytes(pager.getContentResolver().openInputStream(shared)));

        // A long press on the photo offers the same two actions; Share hands over the same photo.
        assertTrue(currentPage(pager).findViewById(R.id.photo).performLongClick());
        // The long press shows a platform AlertDialog rather than the support one. Its list must
        // hold the wallpaper label first and the share label second.
        final android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        final ListAdapter items = menu.getListView().getAdapter();
        assertEquals(2, items.getCount());
        assertEquals(pager.getString(R.string.photo_context_menu_wallpaper), items.getItem(0).toString());
        assertEquals(pager.getString(R.string.photo_context_menu_share), items.getItem(1).toString());
        // Item 1 is Share, so its stream must again hold orchid_03.png.
        shadowOf(menu).clickOnItem(1);
        shared = ((Intent) shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(asset(FOLDER + "orchid_03.png"), bytes(pager.getContentResolver().openInputStream(shared)));
    }
}
