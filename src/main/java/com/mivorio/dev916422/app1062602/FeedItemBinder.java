package com.mivorio.dev916422.app1062602;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Makes the holders of the feed list from the feed_item layout.
 */
public final class FeedItemBinder {
    public final BindingViewHolder createHolder(ViewGroup parent) {
        return new BindingViewHolder(new ViewDataBinding(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_item, parent, false)));
    }
}
