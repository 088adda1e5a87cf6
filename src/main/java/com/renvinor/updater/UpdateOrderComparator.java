/*
 * Orders labels for placement in a priority queue: labels whose style is ready come first, then
 * higher style priority, then labels that were already placed. The labels polled earliest are the
 * first to be placed.
 */
package com.renvinor.updater;

import com.renvinor.element.AbstractLabel;
import com.renvinor.style.LabelStyle;

import java.util.Comparator;

class UpdateOrderComparator implements Comparator {

	final ElementUpdateThread owner;
	
	UpdateOrderComparator(ElementUpdateThread owner) {
		this.owner = owner;
	}
	
	public int compareEntries(AbstractLabel cur, AbstractLabel obj) {
		int result;
		LabelStyle curRanking = (LabelStyle) cur.getPlacement().style;
		LabelStyle objRanking = (LabelStyle) obj.getPlacement().style;
		
		/*
		 * Labels whose style is ready come first.
		 */
		int curHoverIndex = (curRanking != null && curRanking.ready) ? 1 : 0;
		int objHoverIndex = (objRanking != null && objRanking.ready) ? 1 : 0;
		
		// Example: cur is ready (1) and obj is not (0), giving 0 - 1 = -1, so cur sorts before
		// obj.
		result = objHoverIndex - curHoverIndex;
		if (result == 0) {
			/* Then by style priority, higher first. */
			int curStyleIndex = (curRanking != null) ? curRanking.priority : 0;
			// A label without a style counts as priority 0.
			int objStyledIndex = (objRanking != null) ? objRanking.priority : 0;
			
			result = objStyledIndex - curStyleIndex;
			if (result == 0) {
				/**
				 * And, the last, previously visible ones first.
				 */
				int objVisibleIndex = obj.getPlacement().ready ? 1 : 0;
				int curVisibleIndex = cur.getPlacement().ready ? 1 : 0;
				
				// Labels equal on all three criteria give 0, and the queue then sets no fixed
				// order between them.
				result = objVisibleIndex - curVisibleIndex;
			}
		}
		
		return result;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		AbstractLabel cur = (AbstractLabel) lhs;
		AbstractLabel obj = (AbstractLabel) rhs;
		
		return compareEntries(cur, obj);
	}
}
