/*
 * An empty package-private class that holds no state or behaviour.
 */
package com.renvinor.render.mesh;

class LayerPlaceholder {
}
