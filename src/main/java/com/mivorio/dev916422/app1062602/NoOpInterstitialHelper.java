/*
 * Interstitial helper that does nothing. It is never enabled, ready or loading, it reports
 * provider NONE, and showing an ad always returns false.
 */
package com.mivorio.dev916422.app1062602;

import android.app.Activity;

public final class NoOpInterstitialHelper extends InterstitialHelperBase {

    @Override
    protected void loadInterstitial() {
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }

    @Override
    protected int getAdProvider() {
        return AdProvider.NONE;
    }

    @Override
    protected boolean showInterstitial(Activity activity) {
        return false;
    }

    @Override
    protected boolean isReady() {
        return false;
    }

    @Override
    protected boolean isLoading() {
        return false;
    }

}
