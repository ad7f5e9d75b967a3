// Stand-in for the physics library's holder of one plot chunk: a live view of the level's chunk.
package dev.ryanhcode.sable.sublevel.plot;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

public class PlotChunkHolder {
    private final Level level;
    private final ChunkPos pos;

    public PlotChunkHolder(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public ChunkPos getPos() { return pos; }

    public LevelChunk getChunk() {
        return level.getChunkNow(pos.x, pos.z);
    }
}
