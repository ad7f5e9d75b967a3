// Stand-in for the physics library's assembly: world blocks become a new ship.
package dev.ryanhcode.sable.api;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public final class SubLevelAssemblyHelper {
    private SubLevelAssemblyHelper() {}

    /** Each block keeps its place in the world: the bounds' low corner maps to the plot's centre block. */
    public static ServerSubLevel assembleBlocks(ServerLevel level, BlockPos brokenPos, Iterable<BlockPos> blocks, BoundingBox3ic bounds) {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null || !blocks.iterator().hasNext()) return null;
        ServerSubLevel sub = container.allocate(new Vec3(bounds.minX(), bounds.minY(), bounds.minZ()));
        BlockPos c = sub.getPlot().getCenterBlock();
        for (BlockPos p : blocks) {
            container.moveBlock(p, sub, c.offset(p.getX() - bounds.minX(), p.getY() - bounds.minY(), p.getZ() - bounds.minZ()));
        }
        container.add(sub);
        return sub;
    }
}
