/*
 * Groups one day's hourly forecasts under a date string, in the order they are added.
 */
package com.nn.meteoparaplan;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Vector;

public class DayData {
	private String date;
	private Vector<HourData> hours;
	
	public DayData(String date) {
		this.date = date;
		this.hours = new Vector<HourData>();
	}
	
	public String getDate() {
		return date;
	}
	
	public void addHour(HourData hour) {
		hours.add(hour);
	}
	
	/**
	 * Returns the live Vector, so changes made through it change this day.
	 */
	public Vector<HourData> getHours() {
		return hours;
	}
	
	/**
	 * Builds a new list on each call, typed as Parcelable for APIs such as
	 * Intent.putParcelableArrayListExtra.
	 */
	public ArrayList<Parcelable> getHoursList() {
		ArrayList<Parcelable> list = new ArrayList<Parcelable>();
		for (HourData hour: hours) {
			list.add(hour);
		}
		return list;
	}
	
	public HourData getHour(int hour) throws IndexOutOfBoundsException {
		if (hour >= 0 && hour < hours.size()) {
			return hours.elementAt(hour);
		}
		throw new IndexOutOfBoundsException();
	}
}
