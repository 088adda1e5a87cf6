package com.renvinor.style;

import java.util.ArrayList;
import java.util.List;

/**
 * Styles by zoom level. A style set made from one style uses it at every zoom.
 */
public class StyleSet {
	private final List<StyleEntry> entries = new ArrayList<StyleEntry>();

	public StyleSet(Style style) {
		entries.add(new StyleEntry(0, style));
	}

	/**
	 * The style of the entry with the greatest zoom not above the given one,
	 * or null below the first entry.
	 */
	public Style getZoomStyle(int zoom) {
		Style style = null;
		for (StyleEntry entry : entries) {
			if (entry.zoom <= zoom) {
				style = entry.style;
			}
		}
		return style;
	}

	public List getEntries() {
		return entries;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof StyleSet)) {
			return false;
		}
		List<StyleEntry> other = ((StyleSet) obj).entries;
		if (other.size() != entries.size()) {
			return false;
		}
		for (int i = 0; i < entries.size(); i++) {
			if (other.get(i).zoom != entries.get(i).zoom || other.get(i).style != entries.get(i).style) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		return entries.size() == 0 ? 0 : System.identityHashCode(entries.get(0).style);
	}
}
