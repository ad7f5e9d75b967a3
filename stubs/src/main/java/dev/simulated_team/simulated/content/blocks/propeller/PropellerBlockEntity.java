// Stand-in for the aeronautics mod's propeller: pushes the ship it sits on while active.
package dev.simulated_team.simulated.content.blocks.propeller;

import dev.ryanhcode.sable.api.block.propeller.BlockEntityPropeller;
import dev.ryanhcode.sable.api.block.propeller.BlockEntitySubLevelPropellerActor;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class PropellerBlockEntity extends BlockEntity implements BlockEntityPropeller, BlockEntitySubLevelPropellerActor {
    public static final Block PROPELLER = new Block("simulated:propeller", true, true);
    public static final BlockEntityType<PropellerBlockEntity> TYPE = new BlockEntityType<>("simulated:propeller");

    public boolean active;

    public PropellerBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    @Override
    public boolean isActive() { return active; }

    @Override
    public BlockEntityPropeller getPropeller() { return this; }
}
