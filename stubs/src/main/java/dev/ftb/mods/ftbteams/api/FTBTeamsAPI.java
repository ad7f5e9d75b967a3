// Stand-in for FTB Teams' API: a team manager that answers whether two players share a team.
package dev.ftb.mods.ftbteams.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class FTBTeamsAPI {
    public interface API {
        boolean isManagerLoaded();
        TeamManager getManager();
    }

    public interface TeamManager {
        boolean arePlayersInSameTeam(UUID a, UUID b);
    }

    /** Player id to team id; players not listed are alone. */
    private static final Map<UUID, UUID> TEAM_OF = new HashMap<>();
    private static boolean managerLoaded = true;

    private static final TeamManager MANAGER = (a, b) -> {
        if (a == null || b == null) return false;
        if (a.equals(b)) return true;
        synchronized (TEAM_OF) {
            UUID ta = TEAM_OF.get(a);
            return ta != null && ta.equals(TEAM_OF.get(b));
        }
    };

    private static final API API_INSTANCE = new API() {
        @Override
        public boolean isManagerLoaded() { return managerLoaded; }

        @Override
        public TeamManager getManager() { return MANAGER; }
    };

    private FTBTeamsAPI() {}

    public static API api() { return API_INSTANCE; }

    // ---- set-up calls for runs and tests ----

    /** Creates a team of the given players (each leaves any team it was in) and returns its id. */
    public static UUID createTeam(UUID... members) {
        UUID team = UUID.randomUUID();
        synchronized (TEAM_OF) {
            for (UUID m : members) TEAM_OF.put(m, team);
        }
        return team;
    }

    /** Puts {@code member} into the team with id {@code teamId}. */
    public static void addMember(UUID teamId, UUID member) {
        synchronized (TEAM_OF) {
            TEAM_OF.put(member, teamId);
        }
    }

    public static void removeMember(UUID member) {
        synchronized (TEAM_OF) {
            TEAM_OF.remove(member);
        }
    }

    public static void setManagerLoaded(boolean loaded) { managerLoaded = loaded; }

    /** No teams, manager loaded. */
    public static void reset() {
        synchronized (TEAM_OF) {
            TEAM_OF.clear();
        }
        managerLoaded = true;
    }
}
