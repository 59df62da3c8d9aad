/*
 * Queries MeteoDataProvider through the application's resolver while SiteTest serves the forecast
 * pages. The first forecast query fills the tables from the site; a bare day index as the
 * selection picks one day; cities come from the letter pages. Storing a city refetches its
 * forecast and replaces the rows, and site.requests shows which pages were fetched. A forecast is
 * fetched again only once its last_update is over an hour old.
 */
package com.nn.meteoparaplan;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MeteoDataProviderTest extends SiteTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private Cursor forecast(String day) {
		// The selection is a day index such as "2", or null for every day.
		return resolver.query(MeteoDataProvider.CONTENT_URI, null, day, null, null);
	}

	private static String text(Cursor c, String column) {
		return c.getString(c.getColumnIndex(column));
	}

	private long summaryRequests() {
		// Only summary pages count; letter-page fetches for the city list are left out.
		return site.requests.stream().filter(r -> r.startsWith("/forecast/summary.html")).count();
	}

	@Test
	public void forecastFillsFromTheSiteByDayAndHour() {
		Cursor c = forecast(null);
		// 30 rows are 5 days of 6 hours, ordered by day and then hour: row 13 has day_index 13/6 =
		// 2 and hour_index 13%6 = 1.
		assertEquals(30, c.getCount());
		for (int i = 0; i < 30; i++) {
			c.moveToPosition(i);
			assertEquals(i / 6, c.getInt(c.getColumnIndex("day_index")));
			assertEquals(i % 6, c.getInt(c.getColumnIndex("hour_index")));
		}
		c.moveToFirst();
		// The first row's columns, joined with '|' in the order listed.
		assertEquals("Чт 17.12|06|-5|С|7|13|58|9|1.2|738|700", text(c, "day") + "|" + text(c, "hour") + "|"
				+ text(c, "temperature") + "|" + text(c, "wind_dir") + "|" + text(c, "wind") + "|"
				+ text(c, "wind_max") + "|" + text(c, "humidity") + "|" + text(c, "clouds") + "|"
				+ text(c, "rain") + "|" + text(c, "pressure") + "|" + text(c, "border"));
		assertEquals("http://meteo.paraplan.net/images/wind/n.png", text(c, "wind_img"));
		c.moveToLast();
		assertEquals("Пн 21.12 21", text(c, "day") + " " + text(c, "hour"));
	}

	@Test
	public void bareDayIndexSelectsOneDay() {
		Cursor c = forecast("2");
		// "2" is the third day, counted from 0, with its 6 hours.
		assertEquals(6, c.getCount());
		while (c.moveToNext()) {
			assertEquals("Сб 19.12", text(c, "day"));
		}
	}

	@Test
	public void citiesFillFromTheLetterPagesSortedAndFoundByName() {
		Cursor c = resolver.query(MeteoDataProvider.CONTENT_CITIES_URI, null, null, null, "city");
		StringBuilder names = new StringBuilder();
		while (c.moveToNext()) {
			names.append(text(c, "city")).append(',');
		}
		assertEquals("Анапа,Казань,Москва,Нижний Новгород,", names.toString());

		// The city's id is taken from its link, "?place=2910" for Казань.
		c = resolver.query(MeteoDataProvider.CONTENT_CITIES_URI, null, "city=?", new String[] { "Казань" }, "city");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(2910, c.getInt(c.getColumnIndex("city_id")));
	}

	@Test
	public void settingsUpdateStoresTheCityAndRefetchesItsForecast() {
		// The first query fills the default city's forecast, so the update must replace rows, not
		// fill an empty table.
		forecast(null);
		storeCity(2910, "Казань");

		Cursor c = resolver.query(MeteoDataProvider.CONTENT_SETTINGS_URI, null, null, null, null);
		c.moveToFirst();
		assertEquals("2910 Казань", text(c, "current_city") + " " + text(c, "current_city_name"));
		c = forecast(null);
		c.moveToFirst();
		assertEquals("06 -9 СВ", text(c, "hour") + " " + text(c, "temperature") + " " + text(c, "wind_dir"));
		// The last request is the new city's summary, so the refetch uses the stored id.
		assertEquals("/forecast/summary.html?place=2910", site.requests.get(site.requests.size() - 1));
	}

	@Test
	public void aCityWithFewerDaysAndHoursLeavesNoRowsOfTheCityBefore() {
		forecast(null);
		storeCity(4368, "Москва");
		Cursor c = forecast(null);
		// 15 rather than 30, and the last row on Сб 19.12, so none of the previous city's 30 rows
		// remain.
		assertEquals(15, c.getCount());
		c.moveToLast();
		assertEquals("Сб 19.12 18", text(c, "day") + " " + text(c, "hour"));
		assertEquals(4, forecast("0").getCount());
	}

	/** Dates the stored forecast back by the given minutes. */
	private void ageForecast(int minutes) {
		// Opens the provider's "meteo" database directly to move last_update back.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("meteo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("UPDATE settings SET last_update = ?",
				new Object[] { System.currentTimeMillis() - minutes * DateUtils.MINUTE_IN_MILLIS });
		db.close();
	}

	@Test
	public void forecastIsRefetchedOnlyWhenOverAnHourOld() {
		// One fetch fills the table; at 59 minutes old a query still uses it (1 request), and at
		// 61 minutes the next query fetches again (2).
		forecast(null);
		ageForecast(59);
		forecast("0");
		assertEquals(1, summaryRequests());
		ageForecast(61);
		forecast(null);
		assertEquals(2, summaryRequests());
	}
}
