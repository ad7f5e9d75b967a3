/*
 * Writes one debug line after the client handles a Sable start-tracking packet. The line gives the
 * sub-level id, the plot coordinates, the pose position and the bounds, all read from the packet's
 * shadowed final fields. Nothing is changed.
 */
package com.zalmetra.mdfix.mixin.client;

import com.zalmetra.mdfix.MDFixMod;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.network.packets.tcp.ClientboundStartTrackingSubLevelPacket;

import foundry.veil.api.network.handler.PacketContext;

import java.util.UUID;

import net.minecraft.world.level.ChunkPos;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ClientboundStartTrackingSubLevelPacket.class, remap = false)
public abstract class ClientboundStartTrackingSubLevelPacketMixin {

    /**
     * This is a packed chunk long, unpacked for the log with ChunkPos.getX and ChunkPos.getZ.
     */
    @Shadow
    @Final
    private long plotCoordinate;

    @Shadow
    @Final
    private UUID subLevelID;

    @Shadow
    @Final
    private Pose3d pose;

    @Shadow
    @Final
    private BoundingBox3ic bounds;

    @Inject(method = "handle", at = @At("RETURN"))
    private void mdfix$logStartTracking(PacketContext context, CallbackInfo ci) {
        // A null pose is logged as "null" instead of calling position() on it, while bounds goes
        // through its own toString.
        MDFixMod.LOGGER.debug(
            "[MDFix-Client] StartTracking sublevel {} at plot=({},{}), pos={}, bounds={}",
            this.subLevelID,
            ChunkPos.getX(this.plotCoordinate),
            ChunkPos.getZ(this.plotCoordinate),
            this.pose != null ? this.pose.position() : "null",
            this.bounds
        );
    }
}
