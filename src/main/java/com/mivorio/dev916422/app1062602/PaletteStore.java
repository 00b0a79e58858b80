/*
 * Get and set palettes by position, as backed by PaletteArray.
 */
package com.mivorio.dev916422.app1062602;

public interface PaletteStore {
    android.support.v7.graphics.Palette getPalette(int position);

    void setPalette(int position, android.support.v7.graphics.Palette palette);
}
