/*
 * Hands every widget collection binding a new MeteoRemoteViewsFactory built on the application
 * context.
 */
package com.nn.meteoparaplan;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class MeteoWidgetService extends RemoteViewsService {
 @Override
 public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
   return new MeteoRemoteViewsFactory(getApplicationContext(), intent);
 }

}
