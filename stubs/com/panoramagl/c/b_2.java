/*
 * Stand-in for PanoramaGL's cube face orientations.
 */
package com.panoramagl.c;

public enum b_2 {
	PLCubeFaceOrientationFront,
	PLCubeFaceOrientationBack,
	PLCubeFaceOrientationLeft,
	PLCubeFaceOrientationRight,
	PLCubeFaceOrientationUp,
	PLCubeFaceOrientationDown
}
