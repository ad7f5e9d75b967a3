package com.zalmetra.mdfix.util;

import com.zalmetra.mdfix.config.MDFixConfig;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

/**
 * Soft-dependency bridge to the optional plus-tier mod.
 *
 * If that mod is not installed all methods here return null/0
 * and MDFix continues to work with its base limits.
 *
 * Server-side lookup via com.mdvisuals.plus.PlusManager (static methods).
 * Client-side lookup via com.mdvisuals.plus.PlusState.
 */
public final class PlusHelper {

    // ── Bonus values per tier ──────────────────────────────────────────────────

    public static final int PLUS_BONUS_SHIPS    = 10;    // +10 ships
    /**
     * Bonuses are added to the configured base, not replacing it; ultimate does not stack with
     * plus.
     */
    public static final int PLUS_BONUS_BLOCKS   = 5000;  // +5 000 blocks per ship

    public static final int ULTIMATE_BONUS_SHIPS  = 20;   // +20 ships
    public static final int ULTIMATE_BONUS_BLOCKS = 10000; // +10 000 blocks per ship

    // ── Reflection cache — server side ────────────────────────────────────────

    private static volatile Method serverGetTierMethod;
    private static volatile Method serverHasPlusMethod;
    /**
     * Volatile plus the synchronized double check lets other threads see the cached methods once
     * this flag is true.
     */
    private static volatile boolean serverLookupDone = false;

    // ── Reflection cache — client side ────────────────────────────────────────

    private static volatile Method clientGetTierMethod;
    private static volatile Method clientHasPlusMethod;
    private static volatile boolean clientLookupDone = false;

    private PlusHelper() {}

    // ── Public API ─────────────────────────────────────────────────────────────

    /**
     * Returns the raw tier string ("plus", "ultimate") or null if none.
     * Works server-side via {@code player} UUID and client-side via PlusState.
     */
    public static String getTier(Player player) {
        if (player == null) return null;
        // A player with no level is treated as server side.
        boolean clientSide = player.level() != null && player.level().isClientSide();
        return getTier(player.getUUID(), clientSide);
    }

    /**
     * Overload when only a UUID is available (e.g. a ship owner UUID).
     */
    public static String getTier(UUID uuid, boolean clientSide) {
        if (uuid == null) return null;
        try {
            if (clientSide) {
                initClient();
                // getTier is preferred; hasPlus is a fallback that can only report "plus", never
                // "ultimate".
                if (clientGetTierMethod != null) {
                    Object r = clientGetTierMethod.invoke(null, uuid);
                    // A non-String return is treated as no tier.
                    return r instanceof String s ? s : null;
                }
                if (clientHasPlusMethod != null) {
                    Object r = clientHasPlusMethod.invoke(null, uuid);
                    return Boolean.TRUE.equals(r) ? "plus" : null;
                }
                return null;
            } else {
                initServer();
                if (serverGetTierMethod != null) {
                    Object r = serverGetTierMethod.invoke(null, uuid);
                    return r instanceof String s ? s : null;
                }
                if (serverHasPlusMethod != null) {
                    Object r = serverHasPlusMethod.invoke(null, uuid);
                    return Boolean.TRUE.equals(r) ? "plus" : null;
                }
                return null;
            }
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Convenience: has any paid tier (plus or ultimate)? */
    public static boolean hasPlus(Player player) {
        // Any non-null tier string counts, including values other than "plus" or "ultimate".
        return getTier(player) != null;
    }

    /** UUID overload of {@link #hasPlus}. */
    public static boolean hasPlus(UUID uuid, boolean clientSide) {
        return getTier(uuid, clientSide) != null;
    }

    /** Convenience: has the ultimate tier specifically? */
    public static boolean hasUltimate(Player player) {
        return "ultimate".equals(getTier(player));
    }

    /** UUID overload of {@link #hasUltimate}. */
    public static boolean hasUltimate(UUID uuid, boolean clientSide) {
        return "ultimate".equals(getTier(uuid, clientSide));
    }


    // ── Internal lookups ───────────────────────────────────────────────────────

    private static void initServer() {
        if (serverLookupDone) return;
        synchronized (PlusHelper.class) {
            if (serverLookupDone) return;
            try {
                Class<?> cls = Class.forName("com.mdvisuals.plus.PlusManager");
                // Each method is looked up separately so one missing method does not hide the
                // other.
                try { serverGetTierMethod = cls.getMethod("getTier", UUID.class); } catch (Throwable ignored) {}
                try { serverHasPlusMethod = cls.getMethod("hasPlus", UUID.class); } catch (Throwable ignored) {}
            } catch (Throwable ignored) {}
            // Marked done even on failure, so a missing mod is not searched for again.
            serverLookupDone = true;
        }
    }

    private static void initClient() {
        if (clientLookupDone) return;
        synchronized (PlusHelper.class) {
            if (clientLookupDone) return;
            try {
                Class<?> cls = Class.forName("com.mdvisuals.plus.PlusState");
                try { clientGetTierMethod = cls.getMethod("getTier", UUID.class); } catch (Throwable ignored) {}
                try { clientHasPlusMethod = cls.getMethod("hasPlus", UUID.class); } catch (Throwable ignored) {}
            } catch (Throwable ignored) {}
            clientLookupDone = true;
        }
    }

    // ── Tier-based bonus helpers ───────────────────────────────────────────────

    private static int shipBonusForTier(String tier) {
        if ("ultimate".equals(tier)) return ULTIMATE_BONUS_SHIPS;
        if ("plus".equals(tier)) return PLUS_BONUS_SHIPS;
        // Unknown tier strings give no bonus.
        return 0;
    }

    private static int blockBonusForTier(String tier) {
        if ("ultimate".equals(tier)) return ULTIMATE_BONUS_BLOCKS;
        if ("plus".equals(tier)) return PLUS_BONUS_BLOCKS;
        return 0;
    }

    // ── Effective limit calculators ────────────────────────────────────────────

    /** Effective max ships for the given player, including tier bonus. */
    public static int getMaxShips(Player player) {
        int base = MDFixConfig.getMaxShipsPerPlayer();
        // A base of 0 or less means unlimited, and stays 0 so tier bonuses cannot turn it into a
        // finite limit.
        if (base <= 0) return 0;
        return base + shipBonusForTier(getTier(player));
    }

    /** UUID overload for ship-count limit checks. */
    public static int getMaxShips(UUID uuid, boolean clientSide) {
        int base = MDFixConfig.getMaxShipsPerPlayer();
        if (base <= 0) return 0;
        return base + shipBonusForTier(getTier(uuid, clientSide));
    }

    /** Effective max blocks for the given player, including tier bonus. */
    public static int getMaxBlocks(Player player) {
        int base = MDFixConfig.getMaxBlocksPerShip();
        // Example: base 2000 with plus gives 7000, with ultimate 12000.
        if (base <= 0) return 0;
        return base + blockBonusForTier(getTier(player));
    }

    /**
     * Effective max blocks taking into account:
     * - the actor’s own tier bonus, AND
     * - the ship owner’s tier bonus (owner may have paid tier even if interacting player didn’t).
     *
     * The higher of the two bonuses is applied.
     */
    public static int getMaxBlocksForSubLevel(SubLevel level, Player actor) {
        int base = MDFixConfig.getMaxBlocksPerShip();
        if (base <= 0) return 0;

        int actorBonus = actor != null ? blockBonusForTier(getTier(actor)) : 0;
        int ownerBonus = 0;

        if (level != null && level.getUniqueId() != null) {
            // Owner lookup uses server-side ownership data, so on the client only the actor's
            // bonus applies; a null actor counts as server side.
            boolean isClientSide = actor != null && actor.level() != null && actor.level().isClientSide();
            if (!isClientSide) {
                UUID owner = ShipOwnershipManager.getOwner(level.getUniqueId());
                if (owner != null) {
                    ownerBonus = blockBonusForTier(getTier(owner, false));
                }
            }
        }

        // Bonuses do not add together: an owner with ultimate and a plus actor gives base plus
        // 10000.
        return base + Math.max(actorBonus, ownerBonus);
    }
}
