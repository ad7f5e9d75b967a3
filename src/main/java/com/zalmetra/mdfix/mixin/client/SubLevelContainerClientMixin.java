/*
 * Runs after a SubLevelContainer registers a newly populated chunk. It finds the plot at that
 * chunk position and, if the plot's sub-level is a ClientSubLevel with render data, rebuilds that
 * render data so the new chunk gets drawn.
 */
package com.zalmetra.mdfix.mixin.client;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.render.SubLevelRenderData;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SubLevelContainer.class, remap = false)
public abstract class SubLevelContainerClientMixin {

    @Shadow
    public abstract LevelPlot getPlot(ChunkPos pos);

    @Inject(method = "newPopulatedChunk", at = @At("RETURN"))
    private void mdfix$rebuildOnNewPopulatedChunk(ChunkPos pos, LevelChunk chunk, CallbackInfo ci) {
        LevelPlot plot = this.getPlot(pos);
        // A chunk that lies in no plot belongs to no sub-level, so there is nothing to rebuild.
        if (plot == null) {
            return;
        }

        // Sub-levels that are not ClientSubLevel have no render data here and are skipped.
        if (plot.getSubLevel() instanceof ClientSubLevel clientSubLevel) {
            SubLevelRenderData renderData = clientSubLevel.getRenderData();
            if (renderData != null) {
                renderData.rebuild();
            }
        }
    }
}
