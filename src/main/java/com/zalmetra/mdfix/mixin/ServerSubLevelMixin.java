package com.zalmetra.mdfix.mixin;

import com.zalmetra.mdfix.config.MDFixConfig;
import com.zalmetra.mdfix.util.PropellerSafetyHelper;

import dev.ryanhcode.sable.api.physics.force.ForceGroup;
import dev.ryanhcode.sable.api.physics.force.QueuedForceGroup;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin into {@link ServerSubLevel} to:
 *
 * <ul>
 *   <li>Register the sublevel with {@link PropellerSafetyHelper} on construction.</li>
 *   <li>Discard all queued force groups during the post-spawn grace period.</li>
 * </ul>
 */
@Mixin(value = ServerSubLevel.class, remap = false)
public abstract class ServerSubLevelMixin {

    @Shadow
    private Object2ObjectMap<ForceGroup, QueuedForceGroup> queuedForceGroups;

    /**
     * Registers at RETURN so the helper sees a fully constructed sublevel.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void mdfix$onInit(
            ServerLevel level,
            int minChunkHeight,
            int maxChunkHeight,
            Pose3d pose,
            CallbackInfo ci
    ) {
        PropellerSafetyHelper.onSubLevelCreated((ServerSubLevel)(Object)this);
    }

    /**
     * At the HEAD of {@code applyQueuedForces} we check if this sublevel is
     * in a grace period. If so, we clear the queued force groups before they
     * are applied.
     */
    @Inject(
            method = "applyQueuedForces",
            at = @At("HEAD")
    )
    private void mdfix$guardEarlyForces(
            SubLevelPhysicsSystem physicsSystem,
            RigidBodyHandle handle,
            double timeStep,
            CallbackInfo ci
    ) {
        ServerSubLevel self = (ServerSubLevel)(Object)this;
        // With the fix disabled, forces are applied normally even during the grace period.
        if (!MDFixConfig.fixPropellerLaunchGlitch()) return;
        if (!PropellerSafetyHelper.isInGracePeriod(self)) return;

        // During the grace period all queued force groups are discarded,
        // regardless of their source.
        if (queuedForceGroups != null) {
            // Clearing at HEAD means this tick applies no queued forces at all, including ones not
            // from propellers; forces queued later are kept only once the grace period ends.
            queuedForceGroups.clear();
        }
    }
}
