// Stand-in for Open Parties and Claims' core hooks: claim checks for Create contraption packets.
package xaero.pac.common.server.core;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import xaero.pac.common.claims.player.api.IPlayerChunkClaimAPI;
import xaero.pac.common.parties.party.api.IServerPartyAPI;
import xaero.pac.common.server.api.OpenPACServerAPI;

public class ServerCore {
    public static boolean isCreateTrainControlsPacketAllowed(int contraptionEntityId, ServerPlayer player) {
        return isAllowedByClaim(contraptionEntityId, player);
    }

    public static boolean isCreateContraptionControlsPacketAllowed(int contraptionEntityId, ServerPlayer player) {
        return isAllowedByClaim(contraptionEntityId, player);
    }

    public static boolean isCreateContraptionInteractionPacketAllowed(int target, InteractionHand hand, BlockPos localPos, ServerPlayer player) {
        return isAllowedByClaim(target, player);
    }

    public static boolean isCreateContraptionInteractionPacketAllowed(int target, InteractionHand hand, ServerPlayer player) {
        return isAllowedByClaim(target, player);
    }

    /** Allowed unless the entity stands in a chunk claimed by someone else whose party the player is not in. */
    private static boolean isAllowedByClaim(int entityId, ServerPlayer player) {
        Entity entity = player.level().getEntity(entityId);
        if (entity == null) return true;
        MinecraftServer server = player.getServer() != null ? player.getServer() : player.serverLevel().getServer();
        OpenPACServerAPI api = OpenPACServerAPI.get(server);
        ChunkPos cp = new ChunkPos(entity.blockPosition());
        IPlayerChunkClaimAPI claim = api.getServerClaimsManager().get(entity.level().dimension().location(), cp.x, cp.z);
        if (claim == null || claim.getPlayerId() == null) return true;
        UUID owner = claim.getPlayerId();
        if (owner.equals(player.getUUID())) return true;
        IServerPartyAPI party = api.getPartyManager().getPartyByMember(owner);
        return party != null && party.getMemberInfo(player.getUUID()) != null;
    }
}
