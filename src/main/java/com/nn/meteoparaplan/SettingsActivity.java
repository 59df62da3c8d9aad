/*
 * Lets the user choose the current city from the cities table and stores the choice in the
 * settings table. onCreate shows a progress bar and runs CityListReceiver, which reads every city
 * sorted by name into cityList and finds the row whose city_id matches the saved current_city. It
 * then shows the list through CityListAdaptor, which adds first-letter fast-scroll sections, and
 * checks that row. Tapping a row records its name on the UI thread and posts a job to a background
 * HandlerThread. That job looks up the city's id by name, writes current_city and
 * current_city_name to settings, and finishes the activity.
 */
package com.nn.meteoparaplan;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class SettingsActivity extends Activity {
	/**
	 * Written on the UI thread by the click listener and read later on the worker thread. It is
	 * null when the tapped row is not a LinearLayout, and then the posted job does nothing.
	 */
	private String mSelectedCity = null;

    /**
     * Static, and replaced on every onCreate, so onDestroy quits the thread created by the latest
     * instance.
     */
    private static HandlerThread sWorkerThread;
    private static Handler sWorkerQueue;
	ListView mListView;
	TextView mNoContentTextView;
	ProgressBar mProgressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_settings);
        mProgressBar = (ProgressBar)findViewById(R.id.waitProgressBar);
        mNoContentTextView = (TextView)findViewById(R.id.noContentTextView);
        mListView = (ListView)findViewById(R.id.cityListView);
        // Set row selection style
        mListView.setSelector(R.drawable.selector);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setFastScrollAlwaysVisible(true);
		mListView.setFastScrollEnabled(true);
        mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Rows come from city_item_layout, so the cast relies on that layout's root being
            	// a LinearLayout.
            	if(view instanceof LinearLayout) {
            		LinearLayout v = (LinearLayout)view;
            		TextView cityName = (TextView)v.findViewById(R.id.cityNameTextView);
            		SettingsActivity.this.mSelectedCity = cityName.getText().toString();
            	} else {
            		SettingsActivity.this.mSelectedCity = null;
            	}
            	// Drops pending messages with code 0 on the worker queue before queuing the lookup
            	// for the newly tapped city.
            	sWorkerQueue.removeMessages(0);
            	sWorkerQueue.post(new Runnable() {
                    @Override
                    public void run() {
                    	if(SettingsActivity.this.mSelectedCity != null) {
	                		// Get db cursor
                    		int city_id;
                    		String city_name;
	                		String[] projection = {
	                            	"_id",
	                            	"city",
	                        		"link",
	                        		"city_id"
	                            };
	                		// Matches the exact displayed name and uses only the first row. If no
	                		// row matches, nothing is saved and the activity stays open.
	                		Cursor c = getApplication().getContentResolver().query(
	                				MeteoDataProvider.CONTENT_CITIES_URI,
	                				projection,
	                				"city=?",
	                				new String[] { SettingsActivity.this.mSelectedCity },
	                				"city");
	                		if(c.moveToFirst()) {
	                    		city_id =c.getInt(c.getColumnIndex("city_id"));
	                    		city_name =c.getString(c.getColumnIndex("city"));
	                			c.close();
			                    ContentValues values = new ContentValues();
			                    values.put("current_city", city_id);
			                    values.put("current_city_name", city_name);
			                    // A null selection makes the update apply to every settings row.
			                    getApplication().getContentResolver().update(
	                					MeteoDataProvider.CONTENT_SETTINGS_URI, values, null, null);
			                    finish();
	                		}
                    	}
                    }
                });
            }
        });
		
        // Start a worker thread for the database work
        sWorkerThread = new HandlerThread("SettingsActivity-worker");
        sWorkerThread.start();
        sWorkerQueue = new Handler(sWorkerThread.getLooper());
        
        // The spinner and the no-content text stay up until onPostExecute swaps them for the list.
        mNoContentTextView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        new CityListReceiver().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		sWorkerThread.quit();
		super.onDestroy();
	}
	
	private int getCurrentCityId() {
		// Returned when the settings query yields no rows.
		int result = 3148;
		
		String[] projection = {
			"current_city",
        	};
		Cursor c = getApplication().getContentResolver().query(
				MeteoDataProvider.CONTENT_SETTINGS_URI,
				projection,
				null,
				null,
				null);
		// moveToLast makes the last settings row win if there are several.
		if(c.moveToLast())
			result = c.getInt(c.getColumnIndex("current_city"));
		c.close();
		
		return result;
	}
	
	/**
	 * Loads the cities off the UI thread and fills the outer cityList, which is later given to the
	 * adapter. It only appends, so the list starts empty only because each activity instance runs
	 * it once.
	 */
	private class CityListReceiver extends AsyncTask<Void,Void,Cursor> {
		int mCurrentCityIndex = -1;
		public CityListReceiver() {}
		
		@Override
		protected Cursor doInBackground(Void... params) {
    		String[] projection = {
				"_id",
            	"city",
        		"link",
        		"city_id"
            };
    		
    		Cursor c = getApplication().getContentResolver().query(
    				MeteoDataProvider.CONTENT_CITIES_URI,
    				projection,
    				null,
    				null,
    				"city");
    		
    		// Called here, so the settings query also runs on the background thread.
    		int cityId = SettingsActivity.this.getCurrentCityId();
    		
    		// Cursor order equals list order, so i is also the list position used for
    		// preselection. If several rows share the current city_id, the last one wins.
    		for(int i = 0 , total = c.getCount(); i < total; i++) {
    			if(c.moveToPosition(i)) {
	        		City city = new City();
	        		city.setName(c.getString(c.getColumnIndex("city")));
	        		city.setLink(c.getString(c.getColumnIndex("link")));
	            	cityList.add(city);
	            	if(cityId == c.getInt(c.getColumnIndex("city_id")))
	            		mCurrentCityIndex = i;
    			}
        	}
    		// The cursor is returned only so onPostExecute can close it; the row data already
    		// lives in cityList.
    		c.moveToFirst();
			return c;
		}
		
		@Override
		protected void onPostExecute(Cursor cursor){
			cursor.close();
	        mNoContentTextView.setVisibility(View.GONE);
	        mListView.setVisibility(View.VISIBLE);
	        mProgressBar.setVisibility(View.GONE);
        	CityListAdaptor adapter = new CityListAdaptor(
        			SettingsActivity.this.getApplicationContext(),
        			cityList);
        	mListView.setAdapter(adapter);
        	// Stays -1 when no city matched the stored id, and then nothing is preselected.
        	if(mCurrentCityIndex >= 0) {
	        	mListView.setSelection(mCurrentCityIndex);
	        	mListView.setItemChecked(mCurrentCityIndex, true);
        	}
		}		
	}

	/**
	 * Builds fast-scroll sections keyed by the upper-cased first letter of each city name.
	 */
	class CityListAdaptor extends ArrayAdapter<City> implements SectionIndexer {
		HashMap<String,Integer> sectionsMap = new HashMap<String, Integer>();
		ArrayList<String> sectionsList = new ArrayList<String>();
		ArrayList<Integer> sectionForPosition = new ArrayList<Integer>();
		ArrayList<Integer> positionForSection = new ArrayList<Integer>();

	    public CityListAdaptor(Context context, LinkedList<City> items) {
	    	super(context,R.layout.city_item_layout,items);
	    	// Sections are numbered in order of first appearance. For "Anapa", "Azov", "Bryansk",
	    	// this gives A=0 and B=1.
	    	for(int i = 0, n = items.size(); i < n; i++) {
	    		String objectString = items.get(i).getName();
	    		if(objectString.length() <= 0) 
	    			continue;
	    		objectString = objectString.substring(0,1).toUpperCase();
	    		if(!sectionsMap.containsKey(objectString)) {
	    			sectionsMap.put(objectString, sectionsMap.size());
	    			sectionsList.add(objectString);
	    		}
	    	}
	    	// Maps each position to its section, and empty names fall into section 0. The same
	    	// example gives 0, 0, 1.
	    	for(int i = 0, n = items.size(); i < n; i++) {
	    		String objectString = items.get(i).getName();
	    		if(objectString.length() <= 0)
	    			sectionForPosition.add(0);
	    		else {
		    		objectString = objectString.substring(0,1).toUpperCase();
		    		if(sectionsMap.containsKey(objectString)) {
			    		sectionForPosition.add(sectionsMap.get(objectString));
		    		} else {
		    			sectionForPosition.add(0);
		    		}
	    		}
	    	}
	    	// Pre-sizes the list so the next loop can set entries by section index.
	    	for(int i = 0, n = sectionsMap.size(); i < n; i++)
	    	{
	    		positionForSection.add(0);
	    	}
	    	// Finds the first position of each section: A→0, B→2. The comparison unboxes the
	    	// Integer, so it compares values.
	    	for(int i = 0, n = sectionsMap.size(); i < n; i++)
	    	{
	    		for(int j = 0 , total = items.size(); j < total; j++) {
	    			Integer section = sectionForPosition.get(j);
	    			if(section == i) {
	    				positionForSection.set(i, j);
	    				break;
	    			}
	    		}
	    	}
	    }

	    /**
	     * Reuses convertView when given one, and otherwise inflates a new row without a parent.
	     */
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View v = convertView;
	        if (v == null) {
	            LayoutInflater vi = LayoutInflater.from(getContext());
	            v = vi.inflate(R.layout.city_item_layout, null);
	        }

	        City c = getItem(position);
	        if (c != null) {
	            TextView tv = (TextView) v.findViewById(R.id.cityNameTextView);
	            if (tv != null)
	                tv.setText(c.getName());
	        }
	        return v;
	    }

		/**
		 * A section outside the built range throws IndexOutOfBoundsException from the ArrayList.
		 */
		@Override
		public int getPositionForSection(int section) {
			return positionForSection.get(section);
		}

		@Override
		public int getSectionForPosition(int position) {
			return sectionForPosition.get(position);
		}

		@Override
		public Object[] getSections() {
			return sectionsList.toArray();
		}
	}
	
    /**
     * Filled by CityListReceiver on its background thread, then handed to the adapter in
     * onPostExecute.
     */
    private LinkedList<City> cityList = new LinkedList<City>();
}
