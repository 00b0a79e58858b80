/*
 * Base screen that lists cursor rows in a vertical RecyclerView. The subclass supplies the
 * adapter, which must be a CursorRecyclerAdapter, and its view provider. Cursors are then passed
 * in through setCursor.
 */
package com.mivorio.dev916422.app1062602;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A screen whose content view holds a RecyclerView (R.id.recycler) over a cursor.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity {
    protected RecyclerView recyclerView;
    protected CursorRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate calls setupContentView, so R.id.recycler exists before findViewById
        // runs.
        super.onCreate(savedInstanceState);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = (CursorRecyclerAdapter) createAdapter();
        adapter.viewProvider = getDataSource();
        recyclerView.setAdapter(adapter);
    }

    protected abstract RecyclerView.Adapter createAdapter();

    public abstract BindingViewProvider getDataSource();

    /**
     * Only valid after onCreate has created the adapter.
     */
    protected void setCursor(Cursor cursor) {
        adapter.swapCursor(cursor);
    }
}
