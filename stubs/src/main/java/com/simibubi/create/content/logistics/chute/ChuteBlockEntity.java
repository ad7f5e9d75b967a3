// Stand-in for Create's chute block entity: a ticking block entity that counts its ticks.
package com.simibubi.create.content.logistics.chute;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ChuteBlockEntity extends BlockEntity {
    public static final BlockEntityType<ChuteBlockEntity> TYPE = new BlockEntityType<>("create:chute");

    public int ticksRun;

    public ChuteBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public ChuteBlockEntity(BlockPos pos, BlockState state) {
        this(TYPE, pos, state);
    }

    /**
     * Only counts calls here, unlike Create's chute, whose tick moves items.
     */
    public void tick() {
        ticksRun++;
    }
}
