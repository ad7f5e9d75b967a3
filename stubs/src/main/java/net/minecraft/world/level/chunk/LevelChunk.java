// Stand-in for the game's chunk: a column of sections from y -64 to 319.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    public static final int MIN_Y = -64;
    private final Level level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections = new LevelChunkSection[24];

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public ChunkPos getPos() { return pos; }
    public Level getLevel() { return level; }
    public LevelChunkSection[] getSections() { return sections; }

    /** Takes every block of another chunk, as a chunk packet does. */
    public void copyFrom(LevelChunk other) {
        for (int i = 0; i < sections.length; i++) {
            for (int c = 0; c < 4096; c++) {
                sections[i].getStates().set(c & 15, c >> 8, (c >> 4) & 15, other.sections[i].getStates().get(c & 15, c >> 8, (c >> 4) & 15));
            }
        }
    }

    public BlockState getBlockState(BlockPos p) {
        int i = (p.getY() - MIN_Y) >> 4;
        if (i < 0 || i >= sections.length) return Blocks.AIR.defaultBlockState();
        return sections[i].getStates().get(p.getX() & 15, p.getY() & 15, p.getZ() & 15);
    }

    /**
     * Returns nothing and updates no heightmaps or block entities; the game's version returns the
     * old state, or null when unchanged.
     */
    public void setBlockState(BlockPos p, BlockState state) {
        int i = (p.getY() - MIN_Y) >> 4;
        if (i >= 0 && i < sections.length) sections[i].getStates().set(p.getX() & 15, p.getY() & 15, p.getZ() & 15, state);
    }
}
