// Stand-in for the physics library's level access limited to one plot, handed to block events inside a ship.
package dev.ryanhcode.sable.sublevel.plot;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class EmbeddedPlotLevelAccessor implements LevelAccessor {
    private final Level level;
    private final LevelPlot plot;

    public EmbeddedPlotLevelAccessor(Level level, LevelPlot plot) {
        this.level = level;
        this.plot = plot;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }

    @Override
    public boolean isClientSide() { return level.isClientSide(); }
}
