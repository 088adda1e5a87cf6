package com.ralvivik.mobile.portal.utils.praytimes;

/**
 * The times of one day, each as "HH:mm" local time.
 */
public class PrayTimes {
	public String fajr;
	public String sunrise;
	public String dhuhr;
	public String sunset;
	public String maghrib;
	public String midnight;
}
