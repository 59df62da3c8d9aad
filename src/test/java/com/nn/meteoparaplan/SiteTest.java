package com.nn.meteoparaplan;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import forecast.ForecastSite;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Serves the forecast site's stand-in and runs the app's AsyncTasks when a test says so. */
@RunWith(RobolectricTestRunner.class)
public abstract class SiteTest {
	protected ForecastSite site;
	protected PausedExecutorService executor;

	@Before
	public void startSite() throws Exception {
		site = new ForecastSite("stubs/site/forecast.tsv");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + site.start(0));
		executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	@After
	public void stopSite() {
		executor.shutdownNow();
		site.stop();
	}

	/** Stores the chosen city in the provider's settings, as the settings screen does. */
	protected static void storeCity(int id, String name) {
		ContentValues values = new ContentValues();
		values.put("current_city", id);
		values.put("current_city_name", name);
		RuntimeEnvironment.getApplication().getContentResolver().update(MeteoDataProvider.CONTENT_SETTINGS_URI, values, null, null);
	}

	/** The provider, keeping each cursor that it hands out, so that a test sees whether its callers close them. */
	public static class CursorKeepingProvider extends MeteoDataProvider {
		final List<Cursor> cursors = new ArrayList<Cursor>();

		@Override
		public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);
			cursors.add(c);
			return c;
		}
	}

	protected static List<Cursor> keepCursors() {
		return Robolectric.setupContentProvider(CursorKeepingProvider.class, "com.nn.meteoparaplan.provider").cursors;
	}

	/**
	 * Runs the queued background work, the worker threads' messages and what they post to the main
	 * thread, until none is left.
	 */
	protected void settle() {
		boolean busy;
		do {
			busy = false;
			// Background loopers first: idling one also waits for the message it is running.
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
					busy |= !shadowOf(looper).isIdle();
					shadowOf(looper).idle();
				}
			}
			busy |= executor.runAll() > 0;
			busy |= !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
		} while (busy);
	}
}
