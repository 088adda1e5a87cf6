/*
 * Shared per-element state: the current zoom and its selected style.
 */
package com.renvinor.element;

import com.renvinor.style.Style;

public class ElementState {
	public int zoom;
	public Style style;
}
