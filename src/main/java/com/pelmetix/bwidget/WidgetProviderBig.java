/*
 * Keeps the widgets tied to stored reading index 1 and to BatteryServiceBig. Each update redraws
 * the widgets from that stored reading, refreshes the notification on Android 8 and above, and
 * starts the service. Enabling the first widget also starts the service, and removing the last one
 * stops it.
 */
package com.pelmetix.bwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class WidgetProviderBig extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		Logger.log("WidgetProvider.OnUpdate");

		BatteryInfo batteryInfo = AppPrefs.loadBatteryInfo(context, 1);

		BatteryServiceBig.refreshWidget(context, batteryInfo, 1, true);

		// notification for foreground service on Android 8 and above
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			BatteryServiceBig.updateNotification(context, batteryInfo);
		}

		// start service
		startBatteryService(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Logger.log("WidgetProvider.OnEnable");

		// start service
		startBatteryService(context);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		Logger.log("WidgetProvider.OnDisable");

		context.stopService(new Intent(context, BatteryServiceBig.class));
	}


	private void startBatteryService(Context context) {
		Intent intent = new Intent(context, BatteryServiceBig.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android 8 a background start must use startForegroundService, which obliges the
			// started service to call startForeground soon after.
			context.startForegroundService(intent);
		} else {
			context.startService(intent);
		}
	}

}
