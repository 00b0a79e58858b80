package com.mivorio.dev916422.app1062602;

/**
 * Where an ad would be placed on a screen.
 */
public final class AdConfig {
    public enum AdPlacement {
        CONTENT
    }
}
