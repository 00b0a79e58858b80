/*
 * Callback that builds the View produced from a given data binding.
 */
package com.mivorio.dev916422.app1062602;

import android.databinding.ViewDataBinding;
import android.view.View;

public interface BindingViewCreator {
    View createView(ViewDataBinding binding);
}
