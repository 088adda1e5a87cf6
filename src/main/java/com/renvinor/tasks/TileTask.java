package com.renvinor.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renvinor.geometry.MapContext;
import com.renvinor.geometry.MapTile;

/**
 * A job for one tile of a layer. The tile id (layer id + tile id) is marked in
 * the map's tile set while the job is pending.
 */
public abstract class TileTask implements Task {
	protected final MapTile tile;
	protected final long tileId;
	protected final MapContext mapContext;

	protected TileTask(MapTile tile, MapContext mapContext, long layerId) {
		this.tile = tile;
		this.mapContext = mapContext;
		this.tileId = layerId + tile.id;
		mapContext.tileSet.add(tileId);
	}

	public boolean isReady() {
		return true;
	}

	public void run() {
	}

	public void cancel() {
		mapContext.tileSet.remove(tileId);
	}

	/**
	 * Clears the pending mark and asks for a new frame.
	 */
	protected void complete() {
		mapContext.tileSet.remove(tileId);
		mapContext.renderer.getRenderer().requestRedraw();
	}

	/**
	 * Decodes the compressed tile unscaled and queues it for texture upload.
	 */
	protected void decodeBitmap(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bitmap != null) {
			mapContext.tileTextureCache.queueTile(tileId, bitmap);
		}
	}
}
