/*
 * Keeps a process-wide launch count and a launch threshold, both stored in the private
 * "RageReaderPrefs" preferences. The single instance is built lazily by getInstance and reads both
 * values once. Each setter or increment then writes its value back with a synchronous commit.
 */
package com.milero.app.ragereader;

import android.content.Context;
import android.content.SharedPreferences;

public class AppLaunchCounter {

	private static AppLaunchCounter instance = null;

	private int timesAppLoaded;
	private int timesBeforeRating;
	private SharedPreferences preferences;

	private AppLaunchCounter(Context context) {
		preferences = context.getSharedPreferences("RageReaderPrefs",
				Context.MODE_PRIVATE);
		loadCounters();
	}

	/**
	 * The context passed on the first call is the one kept; later calls ignore their argument.
	 */
	synchronized public static AppLaunchCounter getInstance(Context context) {
		if (instance == null) {
			instance = new AppLaunchCounter(context);
		}

		return instance;
	}

	public void loadCounters() {
		timesAppLoaded = preferences.getInt("timesAppLoaded", 0);
		// When nothing is stored yet, the launch count starts at 0 and the threshold at 4.
		timesBeforeRating = preferences.getInt("timesBeforeRating", 4);
	}

	public void setTimesBeforeRating(int timesBeforeRating) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("timesBeforeRating", timesBeforeRating);
		this.timesBeforeRating = timesBeforeRating;
		editor.commit();
	}

	public int getTimesAppLoaded() {
		return timesAppLoaded;
	}

	public int getTimesBeforeRating() {
		return timesBeforeRating;
	}

	public void incrementTimesAppLoaded() {
		SharedPreferences.Editor editor = preferences.edit();
		// Counts one more launch and stores it; for example, 3 becomes 4.
		editor.putInt("timesAppLoaded", ++timesAppLoaded);
		editor.commit();
	}
}
