// Stand-in for the physics library's client container: ships the server told the client about.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import java.util.UUID;
import net.minecraft.world.level.Level;

public class ClientSubLevelContainer extends SubLevelContainer {
    public ClientSubLevelContainer(Level level) {
        super(level);
    }

    public ClientSubLevel startTracking(int plotX, int plotZ, UUID id, Pose3d pose) {
        ClientSubLevel sub = new ClientSubLevel(level, pose);
        sub.setUniqueId(id);
        sub.setPlot(createPlot(plotX, plotZ));
        return sub;
    }
}
