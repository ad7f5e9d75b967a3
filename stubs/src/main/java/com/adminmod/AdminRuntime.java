// Stand-in for the admin mod's runtime: admin sign-in state and admin levels, empty until set.
package com.adminmod;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AdminRuntime {
    private static final AdminRuntime INSTANCE = new AdminRuntime();

    public final Auth auth = new Auth();
    public final Admins admins = new Admins();

    private AdminRuntime() {}

    public static AdminRuntime get() { return INSTANCE; }

    /** Nobody signed in, no admin levels. */
    public static void reset() {
        INSTANCE.auth.signedIn.clear();
        INSTANCE.admins.levels.clear();
    }

    public static class Auth {
        private final Set<String> signedIn = ConcurrentHashMap.newKeySet();

        public boolean authenticated(String uuid) { return uuid != null && signedIn.contains(uuid); }
        public void signIn(String uuid) { signedIn.add(uuid); }
        public void signOut(String uuid) { signedIn.remove(uuid); }
    }

    public static class Admins {
        private final Map<String, Integer> levels = new ConcurrentHashMap<>();

        /** The admin level of the player (0 when not an admin). */
        public int levelNoDb(String uuid) { return uuid == null ? 0 : levels.getOrDefault(uuid, 0); }
        public void setLevel(String uuid, int level) { levels.put(uuid, level); }
    }
}
