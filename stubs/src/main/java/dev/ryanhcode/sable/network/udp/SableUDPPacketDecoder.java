// Stand-in for the physics library's UDP decoder: reads the type byte and decodes the datagram.
package dev.ryanhcode.sable.network.udp;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.socket.DatagramPacket;
import java.util.ArrayList;
import java.util.List;

public class SableUDPPacketDecoder extends ChannelInboundHandlerAdapter {
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (!(msg instanceof DatagramPacket packet)) {
            ctx.fireChannelRead(msg);
            return;
        }
        List<Object> out = new ArrayList<>();
        try {
            decode(ctx, packet, out);
        } finally {
            packet.release();
        }
        out.forEach(ctx::fireChannelRead);
    }

    protected void decode(ChannelHandlerContext ctx, DatagramPacket msg, List<Object> out) {
        ByteBuf buf = msg.content();
        SableUDPPacketType type = SableUDPPacketType.VALUES[buf.readUnsignedByte()];
        out.add(type.read(buf));
    }
}
