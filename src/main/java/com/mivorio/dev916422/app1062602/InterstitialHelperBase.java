package com.mivorio.dev916422.app1062602;

import android.app.Activity;

/**
 * Base of the full-screen ad helpers. Ads are not rebuilt here: NoOpInterstitialHelper is its only
 * subclass.
 */
public abstract class InterstitialHelperBase {
    protected abstract void loadInterstitial();

    protected abstract boolean isEnabled();

    protected abstract int getAdProvider();

    protected abstract boolean showInterstitial(Activity activity);

    protected abstract boolean isReady();

    protected abstract boolean isLoading();
}
