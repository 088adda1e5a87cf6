/*
 * Chooses and builds the active map renderer from the engine settings. The projection mode picks
 * the Projection controller, and the stereo mode picks StereoMapRenderer or MapController to wrap
 * it. If stereo is requested but neither supported 3D display class is present, construction
 * retries with stereo mode 0.
 */
package com.renvinor.renderer;

import com.renvinor.geometry.MapContext;
import com.renvinor.projection.WebMercatorProjection;
import com.renvinor.projection2.GlobeProjection;
import com.renvinor.projection2.MercatorProjection;
import com.renvinor.projection2.Projection;

public class RendererManager {

    private final MapContext engine;
    private MapRenderer renderer;

    public RendererManager(MapContext engine) {
        this.engine = engine;
        // Falls back to the plain renderer when stereo mode is not supported
        if (!initRenderer(engine.settings.getProjectionMode(), engine.settings.getStereoMode()))
        {
            // initRenderer leaves this.renderer untouched when it returns false, so without this
            // retry the field would stay null.
            initRenderer(engine.settings.getProjectionMode(), 0);
        }
    }

    public MapRenderer getRenderer() {
        return this.renderer;
    }

    public Projection createController(int projectionMode) {
        com.renvinor.projection.Projection cosy = this.engine.layers.getProjection();
        // Without a projection of the layers, Web Mercator is the default.
        if (cosy == null) {
            cosy = new WebMercatorProjection();
        }
        return createController(projectionMode, cosy);
    }

    /**
     * Projection mode 1 yields a GlobeProjection and ignores cosy; every other value yields a
     * MercatorProjection built on cosy and the engine settings.
     */
    public Projection createController(int projectionMode, com.renvinor.projection.Projection cosy) {
        switch (projectionMode) {
            case 1:
                return new GlobeProjection();

            default:
                return new MercatorProjection(cosy, this.engine.settings);
        }
    }

    public boolean initRenderer(int projectionMode, int stereoMode) {
        // The controller is created before the stereo check, so a failed stereo attempt discards
        // it and the retry creates another one.
        Projection mapController = createController(projectionMode);
        boolean result = true;
        switch (stereoMode) {
            case 1:
                if (!StereoMapRenderer.hasHtc3D() &&
                        !StereoMapRenderer.hasLgReal3D()) {
                    result = false;
                    break;
                }

                this.renderer = new StereoMapRenderer(this.engine, mapController);

                break;
            default:
                this.renderer = new MapController(this.engine, mapController);
                break;
        }
        return result;
    }

    /**
     * The zoom level the renderer should keep; whole levels when the rounded-zoom option is set.
     */
    public float getZoomLevel(int roundedZoom) {
        float zoom = this.renderer.getZoom();
        // Math.round returns an int that widens back to float, so zoom 12.6 gives 13.0 when
        // roundedZoom is nonzero and 12.6 when it is 0.
        return roundedZoom != 0 ? Math.round(zoom) : zoom;
    }

    public com.renvinor.projection3.Projection getCamera() {
        return this.renderer.getController().getProjection();
    }
}
