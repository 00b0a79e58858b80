/*
 * Turns rows of a feed-entry cursor into bindable feed items and routes row clicks back to
 * cursor-based callbacks. createItem reads the media, title, summary and pubdate columns and
 * cleans them. It then passes them, together with the adapter's styles and palette store, to a
 * FeedItem builder and names this adapter as the click listener. A click maps the holder's adapter
 * position to a cursor through getCursorAt before the matching callback runs.
 */
package com.mivorio.dev916422.app1062602;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;

import com.bumptech.glide.load.Key;

import java.util.Date;

public final class PaletteCursorAdapter extends CursorRecyclerAdapter implements ItemClickListener, ItemLongClickListener {
    protected static ColorDrawable placeholderColor = new ColorDrawable(0);
    /**
     * Every image tag inside a title renders as the same transparent color drawable, so nothing is
     * fetched while the title is parsed.
     */
    static Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public final Drawable getDrawable(String source) {
            return placeholderColor;
        }
    };
    protected boolean mediaEnabled;
    protected boolean preferMediaLink;
    protected boolean compact;
    private ItemClickCallback clickListener;
    private ItemLongClickCallback longClickListener;
    private int placeholderResId;
    private int accentColor;

    public PaletteCursorAdapter(Context context, ItemClickCallback clickListener, ItemLongClickCallback longClickListener, String measurementKey) {
        super(new FeedItemBinder(), measurementKey);
        super.diffEnabled = true;
        super.colorOptions.setDefaultColor(AppColors.primary);

        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.mediaEnabled = true;
        this.compact = false;
        // The theme's colorPrimary, used as the accent only when AppColors.primary is 0 at the
        // time an item is built.
        this.accentColor = ThemeUtils.getAttrColor(context, R.attr.colorPrimary);
        this.placeholderResId = R.drawable.photo_default_padded_01;
    }

    /**
     * The signature is keyed by the pubdate text, so Glide reuses a cached image only while that
     * text stays the same.
     */
    private static Key createRequest(String src) {
        // Null and empty strings take the first branch, so a StringSignature is only built for non-empty values.
        return src == null || src.equals("") ? com.bumptech.glide.signature.EmptySignature.obtain() : new com.bumptech.glide.signature.StringSignature(src);
    }

    @Override
    protected final android.support.v7.util.DiffUtil.DiffResult calculateDiff(Cursor oldCursor, Cursor newCursor, int oldSize, int newSize) {
        // Move detection is off, which keeps the diff cheaper but reports moved rows as a removal
        // plus an insertion.
        return android.support.v7.util.DiffUtil.calculateDiff(new CursorDiffCallback(oldCursor, newCursor, oldSize, newSize), false);
    }

    @Override
    public final BindableItem createItem(Context context, Cursor cursor, int position) {
        String title;
        String summary;
        Date pubDate;
        String thumbUrl;
        String imageUrl;

        if (cursor == null) {
            return null;
        }

        // Example: with preferMediaLink set and media_link holding a URL, both URLs are that
        // value. A null or empty media_link falls back to the thumb column.
        if (mediaEnabled) {
            imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("media_link"));
            if (!preferMediaLink || imageUrl == null || imageUrl.equals(""))
                thumbUrl = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
            else
                thumbUrl = imageUrl;
        } else {
            // With media turned off, both URLs are null.
            imageUrl = null;
            thumbUrl = imageUrl;
        }

        int thumbHolderId = placeholderResId;
        int imageHolderId = placeholderResId;

        title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        // The title is parsed once, and its rendered text is also compared against the summary
        // below.
        final Spanned parsedTitle = Html.fromHtml(title, imageGetter, null);
        summary = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
        if (summary != null) {
            // A summary that is empty or equal to the title's rendered text becomes null.
            // Otherwise leading whitespace is stripped, so "  Body" becomes "Body".
            if (summary.equals(parsedTitle.toString()) || summary.equals("")) {
                summary = null;
            } else {
                summary = summary.replaceAll("^\\s+", "");
            }
        }

        // A missing or empty pubdate gives a null date, and createRequest then supplies the empty
        // signature.
        String pubDateStr = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
        pubDate = (pubDateStr != null && !pubDateStr.equals("")) ? DateUtils.parse(pubDateStr) : null;

        // The same pubdate signature keys both the thumbnail load and the full image load.
        return new FeedItem.Builder()
                .setTitle(parsedTitle)
                .setSummary(summary)
                .setDate(pubDate)
                .setThumbnail(thumbUrl, createRequest(pubDateStr), thumbHolderId)
                .setImage(imageUrl, createRequest(pubDateStr), imageHolderId)
                .setItemStyle(this.itemStyle)
                .setImageStyle(this.imageStyle)
                .setPaletteStore(this.paletteCache.store)
                .setContext(context)
                .setPosition(position)
                .setClickListener(this)
                .setLongClickListener(this)
                .setAccentColor(AppColors.primary != 0 ? AppColors.primary : this.accentColor)
                .build();
    }

    @Override
    public final void onItemClick(BindingViewHolder item) {
        final int position = item.getAdapterPosition();
        final Cursor cursor = this.getCursorAt(position);

        if (this.clickListener != null)
            this.clickListener.onItemClick(cursor, position);
    }

    @Override
    public final boolean onItemLongClick(BindingViewHolder item) {
        final int position = item.getAdapterPosition();
        final Cursor cursor = this.getCursorAt(position);

        // The long click is reported as consumed only when a callback is set; otherwise false lets
        // the event continue.
        if (this.longClickListener != null) {
            this.longClickListener.onItemLongClick(cursor, position);
            return true;
        }
        return false;
    }

    public interface ItemLongClickCallback {
        void onItemLongClick(Cursor c, int position);
    }

    public interface ItemClickCallback {
        void onItemClick(Cursor c, int position);
    }

}
