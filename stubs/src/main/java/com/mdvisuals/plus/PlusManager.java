// Stand-in for the paid-tier mod's server-side tier lookup: no one has a tier unless set.
package com.mdvisuals.plus;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PlusManager {
    private static final Map<UUID, String> TIERS = new ConcurrentHashMap<>();

    private PlusManager() {}

    /** "plus", "ultimate" or null. */
    public static String getTier(UUID player) {
        return player == null ? null : TIERS.get(player);
    }

    public static boolean hasPlus(UUID player) {
        return getTier(player) != null;
    }

    /** Sets the player's tier; null removes it. */
    public static void setTier(UUID player, String tier) {
        if (tier == null) TIERS.remove(player);
        else TIERS.put(player, tier);
    }

    public static void clear() {
        TIERS.clear();
    }
}
