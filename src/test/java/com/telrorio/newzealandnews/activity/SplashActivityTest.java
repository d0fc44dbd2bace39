package com.telrorio.newzealandnews.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.telrorio.newzealandnews.R;
import com.telrorio.newzealandnews.provider.FeedData;
import com.telrorio.newzealandnews.service.FetcherService;
import com.telrorio.newzealandnews.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static int[] feedIds() {
        Context context = RuntimeEnvironment.getApplication();
        Cursor cursor = context.getContentResolver().query(FeedData.FeedColumns.CONTENT_URI, new String[]{"_id"}, null, null, "_id");
        int[] ids = new int[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            ids[i] = cursor.getInt(0);
        }
        cursor.close();
        return ids;
    }

    @Test
    public void firstOpenSeedsTheFeedsRefreshesAndOpensHome() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, splash.getRequestedOrientation());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.progressBar).getVisibility());
        assertEquals(12, feedIds().length);
        assertEquals(12, feedIds()[11]);
        Cursor cursor = splash.getContentResolver().query(FeedData.FeedColumns.getFeedUri(7), new String[]{"url", "name"}, null, null, null);
        cursor.moveToFirst();
        assertEquals("Top Stories", cursor.getString(1));
        assertTrue(cursor.getString(0).contains("NATION.en_nz"));
        cursor.close();

        Intent service = shadowOf(splash).getNextStartedService();
        assertEquals(FetcherService.class.getName(), service.getComponent().getClassName());
        assertEquals("net.fred.feedex.REFRESH", service.getAction());
        ShadowAlarmManager alarms = shadowOf(splash.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());

        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(9, PrefUtils.getInt("version_code", 0));
    }

    @Test
    public void laterOpenSeedsNothingAndStartsNoSecondRefresh() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Robolectric.buildActivity(HomeActivity.class).setup();
        Context context = RuntimeEnvironment.getApplication();
        // Were the defaults added again, feed 12's own URL would come back as a 13th feed
        ContentValues moved = new ContentValues();
        moved.put("url", "http://127.0.0.1/moved");
        context.getContentResolver().update(FeedData.FeedColumns.getFeedUri(12), moved, null, null);
        PrefUtils.putBoolean("IS_REFRESHING", true);
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(12, feedIds().length);
        assertNull(shadowOf(splash).getNextStartedService());
        assertFalse(PrefUtils.getBoolean("FIRST_OPEN", true));
    }
}
