/*
 * Shows a splash screen with a progress bar, does first-run setup and starts background
 * refreshing, then opens HomeActivity after a fixed delay. onCreate compares the stored
 * version_code preference with the value navigateToHome writes. When they differ it marks
 * FIRST_OPEN, and a FIRST_OPEN flag that is set or was never stored makes it initialize the
 * database and insert the default feeds through addDefaultFeeds. It also arms auto refresh and
 * starts FetcherService unless IS_REFRESHING says a fetch is already running. A Handler callback
 * 1500 ms later hides the progress bar, stores the version value, starts the home screen and
 * finishes this activity.
 */
package com.telrorio.newzealandnews.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.telrorio.newzealandnews.R;
import com.telrorio.newzealandnews.provider.FeedDataContentProvider;
import com.telrorio.newzealandnews.service.AutoRefreshService;
import com.telrorio.newzealandnews.service.FetcherService;
import com.telrorio.newzealandnews.utils.PrefUtils;

/**
 * Activity used to display a splash screen while loading the main activity (and doing important stuff the
 * first time we open the app)
 */
public class SplashActivity extends BaseActivity {

    /**
     * Parallel to newsSectionTopics, so entry i in both arrays describes the same section and the
     * two must keep the same order and length. addDefaultFeeds also reuses indices 0, 1 and 5 as
     * titles for the extra feeds.
     */
    private final static int[] newsSectionTitles = {R.string.google_news_top_stories, R.string.google_news_world,
            R.string.google_news_entertainment, R.string.google_news_sports, R.string.google_news_business,
            R.string.google_news_technology
    };

    /**
     * Path fragments spliced into the section feed URL. Each ends with '?' so the query parameters
     * can follow directly. The loop reads these from index 1, and the first section gets its own
     * fixed URL.
     */
    private final static String[] newsSectionTopics = {
            "n",
            "WORLD.en_nz/World?",
            "ENTERTAINMENT.en_nz/Entertainment?",
            "SPORTS.en_nz/Sports?",
            "BUSINESS.en_nz/Business?",
            "TECHNOLOGY.en_nz/Technology?"
    };

    private ProgressBar progressBar;

    /**
     * A fresh install reads the default 0, so this is true on the first launch and again whenever
     * the stored value differs from the one navigateToHome writes.
     */
    boolean                         versionChanged  = false;
    private String languageCode = "en-NZ";
    private String countryCode = "NZ";

    /**
     * Runs from the delayed Handler callback. Writing version_code here makes the next launch see
     * versionChanged as false. finish() takes the splash off the back stack, so Back from home
     * does not return to it.
     */
    private void navigateToHome() {
        progressBar.setVisibility(View.GONE);

        PrefUtils.putInt("version_code", 9);

        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    /**
     * Add a few default feeds to the DB
     */
    private void addDefaultFeeds() {
        FeedDataContentProvider.addFeed(this, "https://news.google.com/news/rss/?ned=nz&gl=NZ&hl=en-NZ", getString(newsSectionTitles[0]), true);

        // For i = 1 to 5 the feed URL is the shared section prefix, then the topic fragment, then
        // ned=nz&hl=en-NZ&gl=NZ built from languageCode and countryCode. For example, i = 1 gives
        // the world feed titled with the world string.
        for (int i = 1; i < newsSectionTitles.length; i++) {
            if (newsSectionTopics[i] != null) {                
                FeedDataContentProvider.addFeed(this, "https://news.google.com/news/rss/headlines/section/topic/" + newsSectionTopics[i] + "ned=nz&hl=" + languageCode + "&gl=" + countryCode, getString(newsSectionTitles[i]), true);
            }
        }

        PrefUtils.putInt("APP_VERSION", 2);

        // The extra sources reuse section titles as their names: index 0 for top stories, 5 for
        // technology and 1 for world.
        FeedDataContentProvider.addFeed(this, "https://news.google.com/news/rss/headlines/section/topic/NATION.en_nz/New%20Zealand?ned=nz&hl=en-NZ&gl=NZ", getString(newsSectionTitles[0]), true);
        FeedDataContentProvider.addFeed(this, "http://www.radionz.co.nz/rss/national.xml",  getString(newsSectionTitles[0]), true);
        FeedDataContentProvider.addFeed(this, "http://www.scoop.co.nz/storyindex/index.rss?s.c=AK",  getString(newsSectionTitles[0]), true);
        FeedDataContentProvider.addFeed(this, "http://feeds.bbci.co.uk/news/technology/rss.xml",  getString(newsSectionTitles[5]), true);
        FeedDataContentProvider.addFeed(this, "http://www.scoop.co.nz/storyindex/index.rss?s.c=SC",  getString(newsSectionTitles[5]), true);
        FeedDataContentProvider.addFeed(this, "http://feeds.bbci.co.uk/news/world/rss.xml",  getString(newsSectionTitles[1]), true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The isTablet resource chooses the locked orientation, portrait for phones and landscape
        // for tablets, before the layout is set.
        if (!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.activity_splash);

        progressBar = findViewById(R.id.progressBar);

        versionChanged = PrefUtils.getInt("version_code", 0) != 9;

        progressBar.setVisibility(View.VISIBLE);

        if (versionChanged) {
            // The magical first open!
            PrefUtils.putBoolean("FIRST_OPEN", true);
        }

        AutoRefreshService.initAutoRefresh(this);

        // The IS_REFRESHING preference keeps a second fetch from being started while one is
        // already in progress.
        if (!PrefUtils.getBoolean("IS_REFRESHING", false)) {
            startService(new Intent(this, FetcherService.class).setAction("net.fred.feedex.REFRESH"));
        }

        // The default of true treats a device that never stored FIRST_OPEN as a first run. The
        // database is initialized before any default feeds are inserted into it.
        if (PrefUtils.getBoolean("FIRST_OPEN", true)) {
            FeedDataContentProvider.initDatabase();
            addDefaultFeeds();
        }

        // Go to the home screen after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateToHome();
            }
        }, 1500);
    }

}
