// Stand-in for the physics library's server ship: user data, split origin and queued forces.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.api.physics.force.ForceGroup;
import dev.ryanhcode.sable.api.physics.force.QueuedForceGroup;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class ServerSubLevel extends SubLevel {
    private Object2ObjectMap<ForceGroup, QueuedForceGroup> queuedForceGroups = new Object2ObjectOpenHashMap<>();
    private CompoundTag userDataTag;
    private UUID splitFromSubLevel;

    public ServerSubLevel(ServerLevel level, int minChunkHeight, int maxChunkHeight, Pose3d pose) {
        super(level, pose);
    }

    @Override
    public ServerLevel getLevel() { return (ServerLevel) level; }

    public CompoundTag getUserDataTag() { return userDataTag; }
    public void setUserDataTag(CompoundTag tag) { userDataTag = tag; }
    public UUID getSplitFromSubLevel() { return splitFromSubLevel; }
    public void setSplitFromSubLevel(UUID parent) { splitFromSubLevel = parent; }

    public void queueForce(ForceGroup group, Vec3 force) {
        queuedForceGroups.computeIfAbsent(group, g -> new QueuedForceGroup()).add(force);
    }

    public int queuedForceCount() { return queuedForceGroups.size(); }

    /** Applies every queued force to the body for one step, then forgets them. */
    public void applyQueuedForces(SubLevelPhysicsSystem physicsSystem, RigidBodyHandle handle, double timeStep) {
        for (QueuedForceGroup group : queuedForceGroups.values()) {
            handle.applyLinearImpulse(group.total().scale(timeStep));
        }
        queuedForceGroups.clear();
    }
}
