// Stand-in for the physics library's queued forces of one group, summed.
package dev.ryanhcode.sable.api.physics.force;

import net.minecraft.world.phys.Vec3;

public class QueuedForceGroup {
    private Vec3 total = Vec3.ZERO;

    public void add(Vec3 force) { total = total.add(force); }
    public Vec3 total() { return total; }
}
