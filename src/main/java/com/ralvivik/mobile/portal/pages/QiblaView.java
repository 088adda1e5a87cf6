package com.ralvivik.mobile.portal.pages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.Calendar;

import sama.framework.assets.AssetUtils;
import sama.framework.date.CalendarDate;
import sama.framework.util.FileUtils;

/**
 * The Class QiblaView.
 */
class QiblaView extends RelativeLayout {

	/** The qibla offset. */
	public static int qiblaOffset;

	/**
	 * Shows a face background with a centred arrow. The arrow angle is computed from the clock and
	 * qiblaOffset once per start().
	 */
	private Context context;
	/**
	 * Guards start(). rotateArrow clears it right after one animation, so each start() animates
	 * exactly once.
	 */
	private boolean running = false;
	private ImageView arrowView;

	/**
	 * Instantiates a new qibla view.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public QiblaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * inits the.
	 * 
	 * @param context
	 *            the context
	 */
	private void init(Context context) {
		this.context = context;
		// in edit mode we cant use else of dynamic layouts!
		if (isInEditMode()) {
			// In edit mode arrowView stays null and no drawables load.
			return;
		}

		// Add the arrow view.
		arrowView = new ImageView(this.context);
		try {
			arrowView.setImageDrawable(AssetUtils.loadDrawable("qibla_arrow.png",getResources().getAssets()));
			// The arrow is 160 units square, converted by FileUtils.toPixels.
			RelativeLayout.LayoutParams params = new LayoutParams(FileUtils.toPixels(160), FileUtils.toPixels(160));
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(arrowView, params);

			// Add the "face".
			Drawable face = AssetUtils.loadDrawable("qibla_face.png",getResources().getAssets());
			setBackgroundDrawable(face);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * rotate the compass needle.
	 * 
	 * @param needle
	 *            the needle
	 * @param fromDegree
	 *            the from degree
	 * @param toDegree
	 *            the to degree
	 */
	private void rotateArrow(ImageView needle, int fromDegree, int toDegree) {
		RotateAnimation rotate = new RotateAnimation(fromDegree, toDegree,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(2500);
		// fillAfter keeps the arrow at its end angle once the 2.5 s animation ends.
		rotate.setFillAfter(true);
		needle.startAnimation(rotate);
		// Clearing running here lets a later start() run the calculation again, animating from 0.
		stop();
	}

	/**
	 * updates the qibla arrow.
	 */
	private void updateArrow() {
		if (running) {
			Calendar cal = Calendar.getInstance();

			// Calculate clock hand position in degree
			int hours = cal.get(Calendar.HOUR);
			int minutes = cal.get(Calendar.MINUTE);
			int amPm = cal.get(Calendar.AM_PM);

			// HOUR is 0..11 and minutes/12 is integer division giving 0..4. Example: 3:45 gives 90
			// + 3*6 = 108. The range is 0..354.
			int clockDegree = ((hours * 30) + (minutes / 12 * 6)) % 360;

			// add daylight saving adjust
			int year = cal.get(Calendar.YEAR);
			CalendarDate current = new CalendarDate(year, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
			current.normalize();
			// compareWith returning 1 against the fixed date (year, 9, 22) triggers the ±15 degree
			// shift below.
			int dstResult = new CalendarDate(year, 9, 22).compareWith(current);

			// Half of the clock angle
			int halfDegree;
			// Example: 240 gives (360-240)/2 + 240 = 300, while 90 gives 45.
			if (clockDegree > 180)
				halfDegree = (360 - clockDegree) / 2 + clockDegree;
			else
				halfDegree = clockDegree / 2;

			int hoursOfDay = cal.get(Calendar.HOUR_OF_DAY);

			// outside 6..17 the result is shifted by 180 degrees
			int resultDegree = (hoursOfDay >= 6 && 18 > hoursOfDay ? 0 : 180) + halfDegree;

			// The two hour tests are disjoint and together cover all 24 hours. Example 15:00:
			// clockDegree 90, half 45, base 0+45, minus 90 gives -45.
			if ((hoursOfDay >= 0 && hoursOfDay < 6)
					|| (12 <= hoursOfDay && hoursOfDay < 18))
				resultDegree -= clockDegree;
			// Example 10:00: clockDegree 300, half 330, plus 60 gives 390. The value can exceed
			// 360 before the modulo.
			if ((6 <= hoursOfDay && hoursOfDay <= 11)
					|| (18 <= hoursOfDay && hoursOfDay <= 23))
				resultDegree += 360 - clockDegree;

			// the hour hand at 6 points to 90 (am) or 270 (pm)
			if (clockDegree == 180)
				resultDegree = (amPm == 0) ? 90 : 270;
			// the hour hand at 12 points to 0
			if (clockDegree == 0 || clockDegree == 360)
				resultDegree = 0;

			// Morning adds 15 degrees and afternoon subtracts 15.
			if (dstResult == 1) {
				if (amPm == 0) {
					resultDegree += 15;
				} else {
					resultDegree += -15;
				}
			}

			// add qibla dircetion
			resultDegree = (resultDegree + qiblaOffset) % 360;
			
			// Java % keeps the sign, so a negative sum stays negative and the animation turns
			// counterclockwise.
			rotateArrow(arrowView, 0, resultDegree);
		}
	}

	/**
	 * start updating the arrow.
	 */
	public void start() {
		Log.v("Qibla", "start");
		// A second start() while running does nothing.
		if (!running) {
			running = true;
			updateArrow();
		}
	}

	/**
	 * stop updating the arrow.
	 */
	public void stop() {
		Log.v("Qibla", "stop");
		running = false;
	}
}
