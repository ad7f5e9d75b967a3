// Stand-in for the aeronautics mod's throttle lever: holds the signal a player set.
package dev.simulated_team.simulated.content.blocks.throttle_lever;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ThrottleLeverBlockEntity extends BlockEntity {
    public static final Block THROTTLE_LEVER = new Block("simulated:throttle_lever", true, false);
    public static final BlockEntityType<ThrottleLeverBlockEntity> TYPE = new BlockEntityType<>("simulated:throttle_lever");

    public int signal;

    public ThrottleLeverBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }
}
