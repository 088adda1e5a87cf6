/*
 * Hash key for a quadtree node with an x/y offset and scale; two keys match only when id, node by
 * QuadNode.equals and all three floats are equal.
 */
package com.renvinor.renderer.scene;

public class NodeKey {
    
    final public long id;
    final public QuadNode node;
    final public float offsetX;
    final public float offsetY;
    final public float scale;

    /**
     * Equal to the five-argument form with offsets 0, 0 and scale 1.
     */
    public NodeKey(long id, QuadNode node) {
        this.id = id;
        this.node = node;
        this.offsetX = 0;
        this.offsetY = 0;
        this.scale = 1;
    }

    public NodeKey(long id, QuadNode node, float offsetX, float offsetY, float scale) {
        this.id = id;
        this.node = node;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scale = scale;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || getClass() != other.getClass()) {
            return false;
        } else {
            NodeKey key = (NodeKey)other;
            // node must be non-null on this key, since equals and hashCode both call into it.
            return this.id == key.id
                    && this.node.equals(key.node)
                    && this.offsetX == key.offsetX
                    && this.offsetY == key.offsetY
                    && this.scale == key.scale;
        }
    }

    @Override
    public int hashCode() {
        // A weighted sum of fields in which the long id is cut to its low 32 bits.
        return (int)id + 3 * node.hashCode() + 5 * Float.floatToIntBits(offsetX) + 7 * Float.floatToIntBits(offsetY) + 11 * Float.floatToIntBits(scale);
    }
}
