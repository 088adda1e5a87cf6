/*
 * Stores vector elements in a QuadTree spatial index, so a frame's elements can be found by
 * envelope query. A map records each element's indexed envelope alongside. Adding attaches this
 * collection as each element's data source and indexes the geometry the element builds, and
 * removing or clearing undoes both. The index and the map change together under the collection's
 * own lock. After each bulk change, listeners get a refresh outside that lock.
 */
package com.renvinor.elements;

import com.renvinor.element.VectorElement;
import com.renvinor.geometry.Envelope;
import com.renvinor.geometry.MapFrame;
import com.renvinor.math.QuadTree;
import com.renvinor.projection.Projection;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ElementCollection extends AbstractElementContainer {

	/**
	 * Maps each element to the Envelope it is stored under in spatialIndex. This is needed because
	 * QuadTree.remove searches by envelope, and the map also serves as the duplicate test.
	 */
	private final Map elementBounds;
	private final QuadTree spatialIndex;

	public ElementCollection(Projection dataProjection) {
		super(dataProjection);
		this.elementBounds = new HashMap();
		this.spatialIndex = new QuadTree();
	}

	/**
	 * Returns the new list built by the index query, so callers may change it without touching the
	 * collection.
	 */
	@Override
	public Collection getElements(MapFrame frame) {
		synchronized (this) {
			return spatialIndex.query(frame.envelope);
		}
	}

	@Override
	public void onElementChanged(VectorElement element) {
		// Rebuilds the element's geometry on every change and moves its entry only when the
		// envelope differs, removing it under the old envelope so the tree search reaches the
		// stored entry.
		synchronized (this) {
			Envelope oldEnvelope = (Envelope) elementBounds.get(element);
			Envelope newEnvelope = element.buildGeometry();
			if (!newEnvelope.equals(oldEnvelope)) {
				elementBounds.put(element, newEnvelope);
				spatialIndex.remove(oldEnvelope, element);
				spatialIndex.insert(newEnvelope, element);
			}
		}
		// Listeners are notified even when the envelope did not change, and after the lock is
		// released.
		super.onElementChanged(element);
	}

	public void addElements(Collection list) {
		synchronized (this) {
			for (Iterator it = list.iterator(); it.hasNext();) {
				VectorElement element = (VectorElement) it.next();
				// A duplicate aborts the whole call. Elements earlier in the same list stay added,
				// and no refresh is fired.
				if (elementBounds.containsKey(element)) {
					throw new IllegalArgumentException("Element already added");
				}
				element.attachDataSource(this);
				Envelope envelope = element.buildGeometry();
				spatialIndex.insert(envelope, element);
				elementBounds.put(element, envelope);
			}
		}
		fireRefresh();
	}

	public void removeElements(Collection list) {
		synchronized (this) {
			for (Iterator it = list.iterator(); it.hasNext();) {
				VectorElement element = (VectorElement) it.next();
				Envelope bounds = (Envelope) elementBounds.get(element);
				// Elements not held by this collection are skipped without error.
				if (bounds != null) {
					spatialIndex.remove(bounds, element);
					elementBounds.remove(element);
					element.detachDataSource();
				}
			}
		}
		fireRefresh();
	}

	public void clearElements() {
		synchronized (this) {
			// The snapshot is taken before the index is emptied, so each former element can still
			// be detached.
			List allCache = spatialIndex.getAll();
			elementBounds.clear();
			spatialIndex.clear();
			for (Iterator it = allCache.iterator(); it.hasNext();) {
				VectorElement elem = (VectorElement) it.next();
				elem.detachDataSource();
			}
		}
		fireRefresh();
	}

	public Collection getAllElements() {
		synchronized (this) {
			return spatialIndex.getAll();
		}
	}

}
