// Stand-in for the aeronautics mod's honey glue spawn packet: a player glues a box of blocks.
package dev.simulated_team.simulated.network.packets.honey_glue;

import dev.simulated_team.simulated.entity.honey_glue.HoneyGlueEntity;
import foundry.veil.api.network.handler.PacketContext;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public class HoneyGlueSpawnPacket {
    private BlockPos from;
    private BlockPos to;

    public HoneyGlueSpawnPacket(BlockPos from, BlockPos to) {
        this.from = from;
        this.to = to;
    }

    /** Spawns a glue entity spanning from..to into the sender's level. */
    public void handle(PacketContext context) {
        Player player = context.player();
        if (player == null || from == null || to == null) return;
        player.level().addFreshEntity(new HoneyGlueEntity(player.level(), from, to));
    }
}
