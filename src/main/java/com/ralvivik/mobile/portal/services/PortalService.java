package com.ralvivik.mobile.portal.services;

import android.content.Context;

import com.ralvivik.mobile.portal.app.AppContext;
import com.ralvivik.mobile.portal.engine.PortalEngine;
import com.ralvivik.mobile.portal.utils.praytimes.PrayTimes;
import com.ralvivik.mobile.portal.utils.praytimes.PrayTimesCalculator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import sama.framework.date.CalendarDate;
import sama.framework.date.DateUtils;
import sama.framework.util.FileUtils;

/**
 * A background job of the portal, named by portal.xml's serviceName. "widgetText" writes the home
 * widget's text file (PortalEngine.widgetTextFile in the data folder): today's date and prayer
 * times, lines separated by a literal "\n" that the widget turns into line breaks.
 */
public class PortalService {

	public static final String WIDGET_TEXT = "widgetText";

	public static PortalService getService(String name) {
		if (!WIDGET_TEXT.equals(name))
			throw new IllegalArgumentException("no portal service " + name);
		return new PortalService();
	}

	public void start() throws IOException {
		Context context = AppContext.context;
		PortalEngine engine = PortalEngine.getInstance();
		CalendarDate today = DateUtils.today();
		PrayTimes times = PrayTimesCalculator.getInstance().calculate(today);
		String text = today + "\\n"
				+ "\u0627\u0630\u0627\u0646 \u0635\u0628\u062d " + times.fajr + "\\n"
				+ "\u0627\u0630\u0627\u0646 \u0638\u0647\u0631 " + times.dhuhr + "\\n"
				+ "\u0627\u0630\u0627\u0646 \u0645\u063a\u0631\u0628 " + times.maghrib;
		File file = new File(("/data/data/" + context.getPackageName() + "/" + FileUtils.dataDir + "/" + engine.widgetTextFile).replace("//", "/"));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
