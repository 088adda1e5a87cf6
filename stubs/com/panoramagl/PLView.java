/*
 * Stand-in for PanoramaGL's PLView (an OpenGL panorama renderer, under the shrunk member names the
 * app uses). It renders nothing in 3D: the panorama view is a plain View that shows the loaded
 * image (the front face of a cube, or the sphere's image), scaled by the camera's zoom.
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

public class PLView extends Activity {

	private PanoramaView panoramaView;
	private PLViewListener listener;
	private y panorama;
	private PLCamera camera = new PLCamera();
	private boolean locked;
	private final Handler handler = new Handler(Looper.getMainLooper());

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		panoramaView = new PanoramaView(this);
		camera.view = panoramaView;
		setContentView(a(panoramaView));
	}

	/** onContentViewCreated: the content view to show around the panorama view. */
	protected View a(View view) {
		return view;
	}

	/** setListener. */
	public void a(PLViewListener listener) {
		this.listener = listener;
	}

	/** setLocked: a locked view takes no zoom. */
	public void c(boolean locked) {
		this.locked = locked;
		camera.locked = locked;
	}

	/** reset: the camera looks ahead again, unzoomed. */
	public void k() {
		camera.b(0, 0);
		camera.zoom = 1;
		panoramaView.invalidate();
	}

	/** startTransition: shows the panorama, blending in over the transition's duration. */
	public void a(com.panoramagl.h.f transition, y panorama) {
		if (listener != null)
			listener.onLoadStarted(this);
		this.panorama = panorama;
		camera = panorama.f();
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

	public y getPanorama() {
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
