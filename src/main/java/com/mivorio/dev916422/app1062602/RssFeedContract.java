/*
 * Content URIs for the feed provider's entries, entries list and channels, with BaseColumns giving
 * each contract the standard _id and _count names.
 */
package com.mivorio.dev916422.app1062602;

import android.net.Uri;
import android.provider.BaseColumns;

public final class RssFeedContract {

    public static final class EntriesContract implements BaseColumns {
        /**
         * The entries and entries-list URIs share one authority and differ only in their path.
         */
        public static final Uri entriesUri = Uri.parse("content://com.mivorio.dev916422.app1062602.provider.RSSFeed/entries");

        public static final Uri entriesListUri = Uri.parse("content://com.mivorio.dev916422.app1062602.provider.RSSFeed/entrieslist");
    }

    public static final class ChannelsContract implements BaseColumns {
        public static final Uri channelsUri = Uri.parse("content://com.mivorio.dev916422.app1062602.provider.RSSFeed/channels");
    }

}
