/*
 * Holds one hour's forecast values and can be written to and rebuilt from an Android Parcel. The
 * constructor takes the hour label and the odd flag; the other values stay at zero or null until
 * their setters run. writeToParcel and the Parcel constructor must handle the fields in the same
 * order and with the same types, since a Parcel stores values without names. CREATOR lets the
 * platform rebuild objects from that stream.
 */
package com.nn.meteoparaplan;

import android.os.Parcel;
import android.os.Parcelable;

public class HourData implements Parcelable {
	private boolean isOdd = true;
	private String hour = null;
	private int temperature = 0;
	private String windImg = null;
	private String windStr = null;
	private int wind = 0;
	private int windMax = 0;
	private int humidity = 0;
	private int clouds = 0;
	private float rain = 0;
	private int pressure = 0;
	private int border = 0;
	
	public HourData(String htmlHour, boolean isOdd) {
		this.hour = htmlHour;
		this.isOdd = isOdd;
	}
	
	public HourData(Parcel in) {
		// read in the same order as writeToParcel writes
		hour = in.readString();
		// The boolean travels as an int, 1 for true, to match writeToParcel.
		isOdd = in.readInt() == 1;
		temperature = in.readInt();
		setWindImg(in.readString());
		setWindStr(in.readString());
		setWind(in.readInt());
		setWindMax(in.readInt());
		setHumidity(in.readInt());
		setClouds(in.readInt());
		setRain(in.readFloat());
		setPressure(in.readInt());
		setBorder(in.readInt());
	}
	
	public String getHour() {
		return hour;
	}
	
	public boolean isOdd() {
		return isOdd;
	}
	
	public void setTemperature(String value) {
		try {
	        temperature = Integer.parseInt(value);
	    } catch(NumberFormatException nfe) {
	    	// parse the leading sign by hand
	    	temperature = Integer.parseInt(value.substring(1));
	    	// Any first character but '+' counts as minus: "−3" with a non-ASCII minus fails
	    	// parseInt, then "3" is parsed and negated to -3. Text that is still not numeric after
	    	// dropping one character throws NumberFormatException to the caller.
	    	if (value.charAt(0) != '+') {
	    		temperature = -temperature;
	    	}
	    }
	}

	public int getTemperature() {
		return temperature;
	}
	
	public void setWindImg(String value) {
		windImg = value;
	}
	
	public String getWindImg() {
		return windImg;
	}
	
	public void setWindStr(String value) {
		windStr = value;
	}
	
	public String getWindStr() {
		return windStr;
	}
	
	public void setWind(int value) {
		wind = value;
	}
	
	public int getWind() {
		return wind;
	}
	
	public void setWindMax(int value) {
		windMax = value;
	}

	public int getWindMax() {
		return windMax;
	}

	public void setHumidity(int value) {
		humidity = value;
	}
	
	public int getHumidity() {
		return humidity;
	}
	
	public void setClouds(int value) {
		clouds = value;
	}
	
	public int getClouds() {
		return clouds;
	}
	
	public void setRain(float value) {
		rain = value;
	}
	
	public float getRain() {
		return rain;
	}
	
	public void setPressure(int value) {
		pressure = value;
	}
	
	public int getPressure() {
		return pressure;
	}
	
	public void setBorder(int value) {
		border = value;
	}
	
	public int getBorder() {
		return border;
	}
	
	////////////////////////
	// Parcelable methods //
	////////////////////////
	@Override
	public int describeContents() {
		// Returns 0 because the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// This order and these types are the parcel layout; a field added here must be read at the
		// same position in HourData(Parcel).
		out.writeString(getHour());
		out.writeInt(isOdd() ? 1 : 0);
		out.writeInt(getTemperature());
		out.writeString(getWindImg());
		out.writeString(getWindStr());
		out.writeInt(getWind());
		out.writeInt(getWindMax());
		out.writeInt(getHumidity());
		out.writeInt(getClouds());
		out.writeFloat(getRain());
		out.writeInt(getPressure());
		out.writeInt(getBorder());
	}
	
	/**
	 * Parcel reading finds this static field by its name CREATOR to rebuild HourData objects.
	 */
	public static final Parcelable.Creator<HourData> CREATOR = new Parcelable.Creator<HourData>() {

		@Override
		public HourData createFromParcel(Parcel in) {
			return new HourData(in);
		}

		@Override
		public HourData[] newArray(int size) {
			return new HourData[size];
		}

	};
}
