/*
 * Drives MainActivity under Robolectric and checks what it shows and starts: the seven details and
 * two images for a live sticky broadcast or a widget's stored reading, the battery-use button,
 * when the rate dialog appears, and the links to other apps. battery(), details() and idle() are
 * also used by WidgetTest, and details() by RunApp, so their extras and output format are shared.
 */
package com.pelmetix.bwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	Context context = RuntimeEnvironment.getApplication();

	// Status 2 is charging, 3 discharging, 5 full; plugged 0 is unplugged.
	static Intent battery(int level, int status, int plugged) {
		// The keys are the values of BatteryManager's EXTRA_ constants; temperature 357, voltage
		// 4012 and health 3 are fixed, and every expected string below builds on them.
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100).putExtra("status", status)
				.putExtra("plugged", plugged).putExtra("health", 3).putExtra("temperature", 357).putExtra("voltage", 4012).putExtra("technology", "Li-ion");
	}

	// The seven details as the screen shows them.
	static String details(Activity activity) {
		String details = "";
		// The id order fixes the field order, and each field, the last included, ends in '|', so
		// splitting on '|' puts the level first.
		for (int id : new int[]{R.id.battery_level, R.id.battery_temperature, R.id.battery_voltage, R.id.battery_pluged, R.id.battery_status, R.id.battery_technology, R.id.battery_health}) {
			details += ((TextView) activity.findViewById(id)).getText() + "|";
		}
		return details;
	}

	static Bitmap image(MainActivity activity, int id) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
	}

	boolean showsIcon(MainActivity activity, int drawable) {
		// sameAs compares size and pixels, so the icon must match the drawable decoded at its own
		// size.
		return image(activity, R.id.imageView_battery).sameAs(BitmapFactory.decodeResource(context.getResources(), drawable));
	}

	Intent fromWidget(int index) {
		return new Intent(context, MainActivity.class).putExtra("EXTRA_BATTERY_FROM_HOME", true).putExtra("EXTRA_BATTERY_TYPE", index);
	}

	// An app that handles what the filter matches, as the usage screen or a store app would.
	void addHandler(IntentFilter filter) {
		ComponentName handler = new ComponentName("com.example.handler", filter.getAction(0));
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(handler);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(handler, filter);
	}

	static void idle() {
		// A plain sendBroadcast and a dialog's dismissal only take effect once the main looper's
		// queued tasks run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void liveDetailsFollowTheBroadcast() {
		context.sendStickyBroadcast(battery(57, 2, 2));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 357 tenths give 35.7 °C and, in getTemperatureFahrenheit, round(357 * 9 / 5f) + 320 =
		// 963 tenths, 96.3 °F; level 57 takes the 60 icon, as (57 + 9) / 10 * 10 = 60.
		assertEquals("57%|35.7 °C / 96.3 °F|4012 mV|Yes|Charging|Li-ion|Overheat|", details(activity));
		assertTrue(showsIcon(activity, R.drawable.bbattery_60));
		// Width 20 tells the charging image from the one-pixel blank one.
		assertEquals(20, image(activity, R.id.imageView_charging).getWidth());

		// Level 0 shows 0% with the lowest icon; not charging shows the blank pixel.
		context.sendBroadcast(battery(0, 3, 0));
		idle();
		assertEquals("0%|35.7 °C / 96.3 °F|4012 mV|No|Discharging|Li-ion|Overheat|", details(activity));
		assertTrue(showsIcon(activity, R.drawable.bbattery_10));
		assertEquals(1, image(activity, R.id.imageView_charging).getWidth());
	}

	@Test
	public void widgetTapShowsTheStoredReadingOfItsIndex() {
		BatteryInfo stored = new BatteryInfo();
		stored.level = 30;
		stored.scale = 50;
		stored.status = 5;
		stored.temperature = -50;
		stored.health = 42;
		// Index 0 gets 30 of scale 50, which reads 60%, with status Full; the same object,
		// changed, is saved for index 1 and keeps temperature -50 and health 42.
		AppPrefs.saveBatteryInfo(context, 0, stored);
		stored.level = 95;
		stored.scale = 100;
		stored.status = 0;
		stored.plugged = 4;
		AppPrefs.saveBatteryInfo(context, 1, stored);
		context.sendStickyBroadcast(battery(57, 2, 2));

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, fromWidget(1)).setup();
		MainActivity activity = controller.get();
		// -50 tenths give -5.0 °C and round(-90) + 320 = 230, 23.0 °F; status 0 and health 42 both
		// fall back to item 0, Unknown, as getText does, and 95 of 100 takes the 100 icon.
		assertEquals("95%|-5.0 °C / 23.0 °F|0 mV|Yes|Unknown||Unknown|", details(activity));
		assertTrue(showsIcon(activity, R.drawable.bbattery_100));
		// Plugged yet blank here, while unplugged index 0 with status Full shows the charging
		// image below, so that image follows status, not plugged.
		assertEquals(1, image(activity, R.id.imageView_charging).getWidth());

		// Opened again without the flag it shows the live reading, then the other widget is tapped.
		controller.pause().newIntent(new Intent()).resume();
		// A new intent without the widget flag brings back the live 57% reading.
		assertTrue(details(activity).startsWith("57%"));
		controller.pause().newIntent(fromWidget(0)).resume();
		assertEquals("60%|-5.0 °C / 23.0 °F|0 mV|No|Full||Unknown|", details(activity));
		assertEquals(20, image(activity, R.id.imageView_charging).getWidth());
	}

	@Test
	public void batteryUseButtonOpensUsageScreenFromWidgetElseTheVideo() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, fromWidget(0)).setup().get();
		activity.findViewById(R.id.button_main).performClick();
		assertEquals(context.getString(R.string.no_batt_usage), ShadowToast.getTextOfLatestToast());

		addHandler(new IntentFilter(Intent.ACTION_POWER_USAGE_SUMMARY));
		activity.findViewById(R.id.button_main).performClick();
		assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(activity).getNextStartedActivity().getAction());

		// Launched normally, the same button starts an https page in a new task instead.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.button_main).performClick();
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals("https", video.getData().getScheme());
		assertEquals(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, video.getFlags());
	}

	@Test
	public void rateDialogOnSecondAndEverySixthResumeUntilRated() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		String shown = "";
		// getLatestAlertDialog still returns a dismissed dialog, so only a showing one is counted;
		// each is declined with the negative button except the one at resume 12, which stays open
		// for the Rate now click below.
		for (int resume = 1; resume <= 12; resume++) {
			if (resume > 1) controller.pause().resume();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing()) {
				shown += resume + " ";
				if (resume < 12) dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
				idle();
			}
		}
		assertEquals("2 6 12 ", shown);

		// No store app here, so Rate now opens the web page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// With no store app to take the market link, RateManager falls back to the web link of app
		// 601, this package.
		assertTrue(AppPrefs.isRated(context));
		assertEquals("https://play.google.com/store/apps/details?id=com.pelmetix.bwidget", shadowOf(controller.get()).getNextStartedActivity().getDataString());
		// Six more resumes, 18 among them, show no dialog once rated.
		for (int resume = 13; resume <= 18; resume++) controller.pause().resume();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void otherAppSlotsOpenTheirStorePageAndHideWhenInstalled() {
		IntentFilter store = new IntentFilter(Intent.ACTION_VIEW);
		store.addDataScheme("market");
		// A handler for the market scheme makes RateManager keep the store link.
		addHandler(store);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		assertEquals("Placeholder app 1", ((TextView) activity.findViewById(R.id.other_apps_0)).getText());
		activity.findViewById(R.id.other_apps_4).performClick();
		// Slot 4 is app 601 + 1 + 4 = 606, PACKAGES[5].
		assertEquals("market://details?id=com.example.placeholder5", shadowOf(activity).getNextStartedActivity().getDataString());

		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.placeholder3";
		shadowOf(context.getPackageManager()).installPackage(installed);
		// On resume the installed placeholder3, PACKAGES[1 + 2], hides slot 2; slot 3 stays
		// visible.
		controller.pause().resume();
		assertEquals(View.GONE, activity.findViewById(R.id.other_apps_2).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.other_apps_3).getVisibility());
	}
}
