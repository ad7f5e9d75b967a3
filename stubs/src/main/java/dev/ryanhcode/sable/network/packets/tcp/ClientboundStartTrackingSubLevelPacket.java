// Stand-in for the physics library's packet that starts a ship on the client.
package dev.ryanhcode.sable.network.packets.tcp;

import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import foundry.veil.api.network.handler.PacketContext;
import java.util.UUID;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;

public class ClientboundStartTrackingSubLevelPacket implements CustomPacketPayload {
    public static final Type<ClientboundStartTrackingSubLevelPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sable", "start_tracking"));
    private final long plotCoordinate;
    private final UUID subLevelID;
    private final Pose3d pose;
    private final BoundingBox3ic bounds;

    public ClientboundStartTrackingSubLevelPacket(long plotCoordinate, UUID subLevelID, Pose3d pose, BoundingBox3ic bounds) {
        this.plotCoordinate = plotCoordinate;
        this.subLevelID = subLevelID;
        this.pose = pose;
        this.bounds = bounds;
    }

    public void handle(PacketContext context) {
        ClientSubLevelContainer container = SubLevelContainer.getContainer(context.level());
        if (container != null) container.startTracking(ChunkPos.getX(plotCoordinate), ChunkPos.getZ(plotCoordinate), subLevelID, pose);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
