package com.renvinor.render.mesh;

import com.renvinor.vectortiles.CacheValue;

import java.util.List;

/**
 * Renderers for one visible tile, reused across frames while that tile stays visible.
 */
class TileBatch {
    final List labels;
    final List billboards;

    TileBatch(CacheValue dataTile, List labels, List billboards) {
        this.labels = labels;
        this.billboards = billboards;
    }
}
