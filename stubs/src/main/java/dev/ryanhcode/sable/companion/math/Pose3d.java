// Stand-in for the physics library's pose: maps plot-local space to world space,
// world = position + orientation * (local - rotationPoint).
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public class Pose3d {
    private final Vector3d position;
    private final Quaterniond orientation;
    private final Vector3d rotationPoint;

    public Pose3d(Vector3d position, Quaterniond orientation, Vector3d rotationPoint) {
        this.position = position;
        this.orientation = orientation;
        this.rotationPoint = rotationPoint;
    }

    public Vector3d position() { return position; }
    public Quaterniond orientation() { return orientation; }
    public Vector3d rotationPoint() { return rotationPoint; }

    public Vec3 transformPosition(Vec3 local) {
        Vector3d v = orientation.transform(new Vector3d(local.x, local.y, local.z).sub(rotationPoint)).add(position);
        return new Vec3(v.x, v.y, v.z);
    }

    public Vec3 transformPositionInverse(Vec3 world) {
        Vector3d v = orientation.transformInverse(new Vector3d(world.x, world.y, world.z).sub(position)).add(rotationPoint);
        return new Vec3(v.x, v.y, v.z);
    }
}
