/*
 * Shows a grid of photo thumbnails bundled as app assets and lets the user open a photo, set it as
 * wallpaper, or share it. onCreate sizes square cells from the display and attaches a
 * PhotoAdapter, whose holders send taps to onSelected and build a context menu whose item id is
 * the adapter position and whose group id picks the action (1 wallpaper, 3 share). For wallpaper,
 * onContextItemSelected saves the position and may ask for storage permission, and
 * onRequestPermissionsResult resumes with applyAsWallpaper. That method either streams the asset
 * straight to WallpaperManager or exports it with exportPhoto and offers an ACTION_ATTACH_DATA
 * chooser. The wallpaperPending flag is shared with WallpaperReceiver, which is registered in
 * onCreate and unregistered in onDestroy, so a toast appears after a direct wallpaper change.
 */
package com.mivorio.dev916422.app1062602;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery224796 extends MivorioActivity implements SelectionListener {

    /**
     * Request code used by the rationale dialog's OK button; the wallpaper menu case sets it to 2
     * so the result reaches case 2 of onRequestPermissionsResult.
     */
    int permissionRequestCode;

    /**
     * Computed once when the class loads; it gates the wallpaper menu entry, the holders' context
     * menu listener and all of applyAsWallpaper.
     */
    private static boolean wallpaperEnabled = !BrowserUtils.isWallpaperUnsupported();

    /**
     * Never reassigned in this class; together with wallpaperEnabled it decides whether holders
     * register a context menu listener at all.
     */
    private static boolean shareEnabled = true;

    /**
     * Shared by every instance and used here only by isNavigationEnabled.
     */
    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();

    /**
     * Position saved before a permission request so that, after the grant arrives asynchronously,
     * the wallpaper is applied to the same photo.
     */
    private int pendingItemIndex;

    /**
     * Export a photo from the app to the public photo library.  The flag setAsWallpaper is used to
     * tell whether the photo is being saved for the purpose of setting it as a wallpaper, or
     * simply as an export the user initiated.
     */
    private Uri exportPhoto(int itemIndex, boolean setAsWallpaper) {
        // The path is relative to the assets root and is "" when the photo_files entry is empty,
        // in which case the method returns null below.
        String assetPath = getPhotoPath(itemIndex);

        Uri sourceUri = null;
        if (assetPath != "") {
            // The relative asset path is parsed as a Uri only so that its last segment, the bare
            // file name, can be taken from it.
            sourceUri = Uri.parse(assetPath);

            File targetFile = null;
            Uri targetUri = null;
            if (sourceUri != null) {
                String fileName = sourceUri.getLastPathSegment();
                // The extension keeps its dot: for "rose.jpg" lastIndexOf gives 4 and substring
                // yields ".jpg".
                String extension = fileName.substring(fileName.lastIndexOf("."));

                // Wallpapers are saved under the generic name "wallpaper", keeping the original extension.
                if (setAsWallpaper) {
                    // Wallpaper exports drop the photo's own name, so "rose.png" is saved as
                    // "wallpaper" + ".png" and then numbered by buildUniqueFileUri if that name is
                    // taken.
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    // Plain exports keep the photo's own name and extension; only an empty name
                    // falls back to "image.jpg".
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }

                File publicPhotoFolder;

                // Use the public pictures directory where the API provides it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // The app's subfolder is placed under the shared Pictures directory so gallery
                    // apps can find the exported files.
                    publicPhotoFolder = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Orchidaceae - HD Wallpapers");
                } else {
                    // Older versions: build the pictures path by hand.
                    publicPhotoFolder = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "Orchidaceae - HD Wallpapers");
                }

                // Create the folder if it is not already there.
                if (!publicPhotoFolder.exists()) {
                    // mkdirs also creates any missing parent folders along the path.
                    publicPhotoFolder.mkdirs();
                }

                String imageFileUri = null;
                String folderPath = publicPhotoFolder.getAbsolutePath();
                if (folderPath != null) {
                    imageFileUri = buildUniqueFileUri(folderPath, fileName, extension);
                }

                if (imageFileUri != null) {
                    targetUri = Uri.parse(imageFileUri);
                    if (targetUri != null) {
                        // The URI path is the absolute file path of the chosen name, used as the
                        // copy target.
                        targetFile = new File(targetUri.getPath());
                    }
                }

                if (targetFile != null) {
                    // AssetManager.openFd throws an IOException for an asset it cannot open as a
                    // descriptor; that lands in the catch below and the scan broadcast is skipped.
                    try {
                        // Copy the data from the asset
                        copyStream(getResources().getAssets().openFd(assetPath), targetFile);

                        // Ask the media scanner to index the new file.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
                    } catch (IOException e) {
                        // The failure is only printed, and targetUri is still returned below.
                        e.printStackTrace();
                    }
                }
            }

            // Returned for any non-empty asset path, even when the copy failed, so callers check
            // the file itself (applyAsWallpaper tests exists()) rather than trusting the URI
            // alone.
            return targetUri;
        }

        return null;
    }

    /**
     * Tries the base name first, then numbered names starting at 1: if "wallpaper.jpg" and
     * "wallpaper1.jpg" exist, the loop stops at "wallpaper2.jpg". Checking for a free name and
     * writing the file happen in separate steps.
     */
    private static String buildUniqueFileUri(String folderPath, String fileName, String extension) {
        String uniqueFileName = fileName + extension;
        File file = new File(folderPath, uniqueFileName);
        int counter = 0;

        while (file.exists()) {
            counter++;
            uniqueFileName = fileName + counter + extension;
            file = new File(folderPath, uniqueFileName);
        }

        return "file://" + folderPath + File.separator + uniqueFileName;
    }

    /**
     * Copy the contents of a file descriptor to a file
     *
     * @throws IOException
     */
    private static void copyStream(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        // Copies in 8 KB chunks; an IOException is printed and rethrown so exportPhoto can skip
        // the media scan.
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            int len = 0;
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, and only len bytes are written per pass, so a
            // short final chunk is written exactly.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output flushes its remaining bytes to the file, so a failure
            // there is rethrown like a read or write failure.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Get the asset path for a photo from the string array
     */
    private String getPhotoPath(int itemIndex) {
        // The array is read on each call and indexed directly, so itemIndex must be in range.
        // Positions come from the adapter, which reads photo_index_files, so both arrays must list
        // the photos in the same order.
        String[] photoFiles = getResources().getStringArray(R.array.Gallery224796_photo_files);
        if (photoFiles[itemIndex] != "") {
            // The same assets folder layout is built in PhotoAdapter.onBindViewHolder from the
            // index array's names.
            return "Gallery224796" + File.separator + "gallery_1062602_916422_224796" + File.separator + photoFiles[itemIndex];
        }

        return "";
    }

    /**
     * Raised just before this activity calls setStream and lowered on failure or once the toast is
     * shown; the chooser path never sets it.
     */
    private boolean wallpaperPending = false;
    /**
     * One final instance, so the receiver unregistered in onDestroy is the same one registered in
     * onCreate.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Shows a toast once a wallpaper set by this activity has been applied.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // Every wallpaper-changed broadcast arrives here, including changes made by other
            // apps; the flag limits the toast to changes this activity started, and clearing it
            // shows the toast once.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Set a wallpaper from this image.  On older devices without the chooser this sets the image as the
     * device wallpaper directly.  Otherwise it exports the image and opens a chooser for applying it.
     */
    private void applyAsWallpaper(int itemIndex) {
        if (wallpaperEnabled) {
            // The direct path is used only below Gingerbread when the helper reports no chooser;
            // every other device takes the export-and-chooser path below.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !PermissionHelper.isChooserAvailable()) {
                String assetPath = getPhotoPath(itemIndex);
                if (assetPath != "") {
                    // Apply the image as the wallpaper directly.
                    try {
                        // Set before setStream so the wallpaper-changed broadcast that follows
                        // finds it raised.
                        wallpaperPending = true;
                        InputStream assetInputStream = getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(assetInputStream);
                        } finally {
                            // The inner finally closes the asset stream whether setStream succeeds
                            // or throws; an IOException from either reaches the outer catch.
                            assetInputStream.close();
                        }
                    } catch (IOException e) {
                        // Lowered again so that a later, unrelated wallpaper change shows no
                        // success toast.
                        wallpaperPending = false;

                        // Display an error toast if failed to set
                        Toast toast = Toast.makeText(Gallery224796.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    // Export the photo and let the system handle setting it.
                    String assetPath = getPhotoPath(itemIndex);
                    if (assetPath != "") {
                        // wallpaperEnabled is true on this path, so the file is exported under the
                        // "wallpaper" name.
                        Uri resultUri = exportPhoto(itemIndex, wallpaperEnabled);

                        File snapshotFile = new File(resultUri.getPath());
                        String absPath = snapshotFile.getAbsolutePath();

                        // Find the exported file in the media store, or add it.
                        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{absPath}, null);
                        Uri contentUri = null;
                        // The first matching row's _ID gives a content URI such as
                        // EXTERNAL_CONTENT_URI/42. If the scanner has not indexed the file yet but
                        // it exists, a row holding only its path is inserted instead.
                        if (c != null && c.moveToFirst()) {
                            int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (snapshotFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, absPath);
                            contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // The cursor is only needed for the id, so it is closed after both
                        // branches.
                        if (c != null) {
                            c.close();
                        }

                        if (contentUri != null) {
                            // ACTION_ATTACH_DATA with an image content URI is the platform's "set
                            // as" request; apps that handle it can apply the image as wallpaper.
                            Intent i = new Intent(Intent.ACTION_ATTACH_DATA);
                            i.setDataAndType(contentUri, "image/*");
                            i.putExtra("mimeType", "image/*");
                            // The grant flags let whichever app the user picks open the content
                            // URI.
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooserIntent = Intent.createChooser(i, getString(R.string.set_as_chooser_title));
                            // Start the chooser in a new task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try {
                                startActivity(chooserIntent);
                                // Returning here skips the direct fallback once an app has been
                                // chosen.
                                return;
                            } catch (ActivityNotFoundException ex) {
                                // With no app to handle the chooser, the helper's own fallback is
                                // preferred when it reports one; otherwise the asset is set
                                // directly as below.
                                if (PermissionHelper.hasChooserFallback()) {
                                    PermissionHelper.showChooserFallback(this);
                                    return;
                                }

                                // Fall back to setting the wallpaper directly
                                try {
                                    // Mirrors the direct branch above, including raising and
                                    // lowering wallpaperPending around setStream.
                                    if (assetPath != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream assetInputStream = getResources().getAssets().open(assetPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(assetInputStream);
                                            } finally {
                                                assetInputStream.close();
                                            }
                                        } catch (IOException e) {
                                            wallpaperPending = false;
                                            String toastText = getString(R.string.failed_to_set_wallpaper);
                                            Toast toast = Toast.makeText(Gallery224796.this, toastText, Toast.LENGTH_LONG);
                                            toast.show();
                                        }
                                    }
                                } catch (NullPointerException npe) {
                                    // There is nothing to do in this case.
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adapter that shows the photo thumbnails.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private SelectionListener clickListener;
        String[] photoFiles;
        Resources resources;
        private int thumbnailSize;
        /**
         * Thumbnails come from the photo_index_files array, not the photo_files array that
         * getPhotoPath uses for export and sharing.
         */
        int photoIndexResId = R.array.Gallery224796_photo_index_files;

        /**
         * Obtained through getInstance, so the cache may be shared beyond this adapter.
         */
        private ImageCache imageCache = null;

        private final LayoutInflater inflater;

        public PhotoAdapter(Context context, int thumbnailSize, SelectionListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoIndexResId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            // The item count is the length of the index array, so context-menu positions range
            // over that array.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Holders are created only by onCreateViewHolder, so each one is a PhotoHolder.
            final PhotoHolder photoHolder = (PhotoHolder) holder;
            if (photoHolder == null || photoHolder.thumbnail == null) {
                return;
            }

            String assetPath = "Gallery224796" + File.separator + "gallery_1062602_916422_224796" + File.separator + photoFiles[position];
            final ImageLoadTask task = new ImageLoadTask(photoHolder.thumbnail, assetPath);
            // The tag records which path this recycled view now expects; it is cleared when a
            // cached drawable is applied at once.
            photoHolder.thumbnail.setTag(assetPath);
            // When loadDrawable returns null, nothing is set here and the view keeps its tag while
            // the task it was given does the loading.
            final BitmapDrawable drawable = imageCache.loadDrawable(assetPath, task);
            if (drawable != null) {
                photoHolder.thumbnail.setImageDrawable(drawable);
                photoHolder.thumbnail.setTag(null);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            // Every holder gets the square size computed in onCreate.
            return new PhotoHolder(itemView, thumbnailSize, clickListener);
        }


        public static final class PhotoHolder
                extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private SelectionListener clickListener;

            public PhotoHolder(View itemView, int thumbnailSize,
                               SelectionListener clickListener) {
                super(itemView);

                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                // Long-press menus are registered only if at least one of the two actions is
                // enabled.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Each thumbnail becomes a square of thumbnailSize pixels, so the grid columns
                    // fill the screen width.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a layout is
                    // pending, and that value is passed on unchanged.
                    int position = getAdapterPosition();
                    clickListener.onSelected(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each entry's item id, which onContextItemSelected reads
                // back; -1 entries are ignored there.
                final int position = this.getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }

            }
        }
    }

    @Override
    public final void onSelected(int id) {
        try {
            // The content activity is found by name at run time; if the class is missing, the tap
            // does nothing.
            Class contentScrollerClass = Class.forName("com.mivorio.dev916422.app1062602.Gallery224796_Content");
            Intent intent = new Intent(Gallery224796.this, contentScrollerClass);
            // CLEAR_TOP reuses an existing instance of the target in this task and finishes the
            // activities above it; "index_position" carries the tapped position.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", id);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException cnfe) {
        }
    }

    @Override
    protected final boolean isRootActivity() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        // The list of activity class names comes from a string-array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Photo Index";
    }

    @Override
    protected final String getHeaderTitle() {
        return getString(R.string.Gallery224796_activity_title);
    }

    @Override
    protected final boolean isNavigationEnabled() {
        // Asks the shared helper with the key "none".
        return activityHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setupContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public final void setupAds() {
        super.setupAds();
        // onCreate calls the same loader for the same contentAdLayout.
        AdBannerLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * -1 means the theme index has not been read yet.
     */
    int themeIndex = -1;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent result;
        // The item id is the adapter position stored by PhotoHolder.onCreateContextMenu.
        int position = item.getItemId();
        if (position != -1) {

            switch (item.getGroupId()) {

                case (1): {
                    if (wallpaperEnabled) {
                        // The request code and position are saved first so that both permission
                        // routes can resume through onRequestPermissionsResult.
                        permissionRequestCode = 2;
                        pendingItemIndex = position;
                        // With the permission already granted, the wallpaper is applied at once
                        // and the method returns true.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                PackageManager.PERMISSION_GRANTED) {

                            // Explain why the permission is needed before asking again.
                            if (ActivityCompat.
                                    shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                String message = getString(R.string.file_save_permission_request);

                                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Uses the field, which is 2 at this point, so the
                                                // result is handled by case 2 of
                                                // onRequestPermissionsResult.
                                                ActivityCompat.requestPermissions(Gallery224796.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                        }
                                    }
                                };

                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, onClickListener)
                                        .setNegativeButton(android.R.string.cancel, onClickListener)
                                        .create()
                                        .show();


                            } else {
                                // The literal 2 matches the case in onRequestPermissionsResult,
                                // the same as the field used by the dialog route.
                                ActivityCompat.requestPermissions(Gallery224796.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        } else {
                            applyAsWallpaper(position);
                            return true;
                        }


                    }
                }
                // When a permission request is still pending, case 1 falls through to here. The
                // method then returns true after the switch.
                case (2): {

                    break;
                }
                case (3): {
                    result = null;
                    if (shareEnabled) {
                        Intent shareImageIntent = new Intent(Intent.ACTION_SEND);
                        // The MIME type is fixed to JPEG whatever the photo's extension.
                        shareImageIntent.setType("image/jpeg");

                        String assetPath = getPhotoPath(position);
                        if (assetPath != "") {
                            // The asset path is appended to the app's own provider authority, for
                            // example …FileAssetProvider/Gallery224796/gallery_…/rose.jpg.
                            shareImageIntent.putExtra(Intent.EXTRA_STREAM,
                                    Uri.parse("content://com.mivorio.dev916422.app1062602.provider.FileAssetProvider/"
                                            + assetPath));

                            result = Intent.createChooser(shareImageIntent,
                                    getString(R.string.share_using));
                        }
                    } else {
                        result = null;
                    }

                    // With an empty asset path or sharing disabled nothing is started, but the
                    // selection still counts as handled.
                    if (result != null) {

                        startActivity(result);

                    }
                    return true;
                }


                default:
                    // Groups other than 1, 2 and 3 go to the base activity.
                    return super.onContextItemSelected(item);
            }

            return true;
        }

        // Entries whose position was -1 are not handled here and go to the base activity.
        return super.onContextItemSelected(item);
    }

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter photoAdapter;

    private int lastPosition = -1;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Registered before the receiver can be needed and removed in onDestroy; it listens for
        // every wallpaper change.
        registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));

        // Look up the theme index once.
        if (themeIndex == -1) {
            // The field starts at -1 in each new instance, so the theme index is read once per
            // activity instance.
            themeIndex = ActivityIntents.getThemeIndex(this);
        }

        // Set the title of this activity to the title in the resources
        setActivityTitle(R.string.Gallery224796_activity_title);

        // Without a recycler view in the layout, no grid is built, but the ad banner still loads.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // On a 1080x1920 screen: min(360, 640) = 360, span 1080/360 = 3, the exact quotient
            // 3.0 adds nothing, so cells stay 360. On a 1000-wide portrait screen: 333, span 3,
            // 3.003 > 3 makes it 4, and cells become 1000/4 = 250.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / thumbnailSize;
            // Comparing against the exact quotient adds a column whenever the integer division
            // dropped a remainder. The line after the check then shrinks the cells to fill the width.
            if (spanCount < (double) display.getWidth() / thumbnailSize) {
                spanCount += 1;
            }
            thumbnailSize = display.getWidth() / spanCount;

            // Item changes do not change the RecyclerView's own size.
            recyclerView.setHasFixedSize(true);

            // layoutMode is never changed from 1 in this class, so the grid branch is the one
            // used; 0 and any other value give a single-column list.
            switch (layoutMode) {
                case (0): {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case (1): {
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                }
                default: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }

            recyclerView.setLayoutManager(layoutManager);
            // The activity itself is the selection listener, so taps come back to onSelected.
            photoAdapter = new PhotoAdapter(this, thumbnailSize, this);

            // The padding decoration is added only for the grid, matching layout mode 1.
            if (layoutMode == 1) {
                // Add padding between the parent and each cell
                recyclerView.addItemDecoration(new PaddingItemDecoration(this));
            }

            recyclerView.setAdapter(photoAdapter);
        }
        AdBannerLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    private int thumbnailSize = 0;
    private int spanCount = 0;
    /**
     * 1 selects the GridLayoutManager in onCreate and turns on the padding decoration.
     */
    private int layoutMode = 1;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; the same final instance is removed.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only the first permission is checked because the request asked for
                    // WRITE_EXTERNAL_STORAGE alone; a denial does nothing and shows no message.
                    applyAsWallpaper(pendingItemIndex);
                }
                return;
            }

            default:
                // Request codes other than 2 are left to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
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
