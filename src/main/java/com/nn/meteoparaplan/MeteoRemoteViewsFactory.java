/*
 * Supplies the rows of a widget collection view: one header row followed by the hourly forecast of
 * the day stored under current_day in the meteo_pref preferences. onDataSetChanged reloads the
 * cursor from the provider's forecast URI, passing that day index as the selection. getCount adds
 * one for the header, and getViewAt maps each position p above zero to cursor row p-1. Wind
 * direction text is turned into an arrow drawable through a table built in onCreate.
 */
package com.nn.meteoparaplan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.HashMap;

class MeteoRemoteViewsFactory implements
  RemoteViewsService.RemoteViewsFactory {
	/**
	 * Keys are localized strings, so an arrow is found only when the stored wind_dir text equals
	 * one of them exactly.
	 */
	private HashMap<String,Integer> images = null;
 /**
  * Owned here: closed before every reload and on destroy.
  */
 private Cursor mCursor = null;
 private Context mContext = null;

 public MeteoRemoteViewsFactory(Context context, Intent intent) {
  mContext = context;
 }

 @Override
 public void onCreate() {
  // Map wind direction names to their arrow drawables
  images = new HashMap <String,Integer>();
  images.put(mContext.getString(R.string.s), R.drawable.s);
  images.put(mContext.getString(R.string.ssw), R.drawable.ssw);
  images.put(mContext.getString(R.string.sw), R.drawable.sw);
  images.put(mContext.getString(R.string.wsw), R.drawable.wsw);
  images.put(mContext.getString(R.string.w), R.drawable.w);
  images.put(mContext.getString(R.string.wnw), R.drawable.wnw);
  images.put(mContext.getString(R.string.nw), R.drawable.nw);
  images.put(mContext.getString(R.string.nnw), R.drawable.nnw);
  images.put(mContext.getString(R.string.n), R.drawable.n);
  images.put(mContext.getString(R.string.nne), R.drawable.nne);
  images.put(mContext.getString(R.string.ne), R.drawable.ne);
  images.put(mContext.getString(R.string.ene), R.drawable.ene);
  images.put(mContext.getString(R.string.e), R.drawable.e);
  images.put(mContext.getString(R.string.ese), R.drawable.ese);
  images.put(mContext.getString(R.string.se), R.drawable.se);
  images.put(mContext.getString(R.string.sse), R.drawable.sse);
 }

 @Override
 public void onDestroy() {
  if (mCursor != null){
   mCursor.close();
  }
 }

 @Override
 public int getCount() {
  // Header row plus the cursor rows shown below it
  return (mCursor != null) ? mCursor.getCount() + 1 : 0;
 }

 /*
 *Similar to getView of Adapter where instead of View
 *we return RemoteViews
 *
 */
 @Override
 public RemoteViews getViewAt(int position) {
  final RemoteViews rv = new RemoteViews(mContext.getPackageName(),
    R.layout.widget_table_row);
  // Even positions are white and odd ones light grey. Example: position 3 is grey.
  if (position % 2 == 0){
	  rv.setInt(R.id.tableRow, "setBackgroundColor", Color.WHITE);
  } else {
	  rv.setInt(R.id.tableRow, "setBackgroundColor", Color.rgb(0xF0, 0xF0, 0xF0));
  }
  // The header row shows the direction caption in place of the arrow image.
  if (position == 0){
      rv.setTextViewText(R.id.timeTextView, mContext.getString(R.string.time_widget));
      rv.setTextViewText(R.id.tempTextView, mContext.getString(R.string.temp_widget));
      rv.setTextViewText(R.id.windTextView, mContext.getString(R.string.wind));
      rv.setTextViewText(R.id.windMaxTextView, mContext.getString(R.string.w_strengh_widget));
      rv.setTextViewText(R.id.windDirTextView, mContext.getString(R.string.wind_dir));
      rv.setTextViewText(R.id.precipitationTextView, mContext.getString(R.string.precipitation_widget));
      rv.setTextViewText(R.id.windDirHdr, mContext.getString(R.string.dir));
      rv.setViewVisibility(R.id.windDirHdr, View.VISIBLE);
      rv.setViewVisibility(R.id.windDirImageView, View.GONE);
  } else {
	  String hour = ""; int temp = 0; String wind = ""; String windMax = ""; String windDir = ""; float rain = 0.0f;
	  // Cursor rows sit one below their list positions because of the header. If the move fails,
	  // the blank defaults are shown.
	  if (mCursor.moveToPosition(position - 1)){
		  hour = mCursor.getString(mCursor.getColumnIndex("hour"));
		  temp = mCursor.getInt(mCursor.getColumnIndex("temperature")); 
		  wind = mCursor.getString(mCursor.getColumnIndex("wind"));
		  windMax = mCursor.getString(mCursor.getColumnIndex("wind_max"));
		  windDir = mCursor.getString(mCursor.getColumnIndex("wind_dir"));
		  rain = mCursor.getFloat(mCursor.getColumnIndex("rain"));
	  }
       rv.setTextViewText(R.id.timeTextView, hour);
       rv.setTextViewText(R.id.tempTextView, temp + "");
       rv.setTextViewText(R.id.windTextView, wind);
       rv.setTextViewText(R.id.windMaxTextView, windMax);
       rv.setTextViewText(R.id.windDirTextView, windDir);
       rv.setTextViewText(R.id.precipitationTextView, rain + "");
       rv.setTextViewText(R.id.windDirHdr, mContext.getString(R.string.dir));
       rv.setViewVisibility(R.id.windDirHdr, View.GONE);
       rv.setViewVisibility(R.id.windDirImageView, View.VISIBLE);
       Bitmap icon = null;
       try {
    	   // An unknown direction makes the lookup return null, and unboxing it throws. The catch
    	   // leaves the arrow image unset.
    	   icon = BitmapFactory.decodeResource(mContext.getResources(),
                                           images.get(windDir));
       } catch (Exception e){
    	   e.printStackTrace();
       }
       if (icon != null){
           rv.setImageViewBitmap(R.id.windDirImageView, icon);        	   
       }
  }
  return rv;
 }

 @Override
 public RemoteViews getLoadingView() {
  return null;
 }

 @Override
 public int getViewTypeCount() {
  return 2;
 }

 @Override
 public long getItemId(int position) {
  // Positions serve as ids, consistent with hasStableIds because rows come back in fixed day and
  // hour order.
  return position;
 }

 @Override
 public boolean hasStableIds() {
  return true;
 }

 @Override
 public void onDataSetChanged() {
  // Reload the forecast rows of the selected day from the provider
  if (mCursor != null){
   mCursor.close();
  }
  SharedPreferences pref = mContext.getSharedPreferences("meteo_pref", Context.MODE_PRIVATE);
  // With no stored day, index 0, the first scraped day, is shown.
  int currentDayIndex = pref.getInt("current_day",0);
  // The day index travels as the selection text, for example "0", which the provider turns into a
  // day_index filter.
  mCursor = mContext.getContentResolver().query(MeteoDataProvider.CONTENT_URI, null, currentDayIndex + "",
    null, null);
 }
}
