/*
 * Preset OpenStreetMap text attribution with fixed scale and offsets.
 */
package com.renvinor.attribution;

public class OsmAttribution extends Attribution {
    public OsmAttribution() {
        super("© OpenStreetMap", 0.975f, -1f, 0.4f);
    }
}
