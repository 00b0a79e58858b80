/*
 * Fixed-capacity store of palettes, indexed by position. The backing array is allocated on the
 * first set. size is one past the highest position that ever received a non-null palette, and
 * reads at or beyond it return null. PaletteArrayPool empties an instance by clearing the slots
 * below size.
 */
package com.mivorio.dev916422.app1062602;

import java.util.Arrays;

public final class PaletteArray implements PaletteStore {

    /**
     * Length of the backing array; writes at or beyond it are dropped silently.
     */
    private int capacity;
    android.support.v7.graphics.Palette[] palettes;
    int size;

    public PaletteArray() {
        this(10);
    }

    public PaletteArray(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public final android.support.v7.graphics.Palette getPalette(int position) {
        // Null is returned before allocation and outside 0 to size-1, so no read can go out of
        // bounds.
        if (position < 0 || position >= size || palettes == null)
            return null;

        return palettes[position];
    }

    @Override
    public final void setPalette(int position, android.support.v7.graphics.Palette palette) {
        if (position < 0 || position >= capacity)
            return;

        if (palettes == null)
            palettes = new android.support.v7.graphics.Palette[capacity];

        palettes[position] = palette;
        // Example: on an empty array, setPalette(3, p) gives size 4, and positions 0 to 2 read
        // null. Setting null never lowers size.
        if (palette != null && position >= size)
            size = position + 1;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj == null)
            return false;
        if (!getClass().equals(obj.getClass()))
            return false;

        final PaletteArray other = (PaletteArray) obj;
        // Arrays.equals also compares lengths, so two allocated arrays of different capacity never
        // match.
        return EqualityUtils.equal(size, other.size) && Arrays.equals(palettes, other.palettes);
    }

    @Override
    public final int hashCode() {
        int result = 23;

        result = HashUtils.hash(result, size);
        result = HashUtils.hash(result, palettes);
        return result;
    }

    @Override
    public final String toString() {
        String result = getClass().getName() + "{";
        // Only slots below size are listed, each as index:palette or index:null.
        for (int i = 0; i < size; i++) {

            if (i > 0)
                result += ", ";

            if (palettes[i] == null)
                result += "" + i + ":null";
            else
                result += "" + i + ":" + palettes[i].toString();
        }

        return result + "}";
    }
}
