/*
 * Makes block placement report false when the sub-level the placement belongs to is over its block
 * limit, and tells the player why; placements that resolve to no sub-level fall through to the
 * normal check.
 */
package com.zalmetra.mdfix.mixin;

import com.zalmetra.mdfix.util.SubLevelLimitHelper;

import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockPlaceContext.class)
public abstract class BlockPlaceContextMixin {

    @Inject(method = "canPlace", at = @At("HEAD"), cancellable = true)
    private void mdfix$canPlace(CallbackInfoReturnable<Boolean> cir) {
        BlockPlaceContext ctx = (BlockPlaceContext) (Object) this;

        BlockPos clickedPos = ctx.getClickedPos();
        // Stepping back against the clicked face gives the block being placed against, e.g.
        // clicking the top of a block at y=64 places at y=65 and this yields y=64, so findSubLevel
        // is given both the support block and the target position.
        BlockPos pos = ctx.getClickedFace() != null
                ? clickedPos.relative(ctx.getClickedFace().getOpposite())
                : clickedPos;

        SubLevel subLevel = SubLevelLimitHelper.findSubLevel(ctx.getLevel(), pos, clickedPos, ctx.getPlayer());
        if (subLevel == null) return;
        // Setting the return value cancels the method, so the vanilla placement test never runs
        // for an over-limit sub-level.
        if (SubLevelLimitHelper.isLimitExceeded(subLevel, ctx.getPlayer())) {
            SubLevelLimitHelper.notifyLimitExceeded(ctx.getPlayer());
            cir.setReturnValue(false);
        }
    }
}
