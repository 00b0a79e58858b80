/*
 * Receives a long click on a bound row; the result reports whether it was consumed.
 */
package com.mivorio.dev916422.app1062602;

public interface ItemLongClickListener {
    boolean onItemLongClick(BindingViewHolder item);
}
