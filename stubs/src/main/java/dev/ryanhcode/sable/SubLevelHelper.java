// Stand-in for the physics library's lookup helper: finds the ship whose plot holds a position.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class SubLevelHelper {
    public SubLevel getContaining(Level level, BlockPos pos) {
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null || pos == null) return null;
        LevelPlot plot = container.getPlot(new ChunkPos(pos));
        return plot != null ? plot.getSubLevel() : null;
    }

    public SubLevel getContaining(Entity entity) {
        return getContaining(entity.level(), entity.blockPosition());
    }

    public SubLevel getContaining(BlockEntity blockEntity) {
        return getContaining(blockEntity.getLevel(), blockEntity.getBlockPos());
    }
}
