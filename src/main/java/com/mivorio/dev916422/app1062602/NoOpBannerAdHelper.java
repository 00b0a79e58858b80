/*
 * Banner ad helper that stays disabled. It reports provider NONE, and configuring or attaching an
 * ad always returns false without touching the activity or view group.
 */
package com.mivorio.dev916422.app1062602;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpBannerAdHelper extends AdHelperBase {

    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    protected int getAdProvider() {
        return AdProvider.NONE;
    }

    @Override
    protected boolean configureAdView(Activity activity, View adview) {
        return false;
    }

    @Override
    public boolean attachAd(Activity activity, ViewGroup viewGroup, int id) {
        return false;
    }

}
