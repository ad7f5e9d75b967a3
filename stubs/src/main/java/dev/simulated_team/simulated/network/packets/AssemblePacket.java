// Stand-in for the aeronautics mod's assemble packet: the assembler builds or takes apart a ship.
package dev.simulated_team.simulated.network.packets;

import dev.ryanhcode.sable.Sable;
import dev.simulated_team.simulated.content.blocks.physics_assembler.PhysicsAssemblerBlockEntity;
import foundry.veil.api.network.handler.ServerPacketContext;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;

public class AssemblePacket {
    private BlockPos pos;

    public AssemblePacket(BlockPos pos) {
        this.pos = pos;
    }

    /** The assembler at pos in the sender's level takes its ship apart if it is on one, else assembles. */
    public void handle(ServerPacketContext context) {
        ServerPlayer player = context.player();
        if (player == null) return;
        BlockEntity be = player.serverLevel().getBlockEntity(pos);
        if (!(be instanceof PhysicsAssemblerBlockEntity assembler)) return;
        if (Sable.HELPER.getContaining(assembler) != null) {
            assembler.disassemble();
        } else {
            assembler.assemble();
        }
    }
}
