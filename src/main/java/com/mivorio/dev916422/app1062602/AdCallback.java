/*
 * Marker interface that adds nothing beyond the AdEventListener callbacks it inherits.
 */
package com.mivorio.dev916422.app1062602;

public interface AdCallback extends AdEventListener {
}
