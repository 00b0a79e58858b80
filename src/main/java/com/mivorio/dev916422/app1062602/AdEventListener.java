package com.mivorio.dev916422.app1062602;

/**
 * Listener for ad events. Ads are not rebuilt here, so it declares no events.
 */
public interface AdEventListener {
}
