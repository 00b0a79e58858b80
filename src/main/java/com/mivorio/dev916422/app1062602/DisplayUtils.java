/*
 * Converts dp to whole screen pixels, rounded to nearest: 8dp at density 1.5 gives 12.
 */
package com.mivorio.dev916422.app1062602;

import android.content.Context;

public final class DisplayUtils {
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
