package com.mivorio.dev916422.app1062602;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Puts a loaded thumbnail into its grid cell while the cell's tag still names it.
 */
public final class ImageLoadTask implements BitmapLoader.Callback {
    private final WeakReference<ImageView> viewRef;
    private final String tag;

    public ImageLoadTask(ImageView imageView, String tag) {
        this.viewRef = new WeakReference<>(imageView);
        this.tag = tag;
    }

    @Override
    public final void onBitmapLoaded(BitmapDrawable drawable) {
        final ImageView view = viewRef.get();
        if (view != null && tag.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            view.setTag(null);
        }
    }
}
