/*
 * Puts a loaded bitmap into a PhotoView, but only while the view's tag still matches the tag this
 * callback was created with.
 */
package com.mivorio.dev916422.app1062602;

import android.graphics.drawable.BitmapDrawable;

import com.github.chrisbanes.photoview.PhotoView;

import java.lang.ref.SoftReference;

public final class PhotoViewLoadCallback implements BitmapLoader.Callback {

    /**
     * A soft reference, so a pending load does not keep the view from being collected.
     */
    private final SoftReference<PhotoView> viewRef;
    private final String tag;

    public PhotoViewLoadCallback(PhotoView photoView, String tag) {
        this.viewRef = new SoftReference<>(photoView);
        this.tag = tag;
    }

    @Override
    public final void onBitmapLoaded(final BitmapDrawable loadedDrawable) {
        final PhotoView view = this.viewRef.get();

        if (view != null) {
            final Object tag = view.getTag();
            if (tag instanceof String) {
                final String tagString = (String) tag;
                // The comparison ignores case, and a view tagged with anything other than a String
                // is never updated.
                if (tagString.equalsIgnoreCase(this.tag)) {
                    view.setImageDrawable(loadedDrawable);
                    // Clearing the tag makes any later callback carrying the same tag skip this
                    // view.
                    view.setTag(null);
                }
            }
        }
    }
}
