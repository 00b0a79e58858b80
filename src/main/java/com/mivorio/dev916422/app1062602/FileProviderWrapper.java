package com.mivorio.dev916422.app1062602;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public final class FileProviderWrapper {
    /**
     * A content URI for a file under the app's files folder, served by the manifest's FileProvider.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        return FileProvider.getUriForFile(context, authority, file);
    }
}
