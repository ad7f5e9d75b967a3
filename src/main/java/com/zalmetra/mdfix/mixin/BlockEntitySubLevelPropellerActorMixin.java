package com.zalmetra.mdfix.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.zalmetra.mdfix.config.MDFixConfig;
import com.zalmetra.mdfix.util.PropellerSafetyHelper;

import dev.ryanhcode.sable.api.block.propeller.BlockEntityPropeller;
import dev.ryanhcode.sable.api.block.propeller.BlockEntitySubLevelPropellerActor;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Guards against the propeller "launch glitch" on sub-levels.
 *
 * <h3>Fix</h3>
 * We wrap {@code applyForces} (the interface default method in
 * {@link BlockEntitySubLevelPropellerActor}).  When the fix is enabled, forces are only
 * applied if all of the following hold:
 * <ol>
 *   <li><b>Active propeller</b> – the propeller exists and is active.</li>
 *   <li><b>Grace period</b> – the host sub-level is not in its grace period.</li>
 *   <li><b>Position validity</b> – the propeller's block position is considered safe.</li>
 * </ol>
 */
@Mixin(value = BlockEntitySubLevelPropellerActor.class, remap = false)
public interface BlockEntitySubLevelPropellerActorMixin {

    /**
     * Resolved on the implementing class at runtime; it may return null.
     */
    @Shadow BlockEntityPropeller getPropeller();

    /**
     * Wraps the whole default method so the original can be skipped without calling it.
     */
    @WrapMethod(method = "applyForces")
    default void mdfix$guardPropellerForces(
            ServerSubLevel level,
            Vec3 dir,
            double efficiency,
            Operation<Void> original) {

        // With the fix disabled the original runs with no extra checks.
        if (!MDFixConfig.fixPropellerLaunchGlitch()) {
            original.call(level, dir, efficiency);
            return;
        }

        final BlockEntityPropeller propeller = this.getPropeller();
        // An inactive or missing propeller gives no force, even though the original would have
        // been called.
        if (propeller == null || !propeller.isActive()) {
            return;
        }

        // ── 1. Grace-period gate ──────────────────────────────────────────────
        if (PropellerSafetyHelper.isInGracePeriod(level)) {
            // Forces are dropped for this call only; they resume once the grace period ends.
            return;
        }

        // ── 2. Propeller block-position validity ──────────────────────────────
        final BlockPos propPos = propeller.getBlockPos();
        // An unsafe position drops this call's forces but leaves the propeller active.
        if (!PropellerSafetyHelper.isPropellerPositionSafe(level, propPos)) {
            return;
        }

        // ── 3. All checks passed — apply forces normally ──────────────────────
        original.call(level, dir, efficiency);
    }
}
