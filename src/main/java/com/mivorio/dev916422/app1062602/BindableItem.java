package com.mivorio.dev916422.app1062602;

/**
 * One list entry that shows itself in a holder's views.
 */
public interface BindableItem {
    void bind(BindingViewHolder holder, BindingViewProvider photoViewProvider);
}
