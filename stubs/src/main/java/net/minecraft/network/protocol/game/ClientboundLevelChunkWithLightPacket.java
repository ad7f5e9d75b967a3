// Stand-in for the game's chunk packet: the chunk at (x, z) and its blocks.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientboundLevelChunkWithLightPacket implements Packet<Object> {
    private final int x, z;
    private final LevelChunk chunk;

    public ClientboundLevelChunkWithLightPacket(LevelChunk chunk) {
        this.x = chunk.getPos().x;
        this.z = chunk.getPos().z;
        this.chunk = chunk;
    }

    public int getX() { return x; }
    public int getZ() { return z; }
    public LevelChunk getChunk() { return chunk; }
}
