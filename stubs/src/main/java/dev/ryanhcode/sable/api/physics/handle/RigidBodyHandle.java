// Stand-in for the physics library's body handle: here moving the ship's pose directly.
package dev.ryanhcode.sable.api.physics.handle;

import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.world.phys.Vec3;

public class RigidBodyHandle {
    private final SubLevel subLevel;

    public RigidBodyHandle(SubLevel subLevel) {
        this.subLevel = subLevel;
    }

    public void applyLinearImpulse(Vec3 impulse) {
        subLevel.logicalPose().position().add(impulse.x, impulse.y, impulse.z);
    }
}
