package com.mivorio.dev916422.app1062602;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The pager of the photo pages. currentTarget is the view a gesture on the current page acts on;
 * it is dropped whenever another page is selected.
 */
public class PhotoViewPager extends ViewPager {
    public View currentTarget;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
