/*
 * Before the client uses an item on a block, it checks whether a held block item would go into a
 * sub-level that is over its limit. If SubLevelLimitHelper finds such a sub-level and reports the
 * limit exceeded, the player is told and useItemOn returns FAIL without running the original
 * method.
 */
package com.zalmetra.mdfix.mixin.client;

import com.zalmetra.mdfix.util.SubLevelLimitHelper;

import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MultiPlayerGameMode.class)
public abstract class MultiPlayerGameModeMixin {

    @Inject(method = "useItemOn", at = @At("HEAD"), cancellable = true)
    private void mdfix$useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hitResult, CallbackInfoReturnable<InteractionResult> cir) {
        if (player == null || hitResult == null) {
            return;
        }

        ItemStack stack = player.getItemInHand(hand);
        // Empty hands and items that are not BlockItem pass through unchanged.
        if (stack.isEmpty() || !(stack.getItem() instanceof BlockItem)) {
            return;
        }

        // Both the clicked block and its neighbour on the hit face are given, e.g. clicking the
        // top face of (0, 64, 0) also passes (0, 65, 0).
        SubLevel subLevel = SubLevelLimitHelper.findSubLevel(player.level(), hitResult.getBlockPos(), hitResult.getBlockPos().relative(hitResult.getDirection()), player);

        if (subLevel != null && SubLevelLimitHelper.isLimitExceeded(subLevel, player)) {
            SubLevelLimitHelper.notifyLimitExceeded(player);
            // Setting a return value on this cancellable HEAD injection cancels the rest of
            // useItemOn.
            cir.setReturnValue(InteractionResult.FAIL);
        }
    }
}
