/*
 * Screens each incoming UDP datagram before the Sable decoder reads it. Any datagram whose leading
 * packet-type byte has no matching SableUDPPacketType entry is dropped.
 */
package com.zalmetra.mdfix.mixin;

import dev.ryanhcode.sable.network.udp.SableUDPPacketDecoder;
import dev.ryanhcode.sable.network.udp.SableUDPPacketType;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.socket.DatagramPacket;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SableUDPPacketDecoder.class, remap = false)
public class SableUDPPacketDecoderMixin {

    @Inject(
            method = "decode(Lio/netty/channel/ChannelHandlerContext;Lio/netty/channel/socket/DatagramPacket;Ljava/util/List;)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void mdfix$ignoreInvalidUdpPacketId(
            ChannelHandlerContext ctx,
            DatagramPacket msg,
            List<Object> out,
            CallbackInfo ci
    ) {
        ByteBuf buf = msg.content();
        // An empty datagram has no type byte to check, so it goes to the original decoder
        // untouched.
        if (buf.readableBytes() <= 0) {
            return;
        }

        // getUnsignedByte at readerIndex peeks without moving the reader index, so the original
        // decode still reads this byte. Reading it unsigned gives a value from 0 to 255.
        int rawId = buf.getUnsignedByte(buf.readerIndex());
        // Ids from VALUES.length upward have no entry. For example, with five types, a byte of 7
        // cancels decode and nothing is added to out.
        if (rawId >= SableUDPPacketType.VALUES.length) {
            ci.cancel(); // swallow bad packet silently
        }
    }
}
