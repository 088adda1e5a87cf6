/*
 * Stand-in for PanoramaGL's blend transition: its duration in seconds.
 */
package com.panoramagl.h;

public class f {

	public final float duration;

	public f(float duration) {
		this.duration = duration;
	}
}
