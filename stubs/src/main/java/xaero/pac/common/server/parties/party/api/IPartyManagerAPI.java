// Stand-in for Open Parties and Claims' party manager: finds a player's party.
package xaero.pac.common.server.parties.party.api;

import java.util.UUID;
import xaero.pac.common.parties.party.api.IServerPartyAPI;

public interface IPartyManagerAPI {
    /** The party the player belongs to, or null. */
    IServerPartyAPI getPartyByMember(UUID memberId);
}
