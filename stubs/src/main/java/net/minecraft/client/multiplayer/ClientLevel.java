// Stand-in for the game's client level.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    public ClientChunkCache getChunkSource() { return chunkSource; }
}
