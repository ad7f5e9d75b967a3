// Stand-in for Open Parties and Claims' server party view: membership lookup.
package xaero.pac.common.parties.party.api;

import java.util.UUID;

public interface IServerPartyAPI {
    /** Member info for a member of this party, or null when the player is not a member. */
    Object getMemberInfo(UUID memberId);
}
