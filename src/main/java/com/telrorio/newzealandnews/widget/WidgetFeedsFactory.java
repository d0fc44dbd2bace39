package com.telrorio.newzealandnews.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.util.TypedValue;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.telrorio.newzealandnews.R;
import com.telrorio.newzealandnews.provider.FeedData;

/**
 * Rows of the widget: the latest entries, newest first. A tap on a row fills the url of its
 * entry into WidgetProvider's template intent.
 */
public class WidgetFeedsFactory implements RemoteViewsService.RemoteViewsFactory {

    private final Context context;
    // Each step of the widget's font setting adds 2sp to the titles
    private final int fontSize;
    private Cursor cursor;

    public WidgetFeedsFactory(Context context, Intent intent) {
        this.context = context;
        this.fontSize = intent.getIntExtra("customInfo", 0);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        if (cursor != null) {
            cursor.close();
        }
        // The launcher's binder thread calls this; the provider is read as the app itself
        long identity = Binder.clearCallingIdentity();
        cursor = context.getContentResolver().query(FeedData.EntryColumns.CONTENT_URI, new String[]{"_id", "title", "link"},
                null, null, "date DESC");
        Binder.restoreCallingIdentity(identity);
    }

    @Override
    public void onDestroy() {
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        cursor.moveToPosition(position);
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_item);
        row.setTextViewText(android.R.id.text1, cursor.getString(1));
        row.setTextViewTextSize(android.R.id.text1, TypedValue.COMPLEX_UNIT_SP, 14 + 2 * fontSize);
        row.setOnClickFillInIntent(android.R.id.text1, new Intent().putExtra("url", cursor.getString(2)).putExtra("transcode", false));
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        cursor.moveToPosition(position);
        return cursor.getLong(0);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
