package com.mivorio.dev916422.app1062602;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher {
    /**
     * Starts the intent from the activity on its UI thread; an ActivityNotFoundException reaches
     * the caller when called from that thread.
     */
    public static void launch(Activity activity, Intent intent) {
        activity.runOnUiThread(new StartActivityRunnable(activity, intent));
    }
}
