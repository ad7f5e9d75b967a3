// Stand-in for the aeronautics mod's honey glue: an entity holding a box of blocks together.
package dev.simulated_team.simulated.entity.honey_glue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class HoneyGlueEntity extends Entity {
    private BlockPos from;
    private BlockPos to;

    public HoneyGlueEntity(Level level, BlockPos from, BlockPos to) {
        super(level);
        setBounds(from, to);
    }

    public BlockPos getFrom() { return from; }
    public BlockPos getTo() { return to; }

    /** New box corners; the entity sits at the first one. */
    public void setBounds(BlockPos from, BlockPos to) {
        this.from = from;
        this.to = to;
        setPos(from.getX(), from.getY(), from.getZ());
    }
}
