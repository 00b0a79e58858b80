package com.mivorio.dev916422.app1062602;

import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.c_2;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

/**
 * Picks a decoder by peeking at the first byte. A 0 byte marks a palette stream written by
 * PrefixedPaletteEncoder. Any other value, including -1 at end of stream, is decoded as a bitmap
 * and a palette is generated from it.
 */
public class PaletteStreamDecoder implements com.bumptech.glide.load.e {
    private final com.bumptech.glide.load.e<InputStream, android.support.v7.d.b> paletteDecoder;
    private final com.bumptech.glide.load.e<InputStream, Bitmap> bitmapDecoder;

    public PaletteStreamDecoder(com.bumptech.glide.load.e<InputStream, android.support.v7.d.b> paletteDecoder,
            com.bumptech.glide.load.e<InputStream, Bitmap> bitmapDecoder) {
        this.paletteDecoder = paletteDecoder;
        this.bitmapDecoder = bitmapDecoder;
    }

    @Override
    public final com.bumptech.glide.load.b.l a(Object source, int width, int height) throws IOException {
        return decodeStream((InputStream) source, width, height);
    }

    private com.bumptech.glide.load.b.l<android.support.v7.d.b> decodeStream(InputStream is, int width, int height) throws IOException {
        // Peeking needs mark/reset, so streams without it are wrapped first.
        if (!is.markSupported())
            is = new BufferedInputStream(is);

        if (!is.markSupported())
            throw new IllegalArgumentException("Cannot peek");

        // A one-byte mark is enough because only one byte is read before reset.
        is.mark(1);
        final boolean isBitmap = is.read() == 0 ? false : true;
        is.reset();

        if (isBitmap) {
            // bitmap
            final com.bumptech.glide.load.b.l<Bitmap> input = bitmapDecoder.a(is, width, height);
            try {
                android.support.v7.d.b palette = new android.support.v7.d.b.a(input.a()).a().a(CustomPaletteTargets.FIRST).a(CustomPaletteTargets.SECOND)
                        .a(CustomPaletteTargets.THIRD).a(CustomPaletteTargets.FOURTH).a(CustomPaletteTargets.FIFTH).a(CustomPaletteTargets.SIXTH).a(CustomPaletteTargets.SEVENTH)
                        .a(CustomPaletteTargets.EIGHTH).b();
                // If the first build gives an empty list, the palette is rebuilt from a second
                // builder on the same bitmap.
                if (Collections.unmodifiableList(palette.a).isEmpty()) {
                    final android.support.v7.d.b.a builder = new android.support.v7.d.b.a(input.a()).a().a(CustomPaletteTargets.FIRST).a(CustomPaletteTargets.SECOND).a(CustomPaletteTargets.THIRD)
                            .a(CustomPaletteTargets.FOURTH).a(CustomPaletteTargets.FIFTH).a(CustomPaletteTargets.SIXTH).a(CustomPaletteTargets.SEVENTH)
                            .a(CustomPaletteTargets.EIGHTH);
                    builder.a.clear();
                    palette = builder.b();
                }
                return new c_2<>(palette);
            } finally {
                // Runs whether palette generation succeeds or throws.
                input.c();
            }
        } else {
            // Consumes the 0 prefix so the palette decoder starts at the payload.
            final int magic = is.read();
            if (magic != 0)
                throw new IOException("Cannot read palette magic.");

            return paletteDecoder.a(is, width, height);
        }
    }

    @Override
    public final String a() {
        return PaletteStreamDecoder.class.getSimpleName();
    }
}
