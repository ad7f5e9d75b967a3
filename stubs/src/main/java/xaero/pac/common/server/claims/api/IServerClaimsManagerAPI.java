// Stand-in for Open Parties and Claims' server claims manager: looks up the claim on a chunk.
package xaero.pac.common.server.claims.api;

import net.minecraft.resources.ResourceLocation;
import xaero.pac.common.claims.player.api.IPlayerChunkClaimAPI;

public interface IServerClaimsManagerAPI {
    /** The claim on that chunk, or null when unclaimed. */
    IPlayerChunkClaimAPI get(ResourceLocation dimension, int chunkX, int chunkZ);
}
