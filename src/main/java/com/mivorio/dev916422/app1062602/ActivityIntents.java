package com.mivorio.dev916422.app1062602;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Arrays;

/**
 * Looks activities up in activity_000_classes, the app's list of its activities.
 */
public final class ActivityIntents {
    /**
     * The context's index in activity_000_classes, or -1 when it is not listed.
     */
    public static int getThemeIndex(Context context) {
        return Arrays.asList(context.getResources().getStringArray(R.array.activity_000_classes))
                .indexOf(context.getClass().getName());
    }

    /**
     * The label of the activity at that index, or "" when there is none.
     */
    public static String getActivityTitle(Context context, int index) {
        final String[] classes = context.getResources().getStringArray(R.array.activity_000_classes);
        if (index < 0 || index >= classes.length)
            return "";
        final PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getActivityInfo(new ComponentName(context.getPackageName(), classes[index]), 0)
                    .loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
