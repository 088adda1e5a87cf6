/*
 * Immutable map coordinate whose equality is exact on all three components. It can be frozen from
 * a MutableMapPos scratch value.
 */
package com.renvinor.geometry;

/**
 * Immutable map position (x, y and optional z).
 */
public class MapPos {
	public final double x, y, z;

	/**
	 * Two-argument positions get z = 0, so they equal a three-argument position only when that
	 * one's z is 0.
	 */
	public MapPos(final double x, final double y) {
		this(x, y, 0);
	}

	public MapPos(final double x, final double y, final double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public MapPos(final MutableMapPos pos) {
		this(pos.x, pos.y, pos.z);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MapPos)) {
			return false;
		}
		MapPos other = (MapPos) obj;
		// Exact double comparison with no tolerance; 0.1 + 0.2 does not equal 0.3 here.
		return x == other.x && y == other.y && z == other.z;
	}

	@Override
	public int hashCode() {
		// Weighted sum of the raw bits, folded from 64 to 32 bits by XOR of the high and low
		// halves.
		long bits = Double.doubleToLongBits(x) * 31 + Double.doubleToLongBits(y) * 17 + Double.doubleToLongBits(z);
		return (int) (bits ^ (bits >>> 32));
	}

	@Override
	public String toString() {
		return "MapPos [x=" + x + ", y=" + y + ", z=" + z + "]";
	}
}
