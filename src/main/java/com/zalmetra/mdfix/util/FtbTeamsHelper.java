package com.zalmetra.mdfix.util;

import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Optional integration with FTB Teams via reflection.
 * No compile-time dependency — the class is looked up at runtime and gracefully
 * disabled when FTB Teams is absent.
 *
 * Public API used:
 *   FTBTeamsAPI.api().isManagerLoaded()
 *   FTBTeamsAPI.api().getManager().arePlayersInSameTeam(UUID a, UUID b)
 */
public final class FtbTeamsHelper {

    /**
     * Lookup runs once; after a failed lookup the helper stays disabled for the process lifetime.
     */
    private static boolean checked = false;
    private static boolean available = false;

    // Cached reflective method references
    private static Method apiMethod;               // FTBTeamsAPI.api()
    private static Method isManagerLoadedMethod;   // IFTBTeamsAPI.isManagerLoaded()
    private static Method getManagerMethod;        // IFTBTeamsAPI.getManager()
    private static Method arePlayersInSameTeamMethod; // IFTBTeamsManagerAPI.arePlayersInSameTeam(UUID, UUID)

    private FtbTeamsHelper() {}

    /**
     * Synchronized, so a concurrent first call waits for the lookup and sees its result.
     */
    private static synchronized void init() {
        if (checked) return;
        checked = true;
        try {
            Class<?> apiCls = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI");
            apiMethod = apiCls.getMethod("api");

            // Methods are resolved on the declared return types, so the interface names need not
            // be hardcoded.
            Class<?> apiInterface = apiMethod.getReturnType();
            // isManagerLoaded may not be in all versions; guard it
            try {
                isManagerLoadedMethod = apiInterface.getMethod("isManagerLoaded");
            } catch (NoSuchMethodException ignored) {
                isManagerLoadedMethod = null;
            }
            getManagerMethod = apiInterface.getMethod("getManager");

            Class<?> managerInterface = getManagerMethod.getReturnType();
            arePlayersInSameTeamMethod = managerInterface.getMethod("arePlayersInSameTeam", UUID.class, UUID.class);

            // Set last so a partial lookup failure leaves available false and no half-filled
            // method set is used.
            available = true;
        } catch (Throwable ignored) {
            available = false;
        }
    }

    /**
     * Returns true if both players are members of the same FTB Team.
     * Returns false if FTB Teams is not present or any error occurs.
     */
    public static boolean isSameTeam(UUID ownerUuid, UUID actorUuid) {
        init();
        if (!available || ownerUuid == null || actorUuid == null) return false;
        // The same UUID counts as the same team even without a team membership check.
        if (ownerUuid.equals(actorUuid)) return true;

        try {
            Object api = apiMethod.invoke(null);
            if (api == null) return false;

            // Skip until the manager is initialized
            if (isManagerLoadedMethod != null) {
                Object loaded = isManagerLoadedMethod.invoke(api);
                // Anything but a Boolean true, including null, is treated as not loaded and
                // returns false.
                if (!Boolean.TRUE.equals(loaded)) return false;
            }

            Object manager = getManagerMethod.invoke(api);
            if (manager == null) return false;

            Object result = arePlayersInSameTeamMethod.invoke(manager, ownerUuid, actorUuid);
            return Boolean.TRUE.equals(result);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
