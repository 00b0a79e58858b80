package com.mivorio.dev916422.app1062602;

import java.util.Arrays;

/**
 * Folds a value into a running hash code.
 */
public final class HashUtils {
    public static int hash(int seed, int value) {
        return 31 * seed + value;
    }

    public static int hash(int seed, Object[] values) {
        return hash(seed, Arrays.hashCode(values));
    }
}
