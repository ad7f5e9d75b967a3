// Stand-in for the physics library's propeller actor: pushes the ship it sits on.
package dev.ryanhcode.sable.api.block.propeller;

import dev.ryanhcode.sable.api.physics.force.ForceGroup;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.world.phys.Vec3;

public interface BlockEntitySubLevelPropellerActor {
    BlockEntityPropeller getPropeller();

    default void applyForces(ServerSubLevel level, Vec3 dir, double efficiency) {
        level.queueForce(ForceGroup.PROPULSION, dir.scale(efficiency));
    }
}
