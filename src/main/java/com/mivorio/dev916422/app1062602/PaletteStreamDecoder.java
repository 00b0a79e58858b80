/*
 * Glide decoder that yields a Palette from either an image stream or a stream written by
 * PrefixedPaletteEncoder. One peeked byte decides which. A zero marks a stored palette: the marker
 * is consumed and the rest goes to paletteDecoder. Any other byte means the stream is decoded as a
 * bitmap, and a palette is computed from it using the eight custom targets.
 */
package com.mivorio.dev916422.app1062602;

import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.SimpleResource;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PaletteStreamDecoder implements com.bumptech.glide.load.ResourceDecoder {
    private final com.bumptech.glide.load.ResourceDecoder<InputStream, android.support.v7.graphics.Palette> paletteDecoder;
    private final com.bumptech.glide.load.ResourceDecoder<InputStream, Bitmap> bitmapDecoder;

    public PaletteStreamDecoder(com.bumptech.glide.load.ResourceDecoder<InputStream, android.support.v7.graphics.Palette> paletteDecoder,
            com.bumptech.glide.load.ResourceDecoder<InputStream, Bitmap> bitmapDecoder) {
        this.paletteDecoder = paletteDecoder;
        this.bitmapDecoder = bitmapDecoder;
    }

    @Override
    public final com.bumptech.glide.load.engine.Resource decode(Object source, int width, int height) throws IOException {
        return decodeStream((InputStream) source, width, height);
    }

    private com.bumptech.glide.load.engine.Resource<android.support.v7.graphics.Palette> decodeStream(InputStream is, int width, int height) throws IOException {
        // Peeking needs mark and reset, and BufferedInputStream supplies them when the source
        // stream lacks them.
        if (!is.markSupported())
            is = new BufferedInputStream(is);

        if (!is.markSupported())
            throw new IllegalArgumentException("Cannot peek");

        is.mark(1);
        // An empty stream reads -1, which is not 0, so it takes the bitmap path.
        final boolean isBitmap = is.read() != 0;
        is.reset();

        if (isBitmap) {
            // bitmap
            final com.bumptech.glide.load.engine.Resource<Bitmap> input = bitmapDecoder.decode(is, width, height);
            try {
                // Only the eight custom targets are used; the builder's default targets are
                // cleared.
                android.support.v7.graphics.Palette palette = new android.support.v7.graphics.Palette.Builder(input.get()).clearTargets().addTarget(CustomPaletteTargets.FIRST).addTarget(CustomPaletteTargets.SECOND)
                        .addTarget(CustomPaletteTargets.THIRD).addTarget(CustomPaletteTargets.FOURTH).addTarget(CustomPaletteTargets.FIFTH).addTarget(CustomPaletteTargets.SIXTH).addTarget(CustomPaletteTargets.SEVENTH)
                        .addTarget(CustomPaletteTargets.EIGHTH).generate();
                // If every color was filtered out, as can happen with a nearly all-black or
                // all-white image, the palette is built again with the default filters removed.
                if (palette.getSwatches().isEmpty()) {
                    final android.support.v7.graphics.Palette.Builder builder = new android.support.v7.graphics.Palette.Builder(input.get()).clearTargets().addTarget(CustomPaletteTargets.FIRST).addTarget(CustomPaletteTargets.SECOND).addTarget(CustomPaletteTargets.THIRD)
                            .addTarget(CustomPaletteTargets.FOURTH).addTarget(CustomPaletteTargets.FIFTH).addTarget(CustomPaletteTargets.SIXTH).addTarget(CustomPaletteTargets.SEVENTH)
                            .addTarget(CustomPaletteTargets.EIGHTH);
                    builder.clearFilters();
                    palette = builder.generate();
                }
                return new SimpleResource<>(palette);
            } finally {
                // The bitmap resource is recycled once the palette is built, even when building
                // throws.
                input.recycle();
            }
        } else {
            // Consumes the zero marker so paletteDecoder sees only what the wrapped encoder wrote.
            final int magic = is.read();
            if (magic != 0)
                throw new IOException("Cannot read palette magic.");

            return paletteDecoder.decode(is, width, height);
        }
    }

    @Override
    public final String getId() {
        return PaletteStreamDecoder.class.getSimpleName();
    }
}
