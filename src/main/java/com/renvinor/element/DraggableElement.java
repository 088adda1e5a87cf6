/*
 * Lets a user drag a marker across the map with one finger. startDrag hit-tests the touch against
 * the marker's on-screen size and records the touch's offset from the marker. It then registers a
 * DragTouchListener on the map settings and notifies the listener. That touch listener calls
 * dragTo for each move, which converts the screen point back to a data position. It then calls
 * endDrag, which unregisters the callback and clears the drag state. An ElementListener can veto
 * individual positions and receives start and end callbacks.
 */
package com.renvinor.element;

import com.renvinor.callout.BalloonRenderer;
import com.renvinor.callout.ElementListener;
import com.renvinor.geometry.Bounds;
import com.renvinor.geometry.MapContext;
import com.renvinor.geometry.MapPos;
import com.renvinor.geometry.Point3D;
import com.renvinor.layers.MapLayer;
import com.renvinor.math.MathUtils;
import com.renvinor.renderer.MapRenderer;
import com.renvinor.style.MarkerStyle;

public class DraggableElement extends Marker {
    private DragTouchListener touchHandler;
    protected ElementListener listener;
    private volatile boolean dragging;
    private double offsetX, offsetY;

    final void dragTo(float x, float y) {
        final MapLayer mapLayer = getLayer();
        final MapContext map = mapLayer != null ? mapLayer.getMap() : null;
        final MapRenderer mr = map != null ? map.renderer.getRenderer() : null;
        if (mr == null) {
            return;
        }
        // The stored offset is added so the marker keeps the same relation to the finger as when
        // the drag began, rather than jumping its center under the touch.
        Point3D loc = mr.screenToPoint(x + offsetX, y + offsetY, true);
        // Screen point to 3D point, then to geographic coordinates through the renderer's
        // projection, then to the layer's data projection.
        MapPos pos = mapLayer.getDataProjection().projectPoint(mr.getController().getProjection().toGeo(loc));
        
        // clamp position to the projection bounds
         Bounds bounds = mapLayer.getDataProjection().getBounds();
         // Positions past the projection bounds are pinned to the nearest edge on each axis.
         pos = new MapPos(MathUtils.clamp(pos.x, bounds.left, bounds.right),
         MathUtils.clamp(pos.y, bounds.bottom, bounds.top));

        // A listener can reject a position: onDragFilter returning false leaves the marker
        // where it is.
        if (listener != null) {
            if (listener.onDragFilter(this, pos)) {
                setPosition(pos);
            }
        } else {
            setPosition(pos);
        }
    }

    final void endDrag() {
        final MapLayer mapLayer = getLayer();
        final MapContext map = mapLayer != null ? mapLayer.getMap() : null;
        if (map != null) {
            map.settings.removeTouchCallback(touchHandler);
            touchHandler = null;
        }

        if (listener != null) {
            listener.onDragEnd(this);
        }

        // Offsets and the dragging flag are reset so the next startDrag begins from a clean state.
        offsetX = 0;
        offsetY = 0;
        dragging = false;
    }

    public boolean startDrag(float x, float y) {
        // A drag in progress is not started again, so its moves reach its DragTouchListener.
        if (dragging) {
            return false;
        }

        final MapLayer mapLayer = getLayer();
        final MapContext map = mapLayer != null ? mapLayer.getMap() : null;
        final MapRenderer mr = map != null ? map.renderer.getRenderer() : null;
        if (mr == null) {
            return false;
        }

        // The marker's data position is unprojected and turned into a 3D point, then into screen
        // coordinates for the hit test.
        Point3D vec = mr.getController().getProjection().toPoint(
                mapLayer.getDataProjection().unprojectPoint(getPosition()));
        MapPos pos = mr.toScreen(vec.x, vec.y, vec.z);
        MarkerState state = getMarkerState();
        MarkerStyle style = state != null ? (MarkerStyle) state.style : null;
        // Half-extent of the hit box in screen pixels, for example a style width of 400000 on a
        // 1000 pixel wide surface gives 400000 * 1000 / 500000 / 16 = 50 pixels; without a style
        // the box is empty and no drag starts.
        double width = style != null ? style.size.width
                * mr.getSurfaceView().getWidth()
                / 500000.0F
                / 16.0F : 0;
        double height = style != null ? style.size.height
                * mr.getSurfaceView().getHeight()
                / 500000.0F
                / 16.0F : 0;

        // The touch must fall strictly inside the box on both axes around the marker's screen
        // position.
        if (Math.abs(pos.x - x) < width && Math.abs(pos.y - y) < height) {
            offsetX = pos.x - x;
            offsetY = pos.y - y;
            // Any earlier handler is removed first so only one DragTouchListener is registered for
            // this element.
            if (touchHandler != null) {
                map.settings.removeTouchCallback(touchHandler);
                touchHandler = null;
            }
            touchHandler = new DragTouchListener(this);
            map.settings.addTouchCallback(touchHandler);
            dragging = true;
            if (listener != null) {
                listener.onDragStart(this);
            }
            return true;
        }
        if (map != null) {
            map.settings.removeTouchCallback(touchHandler);
            touchHandler = null;
        }
        return false;
    }

    protected DraggableElement() {
        super((MapPos) null, (BalloonRenderer) null, (MarkerStyle) null,
                (Object) null);
    }
}
