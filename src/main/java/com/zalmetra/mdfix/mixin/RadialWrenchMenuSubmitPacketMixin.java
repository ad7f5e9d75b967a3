package com.zalmetra.mdfix.mixin;

import com.zalmetra.mdfix.config.MDFixConfig;
import com.zalmetra.mdfix.util.ShipOwnershipManager;
import com.simibubi.create.content.contraptions.wrench.RadialWrenchMenuSubmitPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepts: com.simibubi.create.content.contraptions.wrench.RadialWrenchMenuSubmitPacket#handle(ServerPlayer).
 *
 * <p>When {@link MDFixConfig#allowOnlyOwnerDisassemble()} is enabled, this prevents non-owners
 * from performing wrench-based operations restricted to sublevel owners.</p>
 *
 * <p>Ownership is checked at the block position carried in the packet's {@code blockPos} field.</p>
 */
@Mixin(value = RadialWrenchMenuSubmitPacket.class, remap = false)
public abstract class RadialWrenchMenuSubmitPacketMixin {

    /**
     * Bound to the packet's target position; ownership is judged at this block only.
     */
    @Shadow
    private BlockPos blockPos;

    /**
     * Runs at HEAD so a denied wrench action is cancelled before the original handler runs.
     */
    @Inject(method = "handle", at = @At("HEAD"), cancellable = true)
    private void mdfix$guardRadialWrench(ServerPlayer player, CallbackInfo ci) {
        if (!MDFixConfig.allowOnlyOwnerDisassemble()) return;
        // A missing player or position skips the check and lets the packet through.
        if (player == null || this.blockPos == null) return;
        // Cancelling here drops the whole wrench submission for this player.
        if (!ShipOwnershipManager.canModifyAt(player, this.blockPos)) {
            ci.cancel();
        }
    }
}
