package com.zalmetra.mdfix.mixin;

import com.zalmetra.mdfix.util.OpacClaimHelper;
import com.zalmetra.mdfix.util.ShipOwnershipManager;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.content.kinetics.base.BlockBreakingMovementBehaviour;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Protects OpacClaims-claimed blocks from being broken by block-breaking contraptions
 * (e.g. the Create Mechanical Drill).
 *
 * <p>Two entry points are guarded:
 * <ol>
 *   <li>{@code visitNewPosition} — the contraption reaches a new block position.</li>
 *   <li>{@code destroyBlock} — the contraption is about to break the block.</li>
 * </ol>
 *
 * <p>The contraption owner is resolved as follows:
 * <ul>
 *   <li>from {@code MovementContext.blockEntityData["aeroclaims:Placer"]}, if present;</li>
 *   <li>otherwise via {@link ShipOwnershipManager}, keyed by the UUID of the sub-level
 *       containing the contraption entity.</li>
 * </ul>
 *
 * All methods live on the shared abstract base {@link BlockBreakingMovementBehaviour}, so every
 * block-breaking behaviour extending it is covered with a single mixin.
 */
@Mixin(value = BlockBreakingMovementBehaviour.class, remap = false)
public abstract class BlockBreakingMovementBehaviourMixin {

    /**
     * The placer UUID stored in block entity data takes priority over the ship owner. Returns null
     * when neither source is present, and the claim check then treats the contraption as having no
     * owner.
     */
    @Unique
    private static UUID mdfix$resolveContraptionOwner(MovementContext context) {
        if (context == null) return null;
        if (context.blockEntityData != null && context.blockEntityData.hasUUID("aeroclaims:Placer")) {
            return context.blockEntityData.getUUID("aeroclaims:Placer");
        }
        if (context.contraption != null && context.contraption.entity != null) {
            // Only contraptions whose entity sits inside a sub-level fall back to ship ownership.
            SubLevel sub = Sable.HELPER.getContaining(context.contraption.entity);
            if (sub != null) return ShipOwnershipManager.getOwner(sub.getUniqueId());
        }
        return null;
    }


    /**
     * Cancels visiting a new position when the block there is claim-protected against the
     * contraption owner.
     */
    @Inject(method = "visitNewPosition", at = @At("HEAD"), cancellable = true)
    private void mdfix$protectOpacClaimOnVisit(MovementContext context, BlockPos breakingPos, CallbackInfo ci) {
        // Client worlds are skipped, so claims are checked only on the server.
        if (context == null || !(context.world instanceof ServerLevel sl)) return;
        if (breakingPos == null) return;
        UUID ownerId = mdfix$resolveContraptionOwner(context);
        // Cancelling the visit stops the contraption from starting on this block at all.
        if (OpacClaimHelper.isProtectedAgainst(sl, breakingPos, ownerId)) ci.cancel();
    }

    /**
     * Cancels destroying the block when it is claim-protected against the contraption owner.
     */
    @Inject(method = "destroyBlock", at = @At("HEAD"), cancellable = true)
    private void mdfix$protectOpacClaimOnDestroy(MovementContext context, BlockPos breakingPos, CallbackInfo ci) {
        // Checked again here because the claim or owner may change between visiting and breaking.
        if (context == null || !(context.world instanceof ServerLevel sl)) return;
        if (breakingPos == null) return;
        UUID ownerId = mdfix$resolveContraptionOwner(context);
        if (OpacClaimHelper.isProtectedAgainst(sl, breakingPos, ownerId)) ci.cancel();
    }
}
