/*
 * Shows one news tab as a single-column list of entries from feeds 6, 10 and 11, with
 * pull-to-refresh and a button that brings newly fetched entries into view. Two loaders share the
 * cutoff lastRefreshTime. Loader 1 lists entries fetched at or before the cutoff. Loader 2 counts
 * entries fetched after it and unread entries at or before it. When the counts arrive, the
 * fragment either moves the cutoff forward and restarts both loaders, or shows the button with the
 * new count. A pull starts FetcherService, and the spinner stops once the IS_REFRESHING preference
 * turns false.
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

public class TechnologyFragment extends Fragment implements ItemClickSupport.OnItemClickListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private Button newEntriesButton;


    private Uri contentUri;


    private SimpleCursorRecyclerAdapter adapter;
    private int newEntriesCount;




    /**
     * Starts at -1, meaning no count has arrived yet. onCreateView checks it with newEntriesCount
     * to decide whether to move the cutoff at once or wait for the first count.
     */
    private int unreadCount = -1;
    /**
     * Cutoff in epoch milliseconds. Entries with a later fetch_date stay out of the list and are
     * counted as new until the cutoff is moved to the current time.
     */
    private long lastRefreshTime = new Date().getTime();
    /**
     * Set before the first count load after the view is built. While it is set, a count result
     * with new entries and no older unread ones moves the cutoff instead of showing the button.
     */
    private boolean pendingAutoRefresh = false;
    private boolean showFeedTitles = false;

    /**
     * The host activity, cast in onAttach, which receives item taps.
     */
    OnNewsItemSelectedListener itemSelectedListener;
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("IS_REFRESHING".equals(key)) {
                onRefreshStateChanged();
            }
        }
    };

    private final LoaderManager.LoaderCallbacks<Cursor> entriesLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
            // The display_oldest_first preference selects ascending date order; otherwise the
            // newest entries come first.
            String sortOrder = PrefUtils.getBoolean("display_oldest_first", false) ? " ASC" : " DESC";

            // A null filter is returned when none of this tab's feeds exist; it passes no
            // selection, so this fragment applies no filter.
            String where = buildFeedFilter();
            CursorLoader cursorLoader = new CursorLoader(getActivity(), contentUri, null, where, null, "date" + sortOrder);
            // While the provider keeps reporting changes, reloads happen at most once per 200 ms.
            cursorLoader.setUpdateThrottle(FETCH_DATE_DEBOUNCE_IN_MS);
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // onCreateView always sets an adapter first, so the new cursor is normally swapped in.
            // The else branch only builds an adapter if none exists yet.
            if (adapter != null) {
                adapter.swapCursor(cursor);
            } else {
                adapter = new SimpleCursorRecyclerAdapter(contentUri, cursor, showFeedTitles);
                recyclerView.setAdapter(adapter);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Swaps in an empty cursor so the adapter stops reading the cursor the loader is
            // releasing.
            adapter.swapCursor(Constants.EMPTY_CURSOR);
        }
    };

    private static final long  FETCH_DATE_DEBOUNCE_IN_MS = 200, UNREAD_SUM_DEBOUNCE_IN_MS = 150;

    /**
     * Each item spans both columns of the two-column grid, so the list shows one entry per row.
     */
    private static class CustomSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        @Override
        public int getSpanSize(int position) {
            return 2;
        }
    }
    private GridLayoutManager layoutManager;

    private final LoaderManager.LoaderCallbacks<Cursor> countLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
            // Column 0 counts entries fetched after the cutoff, and column 1 counts unread entries
            // at or before it. SUM over a comparison counts the rows where it holds. Both counts
            // cover this tab's feeds only.
            CursorLoader cursorLoader = new CursorLoader(getActivity(), contentUri, new String[]{"SUM(fetch_date>" + lastRefreshTime + ")", "SUM(fetch_date<=" + lastRefreshTime + " AND (isread IS NULL OR isread=0))"}, "feedid IN (6,10,11)", null, null);
            cursorLoader.setUpdateThrottle(UNREAD_SUM_DEBOUNCE_IN_MS);
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // An aggregate query with no GROUP BY yields a single row, so reading row 0 gives both
            // counts.
            cursor.moveToFirst();
            newEntriesCount = cursor.getInt(0);
            unreadCount = cursor.getInt(1);

            // Example with the flag set: new=3 and unread=0 moves the cutoff to now and restarts
            // the loaders, so the three entries appear directly. With new=3 and unread=5, the
            // button shows the count of three instead.
            if (pendingAutoRefresh && newEntriesCount != 0 && unreadCount == 0) {
                lastRefreshTime = new Date().getTime();

                restartLoaders();
            } else {
                updateNewEntriesButton();
            }
            // Cleared after the first count result, so later results only update the button.
            pendingAutoRefresh = false;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    /**
     * Builds the where clause passed to the entries loader.
     * Only entries of this tab's feeds that were fetched before the last refresh are included.
     * @return A string with the where clause, or null if none of this tab's feeds exist.
     */
    private String buildFeedFilter(){

        // Entries without a fetch_date are always included; the others only up to the cutoff.
        String where = "(fetch_date IS NULL OR fetch_date<=" + lastRefreshTime + ")";

        // Reads every feed row to learn which of this tab's feed ids exist. Only column 0 (_id) is
        // used.
        Cursor drawerFeed = getActivity().getContentResolver().query(FeedData.FeedColumns.CONTENT_URI, new String[]{
                "_id", "ifnull(name,url) as title"}, null, null, null);
        StringBuilder feedIds = new StringBuilder();
        if (drawerFeed.moveToFirst()) {
            while (!drawerFeed.isAfterLast()) {
                // Example: feed rows with ids 2, 6 and 11 give feedIds "6,11", in cursor order.
                if((drawerFeed.getInt(0) == 6 || drawerFeed.getInt(0) == 10 || drawerFeed.getInt(0) == 11)){
                    if (feedIds.length() > 0) feedIds.append(',');
                    feedIds.append(Integer.toString(drawerFeed.getInt(0)));
            }
                drawerFeed.moveToNext();}
        }
        drawerFeed.close();
        if (TextUtils.isEmpty(feedIds.toString())) {
            return null;
        } else {
            // With cutoff T and feeds 6 and 11 this builds "(fetch_date IS NULL OR fetch_date<=T)
            // AND feedid IN (6,11)) GROUP BY (guid". The trailing text balances only if the
            // provider wraps the selection in parentheses. It then groups rows by guid, so each
            // guid is listed once.
            StringBuilder whereSb = new StringBuilder();
            whereSb.append(where);

            if (feedIds.toString().length() > 0) {
                if (whereSb.length() > 0) whereSb.append(" AND ");
                whereSb.append("feedid").append(" IN (").append(feedIds.toString()).append(')');
            }




            where = whereSb
                    .append(") GROUP BY (guid").toString();
        }

        return where;
    }


    /**
     * Runs on each IS_REFRESHING change and hides the spinner once the flag is false. The null
     * check covers changes that arrive before onCreateView has run.
     */
    private void onRefreshStateChanged() {
        if (!PrefUtils.getBoolean("IS_REFRESHING", false) && swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * getQuantityString picks the plural form for the count and formats the count into the label.
     * A count of 0 hides the button.
     */
    private void updateNewEntriesButton() {
        if (newEntriesCount > 0) {
            newEntriesButton.setText(getResources().getQuantityString(R.plurals.number_of_new_entries, newEntriesCount, newEntriesCount));
            newEntriesButton.setVisibility(View.VISIBLE);
        } else {
            newEntriesButton.setVisibility(View.GONE);
        }
    }

    /**
     * Restarting makes each loader call onCreateLoader again, so both queries use the current
     * lastRefreshTime and feed list. Id 1 is the entry list and id 2 the counts.
     */
    private void restartLoaders() {
        LoaderManager loaderManager = getLoaderManager();
        loaderManager.restartLoader(1, null, entriesLoaderCallbacks);
        loaderManager.restartLoader(2, null, countLoaderCallbacks);
        loaderManager.restartLoader(1, null, entriesLoaderCallbacks);
        loaderManager.restartLoader(2, null, countLoaderCallbacks);
    }
    private void requestFeedRefresh() {
        // only start a refresh if none is running
        if (!PrefUtils.getBoolean("IS_REFRESHING", false)) {
            // For a feed's entries URI, the second path segment is the feed id sent to the service.
            if (contentUri != null && FeedDataContentProvider.URI_MATCHER.match(contentUri) == FeedDataContentProvider.URI_ENTRIES_FOR_FEED) {
                // ask the service to refresh the current feed only
                getActivity().startService(new Intent(getActivity(), FetcherService.class).setAction("net.fred.feedex.REFRESH").putExtra("feedid", contentUri.getPathSegments().get(1)));
            } else {
                // Sends the refresh action with no feedid extra.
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

        // The list always queries the entries URI; per-tab filtering comes from the selection
        // built in buildFeedFilter.
        contentUri = FeedData.EntryColumns.CONTENT_URI;
        showFeedTitles = false;
        // Lets the fragment stop the pull-to-refresh spinner when the refresh flag changes.
        PrefUtils.registerOnPrefChangeListener(preferenceListener);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_one, container, false);

        recyclerView = view.findViewById(R.id.list);


        swipeRefreshLayout = view.findViewById(R.id.swiperefresh);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestFeedRefresh();
            }
        });

        newEntriesButton = view.findViewById(R.id.one_refreshListBtn);
        newEntriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves the cutoff to now so entries counted as new join the list. Then it hides
                // the button and reloads both loaders.
                newEntriesCount = 0;
                lastRefreshTime = new Date().getTime();
                updateNewEntriesButton();
                if (contentUri != null) {
                    restartLoaders();
                }
            }
        });

        // Starts with an empty cursor so the list has an adapter before the first load. This
        // adapter shows feed titles, unlike one built in onLoadFinished.
        adapter = new SimpleCursorRecyclerAdapter(contentUri, Constants.EMPTY_CURSOR, true);

        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
        if (contentUri != null) {
            // On first creation unreadCount is -1, so the else branch runs and the first count
            // result decides. When the view is rebuilt, the counts kept in the fields decide at
            // once.
            if (newEntriesCount != 0 && unreadCount == 0) {
                lastRefreshTime = new Date().getTime();
            } else {
                pendingAutoRefresh = true;
            }

            restartLoaders();
        }

        // Adapter changes do not change the RecyclerView's own size, which lets layout skip
        // re-measuring it.
        recyclerView.setHasFixedSize(true);


        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new CustomSpanSizeLookup());
        recyclerView.setLayoutManager(layoutManager);

        // Routes item taps to onItemClick.
        ItemClickSupport.getOrCreate(recyclerView).setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {

        // Passes the adapter position, the row id and the entries URI to the host.
        itemSelectedListener.onNewsItemSelected(position, id, contentUri);
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        try {
            // Fails at attach time, with a message naming the context, if the host lacks the
            // listener.
            itemSelectedListener = (OnNewsItemSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnNewsItemSelectedListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already in the menu before inflating this list's menu.
        menu.clear();
        inflater.inflate(R.menu.entry_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

}
