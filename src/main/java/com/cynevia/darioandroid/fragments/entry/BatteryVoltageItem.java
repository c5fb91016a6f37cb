/*
 * Holds battery data ordered by its batteryData value, and fillIcon draws nothing. compareTo
 * unboxes batteryData, so a null value on either side throws NullPointerException.
 */
package com.cynevia.darioandroid.fragments.entry;

import android.widget.ImageView;

public class BatteryVoltageItem extends ExtendedItem implements Comparable<BatteryVoltageItem>{
	
	private int serial;
	private int version;
	private int model;
	
	private Integer batteryData;
	
	@Override
	public void fillIcon(ImageView icon, int viewType) {

	}

	@Override
	public int compareTo(BatteryVoltageItem another) {
		return batteryData.compareTo(another.batteryData);
	}
}
