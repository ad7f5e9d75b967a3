/*
 * Runs before the merging glue handler uses a block on the client. If a first position is already
 * picked and the crosshair is on a block, it finds the sub-levels that hold both positions. When
 * they are two different sub-levels whose block counts add up to more than the player's limit, it
 * tells the player, clears the selection and returns false so the original handler does not run.
 */
package com.zalmetra.mdfix.mixin.client;

import com.zalmetra.mdfix.util.PlusHelper;
import com.zalmetra.mdfix.util.SubLevelLimitHelper;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.content.items.merging_glue.MergingGlueItemHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MergingGlueItemHandler.class)
public abstract class MergingGlueItemHandlerMixin {

    /**
     * The handler's stored first selection. While it is null, no pair exists yet and the check is
     * skipped.
     */
    @Shadow
    public BlockPos firstPos;

    @Shadow
    public abstract void reset(boolean sneakDeselect);

    @Inject(method = "onItemUseBlock", at = @At("HEAD"), cancellable = true)
    private void mdfix$checkClientGlueLimit(Level level, Player player, ItemStack stack, InteractionHand hand, CallbackInfoReturnable<Boolean> cir) {
        if (firstPos == null || player == null || level == null) {
            return;
        }

        // The second position comes from the client's current crosshair hit and not from the
        // method's parameters. A miss or a non-block hit passes through.
        if (!(Minecraft.getInstance().hitResult instanceof BlockHitResult target) || target.getType() == HitResult.Type.MISS) {
            return;
        }

        BlockPos secondPos = target.getBlockPos();
        SubLevel firstSubLevel = Sable.HELPER.getContaining(level, firstPos);
        SubLevel secondSubLevel = Sable.HELPER.getContaining(level, secondPos);

        // The check applies only when both positions are in sub-levels and those sub-levels
        // differ. The same sub-level, or a position outside any sub-level, is left to the original
        // handler.
        if (firstSubLevel != null && secondSubLevel != null && firstSubLevel != secondSubLevel) {
            int limit = PlusHelper.getMaxBlocks(player);
            // A limit of zero or less turns the check off.
            if (limit > 0) {
                // The comparison is strict. With a limit of 500, blocks of 300 + 250 = 550 are
                // refused, while 250 + 250 = 500 passes.
                int totalBlocks = SubLevelLimitHelper.countBlocks(firstSubLevel) 
                                  + SubLevelLimitHelper.countBlocks(secondSubLevel);
                if (totalBlocks > limit) {
                    SubLevelLimitHelper.notifyLimitExceeded(player);
                    // The selection is cleared before cancelling, so the next use starts from no
                    // first position.
                    reset(true);
                    cir.setReturnValue(false);
                }
            }
        }
    }
}
