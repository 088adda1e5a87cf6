/*
 * Element whose state is always read as a SimpleElementState.
 */
package com.renvinor.element;

import com.renvinor.callout.BalloonRenderer;
import com.renvinor.style.StyleSet;

public abstract class StatefulElement extends VectorElement {
	public StatefulElement(BalloonRenderer label, StyleSet styleSet, Object userData) {
		super(label, styleSet, userData);
	}

	public SimpleElementState getTypedState() {
		// Throws ClassCastException if an attached state is of another ElementState type.
		return (SimpleElementState) state;
	}

    @Override
	public ElementState getState() {
	    return getTypedState();
	}
}
