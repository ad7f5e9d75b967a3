// Stand-in for the physics library's packet that ends a ship's full sync on the client.
package dev.ryanhcode.sable.network.packets.tcp;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import foundry.veil.api.network.handler.PacketContext;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;

public class ClientboundFinalizeSubLevelPacket implements CustomPacketPayload {
    public static final Type<ClientboundFinalizeSubLevelPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sable", "finalize"));
    private final long plotCoordinate;

    public ClientboundFinalizeSubLevelPacket(long plotCoordinate) {
        this.plotCoordinate = plotCoordinate;
    }

    public void handle(PacketContext context) {
        SubLevelContainer container = SubLevelContainer.getContainer(context.level());
        if (container != null && container.getSubLevel(ChunkPos.getX(plotCoordinate), ChunkPos.getZ(plotCoordinate)) instanceof ClientSubLevel sub) {
            sub.finalized = true;
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
