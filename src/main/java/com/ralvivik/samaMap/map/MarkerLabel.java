package com.ralvivik.samaMap.map;

import com.renvinor.callout.BalloonLabel;

/**
 * A marker's label: a title, a subtitle and the id of the point it stands for (0: none).
 */
public class MarkerLabel extends BalloonLabel {
	private int id;

	public MarkerLabel(int id, String title, String subtitle) {
		super(title, subtitle);
		this.id = id;
	}

	public MarkerLabel(String title) {
		super(title);
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
