// Stand-in for the loader's payload registrar: keeps each server-bound payload's codec and handler.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    /**
     * This is one static map shared by every registrar, so a payload id registered through any
     * instance is found by receiveOnServer.
     */
    private static final Map<ResourceLocation, Entry<?>> SERVERBOUND = new ConcurrentHashMap<>();
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    /**
     * Returns this same registrar and marks nothing, whereas NeoForge's optional() gives a
     * registrar whose payloads may be missing on the other side.
     */
    public PayloadRegistrar optional() {
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        SERVERBOUND.put(type.id(), new Entry<>(codec, handler));
        return this;
    }

    public static boolean isRegistered(ResourceLocation id) {
        return SERVERBOUND.containsKey(id);
    }

    /** A payload arrives at the server: encoded, decoded, then handled with the sender as player. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receiveOnServer(T payload, ServerPlayer sender) {
        Entry<T> entry = (Entry<T>) SERVERBOUND.get(payload.type().id());
        if (entry == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        // Nothing crosses a network. The payload is encoded and decoded in memory, then handled at
        // once on the caller's thread with a context whose player is the sender.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        entry.codec.encode(buf, payload);
        T decoded = entry.codec.decode(buf);
        entry.handler.handle(decoded, () -> sender);
    }

    private record Entry<T>(StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }
}
