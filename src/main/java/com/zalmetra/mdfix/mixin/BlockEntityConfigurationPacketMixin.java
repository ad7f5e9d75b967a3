/*
 * Drops a Create block-entity configuration packet before it is handled when the owner-only
 * setting is on and ShipOwnershipManager.canModifyAt refuses the sending player at the packet's
 * target position; in every other case the packet is handled as usual.
 */
package com.zalmetra.mdfix.mixin;

import com.zalmetra.mdfix.config.MDFixConfig;
import com.zalmetra.mdfix.util.ShipOwnershipManager;
import com.simibubi.create.foundation.networking.BlockEntityConfigurationPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BlockEntityConfigurationPacket.class, remap = false)
public abstract class BlockEntityConfigurationPacketMixin {

    @Shadow
    protected BlockPos pos;

    /**
     * Cancels the packet processing when the player is not allowed to modify the position of
     * the configured Create block entity.
     */
    @Inject(method = "handle", at = @At("HEAD"), cancellable = true)
    private void mdfix$guardBlockConfig(ServerPlayer player, CallbackInfo ci) {
        // With the setting off every packet goes through, so no ownership lookup is made at all.
        if (!MDFixConfig.allowOnlyOwnerDisassemble()) return;
        if (player == null || this.pos == null) return;
        // Cancelling at HEAD skips the whole original handler, and nothing is sent back to the
        // player, so the change is silently ignored.
        if (!ShipOwnershipManager.canModifyAt(player, this.pos)) {
            ci.cancel();
        }
    }
}
