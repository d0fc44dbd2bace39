/*
 * Shows the entries of one fixed feed in a RecyclerView and lets the user pull to refresh or
 * reveal newly fetched items. Two cursor loaders share the lastRefreshTime cutoff: loader 1 lists
 * entries fetched at or before it, and loader 2 counts entries fetched after it plus unread
 * visible ones. Swiping starts FetcherService, and a preference listener stops the spinner once
 * IS_REFRESHING turns false. The new-entries button moves the cutoff to now and restarts both
 * loaders, while item clicks go to the host activity, which must implement
 * OnNewsItemSelectedListener.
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

public class MoviesFragment  extends Fragment implements ItemClickSupport.OnItemClickListener {

    /**
     * Set from the host activity in onAttach; onItemClick forwards every click here.
     */
    OnNewsItemSelectedListener newsItemListener;

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;

    private Uri contentUri;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SimpleCursorRecyclerAdapter adapter;
    private Button refreshButton;
    /**
     * Column 0 of the counts loader, the number of entries fetched after lastRefreshTime; above
     * zero it shows the refresh button.
     */
    private int newEntryCount;
    /**
     * Stays -1 until the counts loader first delivers, then holds the unread entries at or before
     * the cutoff.
     */
    private int unreadCount = -1;
    /**
     * Cutoff in epoch milliseconds, taken when the fragment is constructed; entries fetched later
     * are kept out of the list and only counted as new.
     */
    private long lastRefreshTime = new Date().getTime();
    /**
     * Set in onCreateView and cleared after the next counts result, so only that first result may
     * move the cutoff on its own.
     */
    private boolean refreshPending = false;
    private boolean showFeedTitles = false;

    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener()
    {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
        {
            // Other keys are ignored; only the refresh flag affects the spinner.
            if ("IS_REFRESHING".equals(key))
            {
                updateRefreshState();
            }
        }
    };

    private final LoaderManager.LoaderCallbacks<Cursor> entriesLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Read on each loader creation, so a changed sort preference takes effect on the next
            // restartLoaders.
            String order = PrefUtils.getBoolean("display_oldest_first", false) ? " ASC" : " DESC";
            // The cutoff is concatenated into the SQL, so the loader must be restarted to change
            // it; with a cutoff of 1000 this gives (fetch_date IS NULL OR fetch_date<=1000), and
            // rows with no fetch date always show.
            String where = "(fetch_date IS NULL OR fetch_date<=" + lastRefreshTime + ")";

            CursorLoader cursorLoader = new CursorLoader(getActivity(), contentUri, null, where, null, "date" + order);
            // Provider change notifications reload the list at most once per 200 ms.
            cursorLoader.setUpdateThrottle(200L);
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // onCreateView has already built an adapter on an empty cursor, so normally the cursor
            // is just swapped; the else branch builds one with showFeedTitles.
            if (adapter != null) {
                adapter.swapCursor(data);

            }
            else {
              adapter = new SimpleCursorRecyclerAdapter(contentUri, data, showFeedTitles);
              recyclerView.setAdapter(adapter);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            adapter.swapCursor(Constants.EMPTY_CURSOR);
        }
    };

    private final LoaderManager.LoaderCallbacks<Cursor> countsLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>()
    {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // SQLite treats each comparison as 0 or 1, so SUM counts matching rows; with cutoff
            // 1000, an unread row fetched at 900 and one fetched at 1100 give new 1 and unread 1.
            CursorLoader cursorLoader = new CursorLoader(getActivity(), contentUri,
                    new String[]{"SUM(fetch_date>" + lastRefreshTime + ")", "SUM(fetch_date<=" + lastRefreshTime + " AND (isread IS NULL OR isread=0))"}, null, null, null);
            cursorLoader.setUpdateThrottle(150L);
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // The aggregate query yields a single row.
            data.moveToFirst();
            newEntryCount = data.getInt(0);
            unreadCount = data.getInt(1);

            // If new entries exist but nothing visible is unread, the cutoff jumps to now so they
            // show at once; new 3 with unread 0 restarts the loaders, while new 3 with unread 2
            // shows a "3 new" style button.
            if(refreshPending && newEntryCount != 0 && unreadCount == 0)
            {
                lastRefreshTime = new Date().getTime();
                restartLoaders();
            }
            else {
                updateNewEntriesButton();
            }

            refreshPending = false;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    /**
     * Only turns the spinner off; SwipeRefreshLayout turns it on with the gesture, and the null
     * check covers preference changes before the view exists.
     */
    private void updateRefreshState() {
        if (!PrefUtils.getBoolean("IS_REFRESHING", false) && swipeRefreshLayout != null) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    private void updateNewEntriesButton() {
        if(newEntryCount>0) {
            // The count is passed twice: once to pick the plural form and once as the format
            // argument.
            refreshButton.setText(getResources().getQuantityString(R.plurals.number_of_new_entries, newEntryCount, newEntryCount));
            refreshButton.setVisibility(View.VISIBLE);
        }
        else
            refreshButton.setVisibility(View.GONE);
    }

    /**
     * Restarting recreates both loaders so their queries pick up the current lastRefreshTime and
     * sort preference.
     */
    private void restartLoaders() {
        LoaderManager loaderManager = getLoaderManager();
        loaderManager.restartLoader(1, null, entriesLoaderCallbacks);
        loaderManager.restartLoader(2, null, countsLoaderCallbacks);


        loaderManager.restartLoader(1, null, entriesLoaderCallbacks);
        loaderManager.restartLoader(2, null, countsLoaderCallbacks);


    }
    private void refreshFeeds() {

        // No new fetch is started while one is still flagged as running.
        if (!PrefUtils.getBoolean("IS_REFRESHING", false))
        {
            // For a per-feed URI, path segment 1 is passed to the service as the feedid extra.
            if (contentUri != null && FeedDataContentProvider.URI_MATCHER.match(contentUri) == FeedDataContentProvider.URI_ENTRIES_FOR_FEED)
            {
                // Just update the current feed
                getActivity().startService(new Intent(getActivity(), FetcherService.class).setAction("net.fred.feedex.REFRESH").putExtra("feedid", contentUri.getPathSegments().get(1)));
            }
            else
            {
                // Without a feedid extra the refresh is not tied to a single feed.
                getActivity().startService(new Intent(getActivity(), FetcherService.class).setAction("net.fred.feedex.REFRESH"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The feed is fixed, so the URI is never null after onCreate.
        contentUri = FeedData.EntryColumns.entriesForFeedContentUri(3L);
        showFeedTitles = false;
        // The listener calls updateRefreshState whenever IS_REFRESHING changes.
        PrefUtils.registerOnPrefChangeListener(preferenceListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_one, container, false);

        recyclerView = rootView.findViewById(R.id.list);

        swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFeeds();
            }
        });
        refreshButton = rootView.findViewById(R.id.one_refreshListBtn);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Accepting the new entries resets the count and moves the cutoff, so the list
                // grows and the button hides.
                newEntryCount = 0;
                lastRefreshTime = new Date().getTime();
                updateNewEntriesButton();
                if (contentUri != null)
                    restartLoaders();
            }
        });

        // An empty cursor gives the RecyclerView an adapter before the first load, which then
        // swaps in real data.
        adapter = new SimpleCursorRecyclerAdapter(contentUri, Constants.EMPTY_CURSOR, true);

        if (adapter != null)
            recyclerView.setAdapter(adapter);

        if (contentUri != null) {
            // On a first creation newEntryCount is 0, so refreshPending is set and the first
            // counts result may advance the cutoff.
            if (newEntryCount != 0 && unreadCount == 0)
                lastRefreshTime = new Date().getTime();
            else
                refreshPending = true;

            restartLoaders();
        }

        recyclerView.setHasFixedSize(true);


        // Two spans, but CustomSpanSizeLookup makes each item take both, giving one item per row.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new CustomSpanSizeLookup());
        recyclerView.setLayoutManager(layoutManager);

        ItemClickSupport.getOrCreate(recyclerView).setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {
        // contentUri goes along with position and id so the host can resolve the entry in this
        // feed.
        this.newsItemListener.onNewsItemSelected(position, id, contentUri);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The context passed here is the host activity.
            newsItemListener = (OnNewsItemSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnNewsItemSelectedListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        // Clearing first leaves only this fragment's entry_list items in the menu.
        menu.clear();
        inflater.inflate(R.menu.entry_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    // Every item spans both grid columns
    private static class CustomSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            // Equal to the span count set on the GridLayoutManager, so each item fills a row.
            return 2;
        }
    }


}
