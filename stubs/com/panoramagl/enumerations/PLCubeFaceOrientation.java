/*
 * Stand-in for PanoramaGL's cube face orientations.
 */
package com.panoramagl.enumerations;

public enum PLCubeFaceOrientation {
	PLCubeFaceOrientationFront,
	PLCubeFaceOrientationBack,
	PLCubeFaceOrientationLeft,
	PLCubeFaceOrientationRight,
	PLCubeFaceOrientationUp,
	PLCubeFaceOrientationDown
}
