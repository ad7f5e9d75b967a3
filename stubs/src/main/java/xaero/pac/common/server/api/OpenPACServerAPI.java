// Stand-in for Open Parties and Claims' server API: per-server chunk claims and parties, empty until set up.
package xaero.pac.common.server.api;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import xaero.pac.common.claims.player.api.IPlayerChunkClaimAPI;
import xaero.pac.common.parties.party.api.IServerPartyAPI;
import xaero.pac.common.server.claims.api.IServerClaimsManagerAPI;
import xaero.pac.common.server.parties.party.api.IPartyManagerAPI;

public class OpenPACServerAPI {
    /**
     * Unlike the mod, which keeps claims and parties in its own saved data, this stub gives each
     * server an empty in-memory instance on the first get, and that data stays until reset clears
     * it.
     */
    private static final Map<MinecraftServer, OpenPACServerAPI> INSTANCES = new HashMap<>();

    private final ClaimsManager claims = new ClaimsManager();
    private final PartyManager parties = new PartyManager();

    public static synchronized OpenPACServerAPI get(MinecraftServer server) {
        return INSTANCES.computeIfAbsent(server, s -> new OpenPACServerAPI());
    }

    /** Drops every server's claims and parties. */
    public static synchronized void resetAll() {
        INSTANCES.values().forEach(OpenPACServerAPI::reset);
    }

    public IServerClaimsManagerAPI getServerClaimsManager() { return claims; }
    public IPartyManagerAPI getPartyManager() { return parties; }

    // ---- set-up calls for runs and tests ----

    public void claim(ResourceLocation dimension, int chunkX, int chunkZ, UUID owner) {
        claims.map.put(new ChunkKey(dimension, chunkX, chunkZ), new ChunkClaim(owner));
    }

    public void unclaim(ResourceLocation dimension, int chunkX, int chunkZ) {
        claims.map.remove(new ChunkKey(dimension, chunkX, chunkZ));
    }

    /** Creates a party owned by {@code owner} (a member of it), replacing any party the owner was in. */
    public Party createParty(UUID owner) {
        Party party = new Party(owner);
        parties.leave(owner);
        parties.parties.add(party);
        return party;
    }

    /** Adds {@code member} to the party of {@code partyMember}, creating one owned by it if needed. */
    public void addPartyMember(UUID partyMember, UUID member) {
        IServerPartyAPI p = parties.getPartyByMember(partyMember);
        Party party = p != null ? (Party) p : createParty(partyMember);
        parties.leave(member);
        party.members.add(member);
    }

    public void reset() {
        claims.map.clear();
        parties.parties.clear();
    }

    // ---- plain implementations ----

    private record ChunkKey(ResourceLocation dimension, int x, int z) {}

    public record ChunkClaim(UUID getPlayerId) implements IPlayerChunkClaimAPI {}

    public static class ClaimsManager implements IServerClaimsManagerAPI {
        private final Map<ChunkKey, ChunkClaim> map = new HashMap<>();

        @Override
        public IPlayerChunkClaimAPI get(ResourceLocation dimension, int chunkX, int chunkZ) {
            return map.get(new ChunkKey(dimension, chunkX, chunkZ));
        }
    }

    public static class Party implements IServerPartyAPI {
        public final UUID owner;
        public final Set<UUID> members = new LinkedHashSet<>();

        Party(UUID owner) {
            this.owner = owner;
            members.add(owner);
        }

        @Override
        public Object getMemberInfo(UUID memberId) {
            // Returns the UUID itself as member info rather than a member object as the mod does,
            // so callers can rely only on null versus non-null.
            return members.contains(memberId) ? memberId : null;
        }
    }

    public static class PartyManager implements IPartyManagerAPI {
        private final Set<Party> parties = new LinkedHashSet<>();

        @Override
        public IServerPartyAPI getPartyByMember(UUID memberId) {
            for (Party p : parties) if (p.members.contains(memberId)) return p;
            return null;
        }

        private void leave(UUID member) {
            parties.forEach(p -> p.members.remove(member));
            parties.removeIf(p -> p.members.isEmpty());
        }
    }
}
