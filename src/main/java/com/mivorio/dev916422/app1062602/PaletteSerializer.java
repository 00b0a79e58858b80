/*
 * Glide cache encoder that writes a Palette resource as a serialized PaletteHolder and returns
 * false on an I/O error.
 */
package com.mivorio.dev916422.app1062602;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class PaletteSerializer implements com.bumptech.glide.load.ResourceEncoder {
    @Override
    public final boolean encode(Object source, OutputStream os) {
        // The source must be a Resource holding a Palette; any other type fails the cast.
        return writePalette((com.bumptech.glide.load.engine.Resource<android.support.v7.graphics.Palette>) source, os);
    }

    private static boolean writePalette(com.bumptech.glide.load.engine.Resource<android.support.v7.graphics.Palette> source, OutputStream os) {
        final PaletteHolder holder = new PaletteHolder(source.get());
        try {
            final ObjectOutputStream oos = new ObjectOutputStream(os);
            oos.writeObject(holder);
            // Flushing pushes ObjectOutputStream's buffered data into the target stream before
            // success is reported.
            oos.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public final String getId() {
        return PaletteSerializer.class.getSimpleName();
    }
}
