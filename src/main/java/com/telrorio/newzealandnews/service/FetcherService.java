/*
 * Runs refreshes on the intent service's worker thread. An intent with the REFRESH action
 * refreshes one feed when it carries a feedid extra, and every feed otherwise. For each feed the
 * service downloads and parses the document and inserts the entries whose guid the feed does not
 * have yet. It also downloads their images, and the site's favicon while the feed has none. The
 * IS_REFRESHING preference is true while this runs, and the home screen widgets are told to reload
 * afterwards. parse turns RSS items and Atom entries into rows for the entries table.
 */
package com.telrorio.newzealandnews.service;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.util.Xml;

import com.telrorio.newzealandnews.R;
import com.telrorio.newzealandnews.provider.FeedData;
import com.telrorio.newzealandnews.utils.NetworkUtils;
import com.telrorio.newzealandnews.utils.PrefUtils;
import com.telrorio.newzealandnews.widget.WidgetProvider;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches the feeds (RSS 2.0 and Atom) and stores their new entries, with their images and the
 * feeds' favicons.
 */
public class FetcherService extends IntentService {

    private static final String TAG = "FetcherService";

    /**
     * Elements in this namespace, such as thumbnail and content, carry entry images in their url
     * attribute.
     */
    private static final String MEDIA_NAMESPACE = "http://search.yahoo.com/mrss/";

    /**
     * Captures the src of the first img tag. For example, <img class=x src='a.jpg'> gives a.jpg. A
     * quote of either kind ends the URL.
     */
    private static final Pattern IMG_PATTERN = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"]", Pattern.CASE_INSENSITIVE);

    // RSS gives RFC 822 dates, Atom ISO 8601 ones
    private static final String[] DATE_PATTERNS = {"EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z",
            "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX"};

    public FetcherService() {
        super("FetcherService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or any other action returns before IS_REFRESHING is set.
        if (intent == null || !"net.fred.feedex.REFRESH".equals(intent.getAction())) {
            return;
        }

        PrefUtils.putBoolean("IS_REFRESHING", true);
        try {
            String feedId = intent.getStringExtra("feedid");
            // feedid is a string extra holding a number. A non-numeric one throws
            // NumberFormatException outside the per-feed catch, and the finally block still clears
            // the flag.
            Uri feedsUri = feedId == null ? FeedData.FeedColumns.CONTENT_URI : FeedData.FeedColumns.getFeedUri(Long.parseLong(feedId));
            // The icon column is read only to decide whether a favicon is still needed.
            Cursor feeds = getContentResolver().query(feedsUri, new String[]{"_id", "url", "icon"}, null, null, null);
            while (feeds.moveToNext()) {
                try {
                    refreshFeed(feeds.getLong(0), feeds.getString(1));
                    // The favicon is fetched only while the feed has none, and only after its
                    // entries were refreshed without an exception.
                    if (feeds.isNull(2)) {
                        fetchFavicon(feeds.getLong(0), feeds.getString(1));
                    }
                } catch (IOException | XmlPullParserException | RuntimeException e) {
                    // A failing feed waits for the next refresh; the others go on
                    Log.w(TAG, "Cannot refresh " + feeds.getString(1), e);
                }
            }
            feeds.close();
        } finally {
            // The finally block clears the flag and updates the widgets even when the feeds query
            // itself throws.
            PrefUtils.putBoolean("IS_REFRESHING", false);
            AppWidgetManager widgets = AppWidgetManager.getInstance(this);
            // Every widget of WidgetProvider reloads its feedsListView collection, whether or not
            // any feed changed.
            widgets.notifyAppWidgetViewDataChanged(widgets.getAppWidgetIds(new ComponentName(this, WidgetProvider.class)), R.id.feedsListView);
        }
    }

    private void refreshFeed(long feedId, String url) throws IOException, XmlPullParserException {
        List<ContentValues> entries;
        HttpURLConnection connection = NetworkUtils.openConnection(url);
        // The whole document is parsed into a list before any insert, so a parse error stores
        // nothing for this feed.
        try (InputStream in = connection.getInputStream()) {
            entries = parse(in);
        } finally {
            connection.disconnect();
        }

        // One timestamp serves the whole batch. Every new entry gets the same fetch_date, and
        // entries without a date get it as their date too.
        long now = System.currentTimeMillis();
        for (ContentValues entry : entries) {
            // Entries are matched by guid within this feed only. The same guid under another feed
            // is still inserted.
            if (hasEntry(feedId, entry.getAsString("guid"))) {
                continue;
            }
            entry.put("feedid", feedId);
            entry.put("fetch_date", now);
            if (!entry.containsKey("date")) {
                entry.put("date", now);
            }
            // The provider returns the new row's URI, and parseId reads the row id back from it to
            // key the image download.
            Uri entryUri = getContentResolver().insert(FeedData.EntryColumns.CONTENT_URI, entry);

            String imageUrl = entry.getAsString("image_url");
            if (imageUrl != null) {
                try {
                    NetworkUtils.downloadImage(ContentUris.parseId(entryUri), imageUrl);
                } catch (IOException e) {
                    Log.w(TAG, "Cannot download " + imageUrl, e);
                }
            }
        }
    }

    private boolean hasEntry(long feedId, String guid) {
        // feeds/<id>/entries reads entries_with_feed with feedid=? placed before this guid clause.
        Cursor cursor = getContentResolver().query(FeedData.EntryColumns.entriesForFeedContentUri(feedId), new String[]{"_id"},
                "guid=?", new String[]{guid}, null);
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    private void fetchFavicon(long feedId, String feedUrl) throws IOException {
        Uri uri = Uri.parse(feedUrl);
        byte[] icon = NetworkUtils.getBytes(uri.getScheme() + "://" + uri.getEncodedAuthority() + "/favicon.ico");
        // An empty body stores nothing, so the next refresh tries again.
        if (icon.length > 0) {
            ContentValues values = new ContentValues();
            values.put("icon", icon);
            getContentResolver().update(FeedData.FeedColumns.getFeedUri(feedId), values, null, null);
        }
    }

    /**
     * Reads the items of an RSS document or the entries of an Atom one.
     */
    static List<ContentValues> parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        // Needed so that getNamespace can tell media elements apart from plain ones. getName then
        // gives the local name, for example encoded for content:encoded.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        // A null encoding lets the parser detect it from the document.
        parser.setInput(in, null);

        List<ContentValues> entries = new ArrayList<>();
        ContentValues entry = null;
        String description = null;
        // A single pass over the events. entry is non-null only between an item or entry start tag
        // and its end tag, so channel-level or feed-level titles and links are skipped.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            if (event == XmlPullParser.START_TAG && ("item".equals(name) || "entry".equals(name))) {
                entry = new ContentValues();
                // description is reset for each entry, and the first of description, summary,
                // content or encoded to appear is kept.
                description = null;
            } else if (event == XmlPullParser.START_TAG && entry != null) {
                // Media elements carry their data in attributes, and continue skips the switch, so
                // a media title does not replace the entry's title.
                if (MEDIA_NAMESPACE.equals(parser.getNamespace())) {
                    String medium = parser.getAttributeValue(null, "medium");
                    String type = parser.getAttributeValue(null, "type");
                    // A media element counts as an image when it is a thumbnail, has medium image,
                    // or has an image/ MIME type. putIfAbsent keeps the first such url.
                    if ("thumbnail".equals(name) || "image".equals(medium) || (type != null && type.startsWith("image/"))) {
                        putIfAbsent(entry, "image_url", parser.getAttributeValue(null, "url"));
                    }
                    continue;
                }
                switch (name) {
                    case "title":
                        // nextText reads up to the matching end tag, and the loop's next call
                        // carries on after it.
                        entry.put("title", parser.nextText().trim());
                        break;
                    case "link":
                        String href = parser.getAttributeValue(null, "href");
                        String rel = parser.getAttributeValue(null, "rel");
                        // An RSS link holds its URL as text. An Atom link holds it in href and
                        // counts only with no rel or with rel alternate, so self links and the
                        // like are ignored. A later link that qualifies overwrites an earlier one.
                        if (href == null) {
                            entry.put("link", parser.nextText().trim());
                        } else if (rel == null || "alternate".equals(rel)) {
                            entry.put("link", href);
                        }
                        break;
                    // The RSS guid and the Atom id both fill guid.
                    case "guid":
                    case "id":
                        entry.put("guid", parser.nextText().trim());
                        break;
                    case "pubDate":
                    case "published":
                    case "updated":
                        Long date = parseDate(parser.nextText().trim());
                        // The first publication date wins over a later update
                        if (date != null && (!entry.containsKey("date") || !"updated".equals(name))) {
                            entry.put("date", date);
                        }
                        break;
                    case "enclosure":
                        String type = parser.getAttributeValue(null, "type");
                        // An RSS enclosure supplies an image only when its type is
                        // image/something.
                        if (type != null && type.startsWith("image/")) {
                            putIfAbsent(entry, "image_url", parser.getAttributeValue(null, "url"));
                        }
                        break;
                    case "description":
                    case "summary":
                    case "content":
                    case "encoded":
                        if (description == null) {
                            // nextText decodes entities, so escaped HTML in an RSS description
                            // yields the img tags that IMG_PATTERN looks for.
                            description = parser.nextText();
                        }
                        break;
                }
            } else if (event == XmlPullParser.END_TAG && entry != null && ("item".equals(name) || "entry".equals(name))) {
                // A missing guid falls back to the link.
                putIfAbsent(entry, "guid", entry.getAsString("link"));
                // The description's first img fills image_url only when no media or enclosure
                // element already did.
                Matcher img = IMG_PATTERN.matcher(description == null ? "" : description);
                if (img.find()) {
                    putIfAbsent(entry, "image_url", img.group(1));
                }
                entries.add(entry);
                // Reset so that tags between entries are ignored.
                entry = null;
            }
        }
        return entries;
    }

    private static void putIfAbsent(ContentValues values, String key, String value) {
        // Null values are skipped and earlier values are kept, so the first source in document
        // order wins.
        if (value != null && !values.containsKey(key)) {
            values.put(key, value);
        }
    }

    private static Long parseDate(String text) {
        for (String pattern : DATE_PATTERNS) {
            try {
                // Locale.US lets English day and month names parse whatever the device language
                // is. parse reads from the start of the text and throws when no pattern fits. An
                // RFC 822 date with a weekday fits the first pattern, one without a weekday the
                // second, and an ISO date with fractional seconds fails the third and fits the
                // fourth.
                return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
            } catch (ParseException e) {
                // try the next format
            }
        }
        // Null leaves the date unset, so refreshFeed fills in the fetch time.
        return null;
    }
}
