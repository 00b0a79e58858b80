package com.mivorio.dev916422.app1062602;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public final class BrowserUtils {
    /**
     * Opens the URL in whatever app views it; throws ActivityNotFoundException when none does.
     */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Wallpapers can't be set before WallpaperManager (API 5).
     */
    public static boolean isWallpaperUnsupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }
}
