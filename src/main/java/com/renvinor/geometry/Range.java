/*
 * Pair of float limits compared exactly. The class itself does not check that min is at most max.
 */
package com.renvinor.geometry;

/**
 * A float range [min, max).
 */
public class Range {
	public final float min, max;

	public Range(final float min, final float max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Range)) {
			return false;
		}
		Range o = (Range) obj;
		return min == o.min && max == o.max;
	}

	@Override
	public int hashCode() {
		// Raw float bits are used, so -0.0f and 0.0f hash differently, just as == on NaN never
		// matches.
		return Float.floatToIntBits(min) * 31 + Float.floatToIntBits(max);
	}
}
