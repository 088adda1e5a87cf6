/*
 * Serves as its own vector tile data source and decoder, for tests. loadTileData records the
 * tile's zoom/x/y name and returns that name's bytes as the tile data. createTile decodes the
 * bytes back into the name and builds one layer with a square line and one with a centre marker,
 * both named by it. getMaxDataLevel reports 2, and the renderer test expects that zoom 3 tiles
 * load only their level 2 parents. The listener methods are empty, so no listener is ever
 * notified.
 */
package com.renvinor;

import android.graphics.Bitmap;

import com.renvinor.element.Line;
import com.renvinor.element.Marker;
import com.renvinor.elements.Listenable;
import com.renvinor.elements.Listener;
import com.renvinor.geometry.Bounds;
import com.renvinor.geometry.MapPos;
import com.renvinor.geometry.MapTile;
import com.renvinor.geometry.RawData;
import com.renvinor.layers.InteractiveLayer;
import com.renvinor.layers.SimpleLayer;
import com.renvinor.layers.VectorTileLayer;
import com.renvinor.projection.Projection;
import com.renvinor.renderer.scene.QuadNode;
import com.renvinor.style.LineStyle;
import com.renvinor.style.MarkerStyle;
import com.renvinor.style.StyleSet;
import com.renvinor.vectortiles.CacheValue;
import com.renvinor.vectortiles.TileFactory;

import java.util.Arrays;
import java.util.TreeSet;

/**
 * A vector tile source and its decoder: a tile's data is its name; it becomes a square line
 * inside the tile and a marker at the tile's centre, named by the data.
 */
public class NamedTiles extends VectorTileLayer implements Listenable, TileFactory {
	/**
	 * Sorted names of every tile whose data was loaded; repeat loads collapse into one entry.
	 */
	final TreeSet<String> requested = new TreeSet<String>();

	public NamedTiles(Projection projection) {
		super(projection, 0, 4, 100);
		// Wires this instance in as both source and factory, so loadTileData and createTile run
		// here.
		dataSource = this;
		tileFactory = this;
	}

	public int getMaxDataLevel() {
		return 2;
	}

	public RawData loadTileData(MapTile tile) {
		String name = tile.zoom + "/" + tile.x + "/" + tile.y;
		requested.add(name);
		// Encoded and, in createTile, decoded with the platform charset, so "2/1/1" comes back
		// unchanged.
		return new RawData(name.getBytes());
	}

	public void addListener(Listener listener) {
	}

	public void removeListener(Listener listener) {
	}

	public CacheValue createTile(final QuadNode tile, RawData data, QuadNode target, Bounds uv) {
		String name = new String(data.getData());
		// A quarter of the tile on each side is cut off, e.g. a tile from 0 to 400 gives a square
		// from 100 to 300.
		double dx = (tile.maxX - tile.minX) / 4, dy = (tile.maxY - tile.minY) / 4;
		// The layer takes the data projection and is then set to this layer's projection.
		SimpleLayer lines = new SimpleLayer(getDataProjection());
		lines.setProjection(getProjection());
		// Five points, the last repeating the first, so the outline is closed.
		Line square = new Line(Arrays.asList(new MapPos(tile.minX + dx, tile.minY + dy), new MapPos(tile.maxX - dx, tile.minY + dy),
				new MapPos(tile.maxX - dx, tile.maxY - dy), new MapPos(tile.minX + dx, tile.maxY - dy), new MapPos(tile.minX + dx, tile.minY + dy)),
				null, new StyleSet(LineStyle.builder().setWidth(0.02f).build()), name);
		lines.addElement(square);
		square.setZoom(tile.zoom);
		lines.setElements(Arrays.asList(square));
		InteractiveLayer markers = new InteractiveLayer(getDataProjection());
		markers.setProjection(getProjection());
		Marker centre = new Marker(new MapPos(tile.centerX, tile.centerY), null, MarkerStyle.builder()
				.setBitmap(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)).setSize(0.2f).build(), name) {
			{
				// The marker takes the tile's id.
				id = tile.id;
			}
		};
		markers.addElement(centre);
		centre.setZoom(tile.zoom);
		markers.setElements(Arrays.asList(centre));
		// The line layer goes in the first list and the marker layer in the second.
		return new CacheValue(Arrays.asList(lines), Arrays.asList(markers));
	}
}
