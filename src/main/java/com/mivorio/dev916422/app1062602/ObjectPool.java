package com.mivorio.dev916422.app1062602;

/**
 * Keeps released instances for reuse. Subclasses make the array and the instances, and reset an
 * instance when it is released.
 */
public abstract class ObjectPool {
    private Object[] free;
    private int count;

    protected abstract Object[] newArray(int size);

    protected abstract Object newInstance();

    protected abstract void resetInstance(Object instance);

    public final synchronized Object acquire() {
        if (count == 0)
            return newInstance();
        final Object instance = free[--count];
        free[count] = null;
        return instance;
    }

    public final synchronized void release(Object instance) {
        resetInstance(instance);
        if (free == null)
            free = newArray(4);
        else if (count == free.length)
            free = java.util.Arrays.copyOf(free, count * 2);
        free[count++] = instance;
    }
}
