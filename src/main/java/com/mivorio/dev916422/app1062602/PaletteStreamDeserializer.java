/*
 * Glide decoder that reads a PaletteHolder from an object stream and wraps its palette as a
 * resource.
 */
package com.mivorio.dev916422.app1062602;

import com.bumptech.glide.load.resource.SimpleResource;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class PaletteStreamDeserializer implements com.bumptech.glide.load.ResourceDecoder {
    @Override
    public final com.bumptech.glide.load.engine.Resource decode(Object source, int width, int height) throws IOException {
        return readPalette((InputStream) source);
    }

    private static com.bumptech.glide.load.engine.Resource<android.support.v7.graphics.Palette> readPalette(InputStream is) throws IOException {
        try {
            final ObjectInputStream ois = new ObjectInputStream(is);
            // The first object must be a PaletteHolder, whose readObject rebuilds the palette.
            PaletteHolder holder = (PaletteHolder) ois.readObject();
            return new SimpleResource<>(holder.palette);
        } catch (Exception e) {
            // Any failure, including a bad cast or a missing class, is reported as one IOException
            // that keeps the cause.
            throw new IOException("Cannot read palette", e);
        }
    }

    @Override
    public final String getId() {
        return PaletteStreamDeserializer.class.getSimpleName();
    }
}
