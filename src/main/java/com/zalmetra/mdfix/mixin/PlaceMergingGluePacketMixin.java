/*
 * Checks a merging-glue placement packet on the server before the original handler runs, by
 * measuring the two sublevels the link would join. Each end's sublevel is looked up at its
 * position, or one block along its facing. The check applies only when the two ends lie in
 * different sublevels. The two block counts are summed and compared with the larger of the two
 * per-player limits. A merge over that limit is logged, reported to the player and cancelled.
 */
package com.zalmetra.mdfix.mixin;

import com.zalmetra.mdfix.MDFixMod;
import com.zalmetra.mdfix.util.PlusHelper;
import com.zalmetra.mdfix.util.SubLevelLimitHelper;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.network.packets.PlaceMergingGluePacket;

import foundry.veil.api.network.handler.ServerPacketContext;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepts {@link PlaceMergingGluePacket#handle(ServerPacketContext)}.
 *
 * <p>A merging-glue link joins two sublevels. If the combined block count would
 * exceed the larger of the two configured maximums, the packet is cancelled
 * before it is handled.</p>
 */
@Mixin(PlaceMergingGluePacket.class)
public abstract class PlaceMergingGluePacketMixin {

    /**
     * The injection sits at HEAD and is cancellable, so ci.cancel() below stops the original
     * handle method before any glue is placed. Returning without cancelling lets the original run
     * unchanged.
     */
    @Inject(method = "handle", at = @At("HEAD"), cancellable = true)
    private void mdfix$checkMergingGlueLimit(ServerPacketContext context, CallbackInfo ci) {
        ServerPlayer player = context.player();
        Level level = context.level();
        // Without a player or a level there is nothing to look up or notify, so the packet is left
        // to the original handler.
        if (player == null || level == null) return;

        // The double cast through Object lets the mixin reach the packet's own accessors, since
        // the mixin class is not declared as the packet type.
        PlaceMergingGluePacket self = (PlaceMergingGluePacket)(Object)this;

        BlockPos parentPos = self.parentPos();
        BlockPos childPos = self.childPos();
        Direction parentFacing = self.parentFacing();
        Direction childFacing = self.childFacing();

        // Resolve which sublevels are involved in this merge
        SubLevel parentSub = Sable.HELPER.getContaining(level, parentPos);
        // When the parent position is not inside a sublevel, the block one step along parentFacing
        // is tried. A null facing skips this second lookup and leaves parentSub null.
        if (parentSub == null && parentFacing != null) {
            parentSub = Sable.HELPER.getContaining(level, parentPos.relative(parentFacing));
        }

        SubLevel childSub = Sable.HELPER.getContaining(level, childPos);
        if (childSub == null && childFacing != null) {
            childSub = Sable.HELPER.getContaining(level, childPos.relative(childFacing));
        }

        // Only check when both sides are distinct sublevels
        if (parentSub == null || childSub == null || parentSub == childSub) return;

        // The larger of the two limits is used, so a merge fits if it is within either side's
        // maximum: limits of 500 and 400 give 500.
        int maxBlocks = Math.max(
                PlusHelper.getMaxBlocksForSubLevel(parentSub, player),
                PlusHelper.getMaxBlocksForSubLevel(childSub, player)
        );
        // A non-positive limit means no cap applies, so the merge goes ahead.
        if (maxBlocks <= 0) return;

        int parentBlocks = SubLevelLimitHelper.countBlocks(parentSub);
        int childBlocks = SubLevelLimitHelper.countBlocks(childSub);
        int combined = parentBlocks + childBlocks;

        // The comparison is strict: 300 + 250 = 550 against a limit of 500 is rejected, while a
        // total of exactly 500 is allowed.
        if (combined > maxBlocks) {
            MDFixMod.LOGGER.warn(
                    "[MDFix] Merging glue rejected: combined sublevels '{}' ({}) and '{}' ({}) exceed limit of {}",
                    parentSub.getName(), parentBlocks,
                    childSub.getName(), childBlocks, maxBlocks);
            SubLevelLimitHelper.notifyLimitExceeded(player);
            ci.cancel();
        }
    }
}
