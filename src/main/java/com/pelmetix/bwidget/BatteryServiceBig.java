/*
 * Base battery service variant whose getSize returns 1, the index WidgetProviderBig loads.
 */
package com.pelmetix.bwidget;

public class BatteryServiceBig extends BatteryServiceBase {
	@Override
	public int getSize() {
		return 1;
	}
}
