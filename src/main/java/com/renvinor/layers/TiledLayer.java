/*
 * Abstract tiled map layer carrying the zoom limits and cache time of its tile source. Subclasses
 * supply tile storage, tile updates against a QuadNode tree, and the preloading state.
 */
package com.renvinor.layers;

import com.renvinor.geometry.MapContext;
import com.renvinor.math.RenderConstants;
import com.renvinor.projection.Projection;
import com.renvinor.renderer.scene.QuadNode;

import java.util.List;

public abstract class TiledLayer extends MapLayer {

	public boolean enabled = true;
	public boolean hidden = false;
	protected int levelOffset = 0;

	protected final int minZoom;
	protected final int maxZoom;
	protected final int cacheTime;
	public final long cacheTimeMillis;

	protected TiledLayer(Projection dataProjection, int minZoom, int maxZoom, int cacheTime) {
		super(dataProjection);
		this.minZoom = minZoom;
		this.maxZoom = maxZoom;
		this.cacheTime = cacheTime;
		this.cacheTimeMillis = cacheTime * RenderConstants.MILLIS_PER_UNIT;
	}

	@Override
	public void setProjection(com.renvinor.projection3.Projection projection) {
		// A new projection drops all current tiles through setTiles(null) and asks for a redraw;
		// the same projection leaves the tiles untouched.
		if (projection != this.projection) {
			this.projection = projection;
			setTiles(null);
			requestRedraw();
		}
	}

	public abstract void setTiles(List tiles);

	public void setEnabled(boolean enabled) {
		// Changing enabled or hidden does not notify the renderer; requestRedraw does that.
		this.enabled = enabled;
	}

	public abstract boolean updateTiles(QuadNode rootNode, List renderers);

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public int getMinZoom() {
		return minZoom;
	}

	public int getMaxZoom() {
		return maxZoom;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isHidden() {
		return hidden;
	}

	public abstract boolean isPreloading();

	public void requestRedraw() {
		// Does nothing while the layer is not attached to a map.
		MapContext map = getMap();
		if (map != null) {
			map.renderer.getRenderer().onLayerChanged(this);
		}
	}

}
