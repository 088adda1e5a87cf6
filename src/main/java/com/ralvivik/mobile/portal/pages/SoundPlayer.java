package com.ralvivik.mobile.portal.pages;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.ralvivik.mobile.portal.R;
import com.ralvivik.mobile.portal.listeners.DefaultConfigListener;

import sama.framework.app.Portlet;

/**
 * Plays the "path" URI with a play/pause button and a seek bar kept in step once per second.
 */
public class SoundPlayer extends Portlet {
	private String path;
	private String title;
	private MediaPlayer player;
	private Button playButton;
	private SeekBar seekBar;
	private final Handler handler = new Handler();

	/* change the song location by dragging the seekbar */
	void seekToProgress(View v) {
		// If the audio is playing, move to the correct position
		if (player.isPlaying()) {
			SeekBar sb = (SeekBar) v;
			// Seeking only takes effect while playing. Progress is in milliseconds because the
			// bar's max is the duration.
			player.seekTo(sb.getProgress());
		}
	}

	private void initViews() {
		playButton = (Button) findViewById(R.id.ButtonPlayStop);
		playButton.setOnClickListener(new PlayButtonClickListener(this));

		// create returns null when the source cannot be prepared: then nothing plays and the
		// button stays off.
		player = MediaPlayer.create(this, Uri.parse(path));
		seekBar = (SeekBar) findViewById(R.id.SeekBar01);
		if (player == null) {
			playButton.setEnabled(false);
			return;
		}
		seekBar.setMax(player.getDuration());

		// Don't use OnSeekBarChanged, because we also make changes to the
		// progress
		// record changes to seekbar by touch
		seekBar.setOnTouchListener(new SeekBarTouchListener(this));
	}

	final void togglePlayback() {
		// The button label is the playback state: showing play_str means paused.
		if (getString(R.string.play_str).equals(playButton.getText().toString())) {
			playButton.setText(getString(R.string.pause_str));
			try {
				player.start();
				// Starts the once-a-second progress loop.
				updateProgress();
			} catch (IllegalStateException e) {
				player.pause();
			}
		} else {
			playButton.setText(getString(R.string.play_str));
			player.pause();
			// The pending tick would read the paused player as stopped and reset the bar.
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * update the progress of the track
	 */
	public void updateProgress() {
		int current = player.getCurrentPosition();
		seekBar.setProgress(current);
		if (player.isPlaying()) {
			ProgressUpdater task = new ProgressUpdater(this);
			// Each tick posts a fresh updater while playing. Once playback stops, the branch below
			// resets the label and bar, ending the loop.
			handler.postDelayed(task, 1000);
		} else {
			player.pause();
			playButton.setText(getString(R.string.play_str));
			seekBar.setProgress(0);
		}
	}

	@Override
	public void onBackPressed() {
		try {
			playButton.setText(getString(R.string.play_str));
			player.pause();
		} catch (Exception e) {
			// If pausing fails the page is finished, and super.onBackPressed still runs.
			finish();
		}
		super.onBackPressed();
	}

	/** The page closes: the progress loop stops and the player is released. */
	@Override
	protected void onRelease() {
		handler.removeCallbacksAndMessages(null);
		if (player != null)
			player.release();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setConfigListener(new DefaultConfigListener());
		super.onCreate(savedInstanceState);
		title = getIntent().getStringExtra("title");
		if (title == null || title.length() == 0)
			title = "";
		// path must be read before initViews, and the layout set before it looks up views.
		path = getIntent().getStringExtra("path");
		setPageTitle(title);
		setContentView(R.layout.sound_play1);
		initViews();

	}
}
