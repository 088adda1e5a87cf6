package com.jeremyfeinstein.slidingmenu.lib;

/**
 * Stand-in for SlidingMenu's opened listener, under the name the app uses.
 */
public interface m {
	void a();
}
