/*
 * Writes debug logs around the client's handling of chunk-with-light packets for far-off
 * coordinates. Before handling, it logs the packet's chunk coordinates. After handling, it looks
 * up the current client level's sub-level container and logs whether the coordinates are in bounds
 * and whether the container holds a chunk there. Nothing the handler does or returns is changed.
 */
package com.zalmetra.mdfix.mixin.client;

import com.zalmetra.mdfix.MDFixMod;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientPacketListener.class)
public abstract class ClientPacketListenerDiagMixin {

    @Inject(method = "handleLevelChunkWithLight", at = @At("HEAD"))
    private void mdfix$logSublevelChunkPacket(ClientboundLevelChunkWithLightPacket packet, CallbackInfo ci) {
        // This uses the same cutoff as the chunk cache hooks: absolute x or z above 100000.
        if (Math.abs(packet.getX()) > 100000 || Math.abs(packet.getZ()) > 100000) {
            MDFixMod.LOGGER.debug("[MDFix-Client] Received SubLevel chunk packet ({}, {})", packet.getX(), packet.getZ());
        }
    }

    @Inject(method = "handleLevelChunkWithLight", at = @At("RETURN"))
    private void mdfix$postHandleSublevelChunkPacket(ClientboundLevelChunkWithLightPacket packet, CallbackInfo ci) {
        if (Math.abs(packet.getX()) > 100000 || Math.abs(packet.getZ()) > 100000) {
            // The level comes from the client singleton rather than the listener, and while it is
            // null nothing is logged.
            ClientLevel level = Minecraft.getInstance().level;
            if (level != null) {
                SubLevelContainer container = SubLevelContainer.getContainer(level);
                ChunkPos pos = new ChunkPos(packet.getX(), packet.getZ());
                boolean inBounds = container != null && container.inBounds(packet.getX(), packet.getZ());
                // With no container, the chunk lookup is skipped and chunkInSubLevel is logged as
                // false.
                LevelChunk sublevelChunk = container != null ? container.getChunk(pos) : null;
                
                MDFixMod.LOGGER.debug("[MDFix-Client] Post-handle chunk ({}, {}): inBounds={}, chunkInSubLevel={}", 
                    packet.getX(), packet.getZ(), inBounds, sublevelChunk != null);
            }
        }
    }
}
