/*
 * Builds on PanoramaGL's PLView to show a panorama from asset images named in the launching
 * Intent. onContentViewCreated wraps the GL view in an inflated layout with a type spinner and
 * zoom controls, each wired to a listener that gets this activity. onCreate installs a
 * PanoramaListener. loadPanorama builds either a six-face cubic panorama or a spherical one and
 * blends it in.
 */
package com.ralvivik.mobile.portal.pages;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.panoramagl.PLView;
import com.panoramagl.PLCubicPanorama;
import com.panoramagl.PLIPanorama;
import com.panoramagl.PLImage;
import com.panoramagl.PLSphericalPanorama;
import com.panoramagl.enumerations.PLCubeFaceOrientation;
import com.panoramagl.transitions.PLTransitionBlend;
import com.ralvivik.mobile.portal.R;

import sama.framework.assets.AssetUtils;

public class PanoramaActivity extends PLView {

	Spinner spinner;
	ZoomControls zoomControls;

	/**
	 * Type 0 builds a cube from six extras (forwardImage, backImage, leftImage, rightImage,
	 * upImage, downImage), and type 2 builds a sphere from sphericalImage. Any other type leaves
	 * panorama null, so nothing new is shown.
	 */
	void loadPanorama(final int type) {
		try {
			getApplicationContext();
			// The view is locked while the panorama is built and swapped, and unlocked at the end
			// of the try block.
			setLocked(true);
			final Intent intent = getIntent();
			PLIPanorama panorama = null;
			switch (type) {
			case 0:
				final PLCubicPanorama panoramaCube = new PLCubicPanorama();
				panoramaCube.setImage(new PLImage(AssetUtils.loadBitmap(intent.getStringExtra("forwardImage"), getAssets()),false), PLCubeFaceOrientation.PLCubeFaceOrientationFront);
				panoramaCube.setImage(new PLImage(AssetUtils.loadBitmap(intent.getStringExtra("backImage"), getAssets()),false), PLCubeFaceOrientation.PLCubeFaceOrientationBack);
				panoramaCube.setImage(new PLImage(AssetUtils.loadBitmap(intent.getStringExtra("leftImage"), getAssets()),false), PLCubeFaceOrientation.PLCubeFaceOrientationLeft);
				panoramaCube.setImage(new PLImage(AssetUtils.loadBitmap(intent.getStringExtra("rightImage"), getAssets()),false), PLCubeFaceOrientation.PLCubeFaceOrientationRight);
				panoramaCube.setImage(new PLImage(AssetUtils.loadBitmap(intent.getStringExtra("upImage"), getAssets()),false), PLCubeFaceOrientation.PLCubeFaceOrientationUp);
				panoramaCube.setImage(new PLImage(AssetUtils.loadBitmap(intent.getStringExtra("downImage"), getAssets()),false), PLCubeFaceOrientation.PLCubeFaceOrientationDown);
				panorama = panoramaCube;
				break;

			case 2:
				final Bitmap img = AssetUtils.loadBitmap(intent.getStringExtra("sphericalImage"), getAssets());
				final PLSphericalPanorama sphericalPanorama = new PLSphericalPanorama();
				sphericalPanorama.setImage(new PLImage(img,false));
				panorama = sphericalPanorama;
				break;
			}
			
			if (panorama != null) {
				// The camera's starting direction is set with lookAt(0, 170) before reset() and
				// the blend transition to the new panorama.
				panorama.getCamera().lookAt(0.0F, 170.0F);
				reset();		
				startTransition(new PLTransitionBlend(2.0F),panorama);
			}
			setLocked(false);
		} catch (Throwable e) {
			// Any Throwable, including an OutOfMemoryError from decoding large bitmaps, is caught
			// and shown as a short toast with its text.
			Toast.makeText(getApplicationContext(), "Error: " + e, Toast.LENGTH_SHORT).show();
		}

	}

	void showLoading(final boolean show) {
		// The visibility change is posted to the UI thread, so this method may be called from any
		// thread.
		runOnUiThread(new LoadingVisibilityTask(this,show));

	}

	@Override
	protected View onContentViewCreated(View panorama) {
		ViewGroup main = (ViewGroup) getLayoutInflater().inflate(R.layout.panorama_activity, null);
		// The GL view is inserted at index 0, so it is drawn beneath the spinner and zoom controls
		// from the layout.
		main.addView(panorama, 0);
		// Spinner
		spinner = (Spinner) main.findViewById(R.id.spinner_panorama_type);
		final ArrayAdapter<CharSequence> spinner_adapter = ArrayAdapter.createFromResource(this, R.array.panorama_types, android.R.layout.simple_spinner_item);
		spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinner_adapter);
		spinner.setOnItemSelectedListener(new PanoramaTypeSelectedListener(this));
		// Zoom controls
		zoomControls = (ZoomControls) main.findViewById(R.id.zoom_controls);
		zoomControls.setOnZoomInClickListener(new ZoomInClickListener(this));
		zoomControls.setOnZoomOutClickListener(new ZoomOutClickListener(this));
		// parent & return
		return super.onContentViewCreated(main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener is registered after super.onCreate has set up the PLView.
		setListener(new PanoramaListener(this));
	}

}
