/*
 * Plays a video from the "path" extra in a VideoView with media controls. The page is titled by
 * the "title" extra or left with an empty title, and playback starts right away.
 */
package com.ralvivik.mobile.portal.pages;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ralvivik.mobile.portal.R;
import com.ralvivik.mobile.portal.listeners.VideoConfigListener;

import sama.framework.app.Portlet;

public class VideoPage extends Portlet {
	private String path, title;
	private VideoView videoView;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setConfigListener(new VideoConfigListener());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_layout);
		path = getIntent().getStringExtra("path");
		title = getIntent().getStringExtra("title");
		// A null title becomes empty text, so setPageTitle is never passed null.
		if (title == null || title.length() == 0)
			title = "";
		setPageTitle(title);
		videoView = (VideoView) findViewById(R.id.video_view);
		videoView.requestFocus();
		MediaController mediaController = new MediaController(this);
		videoView.setVideoPath(path);
		videoView.setMediaController(mediaController);
		// start is called right after setVideoPath, and the VideoView begins playing once its
		// preparation completes.
		videoView.start();
	}
}
