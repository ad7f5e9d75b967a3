// Stand-in for the physics library's plot: a square of chunks far from the origin that holds one ship's blocks.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelPlot {
    /** Chunks per plot side. */
    public static final int SIZE = 4;
    /** Chunk x where plot 0 begins. */
    public static final int ORIGIN_CHUNK_X = 100_096;

    private final int plotX, plotZ;
    private final PlotChunkHolder[] chunks = new PlotChunkHolder[SIZE * SIZE];
    private SubLevel subLevel;

    public LevelPlot(Level level, int plotX, int plotZ) {
        this.plotX = plotX;
        this.plotZ = plotZ;
        for (int i = 0; i < chunks.length; i++) {
            chunks[i] = new PlotChunkHolder(level, new ChunkPos(minChunkX() + i % SIZE, minChunkZ() + i / SIZE));
        }
    }

    public int getPlotX() { return plotX; }
    public int getPlotZ() { return plotZ; }
    public int minChunkX() { return ORIGIN_CHUNK_X + plotX * SIZE; }
    public int minChunkZ() { return plotZ * SIZE; }
    public SubLevel getSubLevel() { return subLevel; }
    public void setSubLevel(SubLevel subLevel) { this.subLevel = subLevel; }

    /** The plot-local block where a ship's blocks start being laid out. */
    public BlockPos getCenterBlock() {
        return new BlockPos(minChunkX() * 16 + SIZE * 8, 64, minChunkZ() * 16 + SIZE * 8);
    }

    public boolean containsChunk(ChunkPos pos) {
        return pos.x >= minChunkX() && pos.x < minChunkX() + SIZE && pos.z >= minChunkZ() && pos.z < minChunkZ() + SIZE;
    }

    /** Block x and z inside the plot; height is not bounded. */
    public boolean contains(int blockX, int blockZ) {
        return containsChunk(new ChunkPos(blockX >> 4, blockZ >> 4));
    }

    public List<PlotChunkHolder> getLoadedChunks() {
        List<PlotChunkHolder> loaded = new ArrayList<>();
        for (PlotChunkHolder h : chunks) if (h.getChunk() != null) loaded.add(h);
        return loaded;
    }
}
