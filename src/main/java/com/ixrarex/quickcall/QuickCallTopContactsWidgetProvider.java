package com.ixrarex.quickcall;

import android.appwidget.AppWidgetManager;
import android.content.Context;

/**
 * Top-contacts widget: the most called numbers of the call log, started like the favourites
 * widget.
 */
public class QuickCallTopContactsWidgetProvider extends QuickCallWidgetProvider {

	public static int MAX_CONTACTS = 10;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		updateWidgets(context, appWidgetManager, appWidgetIds, R.layout.widget_tc_layout,
				UpdateTopContactsWidgetRVService.class, UpdateTopContactsWidgetService.class, UpdateTopContactsWidgetService.WIDGET_PAGE);
	}
}
