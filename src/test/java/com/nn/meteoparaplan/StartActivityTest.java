/*
 * Checks the forecast screen: a pager with one page per stored day, each page a table of hour
 * rows, and an ad banner that takes no room. Pages are reached through their fragments' tags, and
 * cursors handed out by the provider must be closed. The tests reload the days through the update
 * menu item and on a restart, shrink the pager to a city with fewer days, and open the settings
 * screen from the menu.
 */
package com.nn.meteoparaplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartActivityTest extends SiteTest {
	private ActivityController<StartActivity> open() {
		// Settling lets the background load fill the day pages.
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
		settle();
		return controller;
	}

	private static TableRow row(StartActivity activity, int page, int hour) {
		// FragmentPagerAdapter tags each page's fragment "android:switcher:<pager id>:<position>";
		// only pages the pager has created have one.
		TableLayout table = (TableLayout) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView().findViewById(R.id.tableLayout);
		return (TableRow) table.getChildAt(hour);
	}

	/** The row's texts, the arrow's cell left out. */
	private static String cells(TableRow row) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++) {
			// Child 2 is the arrow's ImageView; the rest are TextViews.
			if (i != 2)
				text.append(((TextView) row.getChildAt(i)).getText()).append(' ');
		}
		return text.toString().trim();
	}

	@Test
	public void opensWithPagerAndBannerAndThePagerHasTheRoom() {
		StartActivity activity = open().get();
		// The banner with no ad takes no room, and the pager is laid out with the screen's height.
		assertTrue(((ViewPager) activity.findViewById(R.id.pager)).getHeight() > 0);
		assertEquals(0, ((AdView) activity.findViewById(R.id.adView)).getHeight());
	}

	@Test
	public void showsADayAPageWithItsHourRows() {
		List<Cursor> cursors = keepCursors();
		StartActivity activity = open().get();
		PagerAdapter adapter = ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.append(adapter.getPageTitle(i)).append(',');
		}
		assertEquals("Чт 17.12,Пт 18.12,Сб 19.12,Вс 20.12,Пн 21.12,", titles.toString());
		TextView shownTitle = (TextView) ((ViewGroup) activity.findViewById(R.id.pager_title_strip)).getChildAt(1);
		assertEquals("Чт 17.12", shownTitle.getText().toString());

		// Compared with the provider's first row "06|-5|С|7|13|58|9|1.2|738|700", the pressure 738
		// is not shown in the row.
		assertEquals("06 -5 С 7 13 58 9 1.2 700", cells(row(activity, 0, 0)));
		assertNotNull(((ImageView) row(activity, 0, 0).getChildAt(2)).getDrawable());
		// Rows alternate: index 0 is light grey (240,240,240) and index 1 white.
		assertEquals(Color.argb(255, 240, 240, 240), ((ColorDrawable) row(activity, 0, 0).getBackground()).getColor());
		assertEquals(Color.WHITE, ((ColorDrawable) row(activity, 0, 1).getBackground()).getColor());
		// Page 1 already exists because the pager creates the page next to the current one.
		assertEquals("06 -10 З 4 8 98 68 0.4 700", cells(row(activity, 1, 0)));
		// A direction with no arrow image leaves the arrow empty and the row still shows.
		assertEquals("15 -1 штиль 0 8 69 5 1.2 600", cells(row(activity, 0, 3)));
		assertNull(((ImageView) row(activity, 0, 3).getChildAt(2)).getDrawable());
		assertEquals(0, cursors.stream().filter(c -> !c.isClosed()).count());
	}

	@Test
	public void updateAndComingBackReloadTheStoredCitysDays() {
		ActivityController<StartActivity> controller = open();
		storeCity(2910, "Казань");
		shadowOf(controller.get()).clickMenuItem(R.id.update_settings);
		settle();
		// The first 8 characters hold time, temperature and direction, "06 -9 СВ" for Казань.
		assertEquals("06 -9 СВ", cells(row(controller.get(), 0, 0)).substring(0, 8));

		storeCity(1102, "Анапа");
		// Returning to the screen reloads the stored city without the menu.
		controller.pause().stop().restart().start().resume();
		settle();
		assertEquals("06 3 ВСВ", cells(row(controller.get(), 0, 0)).substring(0, 8));
	}

	@Test
	public void reloadReachesAPageShownAgainAndFewerDaysLeaveNoPageBehind() {
		StartActivity activity = open().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Moving to the last page makes the pages of days 4 and 5 exist before a city with three
		// days arrives.
		pager.setCurrentItem(4, false);
		settle();
		// Москва has three days: the pages of the fourth and fifth day are left without one.
		storeCity(4368, "Москва");
		shadowOf(activity).clickMenuItem(R.id.update_settings);
		settle();
		assertEquals(3, pager.getAdapter().getCount());

		// The first page's view, made again, is the one that the next reload fills.
		pager.setCurrentItem(0, false);
		settle();
		storeCity(2910, "Казань");
		shadowOf(activity).clickMenuItem(R.id.update_settings);
		settle();
		// The first day's row now shows Казань's data, so the reload reached the page view made
		// again.
		assertEquals("06 -9 СВ", cells(row(activity, 0, 0)).substring(0, 8));
	}

	@Test
	public void settingsMenuOpensTheSettingsScreen() {
		StartActivity activity = open().get();
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		// The menu item only starts the settings screen; nothing needs settling.
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
