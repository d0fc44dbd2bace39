package com.telrorio.newzealandnews.activity;

import static com.telrorio.newzealandnews.TestApp.findText;
import static com.telrorio.newzealandnews.TestApp.settle;
import static com.telrorio.newzealandnews.TestApp.startHome;
import static com.telrorio.newzealandnews.TestApp.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telrorio.newzealandnews.R;
import com.telrorio.newzealandnews.model.NewsPaperItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void homeHasTheTabsAndADrawerOfTheFeedsThatOpensOnTheFirstOpenOnly() {
        HomeActivity home = startHome().get();

        ViewPager pager = home.findViewById(R.id.pager);
        String[] titles = {"Top Stories", "World", "Entertainment", "Sports", "Business", "Technology", "Newspapers", "About"};
        assertEquals(titles.length, pager.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i).toString());
        }

        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        ExpandableListView drawer = home.findViewById(R.id.drawer_list);
        assertEquals(12, drawer.getExpandableListAdapter().getGroupCount());
        View feed = drawer.getExpandableListAdapter().getGroupView(4, false, null, drawer);
        assertEquals("Business", ((TextView) feed.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(View.GONE, feed.findViewById(R.id.indicator).getVisibility());

        HomeActivity later = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertFalse(((DrawerLayout) later.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void newspapersShowFiveSectionsAndALogoOpensItsPaper() {
        HomeActivity home = startHome().get();
        RecyclerView sections = tab(home, 6).findViewById(R.id.rv_newspapers);
        assertEquals(5, sections.getAdapter().getItemCount());
        assertNotNull(findText(sections, "General"));
        assertNotNull(findText(sections, "Internet"));

        sections.scrollToPosition(4);
        settle();
        View magazines = findText(sections, "Magazines");
        RecyclerView logos = ((View) magazines.getParent()).findViewById(R.id.recycler_view_list);
        assertEquals(10, logos.getAdapter().getItemCount());
        logos.scrollToPosition(5);
        settle();
        View bite = null;
        for (int i = 0; i < logos.getChildCount(); i++) {
            if (logos.getChildAdapterPosition(logos.getChildAt(i)) == 5) {
                bite = logos.getChildAt(i);
            }
        }
        bite.performClick();

        Intent paper = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), paper.getComponent().getClassName());
        assertEquals("http://www.bite.co.nz/", paper.getStringExtra("url"));
        assertEquals("Bite", paper.getStringExtra("title"));
        assertEquals(R.drawable.m_bite_logo, ((NewsPaperItem) bite.getTag()).getImageResource());
    }

    @Test
    public void webViewLoadsTheUrlUnderTheTitle() {
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1/story").putExtra("title", "A story");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        WebView webView = (WebView) activity.<android.view.ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        assertEquals("http://127.0.0.1/story", shadowOf(webView).getLastLoadedUrl());
        assertEquals("A story", activity.getTitle().toString());
    }

    @Test
    public void aboutTabShowsTheAppAndItsLinks() {
        HomeActivity home = startHome().get();
        View about = tab(home, 7);
        assertNotNull(findText(about, "Version 1.0"));
        assertNotNull(findText(about, "Connect with us"));

        ((View) findText(about, "contact@publisher.example").getParent()).performClick();
        Intent email = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:contact@publisher.example", email.getDataString());

        ((View) findText(about, "Facebook").getParent()).performClick();
        assertEquals("https://www.facebook.com/ExamplePublisher", shadowOf(home).getNextStartedActivity().getDataString());

        String copyright = "Copyright © " + Calendar.getInstance().get(Calendar.YEAR) + ", all rights reserved";
        ((View) findText(about, copyright).getParent()).performClick();
        assertEquals(copyright, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutLinksOpenTheirAppsWhenInstalled() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        HomeActivity home = startHome().get();
        shadowOf(home.getPackageManager()).installPackage(facebook);

        View about = tab(home, 7);
        ((View) findText(about, "Facebook").getParent()).performClick();
        assertEquals("fb://page/ExamplePublisher", shadowOf(home).getNextStartedActivity().getDataString());
    }
}
