/*
 * Shows one feed's entries in a single-column grid from two CursorLoaders that share the timestamp
 * cutoff lastRefreshTime. The entries query hides rows fetched after the cutoff, and the counts
 * query reports how many there are, which sets the new-entries button, along with how many older
 * rows are unread. The button, or the first counts result when nothing is unread, moves the cutoff
 * to now and restarts both loaders. Swipe-to-refresh starts FetcherService, and a preference
 * listener stops the spinner once IS_REFRESHING becomes false; row clicks are forwarded to the
 * host activity.
 */
package com.telrorio.newzealandnews.fragment.tabfragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class BusinessFragment extends Fragment implements ItemClickSupport.OnItemClickListener {

    /**
     * Cutoff in epoch milliseconds, set when the fragment is created and concatenated into both
     * queries; rows fetched after it count as new.
     */
    private long lastRefreshTime = new Date().getTime();
    private int newEntriesCount;
    /**
     * The initial -1 means no counts have arrived yet, which rules out the direct cutoff-advance
     * branch in onCreateView.
     */
    private int unreadCount = -1;
    /**
     * Set in onCreateView and cleared by every counts result, so only one automatic cutoff advance
     * can follow each view creation.
     */
    private boolean pendingAutoRefresh = false;
    private boolean showFeedTitles;
    private Button newEntriesButton;
    private Uri entriesUri;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private SimpleCursorRecyclerAdapter mAdapter;
    private GridLayoutManager layoutManager;
    /**
     * Assigned in onAttach from the host context; used by onItemClick.
     */
    OnNewsItemSelectedListener listener;


    public BusinessFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Feed 5's entries URI, shared by both loaders; requestRefresh sends its path segment 1 as
        // the feed id.
        entriesUri = FeedData.EntryColumns.entriesForFeedContentUri(5);
        showFeedTitles = false;

        // Lets stopSwipeRefresh react to changes of IS_REFRESHING.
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_one, container, false);

        recyclerView = rootView.findViewById(R.id.list);
        swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
        // Starts a fetch only; prefsListener ends the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                requestRefresh();
            }
        });

        newEntriesButton = rootView.findViewById(R.id.one_refreshListBtn);
        newEntriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the count and moving the cutoff to now shows every row fetched so far.
                // Example: with cutoff 2000 and one row at 2500, the count is 1 before the click
                // and 0 after the restart.
                newEntriesCount = 0;
                lastRefreshTime = new Date().getTime();
                updateNewEntriesButton();

                if (entriesUri != null) {
                    restartLoaders();
                }

            }
        });

        // Uses an empty cursor so the list has an adapter before loading finishes.
        mAdapter = new SimpleCursorRecyclerAdapter(entriesUri, Constants.EMPTY_CURSOR, true);
        if (mAdapter != null) {
            recyclerView.setAdapter(mAdapter);
        }

        if (entriesUri != null) {
            // The first branch applies only once the counts are known, such as when the view is
            // recreated; a first creation always sets the flag.
            if (newEntriesCount != 0 && unreadCount == 0) {
                lastRefreshTime = new Date().getTime();
            } else {
                pendingAutoRefresh = true;
            }
            restartLoaders();
        }

        recyclerView.setHasFixedSize(true);

        // Every item spans both columns because of CustomSpanSizeLookup.
        int col = 2;
        layoutManager = new GridLayoutManager(getContext(), col);
        layoutManager.setSpanSizeLookup(new CustomSpanSizeLookup());
        recyclerView.setLayoutManager(layoutManager);


        ItemClickSupport.getOrCreate(recyclerView).setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position, long id) {
        // The URI tells the host which feed the position and row id belong to.
        listener.onNewsItemSelected(position, id, entriesUri);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Attaching to a context that does not implement the listener fails here, with a
            // descriptive message.
            listener = (OnNewsItemSelectedListener) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnNewsItemSelectedListener");
        }
    }

    private void stopSwipeRefresh() {
        // Leaves the spinner alone while a refresh is still flagged or before the view exists.
        if (!PrefUtils.getBoolean("IS_REFRESHING", false) && swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void updateNewEntriesButton() {
        //display the number of new entries, hide the button if there are none
        if (newEntriesCount > 0) {
            // The first count picks the plural form and the second fills the text.
            newEntriesButton.setText(getResources().getQuantityString(R.plurals.number_of_new_entries, newEntriesCount, newEntriesCount));
            newEntriesButton.setVisibility(View.VISIBLE);
        } else {
            newEntriesButton.setVisibility(View.GONE);
        }
    }

    private void restartLoaders() {
        // Ids 1 and 2 are the entries and counts loaders; restarting makes onCreateLoader rebuild
        // the SQL with the current cutoff.
        LoaderManager.getInstance(this).restartLoader(1, null, entriesLoaderCallbacks);
        LoaderManager.getInstance(this).restartLoader(2, null, countsLoaderCallbacks);
        LoaderManager.getInstance(this).restartLoader(1, null, entriesLoaderCallbacks);
        LoaderManager.getInstance(this).restartLoader(2, null, countsLoaderCallbacks);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing before inflating makes entry_list the only menu content.
        menu.clear();
        inflater.inflate(R.menu.entry_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {

                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    if ("IS_REFRESHING".equals(key)) {
                        stopSwipeRefresh();
                    }
                }
            };

    private void requestRefresh() {
        // Skips the request while IS_REFRESHING is true. A per-feed URI adds its segment 1 as
        // "feedid"; any other URI sends a plain refresh action.
        if (!PrefUtils.getBoolean("IS_REFRESHING", false)) {
            if (entriesUri != null && FeedDataContentProvider.URI_MATCHER.match(entriesUri) == FeedDataContentProvider.URI_ENTRIES_FOR_FEED) {
                getContext().startService(new Intent(getContext(), FetcherService.class).setAction("net.fred.feedex.REFRESH").putExtra("feedid", entriesUri.getPathSegments().get(1)));
            } else {
                getContext().startService(new Intent(getContext(), FetcherService.class).setAction("net.fred.feedex.REFRESH"));

            }
        }
    }

    private final LoaderManager.LoaderCallbacks<Cursor> entriesLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            // Newest-first unless display_oldest_first is set.
            String sortOrder = PrefUtils.getBoolean("display_oldest_first", false) ? " ASC" : " DESC";
            // A null fetch_date counts as visible; otherwise the row must have been fetched no
            // later than the cutoff.
            String selection = "(fetch_date IS NULL OR fetch_date<=" + lastRefreshTime + ")";
            CursorLoader cursorLoader = new CursorLoader(getContext(), entriesUri, null, selection, null, "date" + sortOrder);
            // Caps how often content changes can redeliver results, at one per 200 ms.
            cursorLoader.setUpdateThrottle(200);
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> cursorLoader, Cursor cursor) {
            // Normally swaps, because onCreateView has already made the adapter.
            if (mAdapter != null) {
                mAdapter.swapCursor(cursor);
            } else {
                mAdapter = new SimpleCursorRecyclerAdapter(entriesUri, cursor, showFeedTitles);
                recyclerView.setAdapter(mAdapter);
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> cursorLoader) {
            // Replaces the released cursor with the empty one.
            mAdapter.swapCursor(Constants.EMPTY_CURSOR);
        }
    };

    private final LoaderManager.LoaderCallbacks<Cursor> countsLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            // Column 0 is the number of rows fetched after the cutoff, and column 1 is the number
            // of rows at or before it whose isread is null or 0. Example: with cutoff 500 and rows
            // at 400 (unread) and 700, both columns give 1.
            CursorLoader cursorLoader = new CursorLoader(getContext(), entriesUri, new String[]{"SUM(fetch_date>" + lastRefreshTime + ")",
                    "SUM(fetch_date<=" + lastRefreshTime + " AND (isread IS NULL OR isread=0))"}, null, null, null);
            cursorLoader.setUpdateThrottle(150);
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> cursorLoader, Cursor cursor) {
            cursor.moveToFirst();
            newEntriesCount = cursor.getInt(0);
            unreadCount = cursor.getInt(1);

            // With new rows and none unread on the first result, the cutoff moves to now and
            // everything reloads, so the button is never shown for that case. Example: 2 new and 0
            // unread leads to a reload whose count is 0.
            if (pendingAutoRefresh && newEntriesCount != 0 && unreadCount == 0) {
                // only new entries and nothing unread: move the cutoff and reload
                lastRefreshTime = new Date().getTime();
                restartLoaders();
            } else {
                updateNewEntriesButton();
            }

            // After this, counts results only refresh the button.
            pendingAutoRefresh = false;
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> cursorLoader) {
        }
    };

    /**
     * Gives each position all 2 spans, so the grid shows one item per row.
     */
    private static class CustomSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {

            return 2;
        }

    }
}
