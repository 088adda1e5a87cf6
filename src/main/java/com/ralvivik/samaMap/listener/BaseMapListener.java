package com.ralvivik.samaMap.listener;

import com.ralvivik.samaMap.DefaultMapListener;
import com.ralvivik.samaMap.MapMode;
import com.ralvivik.samaMap.TransparentMapAdvancePortlet;
import com.ralvivik.samaMap.map.MarkerLabel;
import com.renvinor.callout.MapEventListener;
import com.renvinor.element.VectorElement;

/**
 * The map page's map listener: a long click opens the page's menu, a click in route mode picks a
 * route point, and a tap on a marker's label selects the marker's id.
 */
public abstract class BaseMapListener extends MapEventListener {
	private final PickClickListener pickListener;
	private final DefaultMapListener defaultListener;
	/** Whether the last element click was taken by an element. */
	protected boolean consumed;

	public BaseMapListener(PickClickListener pickListener, DefaultMapListener defaultListener) {
		this.pickListener = pickListener;
		this.defaultListener = defaultListener;
	}

	public abstract void onMapLongClicked(double x, double y);

	public abstract void onMarkerSelected(int id);

	@Override
	public void onMapClick(double x, double y, boolean longClick) {
		if (longClick) {
			onMapLongClicked(x, y);
		} else if (TransparentMapAdvancePortlet.portletState == MapMode.ROUTE) {
			defaultListener.onMapClick(pickListener, x, y);
		}
	}

	@Override
	public void onElementClick(VectorElement element, double x, double y, boolean longClick) {
		consumed = element != null && element.getLabel() != null;
	}

	@Override
	public void onElementTouch(VectorElement element, boolean enter) {
		if (element.getLabel() instanceof MarkerLabel) {
			onMarkerSelected(((MarkerLabel) element.getLabel()).getId());
		}
	}
}
