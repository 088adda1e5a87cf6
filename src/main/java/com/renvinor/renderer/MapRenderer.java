/*
 * Declares what the map engine needs from a renderer. That covers binding to a GLSurfaceView and a
 * Projection controller, and camera control: position, focus, zoom, tilt, rotation and pivot. It
 * also covers converting between screen and map points, touch input, overlay bitmaps, and
 * callbacks when layers or their elements change. RendererManager builds either a MapController or
 * a StereoMapRenderer and hands it out only as this type, so callers never depend on which one is
 * active.
 */
package com.renvinor.renderer;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.renvinor.geometry.MapPos;
import com.renvinor.geometry.Point3D;
import com.renvinor.geometry.Vector3D;
import com.renvinor.element.VectorElement;
import com.renvinor.layers.MapLayer;
import com.renvinor.layers.AbstractLayer;
import com.renvinor.layers.VectorTileLayer;
import com.renvinor.projection2.Projection;
import com.renvinor.geometry.ViewState;

import java.util.Collection;

/**
 * Extending GLSurfaceView.Renderer means every implementation must also supply onSurfaceCreated,
 * onSurfaceChanged and onDrawFrame, which GLSurfaceView calls on its GL thread.
 */
public interface MapRenderer
extends GLSurfaceView.Renderer {
    public GLSurfaceView getSurfaceView();
    
    public void setSurfaceView(GLSurfaceView view);
    
    public void startAnimation();
    
    public void stopAnimation();
    
    public void setController(Projection controller);
    
    public Projection getController();

    public void setLocked(boolean locked);
    
    public void requestRedraw();
    
    public void updateFrame();
    
    /**
     * The points parameter is a raw Collection, so the compiler checks neither its element type
     * nor any cast an implementation applies to the elements.
     */
    public void zoomToPoints(Point3D target, Collection points, Rect padding, int width, int height, boolean animated, boolean align, boolean hold, int durationMs);
    
    public void clearCache();
    
    public void invalidateView();
    
    public void releaseResources();

    /**
     * Takes the eye position, the target and the up vector as three triples of doubles in that
     * order, followed by three flags.
     */
    public void setCamera(double eyeX, double eyeY, double eyeZ, double targetX, double targetY, double targetZ,
                          double upX, double upY, double upZ, boolean postRedraw, boolean isSetup, boolean targetLimit);

    public ViewState getViewport();

    public void moveTo(double x, double y, double z, int durationMS, boolean force);

    public void setRotation(float rotation);

    public float getZoom();

    public void setTilt(float tilt);

    public float getRotation();

    /**
     * The overloads of setTilt, setZoom and setRotation that take an int duration sit beside the
     * plain setters, while zoomBy, rotateBy and tiltBy take a delta instead of a target value.
     */
    public void setTilt(float tilt, int duration);

    public void setPivot(float x, float y);

    public void setZoom(float zoom);

    public void setOffset(float offset, float speed);

    public float getTilt();

    public VectorElement getSelectedElement();

    public float getAspectRatio();

    public void zoomBy(float delta, int duration);

    public void rotateBy(float delta, int duration);

    public void setZoom(float zoom, int duration);

    public void setRotation(float rotation, int duration);

    public void tiltBy(float delta, int duration);

    public void setEventListener(MapLayer listener);

    public void removeEventListener(MapLayer listener);

    public void setBitmap(Bitmap bitmap);

    public void setOverlayBitmap(Bitmap bitmap);

    public void setFocus(double x, double y, double z, boolean forceSync);

    public MapPos toScreen(double x, double y, double z);

    public Vector3D getCenter();

    public Point3D getCameraPos();

    public Point3D getFocusPoint();

    public Point3D screenToPoint(double x, double y, boolean newState);

    public void resetView();

    public boolean handleTouch(MotionEvent event);

    public Point3D screenToPoint(double x, double y, int width, int height, boolean blend);

    public void onLayerChanged(MapLayer layer);

    public void onLayerElementsChanged(AbstractLayer layer);

    public void refreshLayer(AbstractLayer layer);

    public void layerChanged(VectorTileLayer layer);

    public VectorElement getDraggedElement();
}
