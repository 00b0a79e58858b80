/*
 * Defers starting an activity: the context and intent are captured now, and startActivity runs
 * only when run is called.
 */
package com.mivorio.dev916422.app1062602;

import android.content.Context;
import android.content.Intent;

public final class StartActivityRunnable implements Runnable {

    private final Context context;
    private final Intent intent;

    public StartActivityRunnable(Context ctx, Intent intent) {
        this.context = ctx;
        this.intent = intent;
    }

    @Override
    public final void run() {
        context.startActivity(intent);
    }
}
