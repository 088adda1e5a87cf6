package com.renvinor.touch;

/**
 * Gestures recognised by the click thread, in screen coordinates.
 */
public interface TouchListener {
	void onClick(float x, float y);

	void onPress(float x, float y);

	void onHold(float x, float y);

	void onRelease(float x, float y);

	void onPinch(float x1, float y1, float x2, float y2);

	void onCancel();
}
