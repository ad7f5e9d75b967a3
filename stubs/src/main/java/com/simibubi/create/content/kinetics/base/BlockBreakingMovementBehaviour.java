// Stand-in for Create's drill-style movement behaviour base: visits and breaks blocks.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

public abstract class BlockBreakingMovementBehaviour {
    /** Starts breaking the block at the new position, unless it is air. */
    public void visitNewPosition(MovementContext context, BlockPos breakingPos) {
        if (context.world.getBlockState(breakingPos).isAir()) return;
        context.breakingPos = breakingPos;
    }

    /** Breaks the block: it becomes air. */
    public void destroyBlock(MovementContext context, BlockPos breakingPos) {
        // Unlike Create, no items drop here.
        context.world.setBlockAndUpdate(breakingPos, Blocks.AIR.defaultBlockState());
        if (breakingPos.equals(context.breakingPos)) context.breakingPos = null;
    }
}
