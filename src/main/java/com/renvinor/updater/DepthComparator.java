/*
 * Orders quad nodes by ascending height, so priority queues built with it poll the lowest-height
 * node first.
 */
package com.renvinor.updater;

import com.renvinor.renderer.scene.QuadNode;

import java.util.Comparator;

final class DepthComparator implements Comparator<QuadNode> {
	public int compare(QuadNode object0, QuadNode object1) {
		return Float.compare(object0.height, object1.height);
	}
}
