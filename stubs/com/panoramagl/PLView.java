/*
 * Stand-in for PanoramaGL's PLView (an OpenGL panorama renderer). It renders nothing in 3D: the
 * panorama view is a plain View that shows the loaded image (the front face of a cube, or the
 * sphere's image), scaled by the camera's zoom.
 */
package com.panoramagl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.panoramagl.transitions.PLTransitionBlend;

public class PLView extends Activity {

	private PanoramaView panoramaView;
	private PLViewListener listener;
	private PLIPanorama panorama;
	private PLCamera camera = new PLCamera();
	private boolean locked;
	private final Handler handler = new Handler(Looper.getMainLooper());

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		panoramaView = new PanoramaView(this);
		camera.view = panoramaView;
		setContentView(onContentViewCreated(panoramaView));
	}

	/** The content view to show around the panorama view. */
	protected View onContentViewCreated(View view) {
		return view;
	}

	public void setListener(PLViewListener listener) {
		this.listener = listener;
	}

	/** A locked view takes no zoom. */
	public void setLocked(boolean locked) {
		this.locked = locked;
		camera.locked = locked;
	}

	/** The camera looks ahead again, unzoomed. */
	public void reset() {
		camera.lookAt(0, 0);
		camera.zoom = 1;
		panoramaView.invalidate();
	}

	/** Shows the panorama, blending in over the transition's duration. */
	public void startTransition(PLTransitionBlend transition, PLIPanorama panorama) {
		if (listener != null)
			listener.onLoadStarted(this);
		this.panorama = panorama;
		camera = panorama.getCamera();
		camera.view = panoramaView;
		camera.locked = locked;
		panoramaView.invalidate();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onLoadFinished(PLView.this);
			}
		}, (long) (transition.duration * 1000));
	}

	public PLIPanorama getPanorama() {
		return panorama;
	}

	public PLCamera getCamera() {
		return camera;
	}

	/** Draws the panorama's image over the whole view, zoomed about its centre. */
	class PanoramaView extends View {

		PanoramaView(Context context) {
			super(context);
		}

		protected void onDraw(Canvas canvas) {
			Bitmap image = panorama == null ? null : panorama.getPreview();
			if (image == null)
				return;
			canvas.save();
			canvas.scale(camera.zoom, camera.zoom, getWidth() / 2f, getHeight() / 2f);
			canvas.drawBitmap(image, null, new Rect(0, 0, getWidth(), getHeight()), null);
			canvas.restore();
		}
	}
}
