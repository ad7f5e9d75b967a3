// Stand-in for the game's client connection: handles chunk packets and knows the server player it plays as.
package net.minecraft.client.multiplayer;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import io.netty.buffer.Unpooled;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientPacketListener {
    private final ClientLevel level;
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(ClientLevel level, ServerPlayer serverPlayer) {
        this.level = level;
        this.serverPlayer = serverPlayer;
    }

    public ServerPlayer getServerPlayer() { return serverPlayer; }

    public void handleLevelChunkWithLight(ClientboundLevelChunkWithLightPacket packet) {
        boolean isNew = level.getChunkNow(packet.getX(), packet.getZ()) == null;
        LevelChunk chunk = level.getChunkSource().replaceWithPacketData(packet.getX(), packet.getZ(),
                new FriendlyByteBuf(Unpooled.buffer()), new CompoundTag(), t -> {});
        // The chunk's blocks are copied straight from the packet's chunk object in this stub,
        // unlike the game, which decodes them from the packet's byte buffer.
        chunk.copyFrom(packet.getChunk());
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (isNew && container != null && container.inBounds(packet.getX(), packet.getZ())) {
            container.newPopulatedChunk(chunk.getPos(), chunk);
        }
    }
}
