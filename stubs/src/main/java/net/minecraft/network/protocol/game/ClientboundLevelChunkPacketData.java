// Stand-in for the game's chunk packet body.
package net.minecraft.network.protocol.game;

public class ClientboundLevelChunkPacketData {
    public interface BlockEntityTagOutput {
    }
}
