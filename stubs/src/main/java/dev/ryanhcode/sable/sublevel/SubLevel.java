// Stand-in for the physics library's ship: a plot of blocks placed in the world by a pose.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public abstract class SubLevel {
    protected final Level level;
    protected UUID uniqueId = UUID.randomUUID();
    protected Pose3d pose;
    private LevelPlot plot;
    private BoundingBox3i localBounds;

    protected SubLevel(Level level, Pose3d pose) {
        this.level = level;
        this.pose = pose;
    }

    public UUID getUniqueId() { return uniqueId; }
    public void setUniqueId(UUID id) { uniqueId = id; }
    public Level getLevel() { return level; }
    public LevelPlot getPlot() { return plot; }
    public String getName() { return "sublevel-" + uniqueId.toString().substring(0, 8); }
    public Pose3d logicalPose() { return pose; }
    public Pose3d lastNetworkedPose() { return pose; }

    /** The plot-local box around the ship's blocks, or null while it has none. */
    public BoundingBox3i localBounds() { return localBounds; }

    public void setPlot(LevelPlot plot) {
        this.plot = plot;
        plot.setSubLevel(this);
    }

    /** Puts a block at a plot-local position. */
    public void setBlock(BlockPos local, BlockState state) {
        level.setBlockAndUpdate(local, state);
        if (!state.isAir()) localBounds = localBounds == null ? BoundingBox3i.of(java.util.List.of(local)) : localBounds.include(local);
    }

    /** The world-space box around the ship's blocks, or null while it has none. */
    public BoundingBox3dc boundingBox() {
        if (localBounds == null) return null;
        double[] b = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int i = 0; i < 8; i++) {
            Vec3 c = pose.transformPosition(new Vec3((i & 1) == 0 ? localBounds.minX() : localBounds.maxX() + 1,
                    (i & 2) == 0 ? localBounds.minY() : localBounds.maxY() + 1, (i & 4) == 0 ? localBounds.minZ() : localBounds.maxZ() + 1));
            b[0] = Math.min(b[0], c.x); b[1] = Math.min(b[1], c.y); b[2] = Math.min(b[2], c.z);
            b[3] = Math.max(b[3], c.x); b[4] = Math.max(b[4], c.y); b[5] = Math.max(b[5], c.z);
        }
        return new BoundingBox3d(b[0], b[1], b[2], b[3], b[4], b[5]);
    }
}
