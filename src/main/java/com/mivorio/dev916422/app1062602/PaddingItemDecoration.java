/*
 * Spaces list items evenly by giving each item a 2dp inset on every side and giving the list the
 * same 2dp padding.
 */
package com.mivorio.dev916422.app1062602;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class PaddingItemDecoration extends RecyclerView.ItemDecoration {

    private int padding;

    public PaddingItemDecoration(Context ctx) {
        this.padding = DisplayUtils.dpToPx(ctx, 2.0F);
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The padding is set once; later calls find matching left padding and skip it. Turning off
        // clip-to-padding lets items scroll through the padded edge.
        if (parent.getPaddingLeft() != padding) {
            parent.setPadding(padding, padding, padding, padding);
            parent.setClipToPadding(false);
        }
        // Between two items the gap is 2+2 = 4dp, which matches the 2dp of list padding plus the
        // 2dp inset at each edge.
        outRect.top = outRect.bottom = outRect.left = outRect.right = padding;
    }
}
