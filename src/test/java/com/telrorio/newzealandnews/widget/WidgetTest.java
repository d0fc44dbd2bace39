/*
 * Tests the home-screen widget under Robolectric, covering three things. The provider applies a
 * background colour stored per widget id. The WidgetService factory lists feed entries newest
 * first, with a row text size taken from the intent. A tapped row's fill-in intent, sent back to
 * WidgetProvider, opens the entry in WebViewActivity.
 */
package com.telrorio.newzealandnews.widget;

import static com.telrorio.newzealandnews.TestApp.insertEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.telrorio.newzealandnews.R;
import com.telrorio.newzealandnews.activity.WebViewActivity;
import com.telrorio.newzealandnews.provider.FeedDataContentProvider;
import com.telrorio.newzealandnews.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void aWidgetGetsItsBackgroundAndListsTheLatestEntries() {
        // The key joins a widget id with background; the single widget created below is expected
        // to get id 1, so this colour applies to it.
        PrefUtils.putInt("1.background", 0xff336699);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int[] ids = widgets.createWidgets(WidgetProvider.class, R.layout.widget, 1);
        assertEquals(0xff336699, ((ColorDrawable) widgets.getViewFor(ids[0]).getBackground()).getColor());

        FeedDataContentProvider.addFeed(context, "http://127.0.0.1/a.xml", "A", true);
        // Newer, inserted with 2000, is listed before Older, inserted with 1000, although both
        // carry the same 5000.
        insertEntry(1, "Older", "old", 1000, 5000);
        insertEntry(1, "Newer", "new", 2000, 5000);
        // A customInfo of 3 is expected to give rows of 20 sp, which is checked by dividing the
        // pixel text size by scaledDensity.
        Intent intent = new Intent(context, WidgetService.class).putExtra("customInfo", 3);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(WidgetService.class).onGetViewFactory(intent);
        factory.onDataSetChanged();

        assertEquals(2, factory.getCount());
        TextView row = (TextView) factory.getViewAt(0).apply(context, new FrameLayout(context));
        assertEquals("Newer", row.getText().toString());
        assertEquals(20, row.getTextSize() / context.getResources().getDisplayMetrics().scaledDensity, 0.01);

        // The factory only picks up entries when onDataSetChanged runs, so the count rises to
        // three only after the next call.
        insertEntry(1, "Newest", "newest", 3000, 6000);
        factory.onDataSetChanged();
        assertEquals(3, factory.getCount());
    }

    @Test
    public void aTappedRowOpensItsEntryInTheWebView() {
        FeedDataContentProvider.addFeed(context, "http://127.0.0.1/a.xml", "A", true);
        insertEntry(1, "Story", "story", 1000, 5000);
        // The factory is built from an intent with no customInfo; the text size is not checked in
        // this test.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(WidgetService.class).onGetViewFactory(new Intent());
        factory.onDataSetChanged();
        // The row as the launcher shows it in the list, and the fill-in intent that a tap merges into
        // the provider's template
        RemoteViews row = factory.getViewAt(0);
        // Marking the row as a collection child makes apply keep the row's fill-in intent, which
        // is read back from the view's tag below.
        row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        TextView view = (TextView) row.apply(context, new FrameLayout(context));
        Intent fillIn = ((RemoteViews.RemoteResponse) view.getTag(com.android.internal.R.id.fillInIntent)).getLaunchOptions(view).first;
        // The fill-in intent carries the entry's URL and a transcode flag of false.
        assertEquals("http://127.0.0.1/story", fillIn.getStringExtra("url"));
        assertFalse(fillIn.getBooleanExtra("transcode", true));

        // Uses the action that WidgetProvider handles and merges in the fill-in extras, as the
        // launcher does on a tap.
        Intent click = new Intent(context, WidgetProvider.class).setAction("com.telrorio.newzealandnews.widget.INTENT_ACTION").putExtras(fillIn);
        new WidgetProvider().onReceive(context, click);

        // onReceive is expected to start WebViewActivity with the same url extra.
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1/story", opened.getStringExtra("url"));
    }
}
