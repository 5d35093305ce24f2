package com.pelmetix.bwidget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

/**
 * Keeps one widget index fresh: runs in the foreground with the battery notification, stores each
 * ACTION_BATTERY_CHANGED reading under getSize() and redraws that index's widget.
 */
public abstract class BatteryServiceBase extends Service {

	static final int NOTIFICATION_ID = 1;
	static final String CHANNEL_ID = "battery";

	// Per index: the widget provider, its layout, and what it last showed.
	static final Class<?>[] WIDGET_PROVIDERS = {WidgetProviderSmall.class, WidgetProviderBig.class};
	static final int[] WIDGET_LAYOUTS = {R.layout.widget_small, R.layout.widget_big};
	static final String[] lastShown = new String[2];

	BroadcastReceiver receiver;

	// The widget index: 0 for the small widget, 1 for the big one.
	public abstract int getSize();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The providers start this service with startForegroundService, which requires this call.
		startForeground(NOTIFICATION_ID, buildNotification(this, AppPrefs.loadBatteryInfo(this, getSize())));

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				BatteryInfo batteryInfo = new BatteryInfo();
				batteryInfo.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				batteryInfo.scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				batteryInfo.health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
				batteryInfo.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
				batteryInfo.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
				batteryInfo.technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
				batteryInfo.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
				batteryInfo.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);

				AppPrefs.saveBatteryInfo(context, getSize(), batteryInfo);
				refreshWidget(context, batteryInfo, getSize(), false);
				updateNotification(context, batteryInfo);
			}
		};
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	// Draws every widget of that index; unless forced, skips a drawing that shows nothing new.
	public static void refreshWidget(Context context, BatteryInfo batteryInfo, int index, boolean force) {
		int level = getBatteryPercent(batteryInfo.level, batteryInfo.scale);
		String levelText = level + "%";
		if (!force && levelText.equals(lastShown[index])) return;
		lastShown[index] = levelText;

		RemoteViews views = new RemoteViews(context.getPackageName(), WIDGET_LAYOUTS[index]);
		views.setTextViewText(R.id.widget_level, levelText);
		views.setImageViewResource(R.id.widget_image, getIconId(context, level));

		// The request code keeps the two widgets' intents apart.
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("EXTRA_BATTERY_FROM_HOME", true);
		intent.putExtra("EXTRA_BATTERY_TYPE", index);
		views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(context, index, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, WIDGET_PROVIDERS[index])), views);
	}

	// Posts the level and status as the one ongoing notification that the services run under.
	public static void updateNotification(Context context, BatteryInfo batteryInfo) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, buildNotification(context, batteryInfo));
	}

	static Notification buildNotification(Context context, BatteryInfo batteryInfo) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW);
			context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		int level = getBatteryPercent(batteryInfo.level, batteryInfo.scale);
		return builder.setSmallIcon(getIconId(context, level))
				.setContentTitle(context.getString(R.string.notification_title, level))
				.setContentText(getStatusText(context.getResources(), batteryInfo.status))
				.setOngoing(true)
				.build();
	}

	// Level 0 has no icon of its own and shows the lowest one.
	static int getIconId(Context context, int level) {
		return context.getResources().getIdentifier("bbattery_" + getIconSuffix(Math.max(level, 1)), "drawable", context.getPackageName());
	}

	public static int getBatteryPercent(int level, int scale) {
		return level * 100 / scale;
	}

	// Formats tenths of a degree, e.g. (357, "C") gives "35.7 °C".
	public static String formatTemperature(int tenths, String unit) {
		return String.format("%.1f °%s", tenths / 10f, unit);
	}

	public static String getTemperatureFahrenheit(int tenthsCelsius) {
		return formatTemperature(Math.round(tenthsCelsius * 9 / 5f) + 320, "F");
	}

	public static String getStatusText(Resources resources, int status) {
		return getText(resources.getStringArray(R.array.battery_status), status);
	}

	public static String getHealthText(Resources resources, int health) {
		return getText(resources.getStringArray(R.array.battery_health), health);
	}

	// Item n is the text of BatteryManager's value n; item 0 serves any value without one.
	static String getText(String[] texts, int value) {
		return texts[value > 0 && value < texts.length ? value : 0];
	}

	// One icon per tenth, for levels 1 to 100: 1-10 gives "10", 91-100 gives "100".
	public static String getIconSuffix(int level) {
		return String.valueOf((level + 9) / 10 * 10);
	}

	public static int dpToPx(int dp, float density) {
		return Math.round(dp * density);
	}
}
