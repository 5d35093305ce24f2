/*
 * Plain mutable holder for one battery reading. Stored readings are loaded into it and read by
 * MainActivity and the widget providers to show level, temperature and status.
 */
package com.pelmetix.bwidget;

public class BatteryInfo {
	public int level;
	public int scale;
	public int health;
	public int plugged;
	public int status;
	public String technology;
	public int temperature;
	public int voltage;

	@Override
	public String toString(){
		return "level="+level+",health="+health+",plugged="+plugged+",status="+status+",technology="+technology+",temperature="+temperature+ ", voltage="+voltage;
	}

}
