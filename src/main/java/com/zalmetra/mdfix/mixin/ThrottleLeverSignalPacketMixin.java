package com.zalmetra.mdfix.mixin;

import com.zalmetra.mdfix.config.MDFixConfig;
import com.zalmetra.mdfix.util.ShipOwnershipManager;

import dev.simulated_team.simulated.network.packets.ThrottleLeverSignalPacket;

import foundry.veil.api.network.handler.ServerPacketContext;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepts: dev.simulated_team.simulated.network.packets.ThrottleLeverSignalPacket#handle(ServerPacketContext).
 *
 * <p>When {@link MDFixConfig#allowOnlyOwnerDisassemble()} is enabled, this prevents non-owners
 * from moving the throttle lever on ships they don't own.</p>
 *
 * <p>Ownership is checked at the lever position carried in the packet.</p>
 */
@Mixin(value = ThrottleLeverSignalPacket.class, remap = false)
public abstract class ThrottleLeverSignalPacketMixin {

    @Shadow
    private BlockPos pos;

    /**
     * Runs at HEAD so a non-owner's lever signal never reaches the original handler.
     */
    @Inject(method = "handle", at = @At("HEAD"), cancellable = true)
    private void mdfix$guardThrottleLever(ServerPacketContext context, CallbackInfo ci) {
        // The same owner-only switch that guards disassembly also guards the throttle lever.
        if (!MDFixConfig.allowOnlyOwnerDisassemble()) return;
        ServerPlayer player = context.player();
        // Without a player or lever position the signal is let through unchecked.
        if (player == null || this.pos == null) return;
        // Ownership is tested at the lever block itself, not at the player's position.
        if (!ShipOwnershipManager.canModifyAt(player, this.pos)) {
            ci.cancel();
        }
    }
}
