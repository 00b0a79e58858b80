/*
 * Glide encoder that writes one zero byte before the wrapped encoder's output;
 * PaletteStreamDecoder checks this marker to tell stored palettes from images.
 */
package com.mivorio.dev916422.app1062602;

import java.io.IOException;
import java.io.OutputStream;

public class PrefixedPaletteEncoder implements com.bumptech.glide.load.ResourceEncoder {
    private final com.bumptech.glide.load.ResourceEncoder<android.support.v7.graphics.Palette> encoder;

    public PrefixedPaletteEncoder(com.bumptech.glide.load.ResourceEncoder<android.support.v7.graphics.Palette> encoder) {
        this.encoder = encoder;
    }

    @Override
    public final boolean encode(Object source, OutputStream os) {
        // The source must be a Resource holding a Palette.
        return encodeWithPrefix((com.bumptech.glide.load.engine.Resource<android.support.v7.graphics.Palette>) source, os);
    }

    private boolean encodeWithPrefix(com.bumptech.glide.load.engine.Resource<android.support.v7.graphics.Palette> source, OutputStream os) {
        try {
            // The wrapped encoder's result is returned as is; only an I/O error on this marker
            // byte returns false here.
            os.write(0);
            return encoder.encode(source, os);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public final String getId() {
        return PrefixedPaletteEncoder.class.getSimpleName();
    }
}
