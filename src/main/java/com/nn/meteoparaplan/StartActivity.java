/*
 * Shows a day-by-day weather forecast as swipeable pages, each page a table of hourly rows.
 * onCreate builds a map from compass-direction strings to arrow drawables and starts Presage. It
 * then launches two background tasks: DataReceiver reads every forecast row from MeteoDataProvider
 * and groups the rows into DayData objects, and UpdateCityList runs one city query. The loaded
 * days sit in a static vector that the activity, SectionsPagerAdapter and every DaySectionFragment
 * all read. The first load creates the adapter. Later loads, started from onResume or the update
 * menu item, replace the vector and notify the adapter, whose getItemPosition then rewrites
 * existing pages in place.
 */
package com.nn.meteoparaplan;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.presage.Presage;
import io.presage.utils.IADHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class StartActivity extends FragmentActivity {

	private static final String TAG = "StartActivity";
	/**
	 * Static so that the static DaySectionFragment can reach it. It is null until the first
	 * DataReceiver result arrives, and each later load swaps it whole. getCount, getItem and
	 * getPageTitle read it.
	 */
	private static Vector<DayData> resultVector = null;
	/**
	 * Keys are localized direction strings and values are drawable ids. A fragment finds an arrow
	 * only when an hour's wind_dir text equals one of these sixteen strings. On a miss, get
	 * returns null, unboxing that null throws inside the fragment's try block, and the error is
	 * logged.
	 */
	private static HashMap<String, Integer> images = null;
	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide
	 * fragments for each of the sections. We use a
	 * {@link android.support.v4.app.FragmentPagerAdapter} derivative, which
	 * will keep every loaded fragment in memory. If this becomes too memory
	 * intensive, it may be best to switch to a
	 * {@link android.support.v4.app.FragmentStatePagerAdapter}.
	 */
	SectionsPagerAdapter mSectionsPagerAdapter = null;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		images = new HashMap<String, Integer>();
		images.put(getString(R.string.s), R.drawable.s);
		images.put(getString(R.string.ssw), R.drawable.ssw);
		images.put(getString(R.string.sw), R.drawable.sw);
		images.put(getString(R.string.wsw), R.drawable.wsw);
		images.put(getString(R.string.w), R.drawable.w);
		images.put(getString(R.string.wnw), R.drawable.wnw);
		images.put(getString(R.string.nw), R.drawable.nw);
		images.put(getString(R.string.nnw), R.drawable.nnw);
		images.put(getString(R.string.n), R.drawable.n);
		images.put(getString(R.string.nne), R.drawable.nne);
		images.put(getString(R.string.ne), R.drawable.ne);
		images.put(getString(R.string.ene), R.drawable.ene);
		images.put(getString(R.string.e), R.drawable.e);
		images.put(getString(R.string.ese), R.drawable.ese);
		images.put(getString(R.string.se), R.drawable.se);
		images.put(getString(R.string.sse), R.drawable.sse);
		
		Presage.getInstance().setContext(getBaseContext());
		Presage.getInstance().start(); 
		
		// The adapter is not made here, because getCount reads resultVector, which stays null
		// until this task posts its result.
		DataReceiver dataReceiver = new DataReceiver();
		dataReceiver.execute();
		
		// The sorted cursor is closed at once and nothing from it is kept.
		UpdateCityList updateCL = new UpdateCityList();
		updateCL.execute();
	}
	
	
	
	@Override
	protected void onStart() {
		// A failure from Presage is only printed, so the activity still goes on to super.onStart.
		try {
			Presage.getInstance().start();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		super.onStart();
	}



	@Override
	protected void onResume() {
		// A null adapter means the load started in onCreate has not delivered yet. The guard keeps
		// the first resume from starting a second, overlapping load.
		if(mSectionsPagerAdapter != null) {
			DataReceiver dataReceiver = new DataReceiver();
			dataReceiver.execute();
		}
		super.onResume();
		
		// If Presage has no interstitial to serve, the banner AdView in activity_start is loaded
		// instead.
		Presage.getInstance().adToServe("interstitial", new IADHandler() {
			@Override
			public void onAdFound() {
				Log.i("PRESAGE", "ad found");
			}

			@Override
			public void onAdNotFound() {
				AdView adView = (AdView) findViewById(R.id.adView);
			    AdRequest adRequest = new AdRequest.Builder().build();
			    adView.loadAd(adRequest);
			}

			@Override
			public void onAdClosed() {
				Log.i("PRESAGE", "ad closed");
			}
		});
	}



	/**
	 * Background Async Task that loads the forecast days from the content provider
	 */
	private class DataReceiver extends AsyncTask<Void, Void, Vector<DayData>> {
		public DataReceiver() {
		}

		@Override
		protected Vector<DayData> doInBackground(Void... args) {
			Vector<DayData> vector = new Vector<DayData>();
			
			//get data from database
			final Cursor cursor = getApplication()
										.getContentResolver()
										.query(MeteoDataProvider.CONTENT_URI,
												null, // Return all rows
												null, null, null);
			if (cursor != null) {
				int dayId=-1;
				DayData dd=null;
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					int curDayId = cursor.getInt(cursor.getColumnIndex("day_index"));
					if(dayId==-1) {
						dd = new DayData(cursor.getString(cursor.getColumnIndex("day")));
						dayId = curDayId;
					}
					if(curDayId != dayId)
					{
						vector.add(dd);
						dd = new DayData(cursor.getString(cursor.getColumnIndex("day")));
						dayId = curDayId;
					}
					HourData hd = new HourData(cursor.getString(cursor.getColumnIndex("hour")),
												(cursor.getInt(cursor.getColumnIndex("hour_index")) % 2)==0);
					hd.setBorder(cursor.getInt(cursor.getColumnIndex("border")));
					hd.setClouds(cursor.getInt(cursor.getColumnIndex("clouds")));
					hd.setHumidity(cursor.getInt(cursor.getColumnIndex("humidity")));
					hd.setPressure(cursor.getInt(cursor.getColumnIndex("pressure")));
					hd.setRain(cursor.getFloat(cursor.getColumnIndex("rain")));
					hd.setTemperature(cursor.getInt(cursor.getColumnIndex("temperature"))+"");
					hd.setWind(cursor.getInt(cursor.getColumnIndex("wind")));
					hd.setWindImg(cursor.getString(cursor.getColumnIndex("wind_img")));
					hd.setWindMax(cursor.getInt(cursor.getColumnIndex("wind_max")));
					hd.setWindStr(cursor.getString(cursor.getColumnIndex("wind_dir")));
					dd.addHour(hd);
				}
				// dd stays null only when the cursor has no rows, so an empty table yields an
				// empty vector and zero pages.
				if(dd != null)
					vector.add(dd);
				cursor.close();
			}
			
			return vector;
		}

		/**
		 * This runs on the UI thread. The first result creates the adapter and binds the pager;
		 * later results notify the existing adapter, which leads into getItemPosition and
		 * updatedData.
		 */
		protected void onPostExecute(Vector<DayData> result) {
			resultVector = new Vector<DayData>();
			if(mSectionsPagerAdapter != null) {
				mSectionsPagerAdapter.notifyDataSetChanged();
			}
			resultVector = result;
			if(mSectionsPagerAdapter == null) {
				mSectionsPagerAdapter = new SectionsPagerAdapter(
						getSupportFragmentManager());
				// Set up the ViewPager with the sections adapter.
				mViewPager = (ViewPager) findViewById(R.id.pager);
				mViewPager.setAdapter(mSectionsPagerAdapter);
			} else {
				mSectionsPagerAdapter.notifyDataSetChanged();
			}

		}
	}

	private class UpdateCityList extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			final String[] CITIES_PROJECTION = new String[] {
				    "_id", "city", "link", "city_id"
				};
			// Query the cities list, sorted by city name
			getApplication()
					.getContentResolver()
					.query(MeteoDataProvider.CONTENT_CITIES_URI,
							CITIES_PROJECTION, null,
							null, "city" ).close();
			return null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.start, menu);
		return true;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Handled items return true. Any other id falls through to the framework's answer.
		boolean ret = true;
		switch (item.getItemId()) {
		case R.id.action_settings:
			Intent settingsIntent = new Intent(StartActivity.this, SettingsActivity.class);
			startActivity(settingsIntent);
			break;
		// This uses the same guard as onResume, so a manual update cannot race the first load.
		case R.id.update_settings:
			if(mSectionsPagerAdapter != null) {
				DataReceiver dataReceiver = new DataReceiver();
				dataReceiver.execute();
			}
			break;
		default:
			ret=super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}
	
	public static class DaySectionFragment extends Fragment {
		/**
		 * Argument keys of the fragment's bundle.
		 */
		public static final String ARG_HOUR_DATA	= "hours";
		public static final String ARG_DAY 			= "day";
		public static final String ARG_POSITION 	= "position";
		/**
		 * Table rows in display order, filled by onCreateView. updatedData rewrites them by index,
		 * matching hour i to row i.
		 */
		ArrayList<View> mRows;
		/**
		 * It stays -1 until onCreateView reads the argument. getItemPosition uses -1 to skip pages
		 * whose rows do not exist yet.
		 */
		private int position=-1;
		
		public DaySectionFragment() {
			mRows = new ArrayList<View>();
		}

		/**
		 * Rewrites the cells of rows built in onCreateView in place. Only as many hours as there
		 * are rows are shown; extra hours end the loop. Child indices 0 to 9 must follow the
		 * table_row layout order: time, temperature, wind image, direction, wind, max wind,
		 * humidity, clouds, rain, border. A page whose day the last load no longer holds is left
		 * as it is.
		 */
		public void updatedData() {
			if (position < resultVector.size()) {
				DayData dayData = resultVector.elementAt(position);
				ArrayList<Parcelable> hoursArray = dayData.getHoursList();
				int i=0;
				for(Parcelable parcelable : hoursArray)
				{
					if(i < mRows.size())
					{
						HourData h = (HourData)parcelable;
						TableRow row = (TableRow) mRows.get(i);
						TextView tw = (TextView) row.getChildAt(0);
						tw.setText(h.getHour());
						
						tw = (TextView) row.getChildAt(1);
						tw.setText(h.getTemperature() + "");
						
						ImageView iv = (ImageView) row.getChildAt(2);
						try {
													
							iv.setImageBitmap(BitmapFactory.decodeResource(
									getResources(),
									images.get(h.getWindStr())));
							
							
						} catch (Exception ex) {
							Log.e(TAG, "error in loading image for string: "
									+ h.getWindStr());
						}
						
						tw = (TextView) row.getChildAt(3);
						tw.setText(h.getWindStr());
						
						tw = (TextView) row.getChildAt(4);
						tw.setText(h.getWind() + "");
						
						tw = (TextView) row.getChildAt(5);
						tw.setText(h.getWindMax() + "");
						
						tw = (TextView) row.getChildAt(6);
						tw.setText(h.getHumidity() + "");
						
						tw = (TextView) row.getChildAt(7);
						tw.setText(h.getClouds() + "");
						
						tw = (TextView) row.getChildAt(8);
						tw.setText(h.getRain() + "");
						
						tw = (TextView) row.getChildAt(9);
						tw.setText(h.getBorder() + "");
						i++;
					}
					else{
						return;
					}
						
				}
			}
		}
		
		public int getPosition(){
			return position;
		}
		

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.day_layout, container,
					false);

			position = getArguments().getInt(ARG_POSITION);
			// A view made again gets new rows, and updatedData must fill those, not the old ones.
			mRows.clear();
			// These hours are the ones bundled when getItem first made this fragment. Fresher data
			// reaches an existing page only through updatedData.
			ArrayList<Parcelable> hoursArray = getArguments().getParcelableArrayList(ARG_HOUR_DATA);
			TableLayout tlDays = (TableLayout) rootView.findViewById(R.id.tableLayout);
			
			for (Parcelable parcelable : hoursArray) {
				
				HourData h = ((HourData) parcelable);
				
				// With attachToRoot true, inflate returns tlDays itself, so each findViewById
				// below searches the whole table, starting with the earliest row.
				View table = inflater.inflate(R.layout.table_row, tlDays, true);
				TableRow tr = (TableRow) table.findViewById(R.id.tableRow);
				mRows.add(tr);
				tr.setLayoutParams(new TableRow.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT, 1));
				// The grey is 240,240,240 at full alpha; rows without the flag are white.
				if (h.isOdd())
					tr.setBackgroundColor(Color.argb(255, 240, 240, 240));
				else
					tr.setBackgroundColor(Color.WHITE);
				
				TextView tw = (TextView) table.findViewById(R.id.timeTextView);
				tw.setText(h.getHour());
				tw.setId(100);

				tw = (TextView) table.findViewById(R.id.tempTextView);
				tw.setText(h.getTemperature() + "");
				tw.setId(200);

				ImageView iw = (ImageView) table.findViewById(R.id.windImage);
				try {
													
					iw.setImageBitmap(BitmapFactory.decodeResource(
							getResources(),
							images.get(h.getWindStr())));
					
				} catch (Exception ex) {
					Log.e(TAG, "error in loading image for string: "
							+ h.getWindStr());
				}
				iw.setId(300);

				tw = (TextView) table.findViewById(R.id.windDirTextView);
				tw.setText(h.getWindStr());
				tw.setId(400);

				tw = (TextView) table.findViewById(R.id.windTextView);
				tw.setText(h.getWind() + "");
				tw.setId(500);

				tw = (TextView) table.findViewById(R.id.windMaxTextView);
				tw.setText(h.getWindMax() + "");
				tw.setId(600);

				tw = (TextView) table.findViewById(R.id.humidityTextView);
				tw.setText(h.getHumidity() + "");
				tw.setId(700);

				tw = (TextView) table.findViewById(R.id.cloudsTextView);
				tw.setText(h.getClouds() + "");
				tw.setId(800);

				tw = (TextView) table.findViewById(R.id.precipitationTextView);
				tw.setText(h.getRain() + "");
				tw.setId(900);

				tw = (TextView) table.findViewById(R.id.borderTextView);
				tw.setText(h.getBorder() + "");
				tw.setId(1000);
				// Every view has just been renumbered to 100 through 1100. Because of that, on the
				// next pass findViewById with the layout ids matches only the newly inflated row,
				// not an earlier one.
				tr.setId(1100);
			}
			return rootView;
		}
		
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for
			// the position yet. A reused fragment keeps the arguments from its first creation.
			Fragment fragment = new DaySectionFragment();
			DayData dayData = resultVector.elementAt(position);
			Bundle args = new Bundle();
			args.putInt(DaySectionFragment.ARG_POSITION, position);
			args.putString(DaySectionFragment.ARG_DAY, dayData.getDate());
			args.putParcelableArrayList(DaySectionFragment.ARG_HOUR_DATA, dayData.getHoursList());
			fragment.setArguments(args);
			return fragment;
		}
		
		@Override
		public int getItemPosition(Object item) {
			// notifyDataSetChanged calls this for each live fragment. The fragment refreshes its
			// rows in place, and the default result, POSITION_UNCHANGED, tells the pager to keep
			// the fragment rather than rebuild it.
			DaySectionFragment f = (DaySectionFragment) item;
			int position = f.getPosition();
			if (position >= 0) {
				f.updatedData();
			}
			return super.getItemPosition(item);
		}

		@Override
		public int getCount() {
			// The page count follows whatever the latest load returned.
			return resultVector.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			
			// Positions above 2 destroy the banner, while positions 0 to 2 load a new banner
			// request.
			if(position>2)
			{
				AdView adView = (AdView) findViewById(R.id.adView);
				new AdRequest.Builder().build();
				
				adView.destroy();
			}
			else
			{
				AdView adView = (AdView) findViewById(R.id.adView);
			    AdRequest adRequest = new AdRequest.Builder().build();
			    adView.loadAd(adRequest);
			}
				
			
			// A position past the end of the current days gets an empty title.
			return position < resultVector.size() ? resultVector.elementAt(
					position).getDate() : "";
		}
	}

}
