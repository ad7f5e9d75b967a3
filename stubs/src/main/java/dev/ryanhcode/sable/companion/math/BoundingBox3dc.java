// Stand-in for the physics library's read-only double box.
package dev.ryanhcode.sable.companion.math;

public interface BoundingBox3dc {
    boolean intersects(double minX, double minY, double minZ, double maxX, double maxY, double maxZ);
}
