// Stand-in for the aeronautics mod's throttle lever packet: a player sets the lever's signal.
package dev.simulated_team.simulated.network.packets;

import dev.simulated_team.simulated.content.blocks.throttle_lever.ThrottleLeverBlockEntity;
import foundry.veil.api.network.handler.ServerPacketContext;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

public class ThrottleLeverSignalPacket {
    private BlockPos pos;
    private int signal;

    public ThrottleLeverSignalPacket(BlockPos pos, int signal) {
        this.pos = pos;
        this.signal = signal;
    }

    public void handle(ServerPacketContext context) {
        ServerPlayer player = context.player();
        if (player == null) return;
        if (player.serverLevel().getBlockEntity(pos) instanceof ThrottleLeverBlockEntity lever) {
            lever.signal = signal;
        }
    }
}
