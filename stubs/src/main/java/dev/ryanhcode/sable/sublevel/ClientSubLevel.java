// Stand-in for the physics library's client ship: what the client draws of it.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.render.SubLevelRenderData;
import dev.ryanhcode.sable.sublevel.render.vanilla.VanillaChunkedSubLevelRenderData;
import net.minecraft.world.level.Level;

public class ClientSubLevel extends SubLevel {
    private final SubLevelRenderData renderData = new VanillaChunkedSubLevelRenderData(this);
    public boolean finalized;

    public ClientSubLevel(Level level, Pose3d pose) {
        super(level, pose);
    }

    public SubLevelRenderData getRenderData() { return renderData; }
}
