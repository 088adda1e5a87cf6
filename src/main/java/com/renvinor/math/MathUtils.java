package com.renvinor.math;

import android.util.Base64;

import java.util.Iterator;
import java.util.Map;

/**
 * Small numeric and text helpers.
 */
public class MathUtils {
	public static double clamp(double value, double min, double max) {
		return value < min ? min : (value > max ? max : value);
	}

	/**
	 * Decodes Base64 text.
	 */
	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}

	/**
	 * Smallest power of two that is not less than value (1 for values below 1).
	 */
	public static int nextPowerOfTwo(int value) {
		int result = 1;
		while (result < value) {
			result <<= 1;
		}
		return result;
	}

	/**
	 * Texture side for a bitmap side: the power of two that holds it.
	 */
	public static int toTextureSize(int size) {
		return nextPowerOfTwo(size);
	}

	/**
	 * Replaces each {key} of the template by its value in params.
	 */
	public static String applyTemplate(String template, Map params) {
		String result = template;
		for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			result = result.replace("{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
		}
		return result;
	}

	/**
	 * Scale at fraction t of a change from scale from to scale to, interpolated
	 * geometrically so each step multiplies by the same factor.
	 */
	public static double scaleFactor(double from, double to, double t) {
		return from * Math.pow(to / from, t);
	}
}
