/*
 * Sets up the main screen. It holds a pager with one tab per entry of tabTitles, a drawer listing
 * the feeds with their entries, and a handler that opens a chosen entry. The pager creates each
 * fragment by position, while its count and its titles come from the array, so the order of the
 * switch cases and of the array must agree. Opening an entry first marks it read through the
 * content provider, then shows its link in the web view.
 */
package com.telrorio.newzealandnews.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ExpandableListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telrorio.aboutus.fragments.AboutPageFragment;
import com.telrorio.newzealandnews.R;
import com.telrorio.newzealandnews.adapter.FeedsCursorAdapter;
import com.telrorio.newzealandnews.fragment.tabfragments.AllSportsFragment;
import com.telrorio.newzealandnews.fragment.tabfragments.BusinessFragment;
import com.telrorio.newzealandnews.fragment.tabfragments.MoviesFragment;
import com.telrorio.newzealandnews.fragment.tabfragments.NewsPapersFragment;
import com.telrorio.newzealandnews.fragment.tabfragments.OnNewsItemSelectedListener;
import com.telrorio.newzealandnews.fragment.tabfragments.TechnologyFragment;
import com.telrorio.newzealandnews.fragment.tabfragments.TopStoriesFragment;
import com.telrorio.newzealandnews.fragment.tabfragments.WorldFragment;
import com.telrorio.newzealandnews.provider.FeedData;
import com.telrorio.newzealandnews.utils.PrefUtils;

/**
 * The tabs of the news sections, the newspapers and the about page, with the feeds in a drawer.
 */
public class HomeActivity extends BaseActivity implements OnNewsItemSelectedListener {

    /**
     * The order matches the getItem cases. For example, position 2 has the entertainment title and
     * MoviesFragment, and position 7 the about page.
     */
    private static final int[] tabTitles = {R.string.google_news_top_stories, R.string.google_news_world,
            R.string.google_news_entertainment, R.string.google_news_sports, R.string.google_news_business,
            R.string.google_news_technology, R.string.newspapers, R.string.about
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        ViewPager viewPager = findViewById(R.id.pager);
        // With this behavior only the visible tab's fragment is resumed. The others are held at
        // started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new TopStoriesFragment();
                    case 1:
                        return new WorldFragment();
                    case 2:
                        return new MoviesFragment();
                    case 3:
                        return new AllSportsFragment();
                    case 4:
                        return new BusinessFragment();
                    case 5:
                        return new TechnologyFragment();
                    case 6:
                        return new NewsPapersFragment();
                    // Only position 7, the last of the eight titles, reaches the default case.
                    default:
                        return AboutPageFragment.newInstance();
                }
            }

            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The title comes from the resource id at that position, in the current locale.
                return getString(tabTitles[position]);
            }
        });

        ExpandableListView drawerList = findViewById(R.id.drawer_list);
        // The adapter starts loading the feeds with this activity's loaders in its own
        // constructor, so the drawer fills without any further call.
        drawerList.setAdapter(new FeedsCursorAdapter(this, FeedData.FeedColumns.CONTENT_URI));

        // SplashActivity sets FIRST_OPEN on a new install or version: show the feeds once
        if (PrefUtils.getBoolean("FIRST_OPEN", true)) {
            ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
            // Cleared at once, so later launches leave the drawer closed.
            PrefUtils.putBoolean("FIRST_OPEN", false);
        }
    }

    /**
     * Opens the entry with the given id in the web view and marks it read.
     */
    @Override
    public void onNewsItemSelected(int position, long entryId, Uri entriesUri) {
        // The id is passed as a bound argument rather than pasted into the selection.
        String[] selectionArgs = {String.valueOf(entryId)};
        Cursor cursor = getContentResolver().query(FeedData.EntryColumns.CONTENT_URI, new String[]{"link", "title"}, "_id=?", selectionArgs, null);
        // An id with no row opens nothing and marks nothing.
        if (cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("isread", 1);
            // The provider sends a change notice after this update, so cursors loaded from it
            // reload and show the entry as read.
            getContentResolver().update(FeedData.EntryColumns.CONTENT_URI, values, "_id=?", selectionArgs);

            // Column 0 is link and column 1 is title, in the order of the projection above.
            startActivity(new Intent(this, WebViewActivity.class)
                    .putExtra("url", cursor.getString(0))
                    .putExtra("title", cursor.getString(1)));
        }
        // Reached whether or not a row was found, so the cursor is closed on both paths.
        cursor.close();
    }
}
