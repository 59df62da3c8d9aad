/*
 * Runs a home-screen widget that shows one forecast day at a time. Refreshes go through one static
 * HandlerThread queue started by the first instance, and a static observer on the forecast
 * provider is registered in onEnabled and removed in onDisabled. The day index lives under
 * "current_day" in "meteo_pref" and is moved within 0..4 by next and prev taps. Layouts take two
 * passes: with an empty day, buildLayout starts SetDayTask, which reads the day's name and
 * broadcasts it back, and onReceive then rebuilds every widget with that day and the saved city.
 */
package com.nn.meteoparaplan;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

public class MeteoAppWidgetProvider extends AppWidgetProvider {
		
	/**
	 * Actions and extra keys that the PendingIntents and the SetDayTask broadcast carry back to
	 * onReceive, which matches them with equals.
	 */
	public static String NEXT_DAY_ACTION = "com.nn.meteoparaplan.widget.NEXT";
	public static String PREV_DAY_ACTION = "com.nn.meteoparaplan.widget.PREV";
	public static String UPDATE_DATA_ACTION = "com.nn.meteoparaplan.widget.UPDATE";
	public static String WIDGET_IDS_KEY = "com.nn.meteoparaplan.widget.IDS";
	public static String WIDGET_DATA_DAY_KEY = "com.nn.meteoparaplan.widget.DAY";
	public static String WIDGET_DATA_CITY_KEY = "com.nn.meteoparaplan.widget.CITY";
	public static String INTENT_DAY_KEY = "com.nn.meteoparaplan.data.DAY";
		
	private static HandlerThread sWorkerThread;
	private static Handler sWorkerQueue;
	private static MeteoDataProviderObserver sDataObserver;

	public MeteoAppWidgetProvider() {
		// Start the worker thread once: Android makes a new provider for each broadcast
		if (sWorkerThread == null) {
			sWorkerThread = new HandlerThread("MeteoWidgetProvider-worker");
			sWorkerThread.start();
			sWorkerQueue = new Handler(sWorkerThread.getLooper());
		}
	}
	
	/**
	 * removeMessages(0) also drops posted Runnables, which carry what 0, so a queued refresh does
	 * not run after widgets are removed.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Purge outstanding processes
		sWorkerQueue.removeMessages(0);
				
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
		ContentResolver r = context.getContentResolver();
		
		// Registers once per process; onEnabled fires when the first widget instance is added.
		if (sDataObserver == null) {
		    AppWidgetManager mgr = AppWidgetManager.getInstance(context);
			ComponentName cn = new ComponentName(context, MeteoAppWidgetProvider.class);
			sDataObserver = new MeteoDataProviderObserver(mgr, cn, sWorkerQueue);
			r.registerContentObserver(MeteoDataProvider.CONTENT_URI, true, sDataObserver);
		}
	}

	@Override
	public void onDisabled(Context context) {
		// The last widget is gone: stop watching, and the next onEnabled registers again. A new
		// process has none registered.
		if (sDataObserver != null) {
			context.getContentResolver().unregisterContentObserver(sDataObserver);
			sDataObserver = null;
		}
	}

    @Override 
    public void onReceive(Context ctx, Intent intent) {
    	final String action = intent.getAction();
    	// Button taps move the single shared day index and refresh every widget, since all widgets
    	// read the same preference.
    	if (action.equals(NEXT_DAY_ACTION) || action.equals(PREV_DAY_ACTION)) {
			SharedPreferences pref = ctx.getSharedPreferences("meteo_pref", Context.MODE_PRIVATE);
			int currentDayIndex = pref.getInt("current_day", 0);
			SharedPreferences.Editor editor = pref.edit();
			if (action.equals(NEXT_DAY_ACTION)) {
				currentDayIndex++;
			} else {
				currentDayIndex--;
			}
			// Clamp to five days, 0..4: next at 4 gives 5, stored back as 4; prev at 0 gives -1,
			// stored as 0.
			if (currentDayIndex > 4) {
				currentDayIndex = 4;
			} else if (currentDayIndex < 0){
				currentDayIndex = 0;
			}
			
			editor.putInt("current_day", currentDayIndex);
			// commit stores the index before the refresh is queued; SetDayTask reads it back from
			// these preferences.
			editor.commit();
			
			
			refreshWidgetData(ctx);
    	} else if (action.equals(UPDATE_DATA_ACTION)) {
    		refreshWidgetData(ctx);
    	} else if (intent.hasExtra(WIDGET_DATA_DAY_KEY)){
    		int[] ids = intent.getExtras().getIntArray(WIDGET_IDS_KEY);
    		String day = intent.getExtras().getString(WIDGET_DATA_DAY_KEY);
    		String cityName = intent.getExtras().getString(WIDGET_DATA_CITY_KEY);
    		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctx);
    		updateCurrentDay(ctx, appWidgetManager, ids, day, cityName);
    	}
    	// Runs for every intent, so the platform's own widget broadcasts still reach onUpdate,
    	// onDeleted, onEnabled and onDisabled.
    	super.onReceive(ctx, intent);
    }
  
	private void refreshWidgetData(Context ctx) {
        final Context context = ctx;
        // Drops a refresh that has not run yet, so a burst of taps leaves at most one queued.
        sWorkerQueue.removeMessages(0);
        // Update the widgets and reload the cursor
        sWorkerQueue.post(new Runnable() {
            @Override
            public void run() {
            	AppWidgetManager man = AppWidgetManager.getInstance(context);
            	int[] ids = man.getAppWidgetIds(new ComponentName(context, MeteoAppWidgetProvider.class));
                updateCurrentDay(context, AppWidgetManager.getInstance(context), ids, "", "");
                ComponentName cn = new ComponentName(context, MeteoAppWidgetProvider.class);
                // Asks every widget_list to fetch its items again so the list follows the new day.
                man.notifyAppWidgetViewDataChanged(man.getAppWidgetIds(cn), R.id.widget_list);
            }
        });
	}
  
    private RemoteViews buildLayout(Context context,
    		int appWidgetId, String currentDay, String cityName) {
        RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.widget_layout);

        rv.setEmptyView(R.id.widget_list, R.id.no_data);       
        
        // First pass: rv stays a bare layout with no adapter or button actions until SetDayTask's
        // broadcast comes back.
        if (currentDay.isEmpty()) {
            SetDayTask afterDayTask = new SetDayTask(context);
        	// The argument is the cursor row to read, not the day; the chosen day reaches the
        	// query as its selection.
        	afterDayTask.execute(0);
        } else {
            SharedPreferences pref = context.getSharedPreferences("meteo_pref", Context.MODE_PRIVATE);
            int currentDayIndex = pref.getInt("current_day", 0);
        	
            // Both arrows are made visible first so only the one at an end is hidden: index 0
            // hides prev, 4 hides next, and 1 to 3 show both.
            rv.setViewVisibility(R.id.prev_button, View.VISIBLE);
        	rv.setViewVisibility(R.id.next_button, View.VISIBLE);
            if (currentDayIndex == 0) {
            	rv.setViewVisibility(R.id.prev_button, View.INVISIBLE);
            } else if (currentDayIndex == 4) {
            	rv.setViewVisibility(R.id.next_button, View.INVISIBLE);
            }
        	
        	rv.setTextViewText(R.id.widget_city, cityName);
        	rv.setTextViewText(R.id.widget_day_text, currentDay);
        	
        	// embed the app widget id in the data uri so each widget gets its own service intent
            Intent intent = new Intent(context, MeteoWidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            // Added after setData, so the data URI encodes only the widget id and the day index
            // reaches the service as a plain extra.
            intent.putExtra(INTENT_DAY_KEY, currentDayIndex);
            rv.setRemoteAdapter(R.id.widget_list, intent);

            // Set button intent on click
            Intent nextIntent = new Intent(context, MeteoAppWidgetProvider.class);
            nextIntent.setAction(NEXT_DAY_ACTION);
            // Request code 0 with FLAG_UPDATE_CURRENT gives all widgets one shared PendingIntent
            // per action, matching the single shared day index.
            PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.next_button, nextPendingIntent);
            
            Intent prevIntent = new Intent(context, MeteoAppWidgetProvider.class);
            prevIntent.setAction(PREV_DAY_ACTION);
            PendingIntent prevPendingIntent = PendingIntent.getBroadcast(context, 0, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.prev_button, prevPendingIntent);
            
            Intent configIntent = new Intent(context, StartActivity.class);
            PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, 0);
            rv.setOnClickPendingIntent(R.id.refresh_button, configPendingIntent);
        }

        return rv;
    }
    
	/**
	 * Second-pass rebuild of the given widgets with a known day and city. super.onUpdate calls the
	 * base class directly, skipping this class's onUpdate, which would rebuild them with empty
	 * values.
	 */
	public void updateCurrentDay(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, String day, String city) {
        for (int i = 0; i < appWidgetIds.length; ++i) {
            RemoteViews layout = buildLayout(context, appWidgetIds[i], day, city);
            appWidgetManager.updateAppWidget(appWidgetIds[i], layout);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	/**
	 * Platform updates always take the first pass, so each one looks the day up again.
	 */
	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Update each of the widgets with the remote adapter
        for (int i = 0; i < appWidgetIds.length; ++i) {
            RemoteViews layout = buildLayout(context, appWidgetIds[i], "", "");
            appWidgetManager.updateAppWidget(appWidgetIds[i], layout);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

	@Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Update RemoteViews
        RemoteViews layout = buildLayout(context, appWidgetId, "", "");
        // Update the widget
        appWidgetManager.updateAppWidget(appWidgetId, layout);
    }
    
	/**
	 * Looks up the chosen day's name on a background thread and hands it back to onReceive by
	 * broadcast.
	 */
	private class SetDayTask extends AsyncTask<Integer, Void, String> {
		Context mContext = null;
		
		public SetDayTask(Context context) {
			mContext = context;
		}
		
		@Override
		protected String doInBackground(Integer... dayIndex) {
			String result = "";
			try {
				SharedPreferences pref = mContext.getSharedPreferences("meteo_pref", Context.MODE_PRIVATE);
				int currentDayIndex = pref.getInt("current_day", 0);
				
				// The day index goes in as the selection string, e.g. index 2 as "2", with no
				// selection args.
				Cursor cursor = mContext.getContentResolver().query(MeteoDataProvider.CONTENT_URI, null,
		    			   "" + currentDayIndex, null, null);
				if (cursor != null) {
				   // Reads row dayIndex[0], which buildLayout passes as 0; a missing row leaves
				   // the result empty, and any exception is printed and also yields empty.
				   if (cursor.moveToPosition(dayIndex[0])) {
						result = cursor.getString(cursor.getColumnIndex("day"));
					}
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
        @Override
        protected void onPostExecute(String day) {
            // No forecast for the day: an empty day would start this task again and again, so
            // nothing is sent until the next update.
            if (day.isEmpty()) {
            	return;
            }
            AppWidgetManager man = AppWidgetManager.getInstance(mContext);
        	int[] ids = man.getAppWidgetIds(new ComponentName(mContext, MeteoAppWidgetProvider.class));

        	Intent updateIntent = new Intent();
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateIntent.putExtra(WIDGET_IDS_KEY, ids);
            updateIntent.putExtra(WIDGET_DATA_DAY_KEY, day);
            String currentCity = mContext.getSharedPreferences("meteo_pref", Context.MODE_PRIVATE)
                    .getString("current_city", "");
            Log.d("###", "get curent city: " + currentCity);
            updateIntent.putExtra(WIDGET_DATA_CITY_KEY, currentCity);
            // onReceive picks this up by its WIDGET_DATA_DAY_KEY extra and rebuilds every widget
            // with the day and city.
            mContext.sendBroadcast(updateIntent);
        }
	}
}
