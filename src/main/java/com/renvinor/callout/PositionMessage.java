/*
 * Carries the clicked element and its position in one Message obj, from postElementClick to
 * MapEventHandler's element-click case.
 */
package com.renvinor.callout;

import com.renvinor.element.VectorElement;

/**
 * encapsulates element click message
 */
class PositionMessage
{
	final VectorElement element;
	final double longitude;
	final double latitude;

	PositionMessage(VectorElement element, double longitude, double latitude)
	{
		this.element = element;
		this.longitude = longitude;
		this.latitude = latitude;
	}
}
