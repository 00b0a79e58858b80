package com.mivorio.dev916422.app1062602;

import android.app.Activity;

/**
 * Answers for the wallpaper flow: the ATTACH_DATA chooser is always available, and there is no
 * other way to offer when it can't be started, so the flow sets the wallpaper itself.
 */
public final class PermissionHelper {
    public static boolean isChooserAvailable() {
        return true;
    }

    public static boolean hasChooserFallback() {
        return false;
    }

    public static void showChooserFallback(Activity activity) {
    }
}
