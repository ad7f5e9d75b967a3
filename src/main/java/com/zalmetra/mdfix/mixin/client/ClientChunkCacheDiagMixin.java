/*
 * Logs the client's handling of chunk data for chunk coordinates far from the origin, once when
 * replaceWithPacketData starts and once when it returns. The start hook reports whether the level
 * has a SubLevelContainer and whether that container puts the coordinates in bounds. The return
 * hook reports the class of the chunk the method produced, or null. Neither hook changes the
 * arguments or the result. Priority 500 is below the Mixin default of 1000.
 */
package com.zalmetra.mdfix.mixin.client;

import com.zalmetra.mdfix.MDFixMod;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import java.util.function.Consumer;

import net.minecraft.client.multiplayer.ClientChunkCache;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundLevelChunkPacketData;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ClientChunkCache.class, priority = 500)
public abstract class ClientChunkCacheDiagMixin {

    /**
     * The cache's own level, used to look up its sub-level container.
     */
    @Shadow
    @Final
    ClientLevel level;

    @Inject(method = "replaceWithPacketData", at = @At("HEAD"))
    private void mdfix$diagReplaceHead(int x, int z, FriendlyByteBuf buf, CompoundTag heightmaps, Consumer<ClientboundLevelChunkPacketData.BlockEntityTagOutput> consumer, CallbackInfoReturnable<LevelChunk> cir) {
        // Only coordinates whose absolute x or z is above 100000 are logged, e.g. (100001, 3) is
        // logged and (50, 50) is not.
        if (Math.abs(x) > 100000 || Math.abs(z) > 100000) {
            SubLevelContainer container = SubLevelContainer.getContainer(this.level);
            // inBounds is false when the level has no container, so inBounds is never called on
            // null.
            boolean inBounds = container != null && container.inBounds(x, z);
            MDFixMod.LOGGER.info("[MDFix-Client] replaceWithPacketData HEAD ({}, {}): container={}, inBounds={}", 
                x, z, container != null ? container.getClass().getSimpleName() : "null", inBounds);
        }
    }

    @Inject(method = "replaceWithPacketData", at = @At("RETURN"))
    private void mdfix$diagReplaceReturn(int x, int z, FriendlyByteBuf buf, CompoundTag heightmaps, Consumer<ClientboundLevelChunkPacketData.BlockEntityTagOutput> consumer, CallbackInfoReturnable<LevelChunk> cir) {
        if (Math.abs(x) > 100000 || Math.abs(z) > 100000) {
            // At RETURN the callback holds the value the original method returned, which is logged
            // as "null" when absent.
            LevelChunk ret = cir.getReturnValue();
            MDFixMod.LOGGER.info("[MDFix-Client] replaceWithPacketData RETURN ({}, {}): ret={}", 
                x, z, ret != null ? ret.getClass().getSimpleName() : "null");
        }
    }
}
