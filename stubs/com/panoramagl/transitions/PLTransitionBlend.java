/*
 * Stand-in for PanoramaGL's blend transition: its duration in seconds.
 */
package com.panoramagl.transitions;

public class PLTransitionBlend {

	public final float duration;

	public PLTransitionBlend(float duration) {
		this.duration = duration;
	}
}
