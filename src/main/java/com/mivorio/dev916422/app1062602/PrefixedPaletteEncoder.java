package com.mivorio.dev916422.app1062602;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a 0 byte ahead of the delegate's output. PaletteStreamDecoder uses that byte to tell
 * palette data from bitmap data.
 */
public class PrefixedPaletteEncoder implements com.bumptech.glide.load.f {
    private final com.bumptech.glide.load.f<android.support.v7.d.b> encoder;

    public PrefixedPaletteEncoder(com.bumptech.glide.load.f<android.support.v7.d.b> encoder) {
        this.encoder = encoder;
    }

    @Override
    public final boolean a(Object source, OutputStream os) {
        return encodeWithPrefix((com.bumptech.glide.load.b.l<android.support.v7.d.b>) source, os);
    }

    private boolean encodeWithPrefix(com.bumptech.glide.load.b.l<android.support.v7.d.b> source, OutputStream os) {
        try {
            os.write(0);
            return encoder.a(source, os);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public final String a() {
        return PrefixedPaletteEncoder.class.getSimpleName();
    }
}
