/*
 * Shows prayer times for one date as right-aligned text. The date comes from HolderRegistry under
 * the int extra "date", with today used when the registry returns null. PrayTimesCalculator then
 * supplies fajr, sunrise, dhuhr, sunset, maghrib and midnight, each on its own labelled line after
 * the date.
 */
package com.ralvivik.mobile.portal.pages;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.ralvivik.mobile.portal.R;
import com.ralvivik.mobile.portal.listeners.DefaultConfigListener;
import com.ralvivik.mobile.portal.utils.praytimes.PrayTimesCalculator;

import sama.framework.app.Portlet;
import sama.framework.date.CalendarDate;
import sama.framework.date.DateUtils;
import utils.registry.HolderRegistry;

public class PrayTimesPage extends Portlet {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setConfigListener(new DefaultConfigListener());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_oghate_sharee);
	
		setPageTitle("\u0627\u0648\u0642\u0627\u062a \u0634\u0631\u0639\u064a");
		
		TextView txtContent = (TextView) findViewById(R.id.txt_oghate_sharee_content);
		txtContent.setGravity(Gravity.RIGHT);

		// When the extra is missing, getInt gives id 0. Whatever the registry holds under that id
		// is used, and only a null result falls back to today.
		int holderID = getIntent().getExtras().getInt("date");
	
		CalendarDate currentDate = (CalendarDate) HolderRegistry.getInstance().get(holderID);
		if (currentDate == null)
			currentDate = DateUtils.today();
		
		// calculate is called once per line with the same date, six calls in all. Each line takes
		// one field of its result and formats it with toString.
		txtContent.setText(
			"\u062a\u0627\u0631\u064a\u062e: " + currentDate.toString() + "\n" +
			"\u0627\u0630\u0627\u0646 \u0635\u0628\u062d: " + PrayTimesCalculator.getInstance().calculate(currentDate).fajr.toString() + "\n" +
			"\u0637\u0644\u0648\u0639 \u0622\u0641\u062a\u0627\u0628: " + PrayTimesCalculator.getInstance().calculate(currentDate).sunrise.toString() + "\n" +
			"\u0627\u0630\u0627\u0646 \u0638\u0647\u0631: " + PrayTimesCalculator.getInstance().calculate(currentDate).dhuhr.toString() + "\n" +
			"\u063a\u0631\u0648\u0628 \u0622\u0641\u062a\u0627\u0628: " + PrayTimesCalculator.getInstance().calculate(currentDate).sunset.toString() + "\n" +
			"\u0627\u0630\u0627\u0646 \u0645\u063a\u0631\u0628: " + PrayTimesCalculator.getInstance().calculate(currentDate).maghrib.toString() + "\n" +
			"\u0646\u064a\u0645\u0647 \u0634\u0628: " + PrayTimesCalculator.getInstance().calculate(currentDate).midnight.toString() + "\n");
	}


}
