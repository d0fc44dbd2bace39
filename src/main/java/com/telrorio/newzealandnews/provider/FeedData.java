package com.telrorio.newzealandnews.provider;

import android.net.Uri;

public class FeedData {

    public static final String AUTHORITY = "com.telrorio.newzealandnews.provider.FeedData";

    static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Table feeds: _id, url, name, icon (the favicon's bytes), isgroup.
     */
    public static class FeedColumns {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(FeedData.CONTENT_URI, "feeds");

        public static Uri getFeedUri(long feedId) {
            return Uri.withAppendedPath(CONTENT_URI, String.valueOf(feedId));
        }
    }

    /**
     * Table entries: _id, feedid, title, link, guid, date, fetch_date, image_url, isread,
     * favorite. A query also gives each entry its feed's name.
     */
    public static class EntryColumns {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(FeedData.CONTENT_URI, "entries");

        public static Uri entriesForFeedContentUri(long feedId) {
            return Uri.withAppendedPath(FeedColumns.getFeedUri(feedId), "entries");
        }
    }
}
