/*
 * getItem(int) moves the one cursor to the page's row before the subclass builds the fragment, and
 * swapCursor replaces the rows and refreshes the pager; with no cursor there are no pages.
 */
package com.mivorio.dev916422.app1062602;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * One page for each row of a cursor.
 */
public abstract class CursorPagerAdapter extends FragmentStatePagerAdapter {
    private Cursor cursor;

    public CursorPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    public abstract Fragment getItem(Cursor cursor);

    @Override
    public Fragment getItem(int position) {
        // The subclass must read the row before returning, as the cursor moves again for each
        // page.
        cursor.moveToPosition(position);
        return getItem(cursor);
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    public Cursor getCursor() {
        return cursor;
    }

    public void swapCursor(Cursor newCursor) {
        cursor = newCursor;
        notifyDataSetChanged();
    }
}
