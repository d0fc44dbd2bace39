/*
 * Shows a single-column grid of news entries from feeds 2 and 12, read from the feed content
 * provider by two cursor loaders. Loader 1 loads the entries fetched no later than
 * lastRefreshTime, sorted by date. Loader 2 counts the entries fetched after that time and the
 * unread entries before it. That count drives the refresh button, which moves lastRefreshTime to
 * now and restarts both loaders. Swiping down starts FetcherService, and a preference listener
 * stops the spinner once IS_REFRESHING turns false; item clicks go to the host activity.
 */
package com.telrorio.newzealandnews.fragment.tabfragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telrorio.newzealandnews.Constants;
import com.telrorio.newzealandnews.R;
import com.telrorio.newzealandnews.adapter.ItemClickSupport;
import com.telrorio.newzealandnews.adapter.SimpleCursorRecyclerAdapter;
import com.telrorio.newzealandnews.provider.FeedData;
import com.telrorio.newzealandnews.provider.FeedDataContentProvider;
import com.telrorio.newzealandnews.service.FetcherService;
import com.telrorio.newzealandnews.utils.PrefUtils;

import java.util.Date;

public class WorldFragment extends Fragment implements ItemClickSupport.OnItemClickListener {


    private GridLayoutManager layoutManager;

    /**
     * Created in onCreateView with an empty cursor; each loader result swaps its cursor into this
     * adapter.
     */
    private SimpleCursorRecyclerAdapter adapter;
    /**
     * Content URI that both loaders query; set in onCreate, and when null, loading is skipped.
     */
    private Uri entryUri;
    // Number of entries fetched since the last refresh, shown on the refresh button
    private int newEntryCount;

    /**
     * Count of unread entries fetched up to lastRefreshTime, as reported by loader 2; it stays -1
     * until the first count, which makes onCreateView mark a pending refresh.
     */
    private int unreadCount = -1;

    /**
     * Cut-off in milliseconds: entries with a later fetch_date stay out of the list and are
     * counted as new instead.
     */
    private long lastRefreshTime = new Date().getTime();
    // Set when the list is loaded before a refresh has brought new entries
    private boolean pendingRefresh = false;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Button refreshButton;

    private boolean showFeedTitles = false;
    /**
     * The host activity, cast in onAttach; it receives item clicks.
     */
    OnNewsItemSelectedListener newsItemSelectedListener;

    // Use to update the refresh indicator
    private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the refreshing flag matters here; changes to other keys are ignored.
            if ("IS_REFRESHING".equals(key)) {
                updateRefreshIndicator();
            }
        }
    };

    private final LoaderManager.LoaderCallbacks<Cursor> entryLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Sort direction appended to the date column, so the default is "date DESC", newest
            // first.
            String order = PrefUtils.getBoolean("display_oldest_first", false) ? " ASC" : " DESC";

            String filter = buildEntryFilter();

            // A null projection returns all columns, and a null selection from buildEntryFilter
            // applies no filter at all.
            CursorLoader cursorLoader = new CursorLoader(getActivity(), entryUri, null, filter, null, "date" + order);
            // When the data changes many times in a row, at most one reload is delivered every 200
            // ms.
            cursorLoader.setUpdateThrottle(200);
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // The adapter built in onCreateView normally exists already; the else branch only runs
            // if it does not.
            if (adapter != null) {
                adapter.swapCursor(cursor);
            } else {
                adapter = new SimpleCursorRecyclerAdapter(entryUri, cursor, showFeedTitles);
                recyclerView.setAdapter(adapter);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Swaps in the shared empty cursor so the adapter stops holding the cursor that the
            // loader is releasing.
            adapter.swapCursor(Constants.EMPTY_CURSOR);
        }

    };

    /**
     * Builds loader 1's selection by scanning every feed row and keeping ids 2 and 12. With
     * lastRefreshTime 1000 and both feeds present the result is "(fetch_date IS NULL OR
     * fetch_date<=1000) AND feedid IN (2,12)) GROUP BY (guid". If neither feed exists, it returns
     * null.
     */
    private String buildEntryFilter() {
        // Entries with no fetch date always pass; later ones wait behind the refresh button.
        String filter = "(fetch_date IS NULL OR fetch_date<=" + lastRefreshTime + ")";

        // Runs synchronously each time loader 1 is created.
        Cursor cursor = getActivity().getContentResolver().query(FeedData.FeedColumns.CONTENT_URI,
                new String[]{"_id", "ifnull(name,url) as title"},
                null, null, null);
        StringBuilder feedIds = new StringBuilder();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {

                // Only the feeds with ids 2 and 12 are listed in this tab
                if (cursor.getInt(0) == 2 || cursor.getInt(0) == 12){
                    if (feedIds.length() > 0) {
                        feedIds.append(',');
                    }
                    feedIds.append(Integer.toString(cursor.getInt(0)));

                }
                cursor.moveToNext();
            }

        }
        // Closed before either return, so the cursor is released on both paths.
        cursor.close();
        if (TextUtils.isEmpty(feedIds.toString())) {
            return null;
        }

        // Restrict the entries to the selected feeds
        StringBuilder filterBuilder = new StringBuilder(filter);

        if (feedIds.toString().length() > 0) {
            if (filterBuilder.length() > 0) {
                filterBuilder.append(" AND ");
            }

            filterBuilder.append("feedid");
            filterBuilder.append(" IN (");
            filterBuilder.append(feedIds.toString());
            filterBuilder.append(')');
        }
        // Ends the selection with a GROUP BY on guid, so rows that share a guid collapse into one;
        // the unpaired parentheses only balance if the receiving query wraps the selection in its
        // own pair.
        filter = filterBuilder.append(") GROUP BY (guid").toString();

        return filter ;
    }

    private final LoaderManager.LoaderCallbacks<Cursor> countLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Returns one aggregate row in which SQLite turns each comparison into 1 or 0. The
            // first SUM counts entries fetched after lastRefreshTime; the second counts older
            // entries still unread (isread null or 0). The feed restriction is written inline here
            // rather than built as in loader 1.
            CursorLoader cursorLoader = new CursorLoader(getActivity(), entryUri, new String[]{"SUM(fetch_date>" + lastRefreshTime + ")",
                    "SUM(fetch_date<=" + lastRefreshTime + " AND (isread IS NULL OR isread=0))"}, "feedid IN (2,12)", null, null);
            cursorLoader.setUpdateThrottle(150);
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // An aggregate without GROUP BY yields one row; if no entries match, the sums are NULL
            // and getInt reads them as 0.
            data.moveToFirst();
            newEntryCount = data.getInt(0);
            unreadCount = data.getInt(1);


            if (pendingRefresh && newEntryCount != 0 && unreadCount == 0) { // The refresh brought new entries while nothing unread was displayed, so reload the list
                // Moving the cut-off to now lets the new entries into the list at once instead of
                // leaving them behind the button.
                lastRefreshTime = new Date().getTime();
                restartLoaders();
            } else {
                updateNewEntriesButton(); // just update the button
            }

            // Cleared after every count, so the automatic reload happens at most once per
            // onCreateView.
            pendingRefresh = false;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Do nothing as we don't use the values
        }

    };

    /**
     * Only ever turns the spinner off; the swipe gesture is what turns it on.
     */
    private void updateRefreshIndicator() {
        if (!PrefUtils.getBoolean("IS_REFRESHING", false) && swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void updateNewEntriesButton() {
        if (newEntryCount > 0) {
            // Plural text picked by the count, e.g. 3 selects the plural form and fills in 3.
            refreshButton.setText(getResources().getQuantityString(R.plurals.number_of_new_entries, newEntryCount, newEntryCount));
            refreshButton.setVisibility(View.VISIBLE);
        } else {
            refreshButton.setVisibility(View.GONE);
        }
    }


    /**
     * Restarting discards the old loaders, so their queries are rebuilt with the current
     * lastRefreshTime and sort preference.
     */
    private void restartLoaders() {
        LoaderManager loaderManager = getLoaderManager();

        loaderManager.restartLoader(1, null, entryLoaderCallbacks);
        loaderManager.restartLoader(2, null, countLoaderCallbacks);
        loaderManager.restartLoader(1, null, entryLoaderCallbacks);
        loaderManager.restartLoader(2, null, countLoaderCallbacks);

    }


    /**
     * Does nothing while IS_REFRESHING already marks a fetch as running.
     */
    private void requestRefresh() {
        if (!PrefUtils.getBoolean("IS_REFRESHING", false)) {
            // For a feed's entries URI, the second path segment is sent as feedid.
            if (entryUri != null && FeedDataContentProvider.URI_MATCHER.match(entryUri) == FeedDataContentProvider.URI_ENTRIES_FOR_FEED) {
                getActivity().startService(new Intent(getActivity(), FetcherService.class).setAction("net.fred.feedex.REFRESH")
                        .putExtra("feedid", entryUri.getPathSegments().get(1)));
            } else {
                getActivity().startService(new Intent(getActivity(), FetcherService.class).setAction("net.fred.feedex.REFRESH"));
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Entries URI for all feeds; the loader selections narrow it to this tab's feeds.
        entryUri = FeedData.EntryColumns.CONTENT_URI;
        showFeedTitles = false;

        PrefUtils.registerOnPrefChangeListener(prefsListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one, container, false);
        recyclerView = view.findViewById(R.id.list);

        swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestRefresh();
            }
        });

        refreshButton = view.findViewById(R.id.one_refreshListBtn);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the badge and the cut-off, so the reload shows everything fetched until
                // now and the new-entry count restarts from zero.
                newEntryCount = 0;
                lastRefreshTime = new Date().getTime();
                updateNewEntriesButton();
                if (entryUri != null) {
                    restartLoaders();
                }
            }
        });

        // Always created here with feed titles on, so later loads swap their cursors into this
        // instance.
        adapter = new SimpleCursorRecyclerAdapter(entryUri, Constants.EMPTY_CURSOR, true);

        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }

        if (entryUri != null) {

            // The initial unreadCount of -1 also lands here, so the first count after creation may
            // reload the list by itself. The else branch applies when the last count had new
            // entries and nothing unread, and moves the cut-off to now.
            if (newEntryCount == 0 || unreadCount != 0) {
                pendingRefresh = true;
            } else {
                lastRefreshTime = new Date().getTime();
            }
            restartLoaders();
        }

        recyclerView.setHasFixedSize(true);

        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new CustomSpanSizeLookup());

        recyclerView.setLayoutManager(layoutManager);


        ItemClickSupport.getOrCreate(recyclerView).setOnItemClickListener(this);
        return view;
    }

    /**
     * Every position takes both of the grid's 2 spans, so each entry fills a whole row.
     */
    private static class CustomSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            return 2;
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View itemView, int position, long id) {

        // Passes the adapter position, row id and this tab's entry URI to the activity set in
        // onAttach.
        newsItemSelectedListener.onNewsItemSelected(position, id,entryUri);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            newsItemSelectedListener = (OnNewsItemSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnNewsItemSelectedListener");
        }
    }

    @Override
    public void onCreateOptionsMenu( Menu menu,  MenuInflater inflater) {
        // Clearing first drops menu items added by the activity or other fragments, leaving only
        // entry_list.
        menu.clear();

        inflater.inflate(R.menu.entry_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
