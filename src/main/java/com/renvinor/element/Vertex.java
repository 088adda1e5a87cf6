/*
 * Stores a world position in double precision plus two float axes read from a 16-element matrix.
 * Elements 0 to 2 become local and elements 4 to 6 become axis; all other elements are ignored.
 */
package com.renvinor.element;

import com.renvinor.geometry.Point3D;

public class Vertex {
	public final double posX;
	public final double posY;
	public final double posZ;
	public final float localX;
	public final float localY;
	public final float localZ;
	public final float axisX;
    public final float axisY;
    public final float axisZ;

	public Vertex(Point3D point, double[] matrix) {
		this.posX = point.x;
		this.posY = point.y;
		this.posZ = point.z;
		this.localX = (float)matrix[0];
		this.localY = (float)matrix[1];
		this.localZ = (float)matrix[2];
        this.axisX = (float)matrix[4];
        this.axisY = (float)matrix[5];
        this.axisZ = (float)matrix[6];
	}
}
