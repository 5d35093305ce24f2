package com.pelmetix.bwidget.promo;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

/**
 * The catalogue of apps that the main screen links to, numbered from 601, this app. The five
 * other apps, one per slot, are placeholder entries.
 */
public class AppLinks {

	private static final String[] PACKAGES = {
		"com.pelmetix.bwidget",
		"com.example.placeholder1",
		"com.example.placeholder2",
		"com.example.placeholder3",
		"com.example.placeholder4",
		"com.example.placeholder5"};
	private static final String[] NAMES = {
		"Placeholder app 1",
		"Placeholder app 2",
		"Placeholder app 3",
		"Placeholder app 4",
		"Placeholder app 5"};
	private static final int FIRST_APP = 601;

	private static int[] slotIds = new int[0];

	public static String getStoreLink(int app) {
		return "market://details?id=" + PACKAGES[app - FIRST_APP];
	}

	public static String getWebLink(int app) {
		return "https://play.google.com/store/apps/details?id=" + PACKAGES[app - FIRST_APP];
	}

	public static void setupOtherApps(final Activity activity, int[] slotIds) {
		AppLinks.slotIds = slotIds;
		for (int i = 0; i < slotIds.length; i++) {
			final int app = FIRST_APP + 1 + i;
			TextView slot = activity.findViewById(slotIds[i]);
			slot.setText(NAMES[i]);
			slot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RateManager.getInstance(activity).openRatePage(activity, getStoreLink(app), getWebLink(app));
				}
			});
		}
	}

	/**
	 * Hides the slot of each app that is installed, shows the others.
	 */
	public static void refresh(Activity activity) {
		for (int i = 0; i < slotIds.length; i++) {
			View slot = activity.findViewById(slotIds[i]);
			try {
				activity.getPackageManager().getPackageInfo(PACKAGES[1 + i], 0);
				slot.setVisibility(View.GONE);
			} catch (PackageManager.NameNotFoundException e) {
				slot.setVisibility(View.VISIBLE);
			}
		}
	}
}
