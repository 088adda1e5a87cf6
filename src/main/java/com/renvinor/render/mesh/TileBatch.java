package com.renvinor.render.mesh;

import com.renvinor.tiles.DataTile;

import java.util.List;

/**
 * Renderers for one visible tile, reused across frames while that tile stays visible.
 */
class TileBatch {
    final List labels;
    final List billboards;

    TileBatch(DataTile dataTile, List labels, List billboards) {
        this.labels = labels;
        this.billboards = billboards;
    }
}
