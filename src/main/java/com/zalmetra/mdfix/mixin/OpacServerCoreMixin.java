/*
 * Loosens the claim checks of the xaero.pac ServerCore for Create contraption packets: train
 * controls, contraption controls and both contraption-interaction overloads are forced to allow
 * when the target entity sits on a sub-level that ShipOwnershipManager lets the player use. When
 * the helper says no, the hook does nothing and the original check decides, so these hooks can
 * only grant, never deny. require = 0 lets loading continue when a target method is absent.
 */
package com.zalmetra.mdfix.mixin;

import com.zalmetra.mdfix.util.ShipOwnershipManager;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "xaero.pac.common.server.core.ServerCore", remap = false)
public class OpacServerCoreMixin {

    /**
     * Looks the entity id up in the player's own level and returns false for a null player, an
     * unknown id or an entity on no sub-level.
     */
    @Unique
    private static boolean mdfix$canOperateContraptionEntity(int entityId, ServerPlayer player) {
        if (player == null) return false;
        final Entity entity = player.level().getEntity(entityId);
        if (entity == null) return false;
        final SubLevel subLevel = Sable.HELPER.getContaining(entity);
        // The answer comes only from ShipOwnershipManager.canUse keyed by the sub-level UUID, not
        // from claims at the entity's position.
        if (subLevel != null) return ShipOwnershipManager.canUse(subLevel.getUniqueId(), player);
        return false;
    }

    /**
     * Setting the return value cancels the call, so the claims check itself never runs for a
     * permitted player.
     */
    @Inject(method = "isCreateTrainControlsPacketAllowed", at = @At("HEAD"), cancellable = true, require = 0)
    private static void mdfix$allowTrainControls(int contraptionEntityId, ServerPlayer player, CallbackInfoReturnable<Boolean> cir) {
        if (mdfix$canOperateContraptionEntity(contraptionEntityId, player)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "isCreateContraptionControlsPacketAllowed", at = @At("HEAD"), cancellable = true, require = 0)
    private static void mdfix$allowContraptionControls(int contraptionEntityId, ServerPlayer player, CallbackInfoReturnable<Boolean> cir) {
        if (mdfix$canOperateContraptionEntity(contraptionEntityId, player)) {
            cir.setReturnValue(true);
        }
    }

    /**
     * The full descriptor selects the overload that also carries the local block position; the
     * next injection targets the overload without it.
     */
    @Inject(method = "isCreateContraptionInteractionPacketAllowed(ILnet/minecraft/world/InteractionHand;Lnet/minecraft/core/BlockPos;Lnet/minecraft/server/level/ServerPlayer;)Z", at = @At("HEAD"), cancellable = true, require = 0)
    private static void mdfix$allowContraptionInteractWithPos(int target, InteractionHand hand, BlockPos localPos, ServerPlayer player, CallbackInfoReturnable<Boolean> cir) {
        if (mdfix$canOperateContraptionEntity(target, player)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "isCreateContraptionInteractionPacketAllowed(ILnet/minecraft/world/InteractionHand;Lnet/minecraft/server/level/ServerPlayer;)Z", at = @At("HEAD"), cancellable = true, require = 0)
    private static void mdfix$allowContraptionInteract(int target, InteractionHand hand, ServerPlayer player, CallbackInfoReturnable<Boolean> cir) {
        if (mdfix$canOperateContraptionEntity(target, player)) {
            cir.setReturnValue(true);
        }
    }
}
