package com.pelmetix.bwidget.promo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's store page, or its web page where no app handles the store link.
 */
public class RateManager {

	private static RateManager instance;

	public static synchronized RateManager getInstance(Context context) {
		if (instance == null) instance = new RateManager();
		return instance;
	}

	public void openRatePage(Activity activity, String storeLink, String webLink) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink));
		if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
			intent.setData(Uri.parse(webLink));
		}
		activity.startActivity(intent);
	}
}
