package com.pelmetix.bwidget;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: the launch count, whether the app was rated, and the last battery
 * reading of each widget index.
 */
public class AppPrefs {

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("bwidget", Context.MODE_PRIVATE);
	}

	// The number of this launch, counting from 1; MainActivity stores the next one.
	public static int getLaunchCount(Context context) {
		return getPrefs(context).getInt("launch_count", 1);
	}

	public static void setLaunchCount(Context context, int count) {
		getPrefs(context).edit().putInt("launch_count", count).apply();
	}

	public static boolean isRated(Context context) {
		return getPrefs(context).getBoolean("rated", false);
	}

	public static void setRated(Context context) {
		getPrefs(context).edit().putBoolean("rated", true).apply();
	}

	// Before the first reading is stored, every field is 0 but scale, so that the level reads 0%.
	public static BatteryInfo loadBatteryInfo(Context context, int index) {
		SharedPreferences prefs = getPrefs(context);
		String key = "battery" + index + "_";
		BatteryInfo batteryInfo = new BatteryInfo();
		batteryInfo.level = prefs.getInt(key + "level", 0);
		batteryInfo.scale = prefs.getInt(key + "scale", 100);
		batteryInfo.health = prefs.getInt(key + "health", 0);
		batteryInfo.plugged = prefs.getInt(key + "plugged", 0);
		batteryInfo.status = prefs.getInt(key + "status", 0);
		batteryInfo.technology = prefs.getString(key + "technology", "");
		batteryInfo.temperature = prefs.getInt(key + "temperature", 0);
		batteryInfo.voltage = prefs.getInt(key + "voltage", 0);
		return batteryInfo;
	}

	public static void saveBatteryInfo(Context context, int index, BatteryInfo batteryInfo) {
		String key = "battery" + index + "_";
		getPrefs(context).edit()
				.putInt(key + "level", batteryInfo.level)
				.putInt(key + "scale", batteryInfo.scale)
				.putInt(key + "health", batteryInfo.health)
				.putInt(key + "plugged", batteryInfo.plugged)
				.putInt(key + "status", batteryInfo.status)
				.putString(key + "technology", batteryInfo.technology)
				.putInt(key + "temperature", batteryInfo.temperature)
				.putInt(key + "voltage", batteryInfo.voltage)
				.apply();
	}
}
