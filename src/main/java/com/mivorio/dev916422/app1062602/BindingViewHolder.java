/*
 * RecyclerView row holder whose item view is the root of a data binding. It also carries a set of
 * HolderListener objects and one Glide request, which are read and written through the
 * RequestHolder methods.
 */
package com.mivorio.dev916422.app1062602;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.request.Request;

import java.util.Set;

/**
 * View holder that binds its views through a {@link ViewDataBinding}.
 */
public final class BindingViewHolder extends RecyclerView.ViewHolder implements RequestHolder {
    public final ViewDataBinding binding;
    public Set<HolderListener> listeners = new android.support.v4.util.ArraySet<>();
    private Request request;

    public BindingViewHolder(ViewDataBinding viewBinding) {
        super(viewBinding.getRoot());
        this.binding = viewBinding;
        // Hands this holder to the binding as variable 21 so layout expressions can call back into
        // it.
        viewBinding.setVariable(21, this);
    }

    @Override
    public final Request getRequest() {
        return request;
    }

    @Override
    public final void setRequest(Request request) {
        this.request = request;
    }
}
