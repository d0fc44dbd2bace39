/*
 * Tests of the feed fetcher service run against a local HTTP server. The server serves documents
 * from an in-memory path map and answers 404 for any other path. Setup registers four feeds in a
 * fixed order, so their ids are 1 missing, 2 RSS, 3 broken and 4 Atom. Each test refreshes by
 * running the service's onHandleIntent directly and then reads the stored entries, icon and
 * preferences through the app's provider and utilities. Further tests cover the single-feed extra,
 * the widget list notification through a recording shadow, and the auto-refresh alarm.
 */
package com.telrorio.newzealandnews.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.sun.net.httpserver.HttpServer;
import com.telrorio.newzealandnews.R;
import com.telrorio.newzealandnews.provider.FeedData;
import com.telrorio.newzealandnews.provider.FeedDataContentProvider;
import com.telrorio.newzealandnews.utils.NetworkUtils;
import com.telrorio.newzealandnews.utils.PrefUtils;
import com.telrorio.newzealandnews.widget.WidgetProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FetcherServiceTest {

    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
    private static final byte[] FAVICON = {0, 0, 1, 0, 9};

    /**
     * Maps request paths to response bodies; the server handler looks a path up here on every
     * request.
     */
    private final Map<String, byte[]> documents = new HashMap<>();
    private HttpServer server;
    private String base;
    private Context context;

    private void serve(String path, String document) {
        documents.put(path, document.getBytes(StandardCharsets.UTF_8));
    }

    private static String rss(String items) {
        return "<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>Local news</title>"
                + "<link>http://127.0.0.1/</link>" + items + "</channel></rss>";
    }

    private static String atom(String entries) {
        return "<?xml version=\"1.0\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Atom news</title><id>urn:feed</id>" + entries + "</feed>";
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port, and base is then built from the port that was
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = documents.get(exchange.getRequestURI().getPath());
            // A length of -1 tells the HTTP server there is no response body, which fits the 404
            // case where nothing is written.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        documents.put("/image.png", IMAGE);
        documents.put("/favicon.ico", FAVICON);
        // The first item has a guid, a pubDate and an image enclosure. The second has none of
        // these, only an image inside its escaped HTML description. The assertions expect that
        // image to be used for the entry as well.
        serve("/rss.xml", rss("<item><title>Budget day</title><link>" + base + "/budget</link><guid>budget-1</guid>"
                + "<pubDate>Tue, 10 Nov 2026 09:30:00 +1300</pubDate><enclosure url=\"" + base + "/image.png\" type=\"image/png\"/></item>"
                + "<item><title>Rugby</title><link>" + base + "/rugby</link>"
                + "<description>&lt;p&gt;&lt;img src=\"" + base + "/image.png\"&gt;Match report&lt;/p&gt;</description></item>"));
        serve("/atom.xml", atom("<entry><title>Weather</title><link rel=\"alternate\" href=\"" + base + "/weather\"/>"
                + "<id>urn:weather</id><updated>2026-11-10T09:00:00Z</updated><published>2026-11-10T08:00:00Z</published>"
                + "<media:thumbnail xmlns:media=\"http://search.yahoo.com/mrss/\" url=\"" + base + "/image.png\"/></entry>"));
        // The item is cut off before its closing tags, so this document is not well-formed XML.
        serve("/broken.xml", rss("<item><title>Cut off</title>"));

        // Ids follow this order: 1 has no document served and gets a 404, 2 is the RSS feed, 3 the
        // broken one and 4 the Atom feed.
        FeedDataContentProvider.addFeed(context, base + "/missing.xml", "Missing", true);
        FeedDataContentProvider.addFeed(context, base + "/rss.xml", "RSS", true);
        FeedDataContentProvider.addFeed(context, base + "/broken.xml", "Broken", true);
        FeedDataContentProvider.addFeed(context, base + "/atom.xml", "Atom", true);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Robolectric creates the service, and onHandleIntent then runs on the calling thread, so the
     * refresh is finished when this returns.
     */
    private static void refresh(Intent intent) {
        Robolectric.setupService(FetcherService.class).onHandleIntent(intent);
    }

    /**
     * The index reads in the tests rely on this column order, from 0 for the id through to 7 for
     * the feed's name.
     */
    private Cursor entries(long feedId) {
        return context.getContentResolver().query(FeedData.EntryColumns.entriesForFeedContentUri(feedId),
                new String[]{"_id", "title", "link", "guid", "date", "fetch_date", "image_url", "name"}, null, null, "_id");
    }

    private int count(long feedId) {
        Cursor cursor = entries(feedId);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void aRefreshStoresEachFeedsNewEntriesOnceAndGoesOnPastFailingFeeds() throws Exception {
        List<Boolean> refreshing = new ArrayList<>();
        // Records the new value of every preference change; the test expects exactly two, the
        // refresh flag turning true and then false.
        SharedPreferences.OnSharedPreferenceChangeListener listener = (preferences, key) -> refreshing.add(preferences.getBoolean(key, false));
        PrefUtils.registerOnPrefChangeListener(listener);
        long before = System.currentTimeMillis();

        refresh(new Intent("net.fred.feedex.REFRESH"));

        assertEquals(List.of(true, false), refreshing);
        Cursor rss = entries(2);
        assertEquals(2, rss.getCount());
        rss.moveToFirst();
        assertEquals("Budget day", rss.getString(1));
        assertEquals(base + "/budget", rss.getString(2));
        assertEquals("budget-1", rss.getString(3));
        // The pubDate's +13:00 offset is applied. The Atom date checked below is 11.5 hours later,
        // which matches that entry's published time rather than its updated time, one hour later
        // again.
        assertEquals(1794256200000L, rss.getLong(4));
        assertTrue(rss.getLong(5) >= before);
        assertEquals(base + "/image.png", rss.getString(6));
        assertEquals("RSS", rss.getString(7));
        // The enclosure image is downloaded and written, byte for byte as served, to the path
        // NetworkUtils derives from the entry id and image URL.
        assertArrayEquals(IMAGE, Files.readAllBytes(Paths.get(NetworkUtils.getImagePath(rss.getLong(0), rss.getString(6)))));
        rss.moveToNext();
        // With no guid, the item's link is stored in its place; with no pubDate, the date equals
        // the fetch date.
        assertEquals(base + "/rugby", rss.getString(3));
        assertEquals(rss.getLong(5), rss.getLong(4));
        assertEquals(base + "/image.png", rss.getString(6));
        rss.close();

        Cursor atom = entries(4);
        assertEquals(1, atom.getCount());
        atom.moveToFirst();
        assertEquals(base + "/weather", atom.getString(2));
        assertEquals("urn:weather", atom.getString(3));
        assertEquals(1794297600000L, atom.getLong(4));
        assertEquals(base + "/image.png", atom.getString(6));
        atom.close();

        // The missing and broken feeds store nothing, yet feed 4, registered after them, was still
        // fetched.
        assertEquals(0, count(1));
        assertEquals(0, count(3));
        // The favicon served at the server root is stored as feed 2's icon blob.
        Cursor icon = context.getContentResolver().query(FeedData.FeedColumns.getFeedUri(2), new String[]{"icon"}, null, null, null);
        icon.moveToFirst();
        assertArrayEquals(FAVICON, icon.getBlob(0));
        icon.close();

        // A second refresh of the same documents leaves both counts as they were, so entries
        // already stored are not added again.
        refresh(new Intent("net.fred.feedex.REFRESH"));
        assertEquals(2, count(2));
        assertEquals(1, count(4));
        assertFalse(PrefUtils.getBoolean("IS_REFRESHING", true));
    }

    @Test
    public void aFeedIdRefreshesThatFeedOnly() {
        // The feed id is given as a string extra; with 4, only the Atom feed is fetched and the
        // RSS feed stays empty.
        refresh(new Intent("net.fred.feedex.REFRESH").putExtra("feedid", "4"));

        assertEquals(0, count(2));
        assertEquals(1, count(4));
    }

    /** Robolectric's widget manager, keeping the last list data change that it is told of. */
    @Implements(AppWidgetManager.class)
    public static class ShadowChangeRecordingAppWidgetManager extends ShadowAppWidgetManager {
        /**
         * These stay null and 0 until a notification arrives, and each later call overwrites them.
         */
        int[] changedIds;
        int changedViewId;

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int[] appWidgetIds, int viewId) {
            changedIds = appWidgetIds;
            changedViewId = viewId;
        }
    }

    @Test
    @Config(shadows = ShadowChangeRecordingAppWidgetManager.class)
    public void aRefreshTellsThePlacedWidgetsThatTheirListChanged() {
        // Shadow.extract returns the recording shadow that the @Config annotation installs for
        // this test.
        ShadowChangeRecordingAppWidgetManager widgets = Shadow.extract(AppWidgetManager.getInstance(context));
        // Two widgets are placed, and the shadow keeps only the last call, so both ids must be
        // reported together in one notification.
        int[] ids = widgets.createWidgets(WidgetProvider.class, R.layout.widget, 2);

        refresh(new Intent("net.fred.feedex.REFRESH"));

        assertArrayEquals(ids, widgets.changedIds);
        assertEquals(R.id.feedsListView, widgets.changedViewId);
    }

    @Test
    public void theAutoRefreshAlarmStartsTheFetcher() {
        // A second call still leaves a single scheduled alarm, so scheduling again replaces the
        // existing alarm instead of adding one.
        AutoRefreshService.initAutoRefresh(context);
        AutoRefreshService.initAutoRefresh(context);

        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertTrue(alarm.getIntervalMs() > 0);
        // The alarm's PendingIntent keeps the service intent it was built from, which is read back
        // here.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(FetcherService.class.getName(), intent.getComponent().getClassName());
        assertEquals("net.fred.feedex.REFRESH", intent.getAction());
        // Without a feed id, the alarm's refresh covers all feeds, as in the first test.
        assertNull(intent.getStringExtra("feedid"));
    }
}
