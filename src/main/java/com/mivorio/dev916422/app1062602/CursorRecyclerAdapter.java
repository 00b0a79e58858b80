package com.mivorio.dev916422.app1062602;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView adapter over a cursor. Each row becomes a BindableItem from createItem; a new
 * cursor is diffed against the old one when diffEnabled is set.
 */
public abstract class CursorRecyclerAdapter extends RecyclerView.Adapter<BindingViewHolder> {
    protected boolean diffEnabled;
    protected final ColorOptions colorOptions = new ColorOptions();
    protected int itemStyle;
    protected int imageStyle;
    protected final PaletteCache paletteCache = new PaletteCache();
    BindingViewProvider viewProvider;
    private final FeedItemBinder binder;
    /**
     * The photo's width and height as "width:height", e.g. "16:9".
     */
    private final String measurementKey;
    private Cursor cursor;

    public CursorRecyclerAdapter(FeedItemBinder binder, String measurementKey) {
        this.binder = binder;
        this.measurementKey = measurementKey;
    }

    protected abstract BindableItem createItem(Context context, Cursor cursor, int position);

    protected abstract DiffUtil.DiffResult calculateDiff(Cursor oldCursor, Cursor newCursor, int oldSize, int newSize);

    @Override
    public BindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final BindingViewHolder holder = binder.createHolder(parent);
        final View photo = viewProvider.provideView(holder.binding);
        final String[] ratio = measurementKey.split(":");
        photo.getLayoutParams().height = parent.getResources().getDisplayMetrics().widthPixels
                * Integer.parseInt(ratio[1]) / Integer.parseInt(ratio[0]);
        return holder;
    }

    @Override
    public void onBindViewHolder(BindingViewHolder holder, int position) {
        createItem(holder.itemView.getContext(), getCursorAt(position), position).bind(holder, viewProvider);
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * The cursor moved to that position, or null when there is no such row.
     */
    public Cursor getCursorAt(int position) {
        return cursor != null && cursor.moveToPosition(position) ? cursor : null;
    }

    public void swapCursor(Cursor newCursor) {
        if (newCursor == cursor)
            return;
        final Cursor oldCursor = cursor;
        cursor = newCursor;
        // Palettes are stored by position, which the new cursor may change.
        paletteCache.reset();
        if (diffEnabled && oldCursor != null && newCursor != null)
            calculateDiff(oldCursor, newCursor, oldCursor.getCount(), newCursor.getCount()).dispatchUpdatesTo(this);
        else
            notifyDataSetChanged();
    }

    public static final class ColorOptions {
        int defaultColor;

        public void setDefaultColor(int color) {
            defaultColor = color;
        }
    }

    /**
     * The palettes of the current cursor's rows, from a pool of 100-row stores.
     */
    public static final class PaletteCache {
        private final PaletteArrayPool pool = new PaletteArrayPool(100);
        public PaletteStore store = (PaletteStore) pool.acquire();

        void reset() {
            pool.release(store);
            store = (PaletteStore) pool.acquire();
        }
    }
}
