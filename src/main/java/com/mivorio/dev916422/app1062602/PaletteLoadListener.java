package com.mivorio.dev916422.app1062602;

/**
 * PaletteTarget only calls onPaletteLoaded.
 */
public interface PaletteLoadListener {
    void onPaletteLoaded(android.support.v7.d.b palette);

    void onPaletteIndexed(android.support.v7.d.b palette, int position);
}
