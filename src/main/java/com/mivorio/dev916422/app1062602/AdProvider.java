package com.mivorio.dev916422.app1062602;

/**
 * Ad provider ids. Ads are not rebuilt here: NONE is the only provider.
 */
public final class AdProvider {
    public static final int NONE = 0;
}
