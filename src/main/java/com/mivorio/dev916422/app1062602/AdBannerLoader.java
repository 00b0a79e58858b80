package com.mivorio.dev916422.app1062602;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Hands a screen's ad layout to the banner helper, and hides the layout when no banner is attached.
 * Ads are not rebuilt here: the helper is NoOpBannerAdHelper, so the layout is always hidden.
 */
public final class AdBannerLoader {
    private static final AdHelperBase bannerHelper = new NoOpBannerAdHelper();

    public static void load(Activity activity, LinearLayout adLayout) {
        load(activity, adLayout, AdConfig.AdPlacement.CONTENT);
    }

    public static void load(Activity activity, LinearLayout adLayout, AdConfig.AdPlacement placement) {
        load(activity, adLayout, placement, false);
    }

    public static void load(Activity activity, LinearLayout adLayout, AdConfig.AdPlacement placement, boolean suppressAdMob) {
        if (adLayout != null && !bannerHelper.attachAd(activity, adLayout, adLayout.getId()))
            adLayout.setVisibility(View.GONE);
    }
}
