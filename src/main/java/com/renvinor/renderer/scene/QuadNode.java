/*
 * A quadtree tile node with world-space bounds. The root constructor centres the given bounds on
 * an origin at zoom 0; the child constructor takes one quarter of the parent's box, doubles the
 * parent's tile coordinates, raises zoom by one and sets key to parent.key*4+quadrant+1, so root
 * key 0 has children 1 to 4 and quadrant 2 (key 3) has children 13 to 16. Quadrant 0 is the low-x,
 * high-y quarter, 1 high-x high-y, 2 high-x low-y, 3 low-x low-y, so tile y grows as world y
 * falls.
 */
package com.renvinor.renderer.scene;

import com.renvinor.geometry.Bounds;
import com.renvinor.geometry.MapPos;
import com.renvinor.geometry.MapTile;
import com.renvinor.renderer.TileMeshBuilder;

public class QuadNode extends MapTile {
    public final int quadrant;
    public final TileMeshBuilder owner;

    public QuadNode parent;
    public QuadNode child0;
    public QuadNode child1;
    public QuadNode child2;
    public QuadNode child3;

    public final double minX;
    public final double minY;
    public final double maxX;
    public final double maxY;
    public final double centerX;
    public final double centerY;

    public int sizeX;
    public int sizeY;

    public float height;
    /**
     * Neither constructor sets height or bounds, so bounds is null until assigned.
     */
    public ViewFrustumBox bounds;

    public QuadNode(TileMeshBuilder owner, MapPos origin, Bounds bounds, int x, int y, int key) {
        super(x, y, 0, key);
        // -1 marks a root, which has no quadrant and no parent.
        this.quadrant = -1;
        this.owner = owner;
        this.parent = null;
        // Bounds are re-centred on origin plus their midpoint with size kept, e.g. origin x 100,
        // left -10, right 10 and a width of 20 give centerX 100, minX 90, maxX 110.
        this.centerX = origin.x + (bounds.left + bounds.right) * 0.5;
        this.centerY = origin.y + (bounds.bottom + bounds.top) * 0.5;
        this.minX    = centerX - bounds.getWidth() * 0.5;
        this.maxX    = centerX + bounds.getWidth() * 0.5;
        this.minY    = centerY - bounds.getHeight() * 0.5;
        this.maxY    = centerY + bounds.getHeight() * 0.5;
        this.sizeX = 1;
        this.sizeY = 1;
    }

    public QuadNode(TileMeshBuilder owner, QuadNode parent, int quadrant) {
        super(childX(parent.x, quadrant), childY(parent.y, quadrant), parent.zoom + 1, parent.key * 4L + quadrant + 1L);
        this.quadrant = quadrant;
        this.owner = owner;
        this.parent = parent;
        switch (quadrant) {
            case 0:
                this.minX = parent.minX;
                this.minY = parent.centerY;
                this.maxX = parent.centerX;
                this.maxY = parent.maxY;
                break;
            case 1:
                this.minX = parent.centerX;
                this.minY = parent.centerY;
                this.maxX = parent.maxX;
                this.maxY = parent.maxY;
                break;
            case 2:
                this.minX = parent.centerX;
                this.minY = parent.minY;
                this.maxX = parent.maxX;
                this.maxY = parent.centerY;
                break;
            // Covers quadrant 3 and any other value.
            default:
                this.minX = parent.minX;
                this.minY = parent.minY;
                this.maxX = parent.centerX;
                this.maxY = parent.centerY;
        }
        this.centerX = (minX + maxX) * 0.5;
        this.centerY = (minY + maxY) * 0.5;
        this.sizeX = 1;
        this.sizeY = 1;
    }
    
    /**
     * Right-hand quadrants 1 and 2 add one, e.g. parent x 3 in quadrant 2 gives 7; childY adds one
     * for 2 and 3, so y 5 gives 11.
     */
    public static int childX(int x, int quadrant) {
        int childX = 2 * x;
        if (quadrant == 1 || quadrant == 2) {
            childX += 1;
        }
        return childX;
    }

    public static int childY(int y, int quadrant) {
        int childY = 2 * y;
        if (quadrant == 2 || quadrant == 3) {
            childY += 1;
        }
        return childY;
    }
    
    /**
     * Any index besides 0 to 2 returns child3; children start null, as neither constructor sets
     * them.
     */
    public QuadNode getChild(int i) {
        switch (i) {
            case 0:
                return child0;
            case 1:
                return child1;
            case 2:
                return child2;
        }
        return child3;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        QuadNode node = (QuadNode)other;
        // Equality needs super.equals, owners with equal views, and identical bounds and sizes;
        // owner must be non-null.
        return super.equals(other) &&
               this.owner.getView().equals(node.owner.getView()) &&
               this.minX == node.minX &&
               this.minY == node.minY &&
               this.maxX == node.maxX &&
               this.maxY == node.maxY &&
               this.sizeX == node.sizeX &&
               this.sizeY == node.sizeY;
    }

    @Override
    public int hashCode() {
        // Mixes the raw bit patterns of bound values in a long sum, then truncates it to int.
        return (int)(Double.doubleToLongBits(minX) + 2 * Double.doubleToLongBits(minX) + 3 * Double.doubleToLongBits(maxX) + 5 * Double.doubleToLongBits(maxY));
    }
}
