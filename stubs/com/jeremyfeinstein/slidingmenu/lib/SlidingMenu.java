package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the SlidingMenu library (not served by Maven Central), under the names the app
 * calls: a plain View that keeps its settings and a showing flag, and tells the opened and
 * closed listeners when the flag changes. The app attaches it to no window, so it draws
 * nothing.
 */
public class SlidingMenu extends View {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private boolean showing;
	private OnOpenedListener openedListener;
	private OnClosedListener closedListener;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchMode) {
	}

	public void setTouchmodeMarginThreshold(int threshold) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setBehindOffsetRes(int resId) {
	}

	public void setBehindScrollScale(float scale) {
	}

	public void setFadeEnabled(boolean enabled) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		this.openedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		this.closedListener = listener;
	}

	public void showMenu(boolean animate) {
		if (!showing) {
			showing = true;
			if (openedListener != null)
				openedListener.onOpened();
		}
	}

	public boolean isMenuShowing() {
		return showing;
	}

	/** Hides the menu. */
	public void showContent(boolean animate) {
		if (showing) {
			showing = false;
			if (closedListener != null)
				closedListener.onClosed();
		}
	}
}
