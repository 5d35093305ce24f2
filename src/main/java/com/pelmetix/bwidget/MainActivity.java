/*
 * Shows one battery reading on screen, either live from the system's battery-changed broadcast or,
 * when opened from a widget, from the reading stored under that widget's type. onCreate finds the
 * views, calls handleIntent for the launch extras and builds the receiver. onResume registers that
 * receiver and onPause unregisters it, so live updates arrive only while the activity is in front.
 * Both paths format values through BatteryServiceBase helpers and pick a battery icon drawable by
 * name. The batteryFromHome flag decides what the main button opens, and a launch counter in
 * AppPrefs drives the rate dialog.
 */
package com.pelmetix.bwidget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetix.bwidget.promo.AppLinks;
import com.pelmetix.bwidget.promo.RateManager;

import java.util.Locale;

public class MainActivity extends Activity {

	/**
	 * Built in onCreate before any onResume, registered in onResume and unregistered in onPause.
	 */
	BroadcastReceiver receiver = null;
	Resources resources;
	TextView batteryLevelView;
	TextView temperatureView;
	TextView voltageView;
	TextView pluggedView;
	TextView statusView;
	TextView technologyView;
	TextView healthView;
	ImageView batteryImage;
	ImageView chargingImage;
	/**
	 * True sends the main button to the system battery-usage screen, false to a fixed web address;
	 * set by handleIntent and by the language check in onCreate.
	 */
	boolean batteryFromHome = false;
	RateManager rateManager;

	@Override
	protected void onPause() {

		// unregister the battery receiver
		if (receiver != null) unregisterReceiver(receiver);

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// register the battery receiver
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Registering for the sticky battery-changed action delivers the current state at once;
		// onReceive drops that first delivery when opened from a widget.
		registerReceiver(receiver, filter);

        // Runs on every resume, not only on a cold launch, so the stored launch count grows each
        // time the activity comes back to the front.
        showRateDialogIfNeeded();

		AppLinks.refresh(this);

    }

	/**
	 * Builds the rate dialog for id 0. The legacy showDialog creates a dialog once through this
	 * method and reuses it on later calls.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (id) {
			case 0:
				LayoutInflater layoutInflater = LayoutInflater.from(this);
				View view = layoutInflater.inflate(R.layout.rate_layout, null);

				builder.setTitle(R.string.RateTitle);
				builder.setIcon(R.mipmap.ic_launcher_round);
				builder.setView(view);
				builder.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Marks the app rated before opening the store page, so isRated keeps
						// later launches from showing the dialog again.
						AppPrefs.setRated(MainActivity.this);
						rateManager.openRatePage(MainActivity.this, AppLinks.getStoreLink(601), AppLinks.getWebLink(601));
					}
				});
				// The later button has no listener, so it only closes the dialog; the count keeps
				// rising and the next qualifying launch shows it again.
				builder.setNegativeButton(R.string.rate_later, null);
				// Back or an outside touch cannot dismiss it, so one of the two buttons must be
				// chosen.
				builder.setCancelable(false);	
				break;
		}
		return builder.create();
	}
	
	/**
	 * Shows the 'Rate App' dialog on the 2nd and every 6th launch
	 * unless the app has already been rated, then counts this launch.
	 */
	private void showRateDialogIfNeeded() {
		int c = AppPrefs.getLaunchCount(this);
		
		// Worked: stored counts 2, 6, 12 and 18 show the dialog. Count 0 meets c % 6 == 0 but
		// fails c > 1, and 3, 4, 5 and 7 do not qualify.
		if (((c > 1) && (c % 6 == 0)) || (c == 2)) {
			if (!AppPrefs.isRated(this)) {
				showDialog(0);
			}
		}
		// Incremented after the check, so the tested value is the count from before this launch.
		AppPrefs.setLaunchCount(this, c + 1);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Replacing the stored intent keeps getIntent, which onReceive reads for
		// EXTRA_BATTERY_FROM_HOME, in step with the newest launch.
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		resources = getResources();

		rateManager = RateManager.getInstance(this);

		batteryLevelView = findViewById(R.id.battery_level);
		temperatureView = findViewById(R.id.battery_temperature);
		voltageView = findViewById(R.id.battery_voltage);
		pluggedView = findViewById(R.id.battery_pluged);
		statusView = findViewById(R.id.battery_status);
		technologyView = findViewById(R.id.battery_technology);
		healthView = findViewById(R.id.battery_health);
		batteryImage = findViewById(R.id.imageView_battery);
		chargingImage = findViewById(R.id.imageView_charging);

		// Runs after the views are looked up, because it writes into them, and before the receiver
		// exists.
		handleIntent(getIntent());

		// create  broadcast receiver
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Logger.log("MainActivity.onReceive()");
				// The sticky state sent on registering would replace a widget's stored reading.
				if (isInitialStickyBroadcast() && getIntent().getBooleanExtra("EXTRA_BATTERY_FROM_HOME", false)) return;

				// get battery level
                int level = BatteryServiceBase.getBatteryPercent(
                        intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100),
                        intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
				// Missing level and scale extras both default to 100 before the percentage helper
				// combines them.
				batteryLevelView.setText(level + "%");

                // Temperature arrives as an int (35 when absent) and is shown twice, through the
                // Celsius formatter and the Fahrenheit helper.
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 35);
                temperatureView.setText(BatteryServiceBase.formatTemperature(temperature, "C") + " / " + BatteryServiceBase.getTemperatureFahrenheit(temperature));
                // Voltage is shown as the raw integer with a mV suffix; 3865 is used when the
                // extra is missing.
                voltageView.setText(intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 3865) + " mV");
                // Plugged value 0 means on battery and any nonzero source shows yes; a missing
                // extra defaults to AC, which also shows yes.
                pluggedView.setText(getResources().getString(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC) == 0 ? R.string.bi_pluged_no : R.string.bi_pluged_yes));
				// Kept in a local because the charging-icon choice below reuses it.
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
                statusView.setText(BatteryServiceBase.getStatusText(resources, status));
                technologyView.setText(intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));
                healthView.setText(BatteryServiceBase.getHealthText(resources, intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)));

				// set battery icon
				int batteryLevel = level;
				// A 0% reading still shows 0% in the text but picks the icon for level 1.
				if (batteryLevel == 0) batteryLevel = 1;
                String imageId = "bbattery_" + BatteryServiceBase.getIconSuffix(batteryLevel);
				// Looks the drawable up by its built name at run time; a name with no matching
				// drawable gives id 0.
				@SuppressLint("DiscouragedApi") int resourceId = resources.getIdentifier(imageId, "drawable", context.getPackageName());
				Bitmap battery = BitmapFactory.decodeResource(resources, resourceId);

				// A full battery counts as charging here, so the charging mark shows in both
				// states.
				boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
				Bitmap charging;
				if (isCharging) {

					// 20 dp converted with the screen density gives the icon width in pixels.
					int iconSize = BatteryServiceBase.dpToPx(20, resources.getDisplayMetrics().density);

					BitmapFactory.Options options = new BitmapFactory.Options();
					// A bounds-only decode reads the drawable's size without allocating pixels,
					// which gives the aspect ratio for the target height.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeResource(resources, R.drawable.battery_charging, options);
					// The float cast avoids integer division. Example: iconSize 40 and a 30x60
					// drawable give 40/30*60 = 80, while int math would give 40/30 = 1 and a
					// height of 60.
					int sy = (int) ((float) iconSize / options.outWidth * options.outHeight);
					charging = BitmapFactory.decodeResource(resources, R.drawable.battery_charging);
					charging = Bitmap.createScaledBitmap(charging, iconSize, sy, true);

				} else {
					// When not charging the empty-pixel drawable replaces the earlier mark, so the
					// view no longer shows a stale charging icon.
					charging = BitmapFactory.decodeResource(resources, R.drawable.empty_pixel);
				}

				batteryImage.setImageBitmap(battery);
				chargingImage.setImageBitmap(charging);

			}
		};

		// The comparison is against a constant, so this block runs on every create. The button
		// always gets the battery-use label, and a default language starting with zh sets
		// batteryFromHome even without the widget extra.
		String manufacturer = "huawei";
		if (manufacturer.equals("huawei")) {
			if (Locale.getDefault().getLanguage().startsWith("zh")) {
				batteryFromHome = true;
			}
			((Button) findViewById(R.id.button_main)).setText(R.string.battery_use);
		}

		AppLinks.setupOtherApps(this, new int []{
			R.id.other_apps_0,
			R.id.other_apps_1,
			R.id.other_apps_2,
			R.id.other_apps_3,
			R.id.other_apps_4});

	}

	/**
	 * Any extras bundle resets batteryFromHome from EXTRA_BATTERY_FROM_HOME, false when absent;
	 * when it is true, every view is filled from the stored reading. An intent with no extras
	 * leaves the flag and the views as they were.
	 */
	private void handleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			batteryFromHome = extras.getBoolean("EXTRA_BATTERY_FROM_HOME", false);

			// when launched from the widget, show the stored battery data
			if (batteryFromHome) {

				// Bundle.getInt gives 0 when EXTRA_BATTERY_TYPE is missing, the same index
				// WidgetProviderSmall loads.
				BatteryInfo batteryInfo = AppPrefs.loadBatteryInfo(this, extras.getInt("EXTRA_BATTERY_TYPE"));
				// Same formatting steps as onReceive, fed from the stored fields instead of
				// broadcast extras.
				int level = BatteryServiceBase.getBatteryPercent(batteryInfo.level, batteryInfo.scale);
				batteryLevelView.setText(level + "%");
				temperatureView.setText(BatteryServiceBase.formatTemperature(batteryInfo.temperature, "C") + " / " + BatteryServiceBase.getTemperatureFahrenheit(batteryInfo.temperature));
				voltageView.setText(batteryInfo.voltage + " mV");
				pluggedView.setText(getResources().getString(batteryInfo.plugged == 0 ? R.string.bi_pluged_no : R.string.bi_pluged_yes));
				statusView.setText(BatteryServiceBase.getStatusText(resources, batteryInfo.status));
				technologyView.setText(batteryInfo.technology);
				healthView.setText(BatteryServiceBase.getHealthText(resources, batteryInfo.health));

				// set battery icon
				int batteryLevel = level;
				if (batteryLevel == 0) batteryLevel = 1;
				String imageId = "bbattery_" + BatteryServiceBase.getIconSuffix(batteryLevel);
				@SuppressLint("DiscouragedApi") int resourceId = resources.getIdentifier(imageId, "drawable", getPackageName());

				Bitmap battery = BitmapFactory.decodeResource(resources, resourceId);
				int status = batteryInfo.status;
				boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
				Bitmap charging;
				if (isCharging) {

					int iconSize = BatteryServiceBase.dpToPx(20, resources.getDisplayMetrics().density);

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeResource(resources, R.drawable.battery_charging, options);
					int sy = (int) ((float) iconSize / options.outWidth * options.outHeight);
					charging = BitmapFactory.decodeResource(resources, R.drawable.battery_charging);
					charging = Bitmap.createScaledBitmap(charging, iconSize, sy, true);

				} else {
					charging = BitmapFactory.decodeResource(resources, R.drawable.empty_pixel);
				}

				batteryImage.setImageBitmap(battery);
				chargingImage.setImageBitmap(charging);

				((Button) findViewById(R.id.button_main)).setText(R.string.battery_use);

			}
		}
	}

	/**
	 * When batteryFromHome is true this opens the system battery-usage screen if some activity
	 * handles it, otherwise it shows a short toast. When false it opens a fixed web address.
	 */
	public void onClick_BatteryUse(View v) {
		if (batteryFromHome) {

			Intent i = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
			// Without a handler, startActivity would throw ActivityNotFoundException, so the toast
			// covers that case.
			if (getPackageManager().resolveActivity(i, 0) != null){
				// Asks that the launched screen stay out of the recents list.
				i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(i);
			} else {
				Toast.makeText(this, R.string.no_batt_usage, Toast.LENGTH_SHORT).show();
			}

		} else {

			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=TF0_qR7V9OQ"));
			// NEW_TASK with MULTIPLE_TASK starts the viewer in a separate task each time rather
			// than reusing an existing one.
			i.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);

		}
	}
}
