package com.renvinor.vectortiles;

import com.renvinor.geometry.Bounds;
import com.renvinor.geometry.RawData;
import com.renvinor.renderer.scene.QuadNode;

/**
 * Decodes raw tile data into a tile. The data of tile may serve the deeper
 * target node; uv gives the part of tile that target covers.
 */
public interface TileFactory {
	CacheValue createTile(QuadNode tile, RawData data, QuadNode target, Bounds uv);
}
