/*
 * Notified with the new position whenever a tracked position changes.
 */
package com.mivorio.dev916422.app1062602;

public interface PositionListener {
    void onPositionChanged(int position);
}
