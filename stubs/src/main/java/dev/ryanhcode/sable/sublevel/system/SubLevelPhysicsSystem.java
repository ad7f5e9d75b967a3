// Stand-in for the physics library's physics step: each ship applies its queued forces.
package dev.ryanhcode.sable.sublevel.system;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

public class SubLevelPhysicsSystem {
    private final ServerSubLevelContainer container;

    public SubLevelPhysicsSystem(ServerSubLevelContainer container) {
        this.container = container;
    }

    public void tick(double timeStep) {
        for (ServerSubLevel sub : container.getAllSubLevels()) {
            sub.applyQueuedForces(this, new RigidBodyHandle(sub), timeStep);
        }
    }
}
