/*
 * writeObject and readObject must keep the same order: swatch count, rgb and population pairs,
 * target count, then one key per target. Keys resolve only for the six standard Palette targets
 * and the eight CustomPaletteTargets registered in the static table.
 */
package com.mivorio.dev916422.app1062602;

import android.support.v7.graphics.Palette;
import android.support.v7.graphics.Target;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static fields are not serialized, so swatchKeys is rebuilt in every process. The palette is written
 * as its swatches and the keys of its targets, and regenerated from them when read.
 */
final class PaletteHolder implements Serializable {
    /**
     * Maps each registered target's key back to its Target object; it is filled once when the
     * class loads.
     */
    private static final Map<String, Target> swatchKeys = new HashMap<String, Target>();

    static {
        swatchKeys.put(swatchKey(Target.VIBRANT), Target.VIBRANT);
        swatchKeys.put(swatchKey(Target.LIGHT_VIBRANT), Target.LIGHT_VIBRANT);
        swatchKeys.put(swatchKey(Target.DARK_VIBRANT), Target.DARK_VIBRANT);
        swatchKeys.put(swatchKey(Target.MUTED), Target.MUTED);
        swatchKeys.put(swatchKey(Target.DARK_MUTED), Target.DARK_MUTED);
        swatchKeys.put(swatchKey(Target.LIGHT_MUTED), Target.LIGHT_MUTED);
        swatchKeys.put(swatchKey(CustomPaletteTargets.FIRST), CustomPaletteTargets.FIRST);
        swatchKeys.put(swatchKey(CustomPaletteTargets.SECOND), CustomPaletteTargets.SECOND);
        swatchKeys.put(swatchKey(CustomPaletteTargets.THIRD), CustomPaletteTargets.THIRD);
        swatchKeys.put(swatchKey(CustomPaletteTargets.FOURTH), CustomPaletteTargets.FOURTH);
        swatchKeys.put(swatchKey(CustomPaletteTargets.FIFTH), CustomPaletteTargets.FIFTH);
        swatchKeys.put(swatchKey(CustomPaletteTargets.SIXTH), CustomPaletteTargets.SIXTH);
        swatchKeys.put(swatchKey(CustomPaletteTargets.SEVENTH), CustomPaletteTargets.SEVENTH);
        swatchKeys.put(swatchKey(CustomPaletteTargets.EIGHTH), CustomPaletteTargets.EIGHTH);
    }

    /**
     * Marked transient, so default serialization skips it; the custom writeObject and readObject
     * carry its content instead.
     */
    transient Palette palette;

    public PaletteHolder(Palette palette) {
        this.palette = palette;
    }

    /**
     * Joins all ten tuning values with underscores. Two targets with identical settings therefore
     * produce the same key, and the later put in the table replaces the earlier one.
     */
    private static String swatchKey(Target target) {
        return target.isExclusive() + "_" + target.getPopulationWeight() + "_" + target.getLightnessWeight() + "_"
                + target.getMinimumLightness() + "_" + target.getTargetLightness() + "_" + target.getMaximumLightness() + "_"
                + target.getSaturationWeight() + "_" + target.getMinimumSaturation() + "_" + target.getTargetSaturation() + "_"
                + target.getMaximumSaturation();
    }

    /**
     * Example: 2 swatches and 3 targets write 4 + 2*8 + 4 = 24 bytes of ints, followed by three
     * UTF keys.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        final List<Palette.Swatch> swatches = palette.getSwatches();
        out.writeInt(swatches.size());
        for (Palette.Swatch swatch : swatches) {
            out.writeInt(swatch.getRgb());
            out.writeInt(swatch.getPopulation());
        }
        final List<Target> targets = palette.getTargets();
        out.writeInt(targets.size());
        for (Target target : targets)
            out.writeUTF(swatchKey(target));
    }

    private void readObject(ObjectInputStream in) throws IOException {
        final List<Palette.Swatch> swatches = new ArrayList<>();
        // Swatch arguments are read rgb first and population second, the order writeObject wrote
        // them, because Java evaluates arguments left to right.
        for (int i = in.readInt(); i > 0; i--)
            swatches.add(new Palette.Swatch(in.readInt(), in.readInt()));
        // Clearing the builder's default targets means only the serialized targets are used.
        final Palette.Builder builder = new Palette.Builder(swatches).clearTargets();
        for (int i = in.readInt(); i > 0; i--)
            builder.addTarget(swatchKeys.get(in.readUTF()));
        // Generating again reruns target matching over the restored swatches, which rebuilds the
        // swatch chosen for each target.
        palette = builder.generate();
    }
}
