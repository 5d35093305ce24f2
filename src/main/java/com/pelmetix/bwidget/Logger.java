package com.pelmetix.bwidget;

import android.util.Log;

/**
 * Writes the app's log lines, all under one tag.
 */
public class Logger {

	public static void log(String message) {
		Log.d("bwidget", message);
	}
}
