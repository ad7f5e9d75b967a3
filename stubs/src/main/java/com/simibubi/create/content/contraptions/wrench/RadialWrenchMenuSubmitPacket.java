// Stand-in for Create's radial wrench menu packet: turns the chosen block.
package com.simibubi.create.content.contraptions.wrench;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

public class RadialWrenchMenuSubmitPacket {
    private BlockPos blockPos;
    private Rotation rotation;

    public RadialWrenchMenuSubmitPacket(BlockPos blockPos, Rotation rotation) {
        this.blockPos = blockPos;
        this.rotation = rotation;
    }

    public void handle(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(blockPos);
        if (state.isAir()) return;
        level.setBlockAndUpdate(blockPos, state.rotate(rotation));
    }
}
