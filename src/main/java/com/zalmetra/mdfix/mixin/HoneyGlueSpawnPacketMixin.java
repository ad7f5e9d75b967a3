/*
 * Drops a honey-glue spawn packet when the owner-only setting is on and the sender may not modify
 * either corner of the requested box.
 */
package com.zalmetra.mdfix.mixin;

import com.zalmetra.mdfix.config.MDFixConfig;
import com.zalmetra.mdfix.util.ShipOwnershipManager;

import dev.simulated_team.simulated.network.packets.honey_glue.HoneyGlueSpawnPacket;

import foundry.veil.api.network.handler.PacketContext;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = HoneyGlueSpawnPacket.class, remap = false)
public abstract class HoneyGlueSpawnPacketMixin {

    @Shadow private BlockPos from;
    @Shadow private BlockPos to;

    @Inject(method = "handle", at = @At("HEAD"), cancellable = true)
    private void mdfix$guardHoneyGlueSpawn(PacketContext context, CallbackInfo ci) {
        if (!MDFixConfig.allowOnlyOwnerDisassemble()) return;
        if (!(context.player() instanceof ServerPlayer player)) return;
        // && binds tighter than ||, so each corner is tested only when it is non-null and a
        // refusal at either one cancels; e.g. from allowed and to refused still cancels, while a
        // null corner is skipped rather than refused.
        if (this.from != null && !ShipOwnershipManager.canModifyAt(player, this.from)
                || this.to != null && !ShipOwnershipManager.canModifyAt(player, this.to)) {
            ci.cancel();
        }
    }
}
