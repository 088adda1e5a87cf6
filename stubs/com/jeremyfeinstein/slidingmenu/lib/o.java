package com.jeremyfeinstein.slidingmenu.lib;

/**
 * Stand-in for SlidingMenu's closed listener, under the name the app uses.
 */
public interface o {
	void a();
}
