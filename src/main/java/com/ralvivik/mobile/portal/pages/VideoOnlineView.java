/*
 * Plays a video from the "url" Intent extra in a VideoView with a MediaController. A missing or
 * empty url shows a custom styled toast instead. Playback is not started here; the user starts it
 * from the controls.
 */
package com.ralvivik.mobile.portal.pages;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ralvivik.mobile.portal.R;

import sama.framework.app.Portlet;

public class VideoOnlineView extends Activity {
	private VideoView videoView;
	private String url = "";
	public void showToast(String message) {
		try {
			Toast toast = new Toast(getApplicationContext());
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			TextView tv = new TextView(this);
			// The gradient runs top to bottom through three stops: the base toast colour, the same
			// colour ORed with 0xcc000000, and the base colour again. The OR raises the middle
			// stop's alpha to at least 0xcc.
			GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Portlet.defaultToastBackground, 0xcc000000 | Portlet.defaultToastBackground, Portlet.defaultToastBackground });
			gd.setCornerRadius(5f);
			tv.setBackgroundDrawable(gd);
			tv.setTextColor(Portlet.toastTextColor);
			tv.setPadding(15, 7, 15, 7);
			tv.setText(message);
			tv.setTextSize(Portlet.toastTextSize);
			toast.setView(tv);
			toast.show();
		} catch (Exception e) {
			// If the toast cannot be built or shown, the message is still printed to standard
			// output along with the stack trace.
			System.out.println("error: " + message);
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoview);
 		

		videoView = (VideoView) findViewById(R.id.surface_view);
		url = getIntent().getStringExtra("url");

		// Both null and empty urls take the toast path, so setVideoPath is only reached with a
		// non-empty string.
		if (url == null || url.length() == 0) {
			showToast("Path is empty");
		} else {
			videoView.setVideoPath(url);
			MediaController mediaController = new MediaController(this);
			videoView.setMediaController(mediaController);
			videoView.requestFocus();

		}

	}

}
