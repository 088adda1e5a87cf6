package com.ralvivik.mobile.portal.utils.praytimes;

import com.ralvivik.mobile.portal.engine.PortalEngine;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import exir.storage.LocationStore;
import sama.framework.date.CalendarDate;

/**
 * Prayer times from the sun's position (declination and equation of time) for the stored location
 * ("latitude"/"longitude" in LocationStore, else the portal's location in portal.xml) and the
 * device time zone. Angles of the Tehran method: fajr 17.7 and maghrib 4.5 degrees below the
 * horizon; midnight is halfway from sunset to fajr.
 */
public class PrayTimesCalculator {

	private static final double FAJR_ANGLE = 17.7;
	private static final double MAGHRIB_ANGLE = 4.5;
	/** Sunrise and sunset: the sun's upper edge on the horizon, with refraction. */
	private static final double HORIZON_ANGLE = 0.833;

	private static PrayTimesCalculator instance;

	private double latitude;
	private double julianDate;

	public static PrayTimesCalculator getInstance() {
		if (instance == null)
			instance = new PrayTimesCalculator();
		return instance;
	}

	public PrayTimes calculate(CalendarDate date) {
		latitude = coordinate("latitude");
		double longitude = coordinate("longitude");
		TimeZone zone = TimeZone.getDefault();
		Calendar noon = new GregorianCalendar(zone);
		noon.clear();
		noon.set(date.year, date.month - 1, date.day, 12, 0, 0);
		double timeZone = zone.getOffset(noon.getTimeInMillis()) / 3600000.0;
		julianDate = julian(date.year, date.month, date.day) - longitude / (15 * 24);

		// Solar times of the day, each computed at its approximate hour.
		double fajr = sunAngleTime(FAJR_ANGLE, 5, true);
		double sunrise = sunAngleTime(HORIZON_ANGLE, 6, true);
		double dhuhr = midDay(12);
		double sunset = sunAngleTime(HORIZON_ANGLE, 18, false);
		double maghrib = sunAngleTime(MAGHRIB_ANGLE, 18, false);
		double midnight = sunset + fixHour(fajr - sunset) / 2;

		double shift = timeZone - longitude / 15;
		PrayTimes times = new PrayTimes();
		times.fajr = format(fajr + shift);
		times.sunrise = format(sunrise + shift);
		times.dhuhr = format(dhuhr + shift);
		times.sunset = format(sunset + shift);
		times.maghrib = format(maghrib + shift);
		times.midnight = format(midnight + shift);
		return times;
	}

	private double coordinate(String key) {
		String value = LocationStore.load(null, key);
		if (value == null)
			value = PortalEngine.getInstance().project.getAttribute(key);
		return Double.parseDouble(value);
	}

	private static double julian(int year, int month, int day) {
		if (month <= 2) {
			year -= 1;
			month += 12;
		}
		double a = Math.floor(year / 100.0);
		double b = 2 - a + Math.floor(a / 4);
		return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
	}

	/** {declination in degrees, equation of time in hours} for a julian date. */
	private static double[] sunPosition(double jd) {
		double d = jd - 2451545.0;
		double g = fixAngle(357.529 + 0.98560028 * d);
		double q = fixAngle(280.459 + 0.98564736 * d);
		double l = fixAngle(q + 1.915 * sin(g) + 0.020 * sin(2 * g));
		double e = 23.439 - 0.00000036 * d;
		double ra = fixHour(Math.toDegrees(Math.atan2(cos(e) * sin(l), cos(l))) / 15);
		double eqt = q / 15 - ra;
		eqt -= 24 * Math.round(eqt / 24);
		double decl = Math.toDegrees(Math.asin(sin(e) * sin(l)));
		return new double[] { decl, eqt };
	}

	/** Solar noon, in hours of local solar time. */
	private double midDay(double hour) {
		return fixHour(12 - sunPosition(julianDate + hour / 24)[1]);
	}

	/** When the sun is the angle below the horizon, before noon (ccw) or after it. */
	private double sunAngleTime(double angle, double hour, boolean ccw) {
		double decl = sunPosition(julianDate + hour / 24)[0];
		double noon = midDay(hour);
		double t = Math.toDegrees(Math.acos((-sin(angle) - sin(decl) * sin(latitude))
				/ (cos(decl) * cos(latitude)))) / 15;
		return noon + (ccw ? -t : t);
	}

	/** "HH:mm", rounded to the minute. */
	private static String format(double hours) {
		int minutes = (int) Math.floor(fixHour(hours + 0.5 / 60) * 60);
		return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
	}

	private static double sin(double degrees) {
		return Math.sin(Math.toRadians(degrees));
	}

	private static double cos(double degrees) {
		return Math.cos(Math.toRadians(degrees));
	}

	private static double fixAngle(double a) {
		a = a - 360 * Math.floor(a / 360);
		return a < 0 ? a + 360 : a;
	}

	private static double fixHour(double h) {
		h = h - 24 * Math.floor(h / 24);
		return h < 0 ? h + 24 : h;
	}
}
