/*
 * Receives a click on a row, given its bound view holder.
 */
package com.mivorio.dev916422.app1062602;

public interface ItemClickListener {
    void onItemClick(BindingViewHolder item);
}
