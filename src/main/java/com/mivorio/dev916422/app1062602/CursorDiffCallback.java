/*
 * Lets DiffUtil turn a cursor swap into insert, remove and move updates by matching rows on _id,
 * with both row counts given by the caller.
 */
package com.mivorio.dev916422.app1062602;

import android.database.Cursor;
import android.support.v7.util.DiffUtil;

/**
 * Compares two cursors' rows by _id. Rows with the same _id count as changed, so they are bound
 * again.
 */
public final class CursorDiffCallback extends DiffUtil.Callback {
    private final Cursor oldCursor;
    private final Cursor newCursor;
    /**
     * Used as given rather than read from the cursors, so each must be its own cursor's row count.
     */
    private final int oldSize;
    private final int newSize;

    public CursorDiffCallback(Cursor oldCursor, Cursor newCursor, int oldSize, int newSize) {
        this.oldCursor = oldCursor;
        this.newCursor = newCursor;
        this.oldSize = oldSize;
        this.newSize = newSize;
    }

    @Override
    public final int getOldListSize() {
        return oldSize;
    }

    @Override
    public final int getNewListSize() {
        return newSize;
    }

    @Override
    public final boolean areItemsTheSame(int oldPosition, int newPosition) {
        return id(oldCursor, oldPosition) == id(newCursor, newPosition);
    }

    @Override
    public final boolean areContentsTheSame(int oldPosition, int newPosition) {
        return false;
    }

    /**
     * Moves the cursor as it reads, so callers can't count on its position afterwards; a cursor
     * without an _id column throws.
     */
    private static long id(Cursor cursor, int position) {
        cursor.moveToPosition(position);
        return cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
    }
}
