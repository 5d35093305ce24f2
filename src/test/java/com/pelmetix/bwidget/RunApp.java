package com.pelmetix.bwidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its host would, with the battery extras given as -D properties, and prints
 * the details shown. Not a test: the README runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	@SuppressWarnings("unchecked")
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		for (String name : new String[]{"level", "scale", "status", "plugged", "health", "temperature", "voltage"}) {
			if (System.getProperty(name) != null) battery.putExtra(name, Integer.parseInt(System.getProperty(name)));
		}
		battery.putExtra("technology", System.getProperty("technology"));
		context.sendStickyBroadcast(battery);

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		System.out.println(MainActivityTest.details(activity));
	}
}
