/*
 * Callback that supplies the View to show for a given data binding.
 */
package com.mivorio.dev916422.app1062602;

import android.databinding.ViewDataBinding;
import android.view.View;

public interface BindingViewProvider {
    View provideView(ViewDataBinding binding);
}
