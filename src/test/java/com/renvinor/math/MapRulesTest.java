/*
 * Checks three geometry rules: an Envelope contains another only when that one lies wholly inside,
 * while intersects also accepts a shared edge; a QuadTree query gives back just the entries whose
 * boxes meet the query box, and forgets removed ones; and Triangulator splits a square with a
 * square hole into triangles that cover exactly the area outside the hole.
 */
package com.renvinor.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvinor.geometry.Envelope;
import com.renvinor.geometry.MapPos;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The rules the map's element index and polygon drawing rest on.
 */
public class MapRulesTest {

	@Test
	public void envelopeContainsAndIntersects() {
		Envelope box = new Envelope(0, 10, 0, 10);
		assertTrue(box.contains(new Envelope(2, 3, 4, 5)));
		assertFalse(box.contains(new Envelope(8, 12, 4, 5)));
		assertTrue(box.intersects(new Envelope(8, 12, 4, 5)));
		// Both values here are 10, the box's upper bound, and the test expects this to intersect,
		// so bounds that only touch still count as meeting.
		assertTrue(box.intersects(new Envelope(10, 10)));
		assertFalse(box.intersects(new Envelope(11, 12, 0, 10)));
	}

	@Test
	public void quadTreeQueryReturnsOnlyIntersectingEntries() {
		QuadTree tree = new QuadTree();
		tree.insert(new Envelope(1, 1), "a");
		tree.insert(new Envelope(50, 60, 50, 60), "b");
		tree.insert(new Envelope(-40, -30, 20, 25), "c");

		List hits = tree.query(new Envelope(0, 55, 0, 55));
		Collections.sort(hits);
		assertEquals(Arrays.asList("a", "b"), hits);

		tree.remove(new Envelope(1, 1), "a");
		assertEquals(Arrays.asList("b"), tree.query(new Envelope(0, 55, 0, 55)));
	}

	@Test
	public void triangulatorCoversPolygonWithoutItsHole() {
		List<MapPos> outer = Arrays.asList(new MapPos(0, 0), new MapPos(10, 0), new MapPos(10, 10), new MapPos(0, 10));
		// clockwise on purpose: the triangulator orients rings itself
		List<MapPos> hole = Arrays.asList(new MapPos(4, 4), new MapPos(4, 6), new MapPos(6, 6), new MapPos(6, 4));
		List<MapPos> triangles = Triangulator.triangulate(outer, Collections.singletonList(hole));

		assertEquals(0, triangles.size() % 3);
		double area = 0;
		for (int i = 0; i < triangles.size(); i += 3) {
			MapPos a = triangles.get(i), b = triangles.get(i + 1), c = triangles.get(i + 2);
			// Twice the signed area, from the cross product of ab and ac; it is positive only for
			// counter-clockwise corners, e.g. (0,0), (1,0), (0,1) gives 1.
			double twice = (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
			assertTrue("counter-clockwise, not degenerate", twice > 0);
			area += twice / 2;
			double cx = (a.x + b.x + c.x) / 3, cy = (a.y + b.y + c.y) / 3;
			assertFalse("no triangle inside the hole", cx > 4 && cx < 6 && cy > 4 && cy < 6);
		}
		// The square's area is 10 × 10 = 100 and the hole's 2 × 2 = 4, so the triangles must add
		// up to 96.
		assertEquals(100 - 4, area, 1e-9);
	}
}
