/*
 * Test helpers that open screens as Robolectric activities, follow the intents they start and read
 * list rows, and decide when AsyncTask work runs. useApiStub starts the local fare API server once
 * per JVM and makes tasks run the moment they are executed. holdFetches switches to queuing them,
 * and runInTurn drains that queue.
 */
package com.norsalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import faresystem.FareApiServer;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Opens the app's screens as the app joins them, against the fare system stand-in. */
final class Screens {

	/**
	 * Static, so the server is started at most once per JVM, not once per test.
	 */
	private static boolean apiStarted;

	/** Starts the stand-in where http.proxyPort points, and runs each fetch as it is started. */
	static void useApiStub() throws IOException {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		if (!apiStarted) {
			try {
				FareApiServer.start(Integer.getInteger("http.proxyPort"), Path.of("stubs/faresystem/network.txt"));
			} catch (BindException alreadyRunning) {
			}
			apiStarted = true;
		}
	}

	/** Holds each fetch started from now on, for runInTurn. */
	static List<Runnable> holdFetches() {
		List<Runnable> held = new ArrayList<Runnable>();
		// Each executed task lands in held instead of running. The override lasts until it is
		// replaced, for instance by the next useApiStub.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	/** Runs the held fetches one after another, each shown before the next starts. */
	static void runInTurn(List<Runnable> held) {
		for (Runnable fetch : held) {
			fetch.run();
			// Idling after each fetch delivers its onPostExecute before the next fetch runs.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Emptied so that fetches queued later can be drained by another call.
		held.clear();
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup takes the activity through create, start and resume, so onCreate's fetch has
		// already begun when this returns.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen that the last tap on from started, opened as the app would. */
	static Activity next(Activity from) throws ClassNotFoundException {
		Intent started = shadowOf(from).getNextStartedActivity();
		return open(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View row(Activity screen, int list, int position) {
		ListView lv = screen.findViewById(list);
		// Builds a fresh row view from the adapter instead of reading a laid-out child, so rows
		// beyond the visible area work too.
		return lv.getAdapter().getView(position, null, lv);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static int rows(Activity screen, int list) {
		ListView lv = screen.findViewById(list);
		// A list with no adapter counts as 0 rows.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}
}
