// Stand-in for the physics library's double box.
package dev.ryanhcode.sable.companion.math;

public record BoundingBox3d(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) implements BoundingBox3dc {
    @Override
    public boolean intersects(double x0, double y0, double z0, double x1, double y1, double z1) {
        return minX <= x1 && maxX >= x0 && minY <= y1 && maxY >= y0 && minZ <= z1 && maxZ >= z0;
    }
}
