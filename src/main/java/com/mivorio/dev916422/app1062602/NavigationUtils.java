package com.mivorio.dev916422.app1062602;

import android.content.Context;
import android.content.Intent;

public final class NavigationUtils {
    /**
     * An intent that opens the given activity of this app.
     */
    public static Intent createIntent(Context context, Class<?> activityClass) {
        return new Intent(context, activityClass);
    }
}
