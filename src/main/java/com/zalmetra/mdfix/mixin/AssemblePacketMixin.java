package com.zalmetra.mdfix.mixin;

import com.zalmetra.mdfix.config.MDFixConfig;
import com.zalmetra.mdfix.util.ShipOwnershipManager;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.content.blocks.physics_assembler.PhysicsAssemblerBlockEntity;
import dev.simulated_team.simulated.network.packets.AssemblePacket;

import foundry.veil.api.network.handler.ServerPacketContext;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepts {@link AssemblePacket#handle(ServerPacketContext)} for a Physics Assembler.
 * If the assembler sits on a sub-level owned by another player and the sender has no admin
 * bypass, the packet is cancelled and an on-screen title/sound notification is sent to the player.
 *
 * <p>The assembler's {@link BlockPos} is read directly via {@code @Shadow}.
 */
@Mixin(value = AssemblePacket.class, remap = false)
public abstract class AssemblePacketMixin {

    /**
     * Written by the client in the packet, so it may name any position; it is only used to look up
     * the block entity on the server.
     */
    @Shadow private BlockPos pos;

    /**
     * Sends a title + subtitle + note-block bass sound notification to the player.
     */
    @Unique
    private static void mdfix$sendScreenNotification(ServerPlayer player, Component message) {
        // Show the message as a subtitle on screen with an empty title
        player.connection.send(new ClientboundSetTitlesAnimationPacket(5, 50, 10));
        // An empty title with a subtitle makes the client show only the subtitle, timed by the
        // 5/50/10 tick animation sent just before.
        player.connection.send(new ClientboundSetTitleTextPacket(Component.empty()));
        player.connection.send(new ClientboundSetSubtitleTextPacket(message));
        player.playNotifySound(SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.PLAYERS, 1.0f, 0.7f);
    }

    /**
     * Runs at HEAD so a cancel stops the original handler before any assembly or disassembly
     * starts.
     */
    @Inject(method = "handle", at = @At("HEAD"), cancellable = true)
    private void mdfix$guardShipOwnership(ServerPacketContext context, CallbackInfo ci) {
        // The player may be null when the context has no server player; the packet then proceeds
        // unchecked.
        ServerPlayer player = context.player();
        if (player == null) return;

        ServerLevel level = player.serverLevel();
        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof PhysicsAssemblerBlockEntity)) return;
        // The sender is the assembler for this call; cleared at RETURN, or below when cancelled.
        ShipOwnershipManager.CURRENT_ASSEMBLER_PLAYER.set(player.getUUID());
        ShipOwnershipManager.CURRENT_ASSEMBLER_PLAYER_NAME.set(player.getName().getString());

        // An assembler outside any sub-level is not a ship, so ownership does not apply.
        SubLevel subLevel = Sable.HELPER.getContaining(be);
        if (subLevel == null) return;
        // The config switch is read only after the sub-level lookup; with it off the packet always
        // proceeds.
        if (!MDFixConfig.allowOnlyOwnerDisassemble()) return;
        UUID ownerId = ShipOwnershipManager.getOwner(subLevel.getUniqueId());
        // Ships with no recorded owner stay open to everyone.
        if (ownerId == null) return;
        // The owner or a player with admin bypass passes through unchanged.
        if (ownerId.equals(player.getUUID()) || ShipOwnershipManager.hasAdminBypass(player)) return;

        mdfix$clearContext(context, ci);
        ci.cancel();
        mdfix$sendScreenNotification(player,
                Component.literal("§c[Защита] §fВы не можете разобрать чужую физ. конструкцию!"));
    }

    /**
     * Clears the per-thread assembler player context once the packet has been handled.
     */
    @Inject(method = "handle", at = @At("RETURN"))
    private void mdfix$clearContext(ServerPacketContext context, CallbackInfo ci) {
        // Runs at RETURN so the thread-local values do not leak into the next packet handled on
        // this thread; a cancelled call does not reach this point.
        ShipOwnershipManager.CURRENT_ASSEMBLER_PLAYER.remove();
        ShipOwnershipManager.CURRENT_ASSEMBLER_PLAYER_NAME.remove();
    }
}
