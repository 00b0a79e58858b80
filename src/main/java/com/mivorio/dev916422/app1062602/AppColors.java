package com.mivorio.dev916422.app1062602;

/**
 * App-wide colour overrides; 0 means unset, and callers then use the theme's colour.
 */
public final class AppColors {
    public static int primary;
}
