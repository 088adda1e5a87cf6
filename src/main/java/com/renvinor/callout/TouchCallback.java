package com.renvinor.callout;

import android.view.MotionEvent;

/**
 * Callback interface for receiving touch events.
 */
public interface TouchCallback {
	/**
	 * Receives one MotionEvent and returns a boolean to whoever dispatched it.
	 */
	public boolean onTouch(MotionEvent evt);
}
