// Stand-in for the aeronautics mod's honey glue resize packet: a player changes a glue box.
package dev.simulated_team.simulated.network.packets.honey_glue;

import dev.simulated_team.simulated.entity.honey_glue.HoneyGlueEntity;
import foundry.veil.api.network.handler.PacketContext;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public class HoneyGlueChangeBoundsPacket {
    private UUID honeyGlue;
    private BlockPos from;
    private BlockPos to;

    public HoneyGlueChangeBoundsPacket(UUID honeyGlue, BlockPos from, BlockPos to) {
        this.honeyGlue = honeyGlue;
        this.from = from;
        this.to = to;
    }

    /** The glue entity with that id in the sender's level takes the new corners. */
    public void handle(PacketContext context) {
        Player player = context.player();
        if (player == null || honeyGlue == null || from == null || to == null) return;
        if (player.level().getEntity(honeyGlue) instanceof HoneyGlueEntity glue) {
            glue.setBounds(from, to);
        }
    }
}
