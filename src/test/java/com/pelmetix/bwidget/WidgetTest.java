/*
 * Places each widget through Robolectric's widget manager and checks the chain its provider and
 * service drive: the stored reading of that index drawn on the widget and in the notification, the
 * matching service started, the tap opening MainActivity on that reading, and the service stopped
 * when the last widget goes. A separate test feeds broadcasts to the running big-widget service.
 */
package com.pelmetix.bwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	Application context = RuntimeEnvironment.getApplication();
	ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

	static String widgetLevel(View widget) {
		return ((TextView) widget.findViewById(R.id.widget_level)).getText().toString();
	}

	/**
	 * Reads the extras of the one notification the services post under NOTIFICATION_ID.
	 */
	String notification(String extra) {
		return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(BatteryServiceBase.NOTIFICATION_ID).extras.getString(extra);
	}

	void placeTapAndRemove(Class<? extends AppWidgetProvider> provider, int layout, int index, Class<?> service) {
		BatteryInfo stored = new BatteryInfo();
		// Level 81 + index keeps the two widgets' readings apart: 81% for the small one, 82% for
		// the big one.
		stored.level = 81 + index;
		stored.scale = 100;
		AppPrefs.saveBatteryInfo(context, index, stored);
		String level = (81 + index) + "%";

		// Creating the widget runs its provider's update, which is expected to draw, notify and
		// start the service.
		int id = widgets.createWidget(provider, layout);
		View widget = widgets.getViewFor(id);
		assertEquals(level, widgetLevel(widget));
		assertEquals("Battery " + level, notification(Notification.EXTRA_TITLE));
		assertEquals(service.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());

		widget.findViewById(R.id.widget_root).performClick();
		// The tap starts an activity with the widget's intent; building MainActivity from it
		// should show that index's stored level.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, shadowOf(context).getNextStartedActivity()).setup().get();
		assertEquals(level, MainActivityTest.details(activity).split("\\|")[0]);

		// Enabled starts the service again, disabled stops it; both go straight to the provider's
		// onReceive.
		widgets.getAppWidgetProviderFor(id).onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		assertEquals(service.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
		widgets.getAppWidgetProviderFor(id).onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertEquals(service.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void smallWidget() {
		placeTapAndRemove(WidgetProviderSmall.class, R.layout.widget_small, 0, BatteryServiceSmall.class);
	}

	@Test
	public void bigWidget() {
		placeTapAndRemove(WidgetProviderBig.class, R.layout.widget_big, 1, BatteryServiceBig.class);
	}

	@Test
	public void serviceStoresEachReadingAndRedrawsItsWidget() {
		// The widget exists before the service starts so that refreshWidget finds its id under
		// WidgetProviderBig.
		int id = widgets.createWidget(WidgetProviderBig.class, R.layout.widget_big);
		ServiceController<BatteryServiceBig> controller = Robolectric.buildService(BatteryServiceBig.class).create();
		assertEquals(BatteryServiceBase.NOTIFICATION_ID, shadowOf(controller.get()).getLastForegroundNotificationId());

		context.sendBroadcast(MainActivityTest.battery(42, 2, 1));
		MainActivityTest.idle();
		assertEquals(42, AppPrefs.loadBatteryInfo(context, 1).level);
		// The big widget's service stores under index 1 only; index 0 keeps its default level 0.
		assertEquals(0, AppPrefs.loadBatteryInfo(context, 0).level);
		assertEquals("42%", widgetLevel(widgets.getViewFor(id)));
		assertEquals("Battery 42%", notification(Notification.EXTRA_TITLE));
		assertEquals("Charging", notification(Notification.EXTRA_TEXT));

		// A reading whose level is unchanged is not drawn again; a forced one is.
		((TextView) widgets.getViewFor(id).findViewById(R.id.widget_level)).setText("");
		// Same level, new status: the skipped drawing leaves the blanked text while the
		// notification still changes.
		context.sendBroadcast(MainActivityTest.battery(42, 3, 0));
		MainActivityTest.idle();
		assertEquals("", widgetLevel(widgets.getViewFor(id)));
		assertEquals("Discharging", notification(Notification.EXTRA_TEXT));
		BatteryServiceBase.refreshWidget(context, AppPrefs.loadBatteryInfo(context, 1), 1, true);
		assertEquals("42%", widgetLevel(widgets.getViewFor(id)));

		// Destroying the service unregisters its receiver, so the 7% reading is never stored.
		controller.destroy();
		context.sendBroadcast(MainActivityTest.battery(7, 3, 0));
		MainActivityTest.idle();
		assertEquals(42, AppPrefs.loadBatteryInfo(context, 1).level);
	}
}
