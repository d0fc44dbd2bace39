package com.telrorio.newzealandnews;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.telrorio.newzealandnews.activity.HomeActivity;
import com.telrorio.newzealandnews.activity.SplashActivity;
import com.telrorio.newzealandnews.provider.FeedData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Runs the app as its launcher does, and stores entries as the fetcher does.
 */
public final class TestApp {

    /**
     * Launches SplashActivity, which seeds the default feeds, and opens the HomeActivity it starts.
     */
    public static ActivityController<HomeActivity> startHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent home = shadowOf(splash).getNextStartedActivity();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home).setup();
        settle();
        return controller;
    }

    /**
     * Lets the loaders' background queries finish and deliver.
     */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Shows the tab at the position and gives its fragment's view.
     */
    public static View tab(HomeActivity home, int position) {
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(position, false);
        settle();
        return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    public static long insertEntry(long feedId, String title, String guid, long date, long fetchDate) {
        ContentValues values = new ContentValues();
        values.put("feedid", feedId);
        values.put("title", title);
        values.put("link", "http://127.0.0.1/" + guid);
        values.put("guid", guid);
        values.put("date", date);
        values.put("fetch_date", fetchDate);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(FeedData.EntryColumns.CONTENT_URI, values);
        return Long.parseLong(uri.getLastPathSegment());
    }

    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
