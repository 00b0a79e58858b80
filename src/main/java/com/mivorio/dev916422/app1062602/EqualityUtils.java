/*
 * Null equals only null; otherwise a's equals method decides.
 */
package com.mivorio.dev916422.app1062602;

public final class EqualityUtils {
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
