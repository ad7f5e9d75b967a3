// Stand-in for the paid-tier mod's client-side tier lookup: the tiers the server knows, as in a single-player game.
package com.mdvisuals.plus;

import java.util.UUID;

public final class PlusState {
    private PlusState() {}

    public static String getTier(UUID player) {
        return PlusManager.getTier(player);
    }

    public static boolean hasPlus(UUID player) {
        return PlusManager.hasPlus(player);
    }
}
