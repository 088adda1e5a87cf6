/*
 * Sends error, info and debug messages to Android's log under the tag "3dLib", each only when its
 * own flag is set; all three flags start false.
 */
package com.renvinor.log;

import android.util.Log;

public class DebugLog {
	private static String tag = "3dLib";
	private static boolean errorEnabled = false;
	private static boolean infoEnabled = false;
	private static boolean debugEnabled = false;
	
	public static void error(String message) {
		if (errorEnabled) {
			Log.e(tag, message);
		}
	}
	public static void info(String message) {
		if (infoEnabled) {
			Log.i(tag, message);
		}
	}
	public static void debug(String message) {
		if (debugEnabled) {
			Log.d(tag, message);
		}
	}
}
