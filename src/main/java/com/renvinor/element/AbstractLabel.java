/*
 * Base for labels anchored at a map position: it holds the position, an optional label geometry
 * and an angle, and exposes its attached state as a SizedPlacement. Subclasses build a new
 * placement in update or on attach and pass it to applyState, which keeps the old ready flag where
 * the style requires it or the label has not moved.
 */
package com.renvinor.element;

public abstract class AbstractLabel extends VectorElement {
	protected float angle;

	protected GeometryOperation labelGeometry = null;

	protected com.renvinor.geometry.MapPos position;

	
	protected AbstractLabel(com.renvinor.callout.BalloonRenderer balloonRenderer,
			final com.renvinor.geometry.MapPos mapPos, final com.renvinor.style.StyleSet style, final Object userData) {
		super(balloonRenderer, style, userData);
		this.position = mapPos;
	}
	
	public GeometryOperation getLabelGeometry() {
		return labelGeometry;
	}
	
	public void setPosition(final com.renvinor.geometry.MapPos newPosition) {
		// newPosition must not be null; an equal position leaves the state as it is and sends no
		// change notification.
		if (!newPosition.equals(position)) {
			position = newPosition;
			notifyChanged();
		}
	}

	public abstract void update(com.renvinor.geometry.Point3D pos, float angle);

	@Override
	public com.renvinor.geometry.Point3D transform(final com.renvinor.geometry.Point3D v) {
		SizedPlacement state = getPlacement();
		// The argument is ignored: the result is the placement anchor, or null before any state is
		// attached.
		return state == null ? null : state.anchor;
	}
	
	/**
	 * Carries the ready flag over from the previous state. An alwaysReady style copies it first.
	 * Otherwise it is kept when the anchor and angle are unchanged. newState.anchor must not be
	 * null.
	 */
	protected void applyState(SizedPlacement newState) {
		SizedPlacement oldState = getPlacement();
		if (oldState != null) {
			com.renvinor.style.LabelStyle currentStyle = (com.renvinor.style.LabelStyle)oldState.style;
			
			if (currentStyle != null && currentStyle.alwaysReady) {
				newState.ready = oldState.ready;
			}

			// Example: same anchor and an angle of 0 before and after keeps the old ready value,
			// while a change in either leaves newState.ready as it was built.
			if (!newState.ready && newState.anchor.equals(oldState.anchor) && newState.angle == oldState.angle) {
				newState.ready = oldState.ready;
			}
		}
		super.attachState(newState);
	}	

	public com.renvinor.geometry.MapPos getPosition() {
		return position;
	}

	public SizedPlacement getPlacement() {
		return (SizedPlacement)state;
	}
	
	@Override
	public ElementState getState() {
		return getPlacement();
	}
}
