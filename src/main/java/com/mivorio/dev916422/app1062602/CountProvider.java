/*
 * Source of a single item count, read through getCount.
 */
package com.mivorio.dev916422.app1062602;

public interface CountProvider {
    int getCount();
}
