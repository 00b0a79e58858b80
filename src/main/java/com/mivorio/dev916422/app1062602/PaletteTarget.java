/*
 * Glide target that passes a loaded Palette to a PaletteLoadListener; failures and clears only run
 * the base behaviour.
 */
package com.mivorio.dev916422.app1062602;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.BaseTarget;

public final class PaletteTarget extends BaseTarget {
    private final int width;
    private final int height;
    PaletteLoadListener listener;

    public PaletteTarget(PaletteLoadListener listener) {
        // Integer.MIN_VALUE is Glide's original-size value, so no particular width or height is
        // requested.
        this(listener, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    private PaletteTarget(PaletteLoadListener listener, int width, int height) {
        this.listener = listener;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void getSize(com.bumptech.glide.request.target.SizeReadyCallback cb) {
        // The dimensions are checked on every size request, and invalid ones throw instead of
        // calling back.
        if (com.bumptech.glide.util.Util.isValidDimensions(width, height))
            cb.onSizeReady(width, height);
        else
            throw new IllegalArgumentException("Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given" + " width: " + width + " and height: " + height + ", either provide dimensions in the constructor" + " or call override()");
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
        // The resource is cast without a check, so anything other than a Palette throws
        // ClassCastException here.
        android.support.v7.graphics.Palette palette = (android.support.v7.graphics.Palette) resource;
        // Without a listener the palette is dropped, and onPaletteIndexed is not called here.
        if (listener != null)
            listener.onPaletteLoaded(palette);
    }

    @Override
    public final void onLoadCleared(Drawable errorDrawable) {
        super.onLoadCleared(errorDrawable);
    }

    @Override
    public final void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
    }
}
