/*
 * State of an attached NMLModel: the mesh, the node map, the attach point and the full transform
 * built by buildTransform, all held in final references.
 */
package com.renvinor.element;

import com.renvinor.geometry.Point3D;
import com.renvinor.render.RenderGroup;

import java.util.Map;

public class NMLModelData extends ElementState {
	public final RenderGroup mesh;
	public final Map nodeMap;
	public final Point3D mapPos;
	public final double[] matrix;

	public NMLModelData(RenderGroup mesh, Map nodeMap, Point3D mapPos, double[] matrix) {
		this.mesh = mesh;
		this.nodeMap = nodeMap;
		this.mapPos = mapPos;
		this.matrix = matrix;
	}
}
