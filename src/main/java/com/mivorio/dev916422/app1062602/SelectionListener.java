/*
 * Notified with the position of the newly selected item.
 */
package com.mivorio.dev916422.app1062602;

public interface SelectionListener {
    void onSelected(int position);
}
