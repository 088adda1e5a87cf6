package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the SlidingMenu library (not served by Maven Central), under the names the app
 * calls: a plain View that keeps its settings and a showing flag, and tells the opened (m) and
 * closed (o) listeners when the flag changes. The app attaches it to no window, so it draws
 * nothing.
 */
public class SlidingMenu extends View {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_NONE = 2;

	private boolean showing;
	private m openedListener;
	private o closedListener;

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

	public void setOnOpenedListener(m listener) {
		this.openedListener = listener;
	}

	public void setOnClosedListener(o listener) {
		this.closedListener = listener;
	}

	/** Shows the menu. */
	public void a(boolean animate) {
		if (!showing) {
			showing = true;
			if (openedListener != null)
				openedListener.a();
		}
	}

	/** Whether the menu is showing. */
	public boolean b() {
		return showing;
	}

	/** Shows the content: hides the menu. */
	public void d(boolean animate) {
		if (showing) {
			showing = false;
			if (closedListener != null)
				closedListener.a();
		}
	}
}
