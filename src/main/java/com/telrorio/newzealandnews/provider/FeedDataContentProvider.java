/*
 * Serves the feeds database to content resolvers. URI_MATCHER sorts URIs into four shapes: all
 * feeds, one feed, all entries, or one feed's entries. Each query, insert or update then runs on
 * the feeds table or the entries table. Queries on entries read a view that adds the feed's name.
 * Every returned cursor watches the base URI, so a change notice anywhere under it reloads the
 * cursor. Deleting is refused, and the two static helpers make resolver calls of their own.
 */
package com.telrorio.newzealandnews.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.telrorio.newzealandnews.MainApplication;

public class FeedDataContentProvider extends ContentProvider {

    private static final int URI_FEEDS = 1, URI_FEED = 2, URI_ENTRIES = 3;

    public static final int URI_ENTRIES_FOR_FEED = 9;

    /**
     * The # wildcard matches digits only. A path such as feeds/abc matches nothing, and match then
     * throws.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(FeedData.AUTHORITY, "feeds", URI_FEEDS);
        URI_MATCHER.addURI(FeedData.AUTHORITY, "feeds/#", URI_FEED);
        URI_MATCHER.addURI(FeedData.AUTHORITY, "feeds/#/entries", URI_ENTRIES_FOR_FEED);
        URI_MATCHER.addURI(FeedData.AUTHORITY, "entries", URI_ENTRIES);
    }

    private DatabaseHelper databaseHelper;

    /**
     * Opens the database through the provider, creating its tables on a fresh install.
     */
    public static void initDatabase() {
        // Any query makes the provider open the database, and the helper creates the tables on the
        // first open. The cursor is closed at once, since only this side effect matters.
        MainApplication.getContext().getContentResolver().query(FeedData.FeedColumns.CONTENT_URI, new String[]{"_id"}, null, null, null).close();
    }

    /**
     * Adds a feed unless one with the same URL is already there. The feed's full text is not
     * retrieved by this app's fetcher, so retrieveFullText changes nothing.
     */
    public static void addFeed(Context context, String url, String name, boolean retrieveFullText) {
        ContentResolver resolver = context.getContentResolver();
        // Looks up the exact URL. The url column is also UNIQUE in the table.
        Cursor cursor = resolver.query(FeedData.FeedColumns.CONTENT_URI, new String[]{"_id"}, "url=?", new String[]{url}, null);
        boolean exists = cursor.moveToFirst();
        cursor.close();

        if (!exists) {
            ContentValues values = new ContentValues();
            values.put("url", url);
            values.put("name", name);
            resolver.insert(FeedData.FeedColumns.CONTENT_URI, values);
        }
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper. The database file opens on the first query, insert or update.
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Entries come with their feed's name
        queryBuilder.setTables(isFeedUri(match) ? "feeds" : "entries_with_feed");

        // The builder puts the selection in parentheses of its own, after this restriction
        String idColumn = getIdColumn(match);
        // For feeds/3 this adds _id=? with 3 as the first argument, and for feeds/3/entries it
        // adds feedid=?.
        if (idColumn != null) {
            queryBuilder.appendWhere(idColumn + "=?");
            // The id goes first among the arguments, because this restriction comes before the
            // caller's selection in the built WHERE clause.
            selectionArgs = withIdArg(uri, selectionArgs);
        }

        Cursor cursor = queryBuilder.query(databaseHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        // Registered on the base URI, so a notice on any feeds or entries URI reaches every cursor
        // this provider returns.
        cursor.setNotificationUri(getContext().getContentResolver(), FeedData.CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        // Inserts go only into whole tables. feeds/# and feeds/#/entries throw.
        if (match != URI_FEEDS && match != URI_ENTRIES) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }

        // SQLiteDatabase.insert returns -1 when the row is rejected, for example a duplicate url.
        // The returned URI then ends in -1.
        long id = databaseHelper.getWritableDatabase().insert(isFeedUri(match) ? "feeds" : "entries", null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        String idColumn = getIdColumn(match);
        if (idColumn != null) {
            // concatenateWhere keeps the id clause first. For feeds/5 with the selection url=?,
            // the WHERE clause becomes (_id=?) AND (url=?) and the arguments become 5 and then the
            // url.
            selection = DatabaseUtils.concatenateWhere(idColumn + "=?", selection);
            selectionArgs = withIdArg(uri, selectionArgs);
        }

        // An update through feeds/5/entries writes the entries table, restricted by feedid.
        int count = databaseHelper.getWritableDatabase().update(isFeedUri(match) ? "feeds" : "entries", values, selection, selectionArgs);
        // No notice is sent when nothing changed, so an update that matches no row reloads no
        // cursor.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Nothing is deleted from the feeds database");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Unknown URIs throw rather than falling through to some table.
     */
    private static int match(Uri uri) {
        int match = URI_MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    private static boolean isFeedUri(int match) {
        return match == URI_FEEDS || match == URI_FEED;
    }

    /**
     * The column that the id in the URI's second segment restricts, or null for a whole table.
     */
    private static String getIdColumn(int match) {
        if (match == URI_FEED) {
            return "_id";
        }
        return match == URI_ENTRIES_FOR_FEED ? "feedid" : null;
    }

    /**
     * The id in the URI's second segment, then the selection's own arguments.
     */
    private static String[] withIdArg(Uri uri, String[] selectionArgs) {
        // Segment 1 holds the id in both feeds/# and feeds/#/entries. For example, feeds/7/entries
        // gives 7.
        String[] id = {uri.getPathSegments().get(1)};
        // appendSelectionArgs puts the id ahead of the caller's arguments, matching the order of
        // the clauses.
        return selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Version 1. Raising the number calls onUpgrade, which makes no changes.
            super(context, "feeds.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE feeds (_id INTEGER PRIMARY KEY, url TEXT UNIQUE, name TEXT, icon BLOB, isgroup INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE entries (_id INTEGER PRIMARY KEY, feedid INTEGER, title TEXT, link TEXT, guid TEXT, date INTEGER, "
                    + "fetch_date INTEGER, image_url TEXT, isread INTEGER DEFAULT 0, favorite INTEGER DEFAULT 0)");
            // The LEFT JOIN keeps entries whose feed is missing, with a null name.
            db.execSQL("CREATE VIEW entries_with_feed AS SELECT entries.*, feeds.name AS name FROM entries LEFT JOIN feeds ON entries.feedid=feeds._id");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
