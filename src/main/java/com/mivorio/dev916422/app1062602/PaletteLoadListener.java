/*
 * Receives a loaded palette, either on its own or together with a list position.
 */
package com.mivorio.dev916422.app1062602;

public interface PaletteLoadListener {
    void onPaletteLoaded(android.support.v7.graphics.Palette palette);

    void onPaletteIndexed(android.support.v7.graphics.Palette palette, int position);
}
