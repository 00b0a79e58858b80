package com.mivorio.dev916422.app1062602;

/**
 * Listens to a BindingViewHolder; it declares no events.
 */
public interface HolderListener {
}
