/*
 * Hooks the start of each full sublevel sync sent to a player. It writes one debug log line with
 * the sublevel id, loaded chunk count, logical position and player name, and the sync itself runs
 * unchanged.
 */
package com.zalmetra.mdfix.mixin;

import com.zalmetra.mdfix.MDFixMod;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelTrackingSystem;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Logs at debug level when the server sends a full sync of a sublevel to a player.
 */
@Mixin(value = SubLevelTrackingSystem.class, remap = false)
public abstract class SubLevelTrackingSystemMixin {

    @Inject(
            method = "sendFullSync",
            at = @At("HEAD")
    )
    private void mdfix$logSendFullSync(
            ServerPlayer player,
            ServerSubLevel subLevel,
            CustomPacketPayload splitPacket,
            CallbackInfo ci
    ) {
        // -1 marks a sublevel without a plot, keeping it distinct from a plot that has 0 loaded
        // chunks.
        int loadedChunks = subLevel.getPlot() != null
                ? subLevel.getPlot().getLoadedChunks().size() : -1;
        // The placeholders defer formatting, but the argument expressions, including
        // player.getName().getString(), are evaluated on every sync even when debug logging is
        // off.
        MDFixMod.LOGGER.debug("[MDFix-Sync] Server sending full sync of sublevel {} (chunks={}, pos={}) to player {}",
                subLevel.getUniqueId(), loadedChunks,
                subLevel.logicalPose().position(), player.getName().getString());
    }
}
