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
 * Renderer contract for the map view. As a GLSurfaceView.Renderer it also receives the view's
 * surface-created, surface-changed and per-frame callbacks on the GL thread.
 */
public interface MapRenderer
extends GLSurfaceView.Renderer {
    public GLSurfaceView getSurfaceView();
    
    public void setSurfaceView(GLSurfaceView view);
    
    public void startAnimation();
    
    public void stopAnimation();
    
    public void setController(Projection controller);
    
    /**
     * RendererManager.getCamera dereferences this result directly, so it must not be null once the
     * renderer is built.
     */
    public Projection getController();

    public void setEnabled(boolean enabled);
    
    public void requestRedraw();
    
    public void updateFrame();
    
    public void drawFrame(Point3D _state, Collection _pendingTransitionList, Rect _frameRect, int _transitionTime, int _backgroundColor, boolean _beginPass, boolean _endPass, boolean primary, int loadAnimMode);
    
    public void clearCache();
    
    public void invalidateView();
    
    public void releaseResources();

    /**
     * The camera is given as an eye position, a target point and an up vector, the same three
     * vectors the stereo renderer passes to its look-at matrix.
     */
    public void setCamera(double _eyeX, double _eyeY, double _eyeZ, double _targetX, double _targetY, double _targetZ,
                          double _upX, double _upY, double _upZ, boolean postRedraw, boolean isSetup, boolean targetLimit);

    public ViewState getViewport();

    public void moveTo(double x, double y, double z, int durationMS, boolean force);

    public void setZoom(float px);

    public float getZoom();

    public void setTilt(float tilt);

    public float getTilt();

    public void setRotationSpeed(float speed, int lifetime);

    public void setPivot(float x, float y);

    public void setScale(float p1);

    public void setOffset(float offset, float speed);

    public float getOffset();

    public float getScale();

    public VectorElement getOptions();

    public float getRotation();

    public void setSmoothing(float smoothing, int lifetime);

    public void setPanSpeed(float speed, int lifetime);

    public void setZoomSpeed(float speed, int lifetime);

    public void setTiltSpeed(float speed, int lifetime);

    public void setScaleSpeed(float speed, int lifetime);

    public void setEventListener(MapLayer listener);

    public void removeEventListener(MapLayer listener);

    public void setBitmap(Bitmap bitmap);

    public void setOverlayBitmap(Bitmap bitmap);

    public void setFocus(double x, double y, double z, boolean forceSync);

    public MapPos unproject(double x, double y, double z);

    public Vector3D getCenter();

    public Point3D getState();

    public Point3D getLastState();

    public Point3D getStateAt(double _transitionTime, double _delta, boolean newState);

    public void resetView();

    public boolean handleTouch(MotionEvent event);

    public Point3D captureState(double eyeX, double eyeY, int capturedWidth, int capturedHeight, boolean blend);

    public void onLayerChanged(MapLayer layer);

    public void onLayerElementsChanged(AbstractLayer layer);

    public void refreshLayer(AbstractLayer layer);

    public void layerChanged(VectorTileLayer layer);

    public VectorElement getDraggedElement();
}
