// Stand-in for the game's client chunk cache: chunks arrive from packets.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundLevelChunkPacketData;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientChunkCache {
    final ClientLevel level;

    public ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    /** Puts a fresh chunk at (x, z) for the packet's data to fill. */
    public LevelChunk replaceWithPacketData(int x, int z, FriendlyByteBuf buf, CompoundTag heightmaps,
            Consumer<ClientboundLevelChunkPacketData.BlockEntityTagOutput> consumer) {
        // Ignores buf, heightmaps and consumer; the game reads buf.
        LevelChunk chunk = new LevelChunk(level, new ChunkPos(x, z));
        level.putChunk(chunk);
        return chunk;
    }
}
