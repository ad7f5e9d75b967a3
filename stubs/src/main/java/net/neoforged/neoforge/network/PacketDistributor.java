// Stand-in for the loader's packet sending: the client's connection hands the payload to its server.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload) {
        // Handled at once here; NeoForge sends it over the network.
        PayloadRegistrar.receiveOnServer(payload, Minecraft.getInstance().getConnection().getServerPlayer());
    }
}
