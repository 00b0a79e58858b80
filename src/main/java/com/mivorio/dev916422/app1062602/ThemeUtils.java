package com.mivorio.dev916422.app1062602;

import android.content.Context;
import android.util.TypedValue;

public final class ThemeUtils {
    /**
     * The colour the context's theme gives the attribute, or 0 when it gives none.
     */
    public static int getAttrColor(Context context, int attr) {
        final TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.data : 0;
    }
}
