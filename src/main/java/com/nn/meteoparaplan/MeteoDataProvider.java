/*
 * Serves a weather forecast, a city list and a single settings row through a content provider
 * backed by a local SQLite database, and fills that database by scraping HTML pages with Jsoup. A
 * forecast query checks the settings row's last_update and scrapes the current city's summary page
 * again when there is no such row or the stamp is over an hour old. A city query scrapes the
 * letter index pages when no cities are stored. update writes new settings, such as a chosen city,
 * and then scrapes straight away, so the next read sees that city. query and update are
 * synchronized on the provider, and a scrape overwrites rows keyed by day and hour position
 * instead of appending them.
 */
package com.nn.meteoparaplan;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MeteoDataProvider extends ContentProvider {
	private DatabaseHelper mDatabaseHelper;
	/**
	 * Values for the sign parameter of the city index page, one request per entry. Several are
	 * already percent-encoded, so they are appended to the URL unchanged.
	 */
	private String []mLetters = new String[] { 
	    "2","B","C","D","E","F","G","H","K","L","M","%C3%96","P","R","S","T","W","%D0%90","%D0%91","%D0%92","%D0%93","%D0%94","%D0%95","%D0%96","%D0%97","%D0%98",
	    "%D0%99","%D0%9A","%D0%9B","%D0%9C","%D0%9D","%D0%9E","%D0%9F","%D0%A0","%D0%A1","%D0%A2","%D0%A3","%D0%A4","%D0%A5","%D0%A6","%D0%A7","%D0%A8","%D0%A9",
	    "%D0%AB","%D0%AD","%D0%AE","%D0%AF" 
	  }; 
	
	 // column names of the provider tables
	public static class Columns {
		public static final String ID = "_id";
		public static final String LAST_UPDATE = "last_update";
		public static final String CURRENT_CITY = "current_city";
		public static final String CURRENT_CITY_NAME = "current_city_name";
		// Day dependent
		public static final String DAY = "day";
		public static final String DAY_INDEX = "day_index";
		// Hour dependent
		public static final String HOUR_INDEX = "hour_index";
		public static final String HOUR = "hour";
		
		public static final String TEMPERATURE = "temperature";
		public static final String WIND = "wind";
		public static final String WIND_MAX = "wind_max";
		public static final String WIND_DIR = "wind_dir";
		public static final String WIND_IMG = "wind_img";
		public static final String PRESSURE = "pressure";
		public static final String HUMIDITY = "humidity";
		public static final String BORDER = "border";
		public static final String CLOUDS = "clouds";
		public static final String RAIN = "rain";
		
		// City dependent
		public static final String CITY = "city";
		public static final String CITY_ID = "city_id";
		public static final String LINK = "link";
	}
	/**
	 * Any URI whose last segment is neither cities nor settings, this one included, is routed to
	 * the forecast table by query.
	 */
	public static final Uri CONTENT_URI=Uri.parse("content://com.nn.meteoparaplan.provider");
	public static final Uri CONTENT_CITIES_URI = Uri.parse("content://com.nn.meteoparaplan.provider/cities");
	public static final Uri CONTENT_SETTINGS_URI = Uri.parse("content://com.nn.meteoparaplan.provider/settings");
	private static final int DB_VERSION = 3;
	/**
	 * Days from the latest scrape in page order. A day's list position becomes its day_index. The
	 * list is cleared at the start of every parseHtml run.
	 */
	private ArrayList<DayData> mData = new ArrayList<DayData>();
	
	@Override
	public boolean onCreate() {
		// The helper only records name and version. The database file is created or upgraded on
		// the first getReadableDatabase or getWritableDatabase call.
		mDatabaseHelper = new DatabaseHelper(getContext());
		return mDatabaseHelper != null;
	}

	/**
	 * Runs only from the helper's onCreate, on a fresh file or after onUpgrade drops the tables.
	 * No unique constraints exist, so the code must keep one meteo_data row per day_index and
	 * hour_index pair, and one settings row, itself.
	 */
	private void createAllTables(SQLiteDatabase db){
		// meteo_data table
		db.execSQL("Create table meteo_data" + 
        		"( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
        		"  day_index INTEGER," +
        		"  hour_index INTEGER," +
        		"  day VARCHAR(10)," +
        		"  hour VARCHAR(10)," +
        		"  wind INTEGER," +
        		"  wind_max INTEGER," +
        		"  wind_dir VARCHAR(10)," +
        		"  wind_img VARCHAR(255)," +
        		"  temperature INTEGER," +
        		"  pressure INTEGER," +
        		"  humidity INTEGER," +
        		"  border INTEGER," +
        		"  clouds INTEGER," +
        		"  rain REAL);");
        db.execSQL("Create table settings" + 
        		"( _id INTEGER PRIMARY KEY AUTOINCREMENT," + 
        		"   last_update INTEGER," + 
        		"   current_city_name VARCHAR(255)," +
        		"   current_city INTEGER);");
        db.execSQL("Create table city" + 
        		"( _id INTEGER PRIMARY KEY AUTOINCREMENT," + 
        		"   city VARCHAR(255)," + 
        		"   link VARCHAR(255)," +
        		"   city_id INTEGER);");
	}
	/**
	 * A download is triggered only when an unfiltered query finds no cities or the query throws. A
	 * filter that matches nothing never triggers one. selectionArgs fill the selection's ? marks;
	 * sortOrder is ignored, and results are always sorted by city name.
	 */
	private Cursor queryCity(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
    	boolean needUpdate = false;
    	qb.setTables("city");
		Cursor c;
    	try {
            c = qb.query(db, projection, selection,
                selectionArgs, null, null, "city");
            if (selection == null && c.getCount() == 0){
            	// No cities stored yet, load them from server
            	needUpdate = true;
            }
            // The first cursor only decides whether to download. A second query follows so the
            // caller sees any rows the download added.
            c.close();
    	} catch (Exception e){
    		needUpdate = true;
    	}
    	if (needUpdate){
    		updateCity();
    	}
        c = qb.query(db, projection, selection,
                    selectionArgs, null, null, "city");
    	return c;
	}
	/**
	 * Passes all arguments straight through, including sortOrder, unlike queryCity.
	 */
	private Cursor querySettings(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
    	qb.setTables("settings");
        Cursor c = qb.query(db, projection, selection,
            selectionArgs, null, null, sortOrder);
        return c;
	}
	/**
	 * Synchronized, as update is, so two callers cannot both start a refresh and interleave writes
	 * to the same day_index/hour_index rows.
	 */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		assert uri.getPathSegments().isEmpty();
	    Cursor c;
	    // Routing uses only the last path segment, so for example /x/cities also reaches the city
	    // table.
	    if (uri.getLastPathSegment() != null
	    		&& uri.getLastPathSegment().equals("cities")){
	    	c = queryCity(uri, projection, selection, selectionArgs, sortOrder);
	    } else if (uri.getLastPathSegment() != null
	    		&& uri.getLastPathSegment().equals("settings")){
	    	c = querySettings(uri, projection, selection, selectionArgs, sortOrder);
	    } else {
	    	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
	        // Only the freshness stamp is needed to decide whether to scrape.
	        String[] projectionIn = { Columns.LAST_UPDATE };
	    	qb.setTables("settings");
	    	c = qb.query(db, projectionIn, null,
                null, null, null, null);
	    	boolean needUpdate = false;
	    	if (c.moveToPosition(0)){
		        try {
		    		long last_update = c.getLong(c.getColumnIndex(Columns.LAST_UPDATE));
			    	// Example: a stamp 90 minutes old gives 5,400,000 ms, which is more than
			    	// 3,600,000, so a refresh runs. At 30 minutes the stored rows are returned as
			    	// they are.
			    	if (System.currentTimeMillis() - last_update > DateUtils.HOUR_IN_MILLIS){
			    		// Last update time is older then 1h, update from server
			    		needUpdate = true;
			    	}
		        } catch (Exception e){
		        	// An unreadable stamp is treated as stale.
		        	needUpdate = true;
		        }
	    	} else {
	    		// Nothing stored yet, update from server
	    		needUpdate = true;
	    	}
	    	c.close();
	        if (needUpdate){
	        	// The scrape runs on the caller's thread while the provider lock is held, so a
	        	// concurrent update waits until it finishes.
	        	parseHtml();
	        }
	        // The caller's projection is ignored here, and every forecast column is always
	        // returned.
	        projectionIn = new String[]{Columns.ID, Columns.DAY_INDEX, Columns.HOUR_INDEX, Columns.DAY, Columns.HOUR, 
	        		Columns.TEMPERATURE, Columns.WIND_DIR, Columns.WIND_IMG,
	        		Columns.WIND, Columns.WIND_MAX, Columns.RAIN,
	        		Columns.PRESSURE, Columns.HUMIDITY, Columns.BORDER,
	        		Columns.CLOUDS
	        };
	    	qb.setTables("meteo_data");
	        String selectionValue = null;
	        if (selection != null){
	        	// The selection is a bare day index, not an SQL clause. Example: "2" becomes
	        	// day_index=2, and null returns all days.
	        	selectionValue = Columns.DAY_INDEX + "=" + selection ;
	        }
	        // Ordering by day_index and then hour_index returns rows in page order.
	        c = qb.query(db, projectionIn, selectionValue,
	                    null, null, null, "day_index,hour_index");
	    }
	    return c;
	}
	private void updateCity(){
		String urlpage="http://meteo.paraplan.net/forecast/letter.html?sign=";
		ArrayList<City> cities = new ArrayList<City>();
		// Each page is fetched separately. A failed page is logged and skipped, and the remaining
		// pages still load.
		for (String letter: mLetters){
			try {
				Document doc = Jsoup.connect(urlpage+letter).get();
				Elements links = doc.getElementsByTag("a");
				for (Element link: links){
					String linkTitle = link.attr("title");
					String linkHref = link.attr("href");
					String linkText = link.text();
					// Only anchors with the fixed title prefix that point at a summary page count
					// as cities.
					if (linkTitle.startsWith("Погода в г. ")
						&& linkHref.startsWith("/forecast/summary.html?place=")){
						City cty = new City();
						cty.setName(linkText);
						cty.setLink(linkHref);
						cities.add(cty);
					}				
				}
			} catch (Exception e) {
				Log.e("MeteoDataProvider", "error in getting url: " + urlpage + letter);
				e.printStackTrace();
			}
		}
		// Writing starts only after every page has been tried. If no page yields a city, nothing
		// is written.
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        for (int i=0; i < cities.size(); i++){
        	City city = cities.get(i);
        	ContentValues values = new ContentValues();
        	values.put(Columns.CITY, city.getName());
        	values.put(Columns.CITY_ID, city.getId());
        	values.put(Columns.LINK, city.getLink());
        	// The row is matched by the id the City object reports. Zero rows updated means it is
        	// new, so it is inserted.
        	long id = db.update("city", values, Columns.CITY_ID + "=" + city.getId(),
            		null);
            if (id == 0) {
            	db.insert("city", null, values);
            }
        }
	}
	/**
	 * Reads the current city from settings, scrapes its summary page into mData, mirrors mData
	 * into meteo_data and then stamps the settings row with the time and city.
	 */
	private void parseHtml(){
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        String[] projectionIn = { Columns.CURRENT_CITY, Columns.CURRENT_CITY_NAME };
        qb.setTables("settings");
        Cursor c;
        // These defaults apply when no settings row exists yet. They are written back at the end,
        // so a settings row exists after the first scrape.
        int city_id = 3148;
        String city_name = "Нижний Новгород";
        try {
        	c = qb.query(db, projectionIn, null,
                    null, null, null, null);
	    	if (c.moveToPosition(0)){
	    		city_id = c.getInt(c.getColumnIndex(Columns.CURRENT_CITY));
	    		city_name = c.getString(c.getColumnIndex(Columns.CURRENT_CITY_NAME));
	    	}
	    	c.close();
        } catch (Exception e){	}
		String urlpage="http://meteo.paraplan.net/forecast/summary.html?place=" + city_id;
		Connection conn;
		DayData day = null;
		HourData hour = null;
		this.mData.clear();
		try {
			conn = Jsoup.connect(urlpage);
			Document doc = conn.get();
			// Every td cell is visited in document order, and its class attribute decides its
			// role. Example: date, hour, 213 x, hour, date yields a first day with two hours, each
			// later cell attaching to the latest hour.
			Elements links = doc.getElementsByTag("td");
			for (Element link: links){
				String linkClass = link.attr("class");
				String linkText = link.text();
				// A new date first flushes the pending hour into the previous day and then appends
				// that day.
				if (linkClass.equals("date")){ // A new day
					if (day != null){
						if (hour != null){
							day.addHour(hour);
							hour = null;
						}
						this.mData.add(day);
					}
					day = new DayData(linkText);
				} else if (linkClass.startsWith("hour ") && day != null){
					if (hour != null && day != null){
						day.addHour(hour);
					}
					hour = new HourData(linkText, linkClass.endsWith(" odd"));					
				} else if (linkClass.startsWith("213 ") && hour != null){
					// Temperature
					hour.setTemperature(linkText);
				} else if (linkClass.startsWith("wind_dir_pic ") && hour != null){
					// Image
					hour.setWindImg("http://meteo.paraplan.net" + link.childNode(0).attr("src"));
				} else if (linkClass.startsWith("wind_dir ") && hour != null){
					// Wind Direction
					hour.setWindStr(linkText);
				} else if (linkClass.startsWith("wind ") && hour != null){
					// Wind
					hour.setWind(Integer.parseInt(linkText));
				} else if (linkClass.startsWith("332 ") && hour != null){
					// Wind Max
					hour.setWindMax(Integer.parseInt(linkText));
				} else if (linkClass.startsWith("215 ") && hour != null){
					// Humidity
					hour.setHumidity(Integer.parseInt(linkText));
				} else if (linkClass.startsWith("248 ") && hour != null){
					// Clouds
					hour.setClouds(Integer.parseInt(linkText));
				} else if (linkClass.startsWith("222 ") && hour != null){
					// Rain
					hour.setRain(Float.parseFloat(linkText));
				} else if (linkClass.startsWith("327 ") && hour != null){
					// Pressure
					hour.setPressure(Integer.parseInt(linkText));
				} else if (linkClass.startsWith("pbl_h ") && hour != null){
					// Border
					hour.setBorder(Integer.parseInt(linkText));
				}
			}
			// Final flush, since no later date cell closes the last day. A last day without hours
			// is not appended.
			if (hour != null && day != null){
				day.addHour(hour);
				this.mData.add(day);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		db = mDatabaseHelper.getWritableDatabase();
        // Day i and hour j become day_index i and hour_index j. Example: the third hour of the
        // second day is written as (1, 2).
        for (int i=0; i < this.mData.size(); i++){
        	day = this.mData.get(i);
        	for (int j=0; j < day.getHours().size(); j++){
        		ContentValues values = new ContentValues();
                values.put(Columns.DAY, day.getDate());
                values.put(Columns.DAY_INDEX, i);
                values.put(Columns.HOUR_INDEX, j);
                values.put(Columns.HOUR, day.getHour(j).getHour());
                values.put(Columns.TEMPERATURE, day.getHour(j).getTemperature());
                values.put(Columns.WIND, day.getHour(j).getWind());
                values.put(Columns.WIND_MAX, day.getHour(j).getWindMax());
                values.put(Columns.WIND_DIR, day.getHour(j).getWindStr());
                values.put(Columns.WIND_IMG, day.getHour(j).getWindImg());
                values.put(Columns.RAIN, day.getHour(j).getRain());
                values.put(Columns.PRESSURE, day.getHour(j).getPressure());
                values.put(Columns.HUMIDITY, day.getHour(j).getHumidity());
                values.put(Columns.BORDER, day.getHour(j).getBorder());
                values.put(Columns.CLOUDS, day.getHour(j).getClouds());
                // Update the existing row for the position first, and insert only when no row
                // matched.
                long id = db.update("meteo_data", values, 
                		Columns.DAY_INDEX + "=" + i + " AND " + Columns.HOUR_INDEX + "=" + j,
                		null);
                if (id == 0) {
                	db.insert("meteo_data", null, values);
                }
        	}
        	// Hours past this day's last one are left from a longer forecast before.
        	db.delete("meteo_data", Columns.DAY_INDEX + "=? AND " + Columns.HOUR_INDEX + ">=?",
        			new String[] { "" + i, "" + day.getHours().size() });
        }
        // So are days past the last one; a failed download, with no days, keeps the stored ones.
        if (!this.mData.isEmpty()){
        	// Example: with 5 days parsed, rows with day_index 5 and above are deleted.
        	db.delete("meteo_data", Columns.DAY_INDEX + ">=?", new String[] { "" + this.mData.size() });
        }

		// -1 means no settings row was found, and the insert branch below is taken.
		int settings_id = -1;
    	qb.setTables("settings");
        try {
            c = qb.query(db, null, null,
                    null, null, null, null);
            if (c.moveToFirst()){
        		settings_id = c.getInt(c.getColumnIndex(Columns.ID));
        	}
            c.close();
        } catch (Exception e){
        	e.printStackTrace();
        }
        
        ContentValues values = new ContentValues();
        values.put (Columns.LAST_UPDATE, System.currentTimeMillis());
        values.put (Columns.CURRENT_CITY, city_id);
        values.put (Columns.CURRENT_CITY_NAME, city_name);
        // The city name is also copied into the meteo_pref preferences, the file from which the
        // widget factory reads current_day. commit writes synchronously.
        SharedPreferences pref = getContext().getSharedPreferences("meteo_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		Log.d("###","put curent city to pref: " + city_name);
		editor.putString("current_city", city_name);
	    editor.commit();
	    Log.d("###","stored curent city: " + pref.getString("current_city", ""));
        // Updating the first row found keeps a single settings row instead of adding one per
        // scrape.
        if (settings_id > 0){
        	db.update("settings", values, Columns.ID + "=" + settings_id,
            		null);
        } else {
        	db.insert("settings", null, values);
        }
	}
	@Override
	public String getType(Uri uri) {
		// The same directory type is returned for every URI, cities and settings included.
		return "vnd.android.cursor.dir/vnd.meteoparaplan.data";
	}
	/**
	 * Deleting through the provider is not supported.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Inserts through the provider are not supported, and the call always returns null.
		return null;
	}
	/**
	 * Stores the values in the settings row and then refetches the forecast for the city now
	 * stored, then notifies CONTENT_URI's observers. The uri, selection and selectionArgs are
	 * ignored. On the insert branch the result is the new row id cast to int, not a count.
	 */
	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        String[] projectionIn = { Columns.CURRENT_CITY };
    	qb.setTables("settings");
        Cursor c;
        boolean cityIsNotSet = false;
        // This default is only used to build the update filter. If a settings row exists, its
        // stored id replaces it.
        int city_id = 3148;
        try {
        	c = qb.query(db, projectionIn, null,
                    null, null, null, null);
	    	if (c.moveToPosition(0)){
	    		city_id = c.getInt(c.getColumnIndex(Columns.CURRENT_CITY));
	    	} else {
	    		// With no settings row there is nothing to update, so the values become the first
	    		// row.
	    		cityIsNotSet = true;
	    	}
	    	c.close();
        } catch (Exception e){
        	cityIsNotSet = true;
        }
        int result = 0;
        db = mDatabaseHelper.getWritableDatabase();
        if (cityIsNotSet){
        	result = (int) db.insert("settings", null, values);
        } else { 
        	// Rows are matched by the stored current city, so the new values overwrite that row.
        	result = db.update("settings", values, Columns.CURRENT_CITY + "=" + city_id, null);
        }
		// parseHtml re-reads settings, so a CURRENT_CITY value written just above selects the page
		// it fetches.
		parseHtml();
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return result;
	}
    /**
     * Inner class so that onCreate can call the provider's createAllTables.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
    	DatabaseHelper(Context context) {
            super(context, "meteo", null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	createAllTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d("###","Update DB");

        	// Any version change drops all cached data. Empty tables then trigger fresh downloads
        	// on the next forecast and city queries.
        	db.execSQL("DROP TABLE IF EXISTS meteo_data");
        	db.execSQL("DROP TABLE IF EXISTS settings");
        	db.execSQL("DROP TABLE IF EXISTS city");
            onCreate(db);
        }
    }
}
