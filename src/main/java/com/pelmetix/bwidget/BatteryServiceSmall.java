/*
 * Base battery service variant whose getSize returns 0, the index WidgetProviderSmall loads.
 */
package com.pelmetix.bwidget;

public class BatteryServiceSmall extends BatteryServiceBase {
	@Override
	public int getSize() {
		return 0;
	}
}
