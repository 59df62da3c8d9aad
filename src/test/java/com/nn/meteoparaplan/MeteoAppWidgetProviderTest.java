/*
 * Drives the widget provider through the shadow AppWidgetManager, which renders each created
 * widget from its real layout. Tests add a widget, read or click its views, and build the list's
 * factory from MeteoWidgetService the way a widget host would. Any step that starts work is
 * followed by settle, so background tasks, worker loopers and main-thread posts finish before
 * anything is asserted. The tests cover the shown day and rows, one shared worker thread, no
 * repeated requests without a forecast, the bounds of day paging, the refresh button and reloading
 * through the provider observer.
 */
package com.nn.meteoparaplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import com.android.internal.appwidget.IAppWidgetService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

public class MeteoAppWidgetProviderTest extends SiteTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the application's own manager, so the provider's updates land where the tests read
	 * them.
	 */
	private final ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));

	private int addWidget() {
		int id = manager.createWidget(MeteoAppWidgetProvider.class, R.layout.widget_layout);
		// The first update loads data in the background, so the views are only final after
		// settling.
		settle();
		return id;
	}

	private String text(int widgetId, int viewId) {
		return ((TextView) manager.getViewFor(widgetId).findViewById(viewId)).getText().toString();
	}

	private void click(int widgetId, int viewId) {
		manager.getViewFor(widgetId).findViewById(viewId).performClick();
		settle();
	}

	private int visibility(int widgetId, int viewId) {
		return manager.getViewFor(widgetId).findViewById(viewId).getVisibility();
	}

	@Test
	public void showsTheCityTheDayAndItsRows() {
		int id = addWidget();
		assertEquals("Нижний Новгород", text(id, R.id.widget_city));
		assertEquals("Чт 17.12", text(id, R.id.widget_day_text));

		// The extra carries the widget id, as the host's intent would.
		RemoteViewsFactory factory = Robolectric.setupService(MeteoWidgetService.class)
				.onGetViewFactory(new Intent(app, MeteoWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		// onDataSetChanged loads the rows, so it must run before getCount or getViewAt.
		factory.onCreate();
		factory.onDataSetChanged();
		// 7 is one header row plus the first day's 6 hours: index 0 is the header ("Время", no
		// arrow), index 1 is the hour "06" and index 6 is the last hour "21".
		assertEquals(7, factory.getCount());
		View header = factory.getViewAt(0).apply(app, null);
		assertEquals("Время", ((TextView) header.findViewById(R.id.timeTextView)).getText().toString());
		assertEquals(View.GONE, header.findViewById(R.id.windDirImageView).getVisibility());
		View row = factory.getViewAt(1).apply(app, null);
		assertEquals("06 -5 С", ((TextView) row.findViewById(R.id.timeTextView)).getText() + " "
				+ ((TextView) row.findViewById(R.id.tempTextView)).getText() + " "
				+ ((TextView) row.findViewById(R.id.windDirTextView)).getText());
		assertNotNull(((ImageView) row.findViewById(R.id.windDirImageView)).getDrawable());
		row = factory.getViewAt(6).apply(app, null);
		assertEquals("21", ((TextView) row.findViewById(R.id.timeTextView)).getText().toString());
	}

	private static long workerThreads() {
		// Counts live threads with the worker's name; the test compares counts before and after,
		// so threads already alive do not matter.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("MeteoWidgetProvider-worker")).count();
	}

	@Test
	public void broadcastsShareOneWorkerThread() {
		// The widget is added first so that the worker already exists before the broadcasts; two
		// fresh provider instances must then reuse it.
		addWidget();
		long threads = workerThreads();
		// Android makes a new provider for each broadcast that it hands on.
		new MeteoAppWidgetProvider().onReceive(app, new Intent(MeteoAppWidgetProvider.UPDATE_DATA_ACTION));
		new MeteoAppWidgetProvider().onReceive(app, new Intent(MeteoAppWidgetProvider.NEXT_DAY_ACTION));
		settle();
		assertEquals(threads, workerThreads());
	}

	@Test
	public void withNoForecastTheDayIsNotAskedForOverAndOver() {
		// The site knows no such city, so no forecast is stored.
		storeCity(1, "Нигде");
		// No addWidget here, since settle loops while anything is busy and would not return if the
		// provider kept asking for the day again.
		manager.createWidget(MeteoAppWidgetProvider.class, R.layout.widget_layout);
		// Three rounds of background tasks and main-looper messages give a repeating request room
		// to show up.
		for (int i = 0; i < 3; i++) {
			executor.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Any broadcast carrying the day key would be such a repeat.
		assertEquals(0, shadowOf(app).getBroadcastIntents().stream()
				.filter(intent -> intent.hasExtra(MeteoAppWidgetProvider.WIDGET_DATA_DAY_KEY)).count());
	}

	@Test
	public void dayButtonsMoveTheDayBetweenTheFirstAndTheLast() {
		int id = addWidget();
		// Day 0 is shown, so there is no earlier day to go back to.
		assertEquals(View.INVISIBLE, visibility(id, R.id.prev_button));
		click(id, R.id.next_button);
		assertEquals("Пт 18.12", text(id, R.id.widget_day_text));
		assertEquals(View.VISIBLE, visibility(id, R.id.prev_button));
		// From day 1, four more steps reach day 4 (Пн 21.12), the last of five, where the next
		// button hides.
		for (int i = 0; i < 4; i++) {
			click(id, R.id.next_button);
		}
		assertEquals("Пн 21.12", text(id, R.id.widget_day_text));
		assertEquals(View.INVISIBLE, visibility(id, R.id.next_button));
		// Four steps back reach day 0; the fifth must leave it there.
		for (int i = 0; i < 5; i++) {
			click(id, R.id.prev_button);
		}
		assertEquals("Чт 17.12", text(id, R.id.widget_day_text));
		assertEquals(View.INVISIBLE, visibility(id, R.id.prev_button));
	}

	@Test
	public void refreshOpensTheForecastScreenAndTheUpdateBroadcastReloads() {
		int id = addWidget();
		click(id, R.id.refresh_button);
		// Refresh opens the forecast screen rather than reloading; the reload is checked below
		// through the update broadcast after another city is stored.
		assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		storeCity(2910, "Казань");
		app.sendBroadcast(new Intent(MeteoAppWidgetProvider.UPDATE_DATA_ACTION));
		settle();
		assertEquals("Казань", text(id, R.id.widget_city));
	}

	@Test
	public void aSettingsUpdateReloadsTheListsThroughTheObserver() {
		List<Object> reloaded = new ArrayList<Object>();
		// Replaces the manager's service with a proxy that records the third argument of
		// notifyAppWidgetViewDataChanged, the view id, and returns false for boolean methods and
		// null otherwise.
		ReflectionHelpers.setField(AppWidgetManager.getInstance(app), "mService", Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { IAppWidgetService.class }, (proxy, method, args) -> {
					if (method.getName().equals("notifyAppWidgetViewDataChanged"))
						reloaded.add(args[2]);
					return method.getReturnType() == boolean.class ? false : null;
				}));
		// A new process: the first widget's onEnabled registers the observer with this test's resolver.
		ReflectionHelpers.setStaticField(MeteoAppWidgetProvider.class, "sDataObserver", null);
		addWidget();
		// Only notifications caused by the settings update below should count.
		reloaded.clear();
		storeCity(2910, "Казань");
		settle();
		// widget_list here shows the chain settings update, provider notification,
		// MeteoDataProviderObserver.onChange, and the manager call.
		assertTrue(reloaded.contains(R.id.widget_list));
	}
}
