/*
 * On the server, aborts a merging-glue merge between two different sub-levels when their combined
 * block count exceeds the larger of their two block limits. The glue is broken, the original
 * disassembleToPartner is cancelled, and each player standing on either sub-level or within 64
 * blocks of the glue is notified.
 */
package com.zalmetra.mdfix.mixin;

import com.zalmetra.mdfix.MDFixMod;
import com.zalmetra.mdfix.util.PlusHelper;
import com.zalmetra.mdfix.util.SubLevelLimitHelper;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.content.blocks.merging_glue.MergingGlueBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MergingGlueBlockEntity.class)
public abstract class MergingGlueBlockEntityMixin {

    @Shadow private BlockPos partnerPosition;
    /**
     * The empty body is never used; calls resolve to the target class's own breakGlue.
     */
    @Shadow private void breakGlue() {}

    @Inject(method = "disassembleToPartner", at = @At("HEAD"), cancellable = true)
    private void mdfix$onDisassembleToPartner(Rotation partnerRotation, CallbackInfo ci) {
        BlockEntity self = (BlockEntity) (Object) this;
        if (self.getLevel() == null || self.getLevel().isClientSide()) return;

        SubLevel selfSub = Sable.HELPER.getContaining(self);
        if (selfSub == null || this.partnerPosition == null) return;

        SubLevel partnerSub = Sable.HELPER.getContaining(self.getLevel(), this.partnerPosition);
        // When both lookups return the same instance the glue and its partner already share one
        // sub-level, so no limit is checked.
        if (partnerSub == null || partnerSub == selfSub) return;

        // Using the larger limit lets the merge go up to the looser of the two; e.g. limits 500
        // and 800 with 300 + 400 blocks give 700, which is within 800, so it proceeds.
        int maxBlocks = Math.max(
                PlusHelper.getMaxBlocksForSubLevel(selfSub,    null),
                PlusHelper.getMaxBlocksForSubLevel(partnerSub, null)
        );
        // A non-positive limit means no limit applies, and the merge is left alone.
        if (maxBlocks <= 0) return;

        int selfBlocks    = SubLevelLimitHelper.countBlocks(selfSub);
        int partnerBlocks = SubLevelLimitHelper.countBlocks(partnerSub);
        int combined      = selfBlocks + partnerBlocks;

        if (combined > maxBlocks) {
            MDFixMod.LOGGER.warn(
                    "[MDFix] MergingGlue merge aborted: combined size {} + {} = {} exceeds limit {}",
                    selfBlocks, partnerBlocks, combined, maxBlocks
            );
            this.breakGlue();
            ci.cancel();

            if (self.getLevel() instanceof ServerLevel serverLevel) {
                Vec3 pos = Vec3.atCenterOf(self.getBlockPos());
                for (ServerPlayer player : serverLevel.players()) {
                    SubLevel containing = Sable.HELPER.getContaining(player);
                    // distanceToSqr returns a squared distance, so comparing with 64 squared gives
                    // a 64-block radius around the glue's block centre.
                    if (containing == selfSub || containing == partnerSub
                            || player.distanceToSqr(pos) <= 64.0 * 64.0) {
                        SubLevelLimitHelper.notifyLimitExceeded(player);
                    }
                }
            }
        }
    }
}
