/*
 * Gives collection widgets a new WidgetRemoteViewsFactory built from the application context and
 * the requesting intent.
 */
package com.ixrarex.quickcall;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class UpdateWidgetRVService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {

        return new WidgetRemoteViewsFactory(getApplicationContext(), intent);
    }

}
