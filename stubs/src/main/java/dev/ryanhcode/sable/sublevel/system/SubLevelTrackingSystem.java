// Stand-in for the physics library's tracking: sends a player everything about a ship at once.
package dev.ryanhcode.sable.sublevel.system;

import dev.ryanhcode.sable.network.packets.tcp.ClientboundFinalizeSubLevelPacket;
import dev.ryanhcode.sable.network.packets.tcp.ClientboundStartTrackingSubLevelPacket;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

public class SubLevelTrackingSystem {
    public void sendFullSync(ServerPlayer player, ServerSubLevel subLevel, CustomPacketPayload splitPacket) {
        long plot = ChunkPos.asLong(subLevel.getPlot().getPlotX(), subLevel.getPlot().getPlotZ());
        player.connection.send(new ClientboundStartTrackingSubLevelPacket(plot, subLevel.getUniqueId(), subLevel.logicalPose(), subLevel.localBounds()));
        for (PlotChunkHolder holder : subLevel.getPlot().getLoadedChunks()) {
            player.connection.send(new ClientboundLevelChunkWithLightPacket(holder.getChunk()));
        }
        if (splitPacket != null) player.connection.send(splitPacket);
        player.connection.send(new ClientboundFinalizeSubLevelPacket(plot));
    }
}
