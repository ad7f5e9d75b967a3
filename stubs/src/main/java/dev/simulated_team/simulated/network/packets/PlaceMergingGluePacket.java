// Stand-in for the aeronautics mod's merging glue placement packet: glue goes on both chosen blocks.
package dev.simulated_team.simulated.network.packets;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.content.blocks.merging_glue.MergingGlueBlockEntity;
import foundry.veil.api.network.handler.ServerPacketContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class PlaceMergingGluePacket {
    private final BlockPos parentPos;
    private final Direction parentFacing;
    private final BlockPos childPos;
    private final Direction childFacing;

    public PlaceMergingGluePacket(BlockPos parentPos, Direction parentFacing, BlockPos childPos, Direction childFacing) {
        this.parentPos = parentPos;
        this.parentFacing = parentFacing;
        this.childPos = childPos;
        this.childFacing = childFacing;
    }

    public BlockPos parentPos() { return parentPos; }
    public Direction parentFacing() { return parentFacing; }
    public BlockPos childPos() { return childPos; }
    public Direction childFacing() { return childFacing; }

    /** Puts a merging glue block and block entity at parentPos and at childPos, each naming the other. */
    public void handle(ServerPacketContext context) {
        if (context.player() == null || parentPos == null || childPos == null) return;
        Level level = context.level();
        place(level, parentPos, childPos);
        place(level, childPos, parentPos);
    }

    private static void place(Level level, BlockPos pos, BlockPos partner) {
        BlockState state = MergingGlueBlockEntity.MERGING_GLUE.defaultBlockState();
        SubLevel ship = Sable.HELPER.getContaining(level, pos);
        if (ship != null) {
            ship.setBlock(pos, state);
        } else {
            level.setBlockAndUpdate(pos, state);
        }
        MergingGlueBlockEntity glue = new MergingGlueBlockEntity(pos, state);
        glue.setPartner(partner);
        level.setBlockEntity(glue);
    }
}
