package com.ixrarex.quickcall;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

/**
 * Favourites widget. From Android 3.0 on each widget gets a collection list served by
 * UpdateWidgetRVService; before, UpdateWidgetService draws one page of it.
 */
public class QuickCallWidgetProvider extends AppWidgetProvider {

	/**
	 * The broadcast being handled. A page button's broadcast carries the page to show.
	 */
	private Intent received = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		received = intent;
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		updateWidgets(context, appWidgetManager, appWidgetIds, R.layout.widget_layout,
				UpdateWidgetRVService.class, UpdateWidgetService.class, UpdateWidgetService.WIDGET_PAGE);
	}

	protected void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, int layoutId,
			Class<?> listService, Class<?> pageService, String pageExtra) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			for (int appWidgetId : appWidgetIds) {
				Intent intent = new Intent(context, listService);
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				// The data makes the intent unique per widget, so each widget gets its own factory.
				intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

				RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
				remoteViews.setRemoteAdapter(appWidgetId, R.id.contactList, intent);
				remoteViews.setEmptyView(R.id.contactList, R.id.emptyList);
				// A list row's icons send their own intents through this template: the host ignores
				// a row's own PendingIntents.
				remoteViews.setPendingIntentTemplate(R.id.contactList, PendingIntent.getActivity(context, 0, new Intent(), 0));
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
				appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.contactList);
			}
		} else {
			Intent intent = new Intent(context, pageService);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			intent.putExtra(pageExtra, received == null ? 1 : received.getIntExtra(pageExtra, 1));
			context.startService(intent);
		}
	}
}
