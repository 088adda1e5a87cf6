/*
 * Pairs a stored value with the envelope it was inserted under in QuadTree.
 */
package com.renvinor.math;

import com.renvinor.geometry.Envelope;

class QuadItem {

	final Envelope bounds;
	final Object value;

	QuadItem(Envelope bounds, Object value) {
		this.bounds = bounds;
		this.value = value;
	}
}
