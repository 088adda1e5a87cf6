/*
 * Spatial index of values keyed by envelopes, answering which values intersect a query envelope.
 * Insertion grows the bounds of each node it visits. It pushes an entry into the child quadrant
 * that fully contains it and keeps entries that cross a node's center at that node. A leaf splits
 * when a second entry arrives, and depth stops at 20. Removal matches values by identity, prunes
 * nodes left with no entries and no children, and uses size to report whether anything was taken
 * out.
 */
package com.renvinor.math;

import com.renvinor.geometry.Envelope;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class QuadTree {
	private QuadNode root = null;
	private int size = 0;

	// Returns the child quadrant that fully contains the bounds, or -1 if the
	// bounds cross the node center.
	private int findQuadrant(QuadNode node, Envelope b) {
		for (int i = 0; i < 4; i++) {
			// Bit 0 of i selects the larger-x side and bit 1 the larger-y side, and bounds
			// touching the center line count as inside. With center (0,0), bounds x 1..3 and y
			// -2..-1 fail i=0 because maxX > 0, then pass i=1, returning 1.
			if ((!(((i & 1) != 0) ? (b.minX < node.centerX) : (b.maxX > node.centerX)))
					&& (!(((i & 2) != 0) ? (b.minY < node.centerY)
							: (b.maxY > node.centerY)))) {
				return i;
			}
		}
		return -1;
	}

	private Envelope union(Envelope e1, Envelope e2) {
		// Returns an existing envelope when one contains the other, otherwise the smallest box
		// covering both.
		if (e1.contains(e2)) {
			return e1;
		}
		if (e2.contains(e1)) {
			return e2;
		}
		double nMinX = Math.min(e1.minX, e2.minX);
		double nMaxX = Math.max(e1.maxX, e2.maxX);
		double nMinY = Math.min(e1.minY, e2.minY);
		double nMaxY = Math.max(e1.maxY, e2.maxY);
		return new Envelope(nMinX, nMaxX, nMinY, nMaxY);
	}

	/**
	 * Returns the node, or null once it is empty, so the caller can drop it. A null bounds
	 * searches every node. Otherwise the search goes only into nodes whose bounds intersect it,
	 * and every entry holding the same value object is removed there, so size can drop by more
	 * than one.
	 */
	private QuadNode removeFrom(QuadNode node, Envelope bounds, Object value) {
		if (node != null) {
			if (bounds == null || (node.bounds.intersects(bounds))) {
				for (ListIterator it = node.entries.listIterator(); it
						.hasNext();) {
					QuadItem nextItem = (QuadItem) it.next();

					if (nextItem.value == value) {
						it.remove();
						size--;
					}
				}

				if (node.children != null) {
					boolean isEmpty = true;

					for (int i = 0; i < node.children.length; i++) {
						node.children[i] = removeFrom(node.children[i],
								bounds, value);

						if (node.children[i] != null) {
							isEmpty = false;
						}
					}
					// The children array is dropped only when all four slots are null. The node
					// can then be pruned below if its entries are empty too, or split afresh on a
					// later insert.
					if (isEmpty) {
						node.children = null;
					}
				}

				if (node.entries.isEmpty() && (node.children == null)) {
					node = null;
				}
			}
		}
		return node;
	}

	/**
	 * Returns the node where the entry finally landed, not the node passed in; insert ignores it.
	 * depth counts levels below the root, and at depth 20 every entry stays in that node.
	 */
	private QuadNode insertInto(QuadNode node, Envelope bounds, Object value,
			int depth) {
		node.bounds = union(node.bounds, bounds);

		int quadrant;

		// An empty leaf keeps its first entry. Its center is still NaN, every comparison with it
		// is false, and findQuadrant would always answer 0.
		if (node.entries.isEmpty() && (node.children == null)) {
			quadrant = -1;
		} else {
			quadrant = findQuadrant(node, bounds);
		}

		if (quadrant >= 0 && depth < 20) {
			// first split of this node: move fitting entries down into quadrants
			if (node.children == null) {
				// The center is the midpoint of the already grown bounds: x 0..10 and y 4..8 give
				// (5,6). An infinite or NaN midpoint, as from unbounded envelopes, falls back to
				// 0.
				node.centerX = (node.bounds.getMinX() + node.bounds.getMaxX()) * 0.5;
				node.centerY = (node.bounds.getMinY() + node.bounds.getMaxY()) * 0.5;
				if (Double.isInfinite(node.centerX)
						|| Double.isNaN(node.centerX)) {
					node.centerX = 0;
				}
				if (Double.isInfinite(node.centerY)
						|| Double.isNaN(node.centerY)) {
					node.centerY = 0;
				}

				node.children = new QuadNode[4];
				for (ListIterator it = node.entries.listIterator(); it
						.hasNext();) {
					QuadItem nextItem = (QuadItem) it.next();

					int nextQuadrant = findQuadrant(node, nextItem.bounds);
					// Entries that cross the new center stay in this node's list. The others move
					// to a child whose bounds start as that entry's own.
					if (nextQuadrant >= 0) {
						if (node.children[nextQuadrant] == null) {
							node.children[nextQuadrant] = new QuadNode(
									nextItem.bounds);
						}
						node.children[nextQuadrant].bounds = union(
								node.children[nextQuadrant].bounds,
								nextItem.bounds);
						node.children[nextQuadrant].entries.add(nextItem);
						it.remove();
					}
				}
				// The new entry's quadrant was chosen while the center was still unset: it is
				// inserted again, now into the quadrant that holds it, or here if it crosses the
				// center.
				return insertInto(node, bounds, value, depth);
			}
			// A new child starts with the entry's bounds, so a child covers only what was inserted
			// into it, not its whole quadrant.
			if (node.children[quadrant] == null) {
				node.children[quadrant] = new QuadNode(bounds);
			}
			node = insertInto(node.children[quadrant], bounds, value, depth + 1);
		} else {
			// size grows only here, so moving entries during a split leaves the count unchanged.
			node.entries.add(new QuadItem(bounds, value));
			size++;
		}

		return node;
	}

	private void collectIntersecting(QuadNode node, Envelope b, List result) {
		if (node != null) {
			// A subtree whose grown bounds miss the query is skipped whole. Each entry is then
			// tested against its own envelope.
			if (node.bounds.intersects(b)) {
				for (ListIterator it = node.entries.listIterator(); it
						.hasNext();) {
					QuadItem nextItem = (QuadItem) it.next();
					if (nextItem.bounds.intersects(b)) {
						result.add(nextItem.value);
					}
				}

				if (node.children != null) {
					for (int i = 0; i < node.children.length; i++) {
						collectIntersecting(node.children[i], b, result);
					}
				}
			}
		}
	}

	private void collectAll(QuadNode node, List result) {
		if (node != null) {

			for (ListIterator it = node.entries.listIterator(); it.hasNext();) {
				QuadItem nextItem = (QuadItem) it.next();

				result.add(nextItem.value);
			}

			if (node.children != null) {
				for (int i = 0; i < node.children.length; i++) {
					collectAll(node.children[i], result);
				}
			}
		}
	}

	/**
	 * Builds a new list on each call, in depth-first order: a node's entries come before its
	 * children, which are visited in quadrant order 0 to 3.
	 */
	public List query(Envelope bounds) {
		List list = new ArrayList();
		collectIntersecting(root, bounds, list);
		return list;
	}

	/**
	 * Drops the whole tree at once without visiting the entries.
	 */
	public void clear() {
		root = null;
		size = 0;
	}

	public boolean insert(Envelope bounds, Object value) {
		boolean result = false;
		// An envelope with any NaN coordinate is refused and false is returned. Equal envelopes or
		// values are stored again as separate entries.
		if (!(Double.isNaN(bounds.getMinX()) || Double.isNaN(bounds.getMaxX())
				|| Double.isNaN(bounds.getMinY()) || Double.isNaN(bounds
					.getMaxY()))) {
			if (root == null) {
				// The first insert makes the root from its own envelope, and later inserts grow
				// it.
				root = new QuadNode(bounds);
			}
			insertInto(root, bounds, value, 0);
			result = true;
		}
		return result;
	}

	public List getAll() {
		List list = new ArrayList();
		collectAll(root, list);
		return list;
	}

	/**
	 * Returns true when at least one entry was removed. An envelope that misses the bounds of the
	 * node holding the entry leaves it in place and returns false.
	 */
	public boolean remove(Envelope bounds, Object value) {
		int oldSize = size;
		root = removeFrom(root, bounds, value);

		return oldSize != size;
	}
}
