/*
 * The two draw passes, base and overlay, chosen by callers of drawLayer.
 */
package com.renvinor.render.mesh;

public enum LayerType {
    BASE,
    OVERLAY
}
