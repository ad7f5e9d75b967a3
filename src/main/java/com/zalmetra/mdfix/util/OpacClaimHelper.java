/*
 * Queries OpenPartiesAndClaims through reflection to decide whether a block lies in another
 * player's claim and whether two players share a party. The first call resolves the API class and
 * six interface methods once and caches them. Any failure there switches the whole integration
 * off. Both queries then return false when the mod is absent or any reflective call throws. The
 * claim check also accepts FTB Teams teammates through FtbTeamsHelper before it looks at the
 * owner's party.
 */
package com.zalmetra.mdfix.util;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

/**
 * Optional integration with OpenPartiesAndClaims via reflection.
 */
public final class OpacClaimHelper {

    /**
     * Stays true after the first lookup, even if that lookup failed.
     */
    private static boolean checked = false;
    /**
     * True only if every class and method below resolved.
     */
    private static boolean available = false;

    // Cached reflective method references
    private static Method apiGetMethod; // xaero.pac.common.server.api.OpenPACServerAPI.get(MinecraftServer)
    
    private static Method getClaimsManagerMethod; // IOpenPACServerAPI.getServerClaimsManager()
    private static Method getClaimMethod; // IServerClaimsManagerAPI.get(ResourceLocation, int, int)
    private static Method getClaimPlayerIdMethod; // IPlayerChunkClaimAPI.getPlayerId()
    
    private static Method getPartyManagerMethod; // IOpenPACServerAPI.getPartyManager()
    private static Method getPartyByMemberMethod; // IPartyManagerAPI.getPartyByMember(UUID)
    private static Method getPartyMemberInfoMethod; // IServerPartyAPI.getMemberInfo(UUID)

    private OpacClaimHelper() {}

    /**
     * Synchronized so a concurrent first caller waits and then sees the finished lookup.
     */
    private static synchronized void init() {
        if (checked) return;
        // Set before the lookup, so a failed lookup is not retried on later calls.
        checked = true;
        try {
            Class<?> apiCls = Class.forName("xaero.pac.common.server.api.OpenPACServerAPI");
            // Only this method is static; the other methods are invoked on the API object it
            // returns.
            apiGetMethod = apiCls.getMethod("get", MinecraftServer.class);

            getClaimsManagerMethod = apiCls.getMethod("getServerClaimsManager");
            getPartyManagerMethod = apiCls.getMethod("getPartyManager");

            Class<?> claimsMgrCls = Class.forName("xaero.pac.common.server.claims.api.IServerClaimsManagerAPI");
            getClaimMethod = claimsMgrCls.getMethod("get", ResourceLocation.class, int.class, int.class);

            Class<?> chunkClaimCls = Class.forName("xaero.pac.common.claims.player.api.IPlayerChunkClaimAPI");
            getClaimPlayerIdMethod = chunkClaimCls.getMethod("getPlayerId");

            Class<?> partyMgrCls = Class.forName("xaero.pac.common.server.parties.party.api.IPartyManagerAPI");
            getPartyByMemberMethod = partyMgrCls.getMethod("getPartyByMember", UUID.class);

            Class<?> partyCls = Class.forName("xaero.pac.common.parties.party.api.IServerPartyAPI");
            getPartyMemberInfoMethod = partyCls.getMethod("getMemberInfo", UUID.class);

            available = true;
        } catch (Throwable ignored) {
            // A single missing class or method disables both queries, not just the one that uses
            // it.
            available = false;
        }
    }

    /**
     * Returns true if the position is inside an OPAC claim whose owner is not the given actor
     * and they are not in the same party.
     */
    public static boolean isProtectedAgainst(ServerLevel level, BlockPos pos, UUID actorUuid) {
        init();
        // Returning false means "not protected", so a missing level or position never blocks an
        // action.
        if (!available || level == null || pos == null) return false;

        try {
            Object api = apiGetMethod.invoke(null, level.getServer());
            if (api == null) return false;

            Object claimsMgr = getClaimsManagerMethod.invoke(api);
            if (claimsMgr == null) return false;

            // Claims are stored per chunk: block x = -1 falls in chunk -1, and x = 33 falls in
            // chunk 2.
            ChunkPos cp = new ChunkPos(pos);
            Object claim = getClaimMethod.invoke(claimsMgr, level.dimension().location(), cp.x, cp.z);
            if (claim == null) return false;

            UUID claimOwner = (UUID) getClaimPlayerIdMethod.invoke(claim);
            if (claimOwner == null) return false;

            // The owner is never protected against their own claim; this check runs before the
            // null-actor case so the null check stays safe.
            if (actorUuid != null && actorUuid.equals(claimOwner)) return false;
            // With no actor, any owned claim counts as protected.
            if (actorUuid == null) return true;
            if (FtbTeamsHelper.isSameTeam(claimOwner, actorUuid)) return false;

            Object partyMgr = getPartyManagerMethod.invoke(api);
            // Without a party manager, only the owner and FTB teammates are let through.
            if (partyMgr == null) return true;

            Object ownerParty = getPartyByMemberMethod.invoke(partyMgr, claimOwner);
            // A non-null member entry for the actor in the owner's party means the actor may act.
            if (ownerParty != null && getPartyMemberInfoMethod.invoke(ownerParty, actorUuid) != null) {
                return false;
            }

            return true;

        } catch (Throwable ignored) {
            // Any reflective error treats the block as unprotected.
            return false;
        }
    }

    /**
     * Returns true if actor is in the same OPAC party as the owner.
     */
    public static boolean isSameParty(MinecraftServer server, UUID ownerUuid, UUID actorUuid) {
        init();
        // Same-UUID pairs still return false when OPAC is absent, because availability is checked
        // first.
        if (!available || server == null || ownerUuid == null || actorUuid == null) return false;
        if (ownerUuid.equals(actorUuid)) return true;
        try {
            Object api = apiGetMethod.invoke(null, server);
            if (api == null) return false;
            Object partyMgr = getPartyManagerMethod.invoke(api);
            if (partyMgr == null) return false;
            Object ownerParty = getPartyByMemberMethod.invoke(partyMgr, ownerUuid);
            // Party membership is judged by whether the owner's party has member info for the
            // actor.
            return ownerParty != null && getPartyMemberInfoMethod.invoke(ownerParty, actorUuid) != null;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
