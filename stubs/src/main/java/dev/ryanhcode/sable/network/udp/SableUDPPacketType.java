// Stand-in for the physics library's UDP packet kinds; the first byte of a datagram picks one.
package dev.ryanhcode.sable.network.udp;

import io.netty.buffer.ByteBuf;

public enum SableUDPPacketType {
    POSE_UPDATE, KEEP_ALIVE;

    public static final SableUDPPacketType[] VALUES = values();

    public Decoded read(ByteBuf buf) {
        byte[] body = new byte[buf.readableBytes()];
        buf.readBytes(body);
        return new Decoded(this, body);
    }

    public record Decoded(SableUDPPacketType type, byte[] body) {
    }
}
