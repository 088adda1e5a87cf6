/*
 * Keeps the data projection given at construction and a list of ElementListener objects, and sends
 * refresh and element-change events to every registered listener. onElementChanged only forwards
 * to fireElementChanged. A subclass can therefore override it to update its own state and then
 * call super to notify listeners. All access to the listener list locks on the list itself.
 */
package com.renvinor.elements;

import com.renvinor.element.VectorElement;
import com.renvinor.projection.Projection;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractElementContainer implements ElementContainer {
	/**
	 * Raw list of ElementListener. Duplicates are kept, so a listener added twice is called twice,
	 * and one remove call takes out one copy.
	 */
	private final List listeners;
	protected final Projection dataProjection;

	protected AbstractElementContainer(Projection dataProjection) {
		this.listeners = new LinkedList();
		this.dataProjection = dataProjection;
	}

	public Projection getDataProjection() {
		return dataProjection;
	}

	public void onElementChanged(VectorElement element) {
		fireElementChanged(element);
	}

	public void addListener(ElementListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	protected void fireRefresh() {
		synchronized (listeners) {
			// Listeners run while the lock is held, so adds and removes from other threads wait
			// until the broadcast ends.
			for (Iterator it = listeners.iterator(); it.hasNext();) {
				ElementListener listener = (ElementListener) it.next();
				listener.onRefresh();
			}
		}
	}

	protected void fireElementChanged(VectorElement element) {
		synchronized (listeners) {
			for (Iterator it = listeners.iterator(); it.hasNext();) {
				ElementListener listener = (ElementListener) it.next();
				listener.onElementChanged(element);
			}
		}
	}

	public void removeListener(ElementListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

}
