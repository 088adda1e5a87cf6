/*
 * Bundles one frame's camera values and matrices into an immutable snapshot. The constructor
 * stores the given arrays as they are and derives the frustum from the projection and model-view
 * data.
 */
package com.renvinor.geometry;

import com.renvinor.math.Frustum;

/**
 * Immutable snapshot of the camera, taken by the renderer for a frame.
 */
public class ViewState {
	public final Point3D eye, target, cameraPos;
	public final Vector3D cameraRight;
	public final float zoom, scale, rotation;
	/** Model-view-projection and billboard matrices (4x4, column-major). */
	public final double[] mvpMatrix, billboardMatrix;
	/** The view frustum. */
	public final Frustum frustum;
	public final float[] projectionData;
	public final double[] modelViewData;
	public final double[] viewProjectionData;

	/**
	 * The matrix arrays are kept by reference, so a caller that changes an array after
	 * construction changes this snapshot too.
	 */
	public ViewState(Point3D eye, Point3D target, Point3D cameraPos, Vector3D cameraRight, float zoom, float scale,
			float rotation, double[] mvpMatrix, double[] billboardMatrix, float[] projectionData,
			double[] modelViewData, double[] viewProjectionData) {
		this.eye = eye;
		this.target = target;
		this.cameraPos = cameraPos;
		this.cameraRight = cameraRight;
		this.zoom = zoom;
		this.scale = scale;
		this.rotation = rotation;
		this.mvpMatrix = mvpMatrix;
		this.billboardMatrix = billboardMatrix;
		this.projectionData = projectionData;
		this.modelViewData = modelViewData;
		this.viewProjectionData = viewProjectionData;
		// Built last, from projectionData and modelViewData. It is computed once here, so later
		// changes to those arrays do not update the frustum.
		this.frustum = new Frustum(projectionData, modelViewData);
	}
}
