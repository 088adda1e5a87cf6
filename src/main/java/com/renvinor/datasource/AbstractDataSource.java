/*
 * Holds the projection and zoom range a data source reports, and a listener list that add and
 * remove change only while holding the list's lock.
 */
package com.renvinor.datasource;

import com.renvinor.projection.Projection;

import java.util.LinkedList;
import java.util.List;

public abstract class AbstractDataSource implements DataSource {
	/**
	 * Both add and remove lock this list. Adding the same listener twice keeps two entries, and
	 * each removal drops only one of them.
	 */
	private final List listeners = new LinkedList();
	protected final Projection projection;
	protected final int minZoom;
	protected final int maxZoom;

	protected AbstractDataSource(final Projection projection, final int minZoom,
			final int maxZoom) {
		this.projection = projection;
		this.minZoom = minZoom;
		this.maxZoom = maxZoom;
	}

	@Override
	public Projection getProjection() {
		return projection;
	}

	@Override
	public void addListener(final DataSourceListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	@Override
	public int getMinZoom() {
		return minZoom;
	}

	@Override
	public void removeListener(final DataSourceListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}

	}

	@Override
	public int getMaxZoom() {
		return maxZoom;
	}
}
