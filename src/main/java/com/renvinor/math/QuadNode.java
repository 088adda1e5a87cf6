/*
 * QuadTree node. Its bounds grow to cover every item below it, and its center stays NaN until the
 * node first splits. children is null or four slots, any of which may be null.
 */
package com.renvinor.math;

import com.renvinor.geometry.Envelope;

import java.util.LinkedList;
import java.util.List;

class QuadNode {

	double centerX, centerY;
	List entries;
	Envelope bounds;
	QuadNode[] children;

	QuadNode(Envelope bounds) {
		this.bounds = bounds;
		this.entries = new LinkedList();
		this.children = null;
		this.centerX = Double.NaN;
		this.centerY = Double.NaN;
	}
}
