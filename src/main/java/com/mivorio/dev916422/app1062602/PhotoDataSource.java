/*
 * Finds the R.id.photo view under a bound item's root, or null when the layout has none.
 */
package com.mivorio.dev916422.app1062602;

import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * The feed item's photo view.
 */
public final class PhotoDataSource implements BindingViewProvider {
    @Override
    public final View provideView(ViewDataBinding binding) {
        return binding.getRoot().findViewById(R.id.photo);
    }
}
