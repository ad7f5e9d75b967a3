// Stand-in for the aeronautics mod's merging glue: joins its own ship into its partner's ship.
package dev.simulated_team.simulated.content.blocks.merging_glue;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.simulated_team.simulated.content.blocks.physics_assembler.PhysicsAssemblerBlockEntity;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class MergingGlueBlockEntity extends BlockEntity {
    public static final Block MERGING_GLUE = new Block("simulated:merging_glue", true, false);
    public static final BlockEntityType<MergingGlueBlockEntity> TYPE = new BlockEntityType<>("simulated:merging_glue");

    private BlockPos partnerPosition;

    public MergingGlueBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    public void setPartner(BlockPos partner) { partnerPosition = partner; }
    public BlockPos getPartnerPosition() { return partnerPosition; }

    /** The glue is gone: its block becomes air and its block entity is removed. */
    private void breakGlue() {
        if (level == null) return;
        BlockPos pos = getBlockPos();
        level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        level.removeBlockEntity(pos);
        setRemoved();
    }

    /**
     * Every block of this glue's ship moves into the partner's ship (same layout, stacked just above
     * the partner's blocks at the plot's low x/z corner), then this glue's ship is removed.
     * The rotation is not used here.
     */
    public void disassembleToPartner(Rotation partnerRotation) {
        if (level == null || level.isClientSide() || partnerPosition == null) return;
        SubLevel self = Sable.HELPER.getContaining(this);
        SubLevel partner = Sable.HELPER.getContaining(level, partnerPosition);
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (self == null || partner == null || self == partner || container == null) return;

        List<BlockPos> own = PhysicsAssemblerBlockEntity.shipBlocks(self);
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        for (BlockPos p : own) {
            minX = Math.min(minX, p.getX());
            minY = Math.min(minY, p.getY());
            minZ = Math.min(minZ, p.getZ());
        }
        int baseY = partner.getPlot().getCenterBlock().getY();
        for (BlockPos p : PhysicsAssemblerBlockEntity.shipBlocks(partner)) {
            baseY = Math.max(baseY, p.getY() + 1);
        }
        int dx = partner.getPlot().minChunkX() * 16 - minX;
        int dy = baseY - minY;
        int dz = partner.getPlot().minChunkZ() * 16 - minZ;
        for (BlockPos p : own) {
            container.moveBlock(p, partner, p.offset(dx, dy, dz));
        }
        container.removeSubLevel(self, SubLevelRemovalReason.REMOVED);
    }
}
