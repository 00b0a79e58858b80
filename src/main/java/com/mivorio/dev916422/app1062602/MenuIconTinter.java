/*
 * Tints a menu item's icon with one color, skipping a null item or an item without an icon.
 */
package com.mivorio.dev916422.app1062602;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.MenuItem;

public final class MenuIconTinter {
    public static void tintIcon(MenuItem menuItem, int color) {
        if (menuItem != null) {
            final Drawable menuIcon = menuItem.getIcon();

            if (menuIcon != null) {
                final Drawable menuItemIcon = DrawableCompat.wrap(menuIcon);
                // Mutating the wrapped drawable keeps the tint from reaching other places that
                // share the same icon.
                DrawableCompat.setTint(menuItemIcon.mutate(), color);
                menuItem.setIcon(menuItemIcon);
            }
        }
    }
}
