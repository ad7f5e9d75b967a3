// Stand-in for the aeronautics mod's physics assembler: turns the blocks joined to it into a ship and back.
package dev.simulated_team.simulated.content.blocks.physics_assembler;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.simulated_team.simulated.service.SimConfigService;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.Vec3;

public class PhysicsAssemblerBlockEntity extends BlockEntity {
    public static final Block PHYSICS_ASSEMBLER = new Block("simulated:physics_assembler", true, true);
    public static final BlockEntityType<PhysicsAssemblerBlockEntity> TYPE = new BlockEntityType<>("simulated:physics_assembler");

    public PhysicsAssemblerBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    /**
     * Off a ship: the non-air blocks joined to this one (faces only, searched from its own position
     * even when that is air) become a new ship.
     * More blocks than the server's maxBlocksMoved: nothing happens. Returns the ship or null.
     */
    public ServerSubLevel assemble() {
        if (!(level instanceof ServerLevel serverLevel) || Sable.HELPER.getContaining(this) != null) return null;
        int cap = SimConfigService.INSTANCE.server().assembly.maxBlocksMoved.get();
        List<BlockPos> blocks = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(getBlockPos());
        seen.add(getBlockPos());
        while (!queue.isEmpty()) {
            BlockPos p = queue.poll();
            if (!level.getBlockState(p).isAir()) {
                blocks.add(p);
                if (blocks.size() > cap) return null;
            }
            for (Direction d : Direction.values()) {
                BlockPos n = p.relative(d);
                if (seen.add(n) && !level.getBlockState(n).isAir()) queue.add(n);
            }
        }
        if (blocks.isEmpty()) return null;
        return SubLevelAssemblyHelper.assembleBlocks(serverLevel, getBlockPos(), blocks, BoundingBox3i.of(blocks));
    }

    /** On a ship: every block of it goes back to its world position, then the ship is removed. */
    public void disassemble() {
        SubLevel ship = Sable.HELPER.getContaining(this);
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (ship == null || container == null) return;
        for (BlockPos local : shipBlocks(ship)) {
            Vec3 w = ship.logicalPose().transformPosition(Vec3.atCenterOf(local));
            BlockPos world = BlockPos.containing(w.x, w.y, w.z);
            level.setBlockAndUpdate(world, level.getBlockState(local));
            level.moveBlockEntity(local, world);
            level.setBlockAndUpdate(local, Blocks.AIR.defaultBlockState());
        }
        container.removeSubLevel(ship, SubLevelRemovalReason.REMOVED);
    }

    /** The plot-local positions of a ship's non-air blocks. */
    public static List<BlockPos> shipBlocks(SubLevel ship) {
        List<BlockPos> out = new ArrayList<>();
        for (PlotChunkHolder holder : ship.getPlot().getLoadedChunks()) {
            LevelChunk chunk = holder.getChunk();
            ChunkPos cp = holder.getPos();
            LevelChunkSection[] sections = chunk.getSections();
            for (int i = 0; i < sections.length; i++) {
                for (int y = 0; y < 16; y++) {
                    for (int z = 0; z < 16; z++) {
                        for (int x = 0; x < 16; x++) {
                            BlockState s = sections[i].getStates().get(x, y, z);
                            if (s != null && !s.isAir()) {
                                out.add(new BlockPos(cp.x * 16 + x, LevelChunk.MIN_Y + i * 16 + y, cp.z * 16 + z));
                            }
                        }
                    }
                }
            }
        }
        return out;
    }
}
