/*
 * Runs after the client handles a Sable finalize-sublevel packet, so it sees the state the handler
 * left. It unpacks the packet's plot coordinate, finds the sub-level there and, if it is a
 * ClientSubLevel, logs its id, plot, loaded chunk count and render data type. It then asks that
 * render data to rebuild.
 */
package com.zalmetra.mdfix.mixin.client;

import com.zalmetra.mdfix.MDFixMod;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.network.packets.tcp.ClientboundFinalizeSubLevelPacket;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.render.SubLevelRenderData;

import foundry.veil.api.network.handler.PacketContext;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ClientboundFinalizeSubLevelPacket.class, remap = false)
public abstract class ClientboundFinalizeSubLevelPacketMixin {

    /**
     * The plot position as one packed chunk long, which ChunkPos.getX and ChunkPos.getZ split back
     * into the two chunk coordinates.
     */
    @Shadow
    @Final
    private long plotCoordinate;

    @Inject(method = "handle", at = @At("RETURN"))
    private void mdfix$forceRebuildOnFinalize(PacketContext context, CallbackInfo ci) {
        Level level = context.level();
        // The hook does nothing without a level or on the server side, since render data exists
        // only on the client.
        if (level == null || !level.isClientSide()) {
            return;
        }

        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            return;
        }

        SubLevel subLevel = container.getSubLevel(ChunkPos.getX(plotCoordinate), ChunkPos.getZ(plotCoordinate));
        // Only ClientSubLevel exposes render data, so a null result or any other SubLevel type is
        // skipped.
        if (subLevel instanceof ClientSubLevel clientSubLevel) {
            SubLevelRenderData renderData = clientSubLevel.getRenderData();
            // A count of -1 marks a missing plot, which keeps it apart from a plot with zero
            // loaded chunks.
            int chunks = clientSubLevel.getPlot() != null ? clientSubLevel.getPlot().getLoadedChunks().size() : -1;
            MDFixMod.LOGGER.debug(
                "[MDFix-Client] Finalize sublevel {} at plot=({},{}), chunks={}, renderData={}",
                clientSubLevel.getUniqueId(),
                ChunkPos.getX(plotCoordinate),
                ChunkPos.getZ(plotCoordinate),
                chunks,
                renderData != null ? renderData.getClass().getSimpleName() : "null"
            );
            // The rebuild is skipped when the sub-level has no render data yet.
            if (renderData != null) {
                renderData.rebuild();
            }
        }
    }
}
