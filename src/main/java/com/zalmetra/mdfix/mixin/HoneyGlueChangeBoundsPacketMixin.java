/*
 * Drops a honey-glue bounds-change packet when the owner-only setting is on and the sender may not
 * modify the block position of the glue entity named by the packet's UUID.
 */
package com.zalmetra.mdfix.mixin;

import com.zalmetra.mdfix.config.MDFixConfig;
import com.zalmetra.mdfix.util.ShipOwnershipManager;

import dev.simulated_team.simulated.network.packets.honey_glue.HoneyGlueChangeBoundsPacket;

import foundry.veil.api.network.handler.PacketContext;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = HoneyGlueChangeBoundsPacket.class, remap = false)
public abstract class HoneyGlueChangeBoundsPacketMixin {

    @Shadow private UUID honeyGlue;

    @Inject(method = "handle", at = @At("HEAD"), cancellable = true)
    private void mdfix$guardHoneyGlueBounds(PacketContext context, CallbackInfo ci) {
        if (!MDFixConfig.allowOnlyOwnerDisassemble()) return;
        // Only a server player has a level to look the entity up in; packets without one pass
        // through untouched.
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (this.honeyGlue == null) return;
        // The lookup covers only the sender's current level; if the entity is not found there, the
        // packet is allowed because there is no position to check.
        Entity glueEntity = player.serverLevel().getEntity(this.honeyGlue);
        // blockPosition is the block containing the entity, so permission is tested at that block.
        if (glueEntity != null && !ShipOwnershipManager.canModifyAt(player, glueEntity.blockPosition())) {
            ci.cancel();
        }
    }
}
