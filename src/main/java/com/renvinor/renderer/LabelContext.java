/*
 * Bundles a label with the style cast from its placement and the screen footprint that placement
 * computes.
 */
package com.renvinor.renderer;

import com.renvinor.geometry.MapPos;
import com.renvinor.element.AbstractLabel;
import com.renvinor.style.LabelStyle;

class LabelContext {
	AbstractLabel label;
	LabelStyle style;
	MapPos[] footprint;

	LabelContext(AbstractLabel label) {
		this.label = label;
		this.style = (LabelStyle) label.getPlacement().style;
	}
}
