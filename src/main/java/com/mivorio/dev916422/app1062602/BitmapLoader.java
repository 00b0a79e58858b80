package com.mivorio.dev916422.app1062602;

import android.graphics.drawable.BitmapDrawable;

/**
 * Loading of bitmaps off the main thread (see ImageCache).
 */
public interface BitmapLoader {
    /**
     * Called on the main thread with the loaded bitmap.
     */
    interface Callback {
        void onBitmapLoaded(BitmapDrawable drawable);
    }
}
