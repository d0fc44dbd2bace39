package com.telrorio.newzealandnews.fragment.tabfragments;

import static com.telrorio.newzealandnews.TestApp.insertEntry;
import static com.telrorio.newzealandnews.TestApp.settle;
import static com.telrorio.newzealandnews.TestApp.startHome;
import static com.telrorio.newzealandnews.TestApp.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amulyakhare.textdrawable.TextDrawable;
import com.telrorio.newzealandnews.R;
import com.telrorio.newzealandnews.activity.HomeActivity;
import com.telrorio.newzealandnews.activity.WebViewActivity;
import com.telrorio.newzealandnews.provider.FeedData;
import com.telrorio.newzealandnews.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class FeedTabTest {

    private static final long HOUR = 3600000;

    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(android.R.id.text1)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y, long downTime) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void aTabListsItsOwnFeedsEntriesOnceEachNewestFirst() {
        long old = System.currentTimeMillis() - 10 * HOUR;
        insertEntry(1, "Older top story", "a", old, old);
        insertEntry(8, "Same story from feed 8", "a", old, old);
        insertEntry(7, "Newer top story", "b", old + HOUR, old);
        insertEntry(12, "World story", "c", old + 2 * HOUR, old);
        insertEntry(3, "Film story", "d", old + 3 * HOUR, old);

        HomeActivity home = startHome().get();
        RecyclerView topStories = tab(home, 0).findViewById(R.id.list);
        assertEquals(2, topStories.getAdapter().getItemCount());
        assertEquals("Newer top story", title(topStories, 0));
        assertEquals("Older top story", title(topStories, 1));
        assertEquals(0, topStories.getAdapter().getItemViewType(0));
        assertEquals(1, topStories.getAdapter().getItemViewType(1));
        String subtitle = ((TextView) topStories.getChildAt(0).findViewById(android.R.id.text2)).getText().toString();
        assertTrue(subtitle, subtitle.startsWith("Top Stories, "));
        assertTrue(((ImageView) topStories.getChildAt(0).findViewById(R.id.main_icon)).getDrawable() instanceof TextDrawable);

        RecyclerView world = tab(home, 1).findViewById(R.id.list);
        assertEquals(1, world.getAdapter().getItemCount());
        assertEquals("World story", title(world, 0));
        RecyclerView entertainment = tab(home, 2).findViewById(R.id.list);
        assertEquals(1, entertainment.getAdapter().getItemCount());
        assertEquals("Film story", title(entertainment, 0));

        PrefUtils.putBoolean("display_oldest_first", true);
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        topStories = tab(again, 0).findViewById(R.id.list);
        assertEquals("Older top story", title(topStories, 0));
        assertEquals("Newer top story", title(topStories, 1));
    }

    @Test
    public void entriesFetchedAfterTheCutoffWaitOnTheButtonUntilItIsClicked() {
        long old = System.currentTimeMillis() - 10 * HOUR;
        insertEntry(1, "Unread story", "a", old, old);
        HomeActivity home = startHome().get();
        // Each feed tab with one of its feeds
        long[] feeds = {7, 12, 3, 4, 5, 10};
        for (int position = 0; position < feeds.length; position++) {
            View view = tab(home, position);
            RecyclerView list = view.findViewById(R.id.list);
            Button newEntries = view.findViewById(R.id.one_refreshListBtn);
            assertEquals(View.GONE, newEntries.getVisibility());
            int shown = list.getAdapter().getItemCount();

            SystemClock.sleep(5);
            insertEntry(feeds[position], "Fresh story", "fresh" + position, System.currentTimeMillis(), System.currentTimeMillis());
            settle();
            assertEquals(View.VISIBLE, newEntries.getVisibility());
            assertEquals("1 new entry", newEntries.getText().toString());
            assertEquals(shown, list.getAdapter().getItemCount());

            SystemClock.sleep(5);
            newEntries.performClick();
            settle();
            assertEquals(View.GONE, newEntries.getVisibility());
            assertEquals(shown + 1, list.getAdapter().getItemCount());
            assertEquals("Fresh story", title(list, 0));
        }
    }

    @Test
    public void aSwipeRefreshesTheTabsFeedAndTheSpinnerStopsWhenTheFetchEnds() throws Exception {
        HomeActivity home = startHome().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        SwipeRefreshLayout swipe = tab(home, 2).findViewById(R.id.swiperefresh);

        // The listener that the swipe gesture calls once the spinner has come down
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();

        assertTrue(swipe.isRefreshing());
        Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("net.fred.feedex.REFRESH", refresh.getAction());
        assertEquals("3", refresh.getStringExtra("feedid"));

        // A tab of several feeds refreshes them all
        SwipeRefreshLayout topStories = tab(home, 0).findViewById(R.id.swiperefresh);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(topStories)).onRefresh();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().hasExtra("feedid"));

        PrefUtils.putBoolean("IS_REFRESHING", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(swipe.isRefreshing());
        PrefUtils.putBoolean("IS_REFRESHING", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aTapOpensTheArticleAndMarksItRead() {
        long old = System.currentTimeMillis() - 10 * HOUR;
        insertEntry(1, "First story", "a", old + HOUR, old);
        long id = insertEntry(1, "Second story", "b", old, old);
        HomeActivity home = startHome().get();
        RecyclerView list = tab(home, 0).findViewById(R.id.list);

        View row = list.getChildAt(1);
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, row.getLeft() + 10, row.getTop() + 10, down);
        touch(list, MotionEvent.ACTION_UP, row.getLeft() + 10, row.getTop() + 10, down);

        Intent article = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("http://127.0.0.1/b", article.getStringExtra("url"));
        assertEquals("Second story", article.getStringExtra("title"));
        Cursor cursor = home.getContentResolver().query(FeedData.EntryColumns.CONTENT_URI, new String[]{"isread"}, "_id=" + id, null, null);
        cursor.moveToFirst();
        assertEquals(1, cursor.getInt(0));
        cursor.close();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
