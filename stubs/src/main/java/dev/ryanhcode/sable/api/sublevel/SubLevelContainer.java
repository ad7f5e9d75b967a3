// Stand-in for the physics library's per-level ship container: plots and the ships in them.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

public abstract class SubLevelContainer {
    private static final Map<Level, SubLevelContainer> CONTAINERS = Collections.synchronizedMap(new WeakHashMap<>());
    protected final Level level;
    protected final Map<Long, LevelPlot> plots = new ConcurrentHashMap<>();
    private int nextPlotX;

    protected SubLevelContainer(Level level) {
        this.level = level;
        CONTAINERS.put(level, this);
    }

    @SuppressWarnings("unchecked")
    public static <T extends SubLevelContainer> T getContainer(Level level) {
        return level == null ? null : (T) CONTAINERS.get(level);
    }

    public Level getLevel() { return level; }

    /** Chunks from the plot area on are plot chunks. */
    public boolean inBounds(int chunkX, int chunkZ) {
        return chunkX >= LevelPlot.ORIGIN_CHUNK_X;
    }

    public LevelPlot getPlot(int plotX, int plotZ) {
        return plots.get(ChunkPos.asLong(plotX, plotZ));
    }

    public LevelPlot getPlot(ChunkPos pos) {
        if (!inBounds(pos.x, pos.z)) return null;
        return getPlot(Math.floorDiv(pos.x - LevelPlot.ORIGIN_CHUNK_X, LevelPlot.SIZE), Math.floorDiv(pos.z, LevelPlot.SIZE));
    }

    public SubLevel getSubLevel(int plotX, int plotZ) {
        LevelPlot plot = getPlot(plotX, plotZ);
        return plot != null ? plot.getSubLevel() : null;
    }

    public LevelChunk getChunk(ChunkPos pos) {
        return getPlot(pos) != null ? level.getChunkNow(pos.x, pos.z) : null;
    }

    /** A chunk with blocks has arrived in a plot; plots see their chunks through the level. */
    public void newPopulatedChunk(ChunkPos pos, LevelChunk chunk) {
    }

    protected LevelPlot createPlot(int plotX, int plotZ) {
        LevelPlot plot = new LevelPlot(level, plotX, plotZ);
        plots.put(ChunkPos.asLong(plotX, plotZ), plot);
        nextPlotX = Math.max(nextPlotX, plotX + 1);
        return plot;
    }

    /** Plots are never handed out twice. */
    protected LevelPlot allocatePlot() {
        return createPlot(nextPlotX, 0);
    }
}
