// Stand-in for the physics library's chunked ship render data: rebuilds, and compiles sections
// at once or later by distance and priority.
package dev.ryanhcode.sable.sublevel.render.vanilla;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.render.SubLevelRenderData;
import java.util.List;
import net.minecraft.client.PrioritizeChunkUpdates;
import net.minecraft.world.phys.Vec3;

public class VanillaChunkedSubLevelRenderData implements SubLevelRenderData {
    private final SubLevel subLevel;
    public int rebuilds;
    public int compiledNow;
    public int scheduled;

    public VanillaChunkedSubLevelRenderData(SubLevel subLevel) {
        this.subLevel = subLevel;
    }

    @Override
    public void rebuild() {
        rebuilds++;
    }

    /** Sections near the camera compile at once under NEARBY priority; the rest are scheduled. */
    public void compileSections(PrioritizeChunkUpdates priority, Vec3 camera, List<Vec3> sectionCenters) {
        for (Vec3 center : sectionCenters) {
            if (priority == PrioritizeChunkUpdates.NEARBY && center.distanceToSqr(camera) < 768.0D) {
                compiledNow++;
            } else {
                scheduled++;
            }
        }
    }
}
