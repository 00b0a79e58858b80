/*
 * Object pool that creates PaletteArray instances of one fixed capacity and resets each one for
 * reuse.
 */
package com.mivorio.dev916422.app1062602;

import android.support.v7.widget.RecyclerView;

public final class PaletteArrayPool extends ObjectPool {
    private int capacity;
    public RecyclerView.AdapterDataObserver dataObserver;

    public PaletteArrayPool(int capacity) {
        this.capacity = capacity;
    }

    @Override
    protected final Object[] newArray(int size) {
        return new PaletteArray[size];
    }

    @Override
    protected final Object newInstance() {
        return new PaletteArray(capacity);
    }

    @Override
    protected final void resetInstance(Object instance) {
        final PaletteArray paletteArray = (PaletteArray) instance;
        // Nulls the slots from size-1 down to 0, leaving size at 0 and keeping the allocated
        // array. Example: size 3 clears slots 2, 1 and 0.
        if (paletteArray.palettes != null)
            while (paletteArray.size > 0)
                paletteArray.palettes[--paletteArray.size] = null;
    }
}
