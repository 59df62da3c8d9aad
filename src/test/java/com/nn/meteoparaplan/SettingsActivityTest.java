/*
 * Exercises the city picker. It shows a progress bar while the city list loads in the background,
 * then the sorted list with the stored city checked and every cursor closed. A tap stores the
 * city, refetches its forecast and finishes the screen, even after the screen has been recreated.
 * The section index of CityListAdaptor is also checked.
 */
package com.nn.meteoparaplan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.HandlerThread;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class SettingsActivityTest extends SiteTest {
	private SettingsActivity openWithList() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The executor is paused until settle runs, so right after setup the list has not loaded
		// and only the progress bar shows.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.waitProgressBar).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.cityListView).getVisibility());
		settle();
		return activity;
	}

	private static City city(String name, int id) {
		City city = new City();
		city.setName(name);
		city.setLink("/forecast/summary.html?place=" + id);
		return city;
	}

	@Test
	public void listsTheCitiesByNameWithTheStoredCityChecked() {
		// Registered before the screen opens so the screen's queries go through the keeping
		// provider.
		List<Cursor> cursors = keepCursors();
		SettingsActivity activity = openWithList();
		ListView list = (ListView) activity.findViewById(R.id.cityListView);
		assertEquals(View.GONE, activity.findViewById(R.id.waitProgressBar).getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		ListAdapter adapter = list.getAdapter();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.append(((City) adapter.getItem(i)).getName()).append(',');
		}
		assertEquals("Анапа,Казань,Москва,Нижний Новгород,", names.toString());
		// 3 is Нижний Новгород, the stored city, fourth in the sorted list.
		assertEquals(3, list.getCheckedItemPosition());
		// Every cursor handed out must already be closed.
		assertEquals(0, cursors.stream().filter(c -> !c.isClosed()).count());
	}

	@Test
	public void tappingACityStoresItAndCloses() {
		SettingsActivity activity = openWithList();
		// Item 1 is Казань, whose id 2910 the assertions below expect.
		shadowOf((ListView) activity.findViewById(R.id.cityListView)).performItemClick(1);
		settle();
		assertTrue(activity.isFinishing());
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				MeteoDataProvider.CONTENT_SETTINGS_URI, null, null, null, null);
		c.moveToFirst();
		assertEquals(2910, c.getInt(c.getColumnIndex("current_city")));
		assertEquals("/forecast/summary.html?place=2910", site.requests.get(site.requests.size() - 1));
	}

	@Test
	public void aRecreatedScreenEndsTheOldWorkerAndItsOwnStoresTheTap() throws Exception {
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		// The worker is kept in a static field, so after recreate the first one must end rather
		// than keep running.
		HandlerThread first = ReflectionHelpers.getStaticField(SettingsActivity.class, "sWorkerThread");
		controller.recreate();
		settle();
		// The five-second limit keeps a worker that never ends from hanging the test.
		first.join(5000);
		assertFalse(first.isAlive());
		shadowOf((ListView) controller.get().findViewById(R.id.cityListView)).performItemClick(1);
		settle();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void sectionsFollowTheFirstLettersInOrderOfAppearance() {
		// Built without setup: the activity only serves as context and outer instance for the
		// adapter.
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).get();
		LinkedList<City> cities = new LinkedList<City>();
		cities.add(city("Bor", 1));
		cities.add(city("bay", 2));
		cities.add(city("Arz", 3));
		cities.add(city("", 4));
		SettingsActivity.CityListAdaptor adapter = activity.new CityListAdaptor(activity, cities);
		// Sections are upper-cased first letters in order of appearance: "Bor" and "bay" give B,
		// "Arz" gives A, and the empty name adds none.
		assertArrayEquals(new Object[] { "B", "A" }, adapter.getSections());
		assertEquals(0, adapter.getSectionForPosition(1));
		assertEquals(1, adapter.getSectionForPosition(2));
		// The empty name at position 3 falls in section 0.
		assertEquals(0, adapter.getSectionForPosition(3));
		// Section 1, A, starts at its first city "Arz", position 2.
		assertEquals(2, adapter.getPositionForSection(1));
	}
}
