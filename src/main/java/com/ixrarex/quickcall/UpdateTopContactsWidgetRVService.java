/*
 * Supplies the top-contacts widget's list with a TopContactsWidgetRemoteViewsFactory, built from
 * the application context and the requesting intent.
 */
package com.ixrarex.quickcall;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class UpdateTopContactsWidgetRVService extends RemoteViewsService{

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new TopContactsWidgetRemoteViewsFactory(this.getApplicationContext(), intent);
	}

}
