// Stand-in for the physics library's server container: creates, splits and removes ships and tells observers.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public class ServerSubLevelContainer extends SubLevelContainer {
    private final List<ServerSubLevel> subLevels = new CopyOnWriteArrayList<>();
    private final List<SubLevelObserver> observers = new CopyOnWriteArrayList<>();

    public ServerSubLevelContainer(ServerLevel level) {
        super(level);
    }

    public void addObserver(SubLevelObserver observer) { observers.add(observer); }
    public List<ServerSubLevel> getAllSubLevels() { return subLevels; }

    /** A new empty ship in a free plot whose centre block sits at worldAnchor; add() makes it live. */
    public ServerSubLevel allocate(Vec3 worldAnchor) {
        LevelPlot plot = allocatePlot();
        BlockPos c = plot.getCenterBlock();
        Pose3d pose = new Pose3d(new Vector3d(worldAnchor.x, worldAnchor.y, worldAnchor.z), new Quaterniond(), new Vector3d(c.getX(), c.getY(), c.getZ()));
        ServerSubLevel sub = new ServerSubLevel((ServerLevel) level, -4, 20, pose);
        sub.setPlot(plot);
        return sub;
    }

    public void add(ServerSubLevel sub) {
        subLevels.add(sub);
        observers.forEach(o -> o.onSubLevelAdded(sub));
    }

    /** A ship read back from storage, with its id and user data. */
    public ServerSubLevel load(UUID id, CompoundTag userData, Vec3 worldAnchor) {
        ServerSubLevel sub = allocate(worldAnchor);
        sub.setUniqueId(id);
        sub.setUserDataTag(userData);
        add(sub);
        return sub;
    }

    /** Moves some plot-local blocks of a ship into a new ship that keeps their place in the world. */
    public ServerSubLevel split(ServerSubLevel parent, List<BlockPos> localBlocks) {
        BlockPos from = parent.getPlot().getCenterBlock();
        ServerSubLevel child = allocate(parent.logicalPose().transformPosition(new Vec3(from.getX(), from.getY(), from.getZ())));
        BlockPos to = child.getPlot().getCenterBlock();
        for (BlockPos p : localBlocks) {
            moveBlock(p, child, p.offset(to.getX() - from.getX(), to.getY() - from.getY(), to.getZ() - from.getZ()));
        }
        child.setSplitFromSubLevel(parent.getUniqueId());
        add(child);
        return child;
    }

    /** Moves one block and its block entity into a ship. */
    public void moveBlock(BlockPos from, SubLevel into, BlockPos to) {
        BlockState state = level.getBlockState(from);
        into.setBlock(to, state);
        level.moveBlockEntity(from, to);
        level.setBlockAndUpdate(from, Blocks.AIR.defaultBlockState());
    }

    public void removeSubLevel(SubLevel sub, SubLevelRemovalReason reason) {
        subLevels.remove(sub);
        observers.forEach(o -> o.onSubLevelRemoved(sub, reason));
    }
}
