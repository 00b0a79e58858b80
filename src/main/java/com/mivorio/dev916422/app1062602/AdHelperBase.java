package com.mivorio.dev916422.app1062602;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the ad helpers that attach a view ad (banner, native, popup). Ads are not rebuilt here:
 * the NoOp helpers are its only subclasses.
 */
public abstract class AdHelperBase {
    protected abstract boolean isEnabled();

    protected abstract int getAdProvider();

    protected abstract boolean configureAdView(Activity activity, View adview);

    /**
     * Returns whether an ad was attached to the view group.
     */
    public abstract boolean attachAd(Activity activity, ViewGroup viewGroup, int id);
}
