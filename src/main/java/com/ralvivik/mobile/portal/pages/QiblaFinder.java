package com.ralvivik.mobile.portal.pages;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvivik.mobile.portal.R;

import sama.framework.app.Portlet;

/**
 * The Class QiblaFinder.
 */
public class QiblaFinder extends Portlet {
	
	/** The qibla view. */
	private QiblaView qiblaView;
	
	/** The pi. */
	private final double PI = 3.1415926535898;
	
	/** The kaaba lat. */
	private final double KAABA_LAT = 21.423333;
	
	/** The kaaba lng. */
	private final double KAABA_LNG = 39.823333;

	private Button selectButton;
	
	String signal;

	/**
	 * To radians.
	 * 
	 * @param degrees
	 *            the degrees
	 * @return the double
	 */
	private double toRadians(double degrees) {
		// radians = (degrees/180)*PI
		return (PI / 180) * degrees;
	}

	/**
	 * To degrees.
	 * 
	 * @param radians
	 *            the radians
	 * @return the double
	 */
	private double toDegrees(double radians) {
		// degrees = (radians*180)/PI
		return radians / (PI / 180);
	}

	/**
	 * Update qibla direction.
	 * 
	 * @param lat
	 *            the lat
	 * @param lng
	 *            the lng
	 */
	private void updateQiblaDirection(double lat, double lng) {
		// Bearing formula: atan2(sin Δlng, cos lat·tan kaabaLat − sin lat·cos Δlng). Example: lat
		// 0 at the Kaaba's longitude gives atan2(0, 0.392) = 0, so the offset is 180. The result
		// stays within 0..360 and is written to static QiblaView.qiblaOffset, which start() reads.
		double lat_radian;
		double lng_radian;

		// convert lat & lng to radian
		lat_radian = toRadians(lat);
		lng_radian = toRadians(lng);

		// calculate qibla offset and update qibla offset
		QiblaView.qiblaOffset = 180 -(int)Math.floor(
				toDegrees(Math.atan2(
						Math.sin(lng_radian - toRadians(KAABA_LNG)),
						Math.cos(lat_radian)
								* Math.tan(toRadians(KAABA_LAT))
								- Math.sin(lat_radian)
								* Math.cos(lng_radian
										- toRadians(KAABA_LNG))))); 
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see sama.framework.app.Portlet#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setConfigListener(new QiblaConfigListener(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qibla_layout);
		signal= getIntentParams().intent.getStringExtra("qsignal");
		selectButton=(Button) findViewById(R.id.ibtn_select_location);
		// Hidden both when the extra is absent and when it is the literal text "null", compared
		// case-insensitively.
		if(signal==null||signal.equalsIgnoreCase("null")){
			selectButton.setVisibility(View.GONE);
		}
		String selectLabel=getIntentParams().intent.getStringExtra("selectTitle"); 
		selectButton.setText(selectLabel);
		
		selectButton.setOnClickListener(new SelectLocationClickListener(this,savedInstanceState));
		
		String pageTitle = getIntentParams().intent.getStringExtra("title");
		if (pageTitle == null || pageTitle.length()==0)
			pageTitle = "\u0642\u0628\u0644\u0647 \u0646\u0645\u0627\u06cc \u062e\u0648\u0631\u0634\u06cc\u062f\u06cc";
		setPageTitle(pageTitle);
		
		String description = getIntentParams().intent.getStringExtra("description");
		((TextView) findViewById(R.id.qibla_tv)).setText(description);
		
		// "lat" and "lng" must be numeric strings. A null or non-numeric value throws here.
		double latitude = Double.valueOf(getIntentParams().intent.getStringExtra("lat"));
		double longitude = Double.valueOf(getIntentParams().intent.getStringExtra("lng"));
		
		// Must precede start(), which computes the arrow once from qiblaOffset.
		updateQiblaDirection(latitude, longitude);
		qiblaView = (QiblaView) findViewById(R.id.qibla_view);
		qiblaView.start();
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		qiblaView.stop();
	}
}
