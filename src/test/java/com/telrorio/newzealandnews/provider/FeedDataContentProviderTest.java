/*
 * Tests of the feed content provider run under Robolectric, adding feeds through addFeed and
 * reading them back through the content resolver. One test checks that adding a URL that is
 * already stored adds no new feed row. The other checks that a feed's entry URI accepts SQL
 * aggregate expressions as its projection and returns them in a single row.
 */
package com.telrorio.newzealandnews.provider;

import static com.telrorio.newzealandnews.TestApp.insertEntry;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedDataContentProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Test
    public void aFeedUrlIsAddedOnce() {
        FeedDataContentProvider.addFeed(context, "http://127.0.0.1/a.xml", "A", true);
        FeedDataContentProvider.addFeed(context, "http://127.0.0.1/b.xml", "B", true);
        // This call repeats the first URL under a new name, yet the count stays at two, so no new
        // row is stored for it.
        FeedDataContentProvider.addFeed(context, "http://127.0.0.1/a.xml", "A again", true);

        Cursor feeds = resolver.query(FeedData.FeedColumns.CONTENT_URI, new String[]{"_id", "name"}, null, null, "_id");
        assertEquals(2, feeds.getCount());
        feeds.moveToLast();
        // Ids follow the order of insertion, so B, added second, holds id 2.
        assertEquals(2, feeds.getLong(0));
        assertEquals("B", feeds.getString(1));
        feeds.close();
    }

    @Test
    public void theCountProjectionSplitsAFeedsEntriesAtTheCutoff() {
        FeedDataContentProvider.addFeed(context, "http://127.0.0.1/a.xml", "A", true);
        FeedDataContentProvider.addFeed(context, "http://127.0.0.1/b.xml", "B", true);
        insertEntry(1, "Old", "1", 100, 1000);
        insertEntry(1, "New", "2", 100, 3000);
        insertEntry(1, "Newer", "3", 100, 4000);
        insertEntry(2, "Other feed", "4", 100, 5000);

        // With a cutoff of 2000, the two feed-1 entries inserted with 3000 and 4000 count as past
        // it, and the one inserted with 1000 counts as at or before it and unread. The feed-2
        // entry is left out because the URI limits rows to feed 1. The isread IS NULL test counts
        // entries that were never marked as read.
        Cursor counts = resolver.query(FeedData.EntryColumns.entriesForFeedContentUri(1),
                new String[]{"SUM(fetch_date>2000)", "SUM(fetch_date<=2000 AND (isread IS NULL OR isread=0))"}, null, null, null);
        counts.moveToFirst();
        assertEquals(2, counts.getInt(0));
        assertEquals(1, counts.getInt(1));
        counts.close();
    }
}
