/*
 * Precomputes a 3D segment's endpoints, its length, a unit direction and a unit normal. The normal
 * is the cross product of the direction with the frame vector.
 */
package com.renvinor.element;

import com.renvinor.geometry.Point3D;
import com.renvinor.geometry.Vector3D;

public class Segment {
	public final double startX;
	public final double startY;
	public final double startZ;
	public final double endX;
	public final double endY;
	public final double endZ;
	public final float dirX;
	public final float dirY;
	public final float dirZ;
    public final float normalX;
    public final float normalY;
    public final float normalZ;
    public final double length;
    public final Vector3D frame;
    
    public Segment(Point3D start, Point3D end, Vector3D frame) {
    	double dx = end.x - start.x;
    	double dy = end.y - start.y;
    	double dz = end.z - start.z;
        // n = d × frame. Example: d = (1,0,0) and frame = (0,0,1) give n = (0,-1,0).
        double nx = frame.z * dy - frame.y * dz;
        double ny = frame.x * dz - frame.z * dx;
        double nz = frame.y * dx - frame.x * dy;
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Holds the length of n, which is used below to normalize it.
        double invLength = Math.sqrt(nx * nx + ny * ny + nz * nz);

    	this.startX = start.x;
    	this.startY = start.y;
    	this.startZ = start.z;
    	this.endX = end.x;
    	this.endY = end.y;
    	this.endZ = end.z;
    	this.length = length;
    	this.frame = frame;
        // A zero-length segment divides 0 by 0 and gives a NaN direction. A frame parallel to the
        // segment gives a NaN normal the same way.
        this.dirX = (float)(dx / length);
        this.dirY = (float)(dy / length);
        this.dirZ = (float)(dz / length);
        this.normalX = (float)(nx / invLength);
        this.normalY = (float)(ny / invLength);
        this.normalZ = (float)(nz / invLength);
    }
}
