/*
 * Carries five MDFix settings in a payload and applies them to the running server when an
 * authorised player sends it. The codec writes and reads the fields in one fixed order. The
 * handler runs on the game thread and ignores calls that do not come from a server player. It
 * refuses players below permission level 2 who lack an admin bypass, stores the values in
 * MDFixConfig, mirrors the block limit into the Simulated server config and logs the change.
 */
package com.zalmetra.mdfix.network;

import com.zalmetra.mdfix.MDFixMod;
import com.zalmetra.mdfix.config.MDFixConfig;
import com.zalmetra.mdfix.util.ShipOwnershipManager;

import dev.simulated_team.simulated.config.server.SimServer;
import dev.simulated_team.simulated.service.SimConfigService;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncMDFixConfigPayload(int maxBlocksPerShip, int maxShipsPerPlayer, boolean allowOnlyOwnerDisassemble, boolean fixPropellerLaunchGlitch, int propellerGraceTicks) implements CustomPacketPayload {
	/**
	 * Identifier the payload is matched by; both ends must use the same namespace and path.
	 */
	public static final CustomPacketPayload.Type<SyncMDFixConfigPayload> TYPE =
			new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("mdfix", "sync_config"));

	public static final StreamCodec<FriendlyByteBuf, SyncMDFixConfigPayload> CODEC =
			StreamCodec.of((buf, payload) -> {
				// The encoder and decoder must keep the same order (int, int, boolean, boolean,
				// int); adding or moving a field on one side only misreads every value after it.
				buf.writeInt(payload.maxBlocksPerShip);
				buf.writeInt(payload.maxShipsPerPlayer);
				buf.writeBoolean(payload.allowOnlyOwnerDisassemble);
				buf.writeBoolean(payload.fixPropellerLaunchGlitch);
				buf.writeInt(payload.propellerGraceTicks);
			}, buf -> new SyncMDFixConfigPayload(buf.readInt(), buf.readInt(), buf.readBoolean(), buf.readBoolean(), buf.readInt()));

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public static void handle(SyncMDFixConfigPayload payload, IPayloadContext context) {
		// Defers the work to the main game thread, so config setters and the Simulated config are
		// not touched from the network thread.
		context.enqueueWork(() -> {
			// On the client the player is not a ServerPlayer, so receiving this payload there does
			// nothing.
			if (context.player() instanceof ServerPlayer player) {
				// Returns before any setter runs, so a refused request leaves every setting
				// unchanged.
				if (!player.hasPermissions(2) && !ShipOwnershipManager.hasAdminBypass(player)) {
					player.sendSystemMessage(Component.literal("§c[MDFix] У вас нет прав администратора для изменения настроек!").withStyle(ChatFormatting.RED));
					return;
				}

				// The values are stored as received; this handler does no range checking.
				MDFixConfig.setMaxBlocksPerShip(payload.maxBlocksPerShip);
				MDFixConfig.setMaxShipsPerPlayer(payload.maxShipsPerPlayer);
				MDFixConfig.setAllowOnlyOwnerDisassemble(payload.allowOnlyOwnerDisassemble);
				MDFixConfig.setFixPropellerLaunchGlitch(payload.fixPropellerLaunchGlitch);
				MDFixConfig.setPropellerGraceTicks(payload.propellerGraceTicks);

				// Sync the limit to Aeronautics/Simulated config — shared API, no reflection.
				try {
					if (SimConfigService.INSTANCE.serverLoaded()) {
						SimServer simServer = SimConfigService.INSTANCE.server();

						// If config value is 0 (unlimited) in MDFix, we set it to a very large number (1M) so it's "effectively" unlimited
						int aeroLimit = payload.maxBlocksPerShip > 0 ? payload.maxBlocksPerShip : 1_000_000;

						// Zero or negative means unlimited here, so maxBlocksPerShip 0 gives
						// 1_000_000 and 4000 gives 4000.
						simServer.assembly.maxBlocksMoved.set(aeroLimit);

						// Writes the spec back only when it exists and has been loaded.
						if (simServer.specification != null && simServer.specification.isLoaded()) {
							simServer.specification.save();
						}
					}
				} catch (Throwable t) {
					MDFixMod.LOGGER.warn("[MDFix] Could not sync maxBlocksMoved to Aeronautics/Simulated config", t);
				}

				MDFixMod.LOGGER.info("[MDFix] Config updated via in-game settings by {}: maxShips={}, maxBlocks={}", 
					player.getName().getString(), payload.maxShipsPerPlayer, payload.maxBlocksPerShip);
			}
		});
	}
}
