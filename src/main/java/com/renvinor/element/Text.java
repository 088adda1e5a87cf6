/*
 * A map label that shows a string; its render state is a LabelPlacement holding a TextLabel, an
 * anchor, a look-at matrix, an angle, a zoom, a style and a ready flag. onAttached and update
 * compute the 3D anchor and its matrix and hand a new placement to applyState. setZoom picks the
 * style for the zoom and rebuilds the TextLabel only when the text, font, paint or size change,
 * and it and update are synchronized on the element.
 */
package com.renvinor.element;

import com.renvinor.geometry.Envelope;
import com.renvinor.geometry.Point3D;
import com.renvinor.projection.Projection;
import com.renvinor.style.StyleSet;
import com.renvinor.style.TextStyle;

public class Text extends AbstractLabel {
	protected String text;

	@Override
	public synchronized void setZoom(final int zoom) {
		// determine if label style has changed and if we need to recreate text
		// label properties - save reference to current text label
		LabelPlacement labelState = getTextState();
		if (labelState == null) {
			return;
		}
		final TextStyle currentStyle = (TextStyle)labelState.style;
		// An invisible element gets a null style, which clears ready and skips building a label.
		final TextStyle newStyle = visible ? (TextStyle)styleSet.getZoomStyle(zoom) : null;
		labelState.zoom = zoom;
		labelState.style = newStyle;
		if (newStyle == null) {
			labelState.ready = false;
			return;
		}
		// A missing previous style forces a new label; otherwise a change in font, paint or size
		// does.
		boolean recreateLabel = currentStyle == null;
		if (!recreateLabel) {
			recreateLabel = !newStyle.font.equals(currentStyle.font)
					|| !newStyle.paint.equals(currentStyle.paint)
					|| newStyle.size != currentStyle.size;
		}
		// text is compared by reference, so an equal but distinct String still rebuilds the label.
		if (labelState.label == null || labelState.label.text != text) {
			// text has changed
			recreateLabel = true;
		}
		if (recreateLabel) {
			labelState.label = new TextLabel(text, newStyle);
		}
		// alwaysReady only forces readiness when labelGeometry is null.
		if (newStyle.alwaysReady && (labelGeometry == null)) {
			labelState.ready = true;
		}
	}
	
	@Override
	public synchronized void update(final Point3D pos, float angle) {
		com.renvinor.projection3.Projection mapProjection = getProjection();
		if(mapProjection == null){
			return;
		}
		double[] normalMatrix = mapProjection.lookAtMatrix(pos);

		LabelPlacement labelState = getTextState();
		final TextLabel label;
		// With no state the label starts with no style; matching text reuses the current label,
		// and other text gets a new label with the current style.
		if (labelState == null) {
			label = new TextLabel(text, null);
		} else if (labelState.label.text.equals(text)) {
			label = labelState.label;
		} else {
			label = new TextLabel(text, (TextStyle)labelState.style);
		}
		applyState(new LabelPlacement(label, pos, normalMatrix, angle));
	}

	public void setStyle(final StyleSet style) {
		// style must not be null; only an unequal set replaces the field and notifies.
		if (!style.equals(styleSet)) {
			styleSet = style;
			notifyChanged();
		}
	}

	@Override
	public SizedPlacement getPlacement() {
		return getTextState();
	}
	
	@Override
	public StyleSet getStyleSet() {
		return styleSet;
	}
	
	@Override
	public ElementState getState() {
		return getTextState();
	}
	
	protected Text() {
		super(null, null, null, null);
	}

	@Override
	public void onAttached() {
		Projection mapProjection = getMapSource();
		com.renvinor.projection3.Projection mapProjection3 = getProjection();
		// labelGeometry is applied before the anchor is computed.
		if (labelGeometry != null) {
			labelGeometry.applyTo(mapProjection, mapProjection3);
		}
		// position is unprojected through the map source and then mapped to a 3D point.
		Point3D globePos = mapProjection3.toPoint(mapProjection.unprojectPoint(position));
		double[] normalMatrix = mapProjection3.lookAtMatrix(globePos);
		
		LabelPlacement labelState = getTextState();
		// A previous state's style carries over; a first attach starts with a null style until
		// setZoom sets one.
		final TextLabel label = new TextLabel(text, labelState == null ? null : (TextStyle)labelState.style);
		applyState(new LabelPlacement(label, globePos, normalMatrix, angle));
	}

	@Override
	public Envelope buildGeometry() {
		Projection mapProjection = getMapSource();
		com.renvinor.projection3.Projection mapProjection3 = getProjection();
		// Without labelGeometry or a 3D projection, the envelope is the single label point.
		return labelGeometry == null || mapProjection3 == null ? new Envelope(mapProjection.unprojectPoint(position).x, mapProjection.unprojectPoint(position).y) : labelGeometry.createGeometry(mapProjection, mapProjection3);
	}
	
	public LabelPlacement getTextState() {
		return (LabelPlacement)state;
	}

	@Override
	public String toString() {
		return "Text [mapPos=" + position + ", \"" + text + "\"]";
	}
}
