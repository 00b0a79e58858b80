package com.mivorio.dev916422.app1062602;

import android.support.v7.graphics.Target;

/**
 * Eight palette targets from dark to light, each in a strong and a soft saturation. The feed list
 * colours an item with the first of them that the palette fills.
 */
public final class CustomPaletteTargets {
    public static final Target FIRST = target(0.3f, 0.9f);
    public static final Target SECOND = target(0.3f, 0.4f);
    public static final Target THIRD = target(0.45f, 0.9f);
    public static final Target FOURTH = target(0.45f, 0.4f);
    public static final Target FIFTH = target(0.15f, 0.9f);
    public static final Target SIXTH = target(0.15f, 0.4f);
    public static final Target SEVENTH = target(0.6f, 0.9f);
    public static final Target EIGHTH = target(0.6f, 0.4f);

    private static Target target(float lightness, float saturation) {
        return new Target.Builder()
                .setMinimumLightness(0f).setTargetLightness(lightness).setMaximumLightness(1f)
                .setMinimumSaturation(0f).setTargetSaturation(saturation).setMaximumSaturation(1f)
                .build();
    }
}
