// Stand-in for the game's block state: a block and the way it faces.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.shapes.VoxelShape;

public record BlockState(Block getBlock, Direction facing) {
    public boolean isAir() {
        return getBlock == Blocks.AIR;
    }

    public boolean canBeReplaced() {
        // Only air counts here; in the game short grass, water and similar blocks are replaceable
        // too.
        return isAir();
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return getBlock.hasOutline() ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return getBlock.hasCollision() ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    public BlockState rotate(Rotation rotation) {
        Direction d = facing;
        int turns = switch (rotation) { case NONE -> 0; case CLOCKWISE_90 -> 1; case CLOCKWISE_180 -> 2; case COUNTERCLOCKWISE_90 -> 3; };
        for (int i = 0; i < turns; i++) {
            d = d.getClockWise();
        }
        return new BlockState(getBlock, d);
    }
}
