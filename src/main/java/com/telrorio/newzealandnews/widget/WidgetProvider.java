/*
 * Builds each widget's RemoteViews as a list filled through WidgetService, styled with a
 * per-widget font size and background colour from PrefUtils, and gives list items a click template
 * that broadcasts back to this provider. onReceive turns that broadcast into a new WebViewActivity
 * launch carrying the url and transcode extras.
 */
package com.telrorio.newzealandnews.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.telrorio.newzealandnews.R;
import com.telrorio.newzealandnews.activity.WebViewActivity;
import com.telrorio.newzealandnews.utils.PrefUtils;

public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (action.equals("com.telrorio.newzealandnews.widget.INTENT_ACTION")) {
            final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            final String url = intent.getStringExtra("url");
            // A missing transcode extra defaults to false.
            boolean transcode = intent.getBooleanExtra("transcode", false);
            Intent clickIntent = new Intent(context, WebViewActivity.class);
            clickIntent.putExtra("url", url);
            // Needed because the activity is started from a receiver context rather than from an
            // activity.
            clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            clickIntent.putExtra("transcode",transcode);
            context.startActivity(clickIntent);
        }
        // Lets the base class dispatch the standard widget broadcasts, such as updates routed to
        // onUpdate.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            Intent svcIntent = new Intent(context, WidgetService.class);

            // Add the app widget ID to the intent extras.
            svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // Font size is stored under "<widgetId>.fontsize", defaults to 0, and is passed on as
            // "customInfo".
            svcIntent.putExtra("customInfo",PrefUtils.getInt(widgetId + ".fontsize",0));
            // Intent equality ignores extras, so putting the intent's own URI in its data keeps
            // each widget's adapter intent distinct.
            svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
            RemoteViews remoteView = new RemoteViews(context.getPackageName(),
                    R.layout.widget);

            // Template intent broadcast back to this provider when a
            // list item is clicked
            Intent intent = new Intent(context, WidgetProvider.class);
            intent.setAction("com.telrorio.newzealandnews.widget.INTENT_ACTION");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // With request code 0 and FLAG_UPDATE_CURRENT, identical intents would share one
            // PendingIntent and overwrite each other's widget ID, so the URI data makes each one
            // unique.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteView.setPendingIntentTemplate(R.id.feedsListView, pendingIntent);
            remoteView.setRemoteAdapter(R.id.feedsListView, svcIntent);
            // The default of -1 is opaque white as an ARGB int.
            remoteView.setInt(R.id.feedsListView, "setBackgroundColor",PrefUtils.getInt(widgetId + ".background",-1));
            appWidgetManager.updateAppWidget(widgetId, remoteView);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
