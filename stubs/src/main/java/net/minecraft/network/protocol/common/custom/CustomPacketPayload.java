// Stand-in for the game's custom payload: a typed packet body sent on the mod channel.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;

public interface CustomPacketPayload extends Packet<Object> {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
