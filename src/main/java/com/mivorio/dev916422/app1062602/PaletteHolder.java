package com.mivorio.dev916422.app1062602;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Static fields are not serialized, so swatchKeys is rebuilt in every process and only palette is
 * written.
 */
final class PaletteHolder implements Serializable {
    /**
     * Maps a field-derived string to each standard and custom target. Two targets with identical
     * field values get the same key, and the later put replaces the earlier one.
     */
    private static final Map<String, android.support.v7.d.c> swatchKeys = new HashMap<String, android.support.v7.d.c>();

    static {
        swatchKeys.put(swatchKey(android.support.v7.d.c.b), android.support.v7.d.c.b);
        swatchKeys.put(swatchKey(android.support.v7.d.c.a), android.support.v7.d.c.a);
        swatchKeys.put(swatchKey(android.support.v7.d.c.c), android.support.v7.d.c.c);
        swatchKeys.put(swatchKey(android.support.v7.d.c.e), android.support.v7.d.c.e);
        swatchKeys.put(swatchKey(android.support.v7.d.c.f), android.support.v7.d.c.f);
        swatchKeys.put(swatchKey(android.support.v7.d.c.d), android.support.v7.d.c.d);
        swatchKeys.put(swatchKey(CustomPaletteTargets.FIRST), CustomPaletteTargets.FIRST);
        swatchKeys.put(swatchKey(CustomPaletteTargets.SECOND), CustomPaletteTargets.SECOND);
        swatchKeys.put(swatchKey(CustomPaletteTargets.THIRD), CustomPaletteTargets.THIRD);
        swatchKeys.put(swatchKey(CustomPaletteTargets.FOURTH), CustomPaletteTargets.FOURTH);
        swatchKeys.put(swatchKey(CustomPaletteTargets.FIFTH), CustomPaletteTargets.FIFTH);
        swatchKeys.put(swatchKey(CustomPaletteTargets.SIXTH), CustomPaletteTargets.SIXTH);
        swatchKeys.put(swatchKey(CustomPaletteTargets.SEVENTH), CustomPaletteTargets.SEVENTH);
        swatchKeys.put(swatchKey(CustomPaletteTargets.EIGHTH), CustomPaletteTargets.EIGHTH);
    }

    android.support.v7.d.b palette;

    public PaletteHolder(android.support.v7.d.b palette) {
        this.palette = palette;
    }

    private static String swatchKey(android.support.v7.d.c swatch) {
        // The field order is part of every key, so reordering it changes all keys.
        return swatch.j + "_" + swatch.i[2] + "_" + swatch.i[1] + "_"
                + swatch.h[0] + "_" + swatch.h[1] + "_" + swatch.h[2] + "_"
                + swatch.i[0] + "_" + swatch.g[0] + "_" + swatch.g[1] + "_"
                + swatch.g[2];
    }
}
