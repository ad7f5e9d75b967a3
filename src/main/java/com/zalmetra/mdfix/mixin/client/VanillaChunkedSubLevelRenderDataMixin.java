/*
 * Changes compileSections in Sable's vanilla sub-level render data in two ways. Its priority
 * argument is always NEARBY, and the double literal 768.0 is raised to 16384.0.
 */
package com.zalmetra.mdfix.mixin.client;

import dev.ryanhcode.sable.sublevel.render.vanilla.VanillaChunkedSubLevelRenderData;

import net.minecraft.client.PrioritizeChunkUpdates;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = VanillaChunkedSubLevelRenderData.class, remap = false)
public abstract class VanillaChunkedSubLevelRenderDataMixin {

    /**
     * argsOnly limits the match to the method's parameters, and whatever priority the caller
     * passes is replaced at HEAD.
     */
    @ModifyVariable(method = "compileSections", at = @At("HEAD"), argsOnly = true)
    private PrioritizeChunkUpdates mdfix$forceNearbyPriority(PrioritizeChunkUpdates original) {
        return PrioritizeChunkUpdates.NEARBY;
    }

    /**
     * With no ordinal given, every 768.0 double literal in compileSections is replaced.
     */
    @ModifyConstant(
            method = "compileSections",
            constant = @Constant(doubleValue = 768.0D)
    )
    private double mdfix$expandSyncDistance(double original) {
        return 16384.0D;
    }
}
