/*
 * Relays changes in the forecast provider to the home-screen widgets: on each change it fetches
 * the ids now placed for its component and marks their list's data stale, so each list's factory
 * reloads.
 */
package com.nn.meteoparaplan;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the forecast provider and tells the widgets that their list's data changed.
 */
class MeteoDataProviderObserver extends ContentObserver {
	private AppWidgetManager mAppWidgetManager;
	private ComponentName mComponentName;

	MeteoDataProviderObserver(AppWidgetManager mgr, ComponentName cn, Handler h) {
		super(h);
		mAppWidgetManager = mgr;
		mComponentName = cn;
	}

	@Override
	public void onChange(boolean selfChange) {
		// Ids are looked up on every change rather than kept, so widgets added after registration
		// are reached too.
		int[] ids = mAppWidgetManager.getAppWidgetIds(mComponentName);
		mAppWidgetManager.notifyAppWidgetViewDataChanged(ids, R.id.widget_list);
	}
}
