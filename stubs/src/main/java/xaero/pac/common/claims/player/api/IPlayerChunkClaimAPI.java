// Stand-in for Open Parties and Claims' chunk claim view: who owns a claimed chunk.
package xaero.pac.common.claims.player.api;

import java.util.UUID;

public interface IPlayerChunkClaimAPI {
    UUID getPlayerId();
}
