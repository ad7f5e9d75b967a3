/*
 * Keeps a server-wide record of which player owns each physics sub-level (a "ship"), who else may
 * use it, and a short numeric id for each ship, and stores all of this in two JSON files in the
 * world's data folder. init records the server and the file paths, then loadTrust and load fill
 * the in-memory maps. The public methods that change records or trust write the affected file as
 * soon as they change something. canUse and canModifyAt combine admin bypass, global, owner-wide
 * and per-ship trust, and party or team checks into one yes/no answer. Other helpers find a ship
 * by id or UUID prefix or by the player's line of sight, and tag a sub-level's user data with its
 * owner.
 */
package com.zalmetra.mdfix.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalmetra.mdfix.MDFixMod;
import com.zalmetra.mdfix.config.MDFixConfig;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class ShipOwnershipManager {
    public static final ThreadLocal<UUID> CURRENT_ASSEMBLER_PLAYER = new ThreadLocal<>();
    public static final ThreadLocal<String> CURRENT_ASSEMBLER_PLAYER_NAME = new ThreadLocal<>();

    /**
     * One ownership record, written by Gson field by field as a value in the ship file, keyed by
     * the ship UUID string. An id of zero or less means the record has no number yet; load and
     * registerShip replace such ids with a fresh one. Instances handed out by getEntry and the
     * list methods are the live objects held in the map.
     */
    public static class ShipEntry {
        public int id;
        public UUID ownerUuid;
        public String ownerName;
        public UUID shipUuid;
        public String dimension;
        public double x, y, z;
        public long createdAt;
        public String customName;
        /**
         * Players allowed on this ship only. load and registerShip turn an explicit JSON null here
         * into an empty set before the record is used.
         */
        public Set<UUID> trustedPlayers = new HashSet<>();

        /**
         * Gson calls this no-argument constructor when reading, so the field initialiser above
         * still runs for records that omit trustedPlayers.
         */
        public ShipEntry() {}

        public ShipEntry(int id, UUID ownerUuid, String ownerName, UUID shipUuid, String dimension, double x, double y, double z) {
            this.id = id;
            this.ownerUuid = ownerUuid;
            this.ownerName = ownerName;
            this.shipUuid = shipUuid;
            this.dimension = dimension;
            this.x = x;
            this.y = y;
            this.z = z;
            // registerShip builds a new entry each time, so registering an existing ship again
            // resets this timestamp.
            this.createdAt = System.currentTimeMillis();
        }
    }

    /**
     * The JSON shape of the trust file, with UUIDs as strings. It also carries nextShipId, so the
     * counter survives even when the ship file no longer holds the highest id issued.
     */
    private static class TrustData {
        public int nextShipId = 1;
        public Map<String, Set<String>> ownerAllTrust = new HashMap<>();
        public Set<String> globalTrust = new HashSet<>();
    }

    private ShipOwnershipManager() {}

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Ship records keyed by the sub-level's UUID, which is also the key written to the ship file.
     */
    private static final Map<UUID, ShipEntry> SHIPS_BY_UUID = new ConcurrentHashMap<>();
    /**
     * Owner UUID mapped to the players trusted on every ship that owner has. saveTrust skips empty
     * sets, and loadTrust does not recreate them.
     */
    private static final Map<UUID, Set<UUID>> OWNER_ALL_TRUST = new ConcurrentHashMap<>();
    /**
     * Players allowed on every ship, whoever owns it.
     */
    private static final Set<UUID> GLOBAL_TRUST = ConcurrentHashMap.newKeySet();

    /**
     * Next number registerShip or load will hand out. Outside init it only goes up, so ids of
     * removed ships are never issued again.
     */
    private static int nextShipId = 1;

    /**
     * Null until init runs. updateLivePosition then does nothing, and resolvePlayerName falls back
     * to the short UUID form.
     */
    private static MinecraftServer server;
    private static File storageFile;
    private static File trustFile;

    /**
     * Must run before any lookup that needs the server or the files. Ship records of an earlier
     * world are dropped, so a new world starts from its own files only. Trust is loaded before ships
     * so that records without an id are numbered above every id already issued, and load can only
     * raise nextShipId, never lower it. Any failure is logged and leaves the manager with whatever
     * was loaded so far.
     */
    public static void init(MinecraftServer srv) {
        server = srv;
        try {
            Path worldDir = server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT);
            Path dataDir = worldDir.resolve("data");
            File dataFolder = dataDir.toFile();
            if (!dataFolder.exists()) dataFolder.mkdirs();
            storageFile = new File(dataFolder, "mdfix_ships.json");
            trustFile = new File(dataFolder, "mdfix_trust.json");
            
            // Reset here because loadTrust and load can only raise the counter. Without this
            // reset, a second world opened in the same process would carry on numbering from the
            // first one.
            nextShipId = 1;
            SHIPS_BY_UUID.clear();
            loadTrust();
            load();
        } catch (Throwable e) {
            MDFixMod.LOGGER.error("[MDFix] Failed to initialize ShipOwnershipManager", e);
        }
    }

    /**
     * Reads the ship file. A missing file or an empty/null JSON result leaves the map as init
     * cleared it; otherwise the map is cleared once a parsed result exists. Entries whose key is not a
     * valid UUID, or whose value is null, are dropped silently.
     */
    public static void load() {
        if (storageFile == null || !storageFile.exists()) {
            return;
        }
        try (Reader reader = new FileReader(storageFile)) {
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds ShipEntry
            // values rather than plain maps.
            Type type = new TypeToken<Map<String, ShipEntry>>() {}.getType();
            Map<String, ShipEntry> loaded = GSON.fromJson(reader, type);
            if (loaded != null) {
                SHIPS_BY_UUID.clear();
                int maxId = 0;
                for (Map.Entry<String, ShipEntry> entry : loaded.entrySet()) {
                    try {
                        UUID shipId = UUID.fromString(entry.getKey());
                        ShipEntry data = entry.getValue();
                        if (data != null) {
                            if (data.trustedPlayers == null) {
                                data.trustedPlayers = new HashSet<>();
                            }
                            if (data.id > maxId) {
                                maxId = data.id;
                            }
                            SHIPS_BY_UUID.put(shipId, data);
                        }
                    } catch (Exception ignored) {}
                }
                // Example: stored ids 3, 7 and 0 with nothing higher issued give maxId 7, so
                // nextShipId becomes 8 and the record with id 0 is given 8, leaving nextShipId at 9.
                nextShipId = Math.max(nextShipId, maxId + 1);
                boolean assignedGaps = false;
                for (ShipEntry entry : SHIPS_BY_UUID.values()) {
                    // Unnumbered records get their ids in the map's iteration order. A
                    // ConcurrentHashMap keeps no insertion order, so which record receives which
                    // new number is not fixed.
                    if (entry.id <= 0) {
                        entry.id = nextShipId++;
                        assignedGaps = true;
                    }
                }
                // Only rewrite the files when an id was actually assigned, so a plain load never
                // changes them on disk; trust holds nextShipId, so it is saved too.
                if (assignedGaps) {
                    save();
                    saveTrust();
                }
            }
            MDFixMod.LOGGER.info("[MDFix] Loaded {} physics contraption ownership records.", SHIPS_BY_UUID.size());
        } catch (Throwable e) {
            MDFixMod.LOGGER.error("[MDFix] Failed to load ship records from {}", storageFile, e);
        }
    }

    /**
     * Synchronized so that two writers do not interleave on the same file. FileWriter truncates
     * the file when it opens, and the whole map is then written as string-keyed JSON.
     */
    public static synchronized void save() {
        if (storageFile == null) return;
        try {
            Map<String, ShipEntry> writable = new HashMap<>();
            for (Map.Entry<UUID, ShipEntry> entry : SHIPS_BY_UUID.entrySet()) {
                writable.put(entry.getKey().toString(), entry.getValue());
            }
            try (Writer writer = new FileWriter(storageFile)) {
                GSON.toJson(writable, writer);
            }
        } catch (Throwable e) {
            MDFixMod.LOGGER.error("[MDFix] Failed to save ship records", e);
        }
    }

    /**
     * Unlike load, this clears both trust collections before checking the file, so a missing trust
     * file leaves no trust at all. Bad UUID strings are skipped one by one, and an owner left with
     * no valid trusted players is dropped entirely.
     */
    public static void loadTrust() {
        OWNER_ALL_TRUST.clear();
        GLOBAL_TRUST.clear();
        if (trustFile == null || !trustFile.exists()) return;

        try (Reader reader = new FileReader(trustFile)) {
            TrustData data = GSON.fromJson(reader, TrustData.class);
            if (data != null) {
                // Only raises the counter. Since init has just reset it to 1, this normally takes
                // the stored value.
                if (data.nextShipId > nextShipId) {
                    nextShipId = data.nextShipId;
                }
                if (data.ownerAllTrust != null) {
                    for (Map.Entry<String, Set<String>> entry : data.ownerAllTrust.entrySet()) {
                        try {
                            UUID owner = UUID.fromString(entry.getKey());
                            // Uses the same concurrent set type that trustPlayerForAllOwnerShips
                            // creates, so later additions from any thread go into one kind of set.
                            Set<UUID> trusted = ConcurrentHashMap.newKeySet();
                            if (entry.getValue() != null) {
                                for (String s : entry.getValue()) {
                                    try {
                                        trusted.add(UUID.fromString(s));
                                    } catch (Exception ignored) {}
                                }
                            }
                            if (!trusted.isEmpty()) {
                                OWNER_ALL_TRUST.put(owner, trusted);
                            }
                        } catch (Exception ignored) {}
                    }
                }
                if (data.globalTrust != null) {
                    for (String s : data.globalTrust) {
                        try {
                            GLOBAL_TRUST.add(UUID.fromString(s));
                        } catch (Exception ignored) {}
                    }
                }
            }
        } catch (Throwable e) {
            MDFixMod.LOGGER.error("[MDFix] Failed to load trust records from {}", trustFile, e);
        }
    }

    public static synchronized void saveTrust() {
        if (trustFile == null) return;
        try {
            TrustData data = new TrustData();
            // The counter is stored here rather than in the ship file, so any method that issues a
            // new id must call saveTrust afterwards.
            data.nextShipId = nextShipId;
            for (Map.Entry<UUID, Set<UUID>> entry : OWNER_ALL_TRUST.entrySet()) {
                if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                    Set<String> trusted = new HashSet<>();
                    for (UUID id : entry.getValue()) {
                        trusted.add(id.toString());
                    }
                    data.ownerAllTrust.put(entry.getKey().toString(), trusted);
                }
            }
            for (UUID id : GLOBAL_TRUST) {
                data.globalTrust.add(id.toString());
            }

            try (Writer writer = new FileWriter(trustFile)) {
                GSON.toJson(data, writer);
            }
        } catch (Throwable e) {
            MDFixMod.LOGGER.error("[MDFix] Failed to save trust records", e);
        }
    }

    /**
     * Synchronized so that reading and bumping nextShipId cannot hand one id to two ships. Only
     * the id and the per-ship trust list carry over from an existing record; owner, name,
     * position, dimension, customName and createdAt all come from this call. For example, the
     * first ship of a new world gets id 1, the counter becomes 2, and both files are written.
     * Registering ship #5 again keeps id 5 and writes only the ship file.
     */
    public static synchronized void registerShip(UUID ownerUuid, String ownerName, UUID shipUuid, String dimension, BlockPos pos) {
        if (ownerUuid == null || shipUuid == null) return;
        
        ShipEntry existing = SHIPS_BY_UUID.get(shipUuid);
        boolean isNew = (existing == null || existing.id <= 0);
        int id;
        if (isNew) {
            id = nextShipId++;
        } else {
            id = existing.id;
        }

        // The block position becomes whole-number doubles. updateLivePosition may replace these
        // later with the live pose.
        ShipEntry entry = new ShipEntry(id, ownerUuid, ownerName, shipUuid, dimension, pos.getX(), pos.getY(), pos.getZ());
        if (existing != null && existing.trustedPlayers != null) {
            entry.trustedPlayers.addAll(existing.trustedPlayers);
        }
        SHIPS_BY_UUID.put(shipUuid, entry);
        save();
        // The trust file only needs rewriting when the counter moved.
        if (isNew) {
            saveTrust();
        }
        MDFixMod.LOGGER.info("[MDFix] Registered physics contraption #{} ({}) for player {} ({}). Total player ships: {}",
                id, shipUuid, ownerName, ownerUuid, getShipCount(ownerUuid));
    }

    /**
     * Removing a ship leaves the owner-wide and global trust untouched and does not lower
     * nextShipId. The file is written only if a record was actually removed.
     */
    public static void removeShip(UUID shipUuid) {
        if (shipUuid == null) return;
        ShipEntry removed = SHIPS_BY_UUID.remove(shipUuid);
        if (removed != null) {
            save();
            MDFixMod.LOGGER.info("[MDFix] Unregistered physics contraption {} (owner: {}).", shipUuid, removed.ownerName);
        }
    }

    public static UUID getOwner(UUID shipUuid) {
        if (shipUuid == null) return null;
        ShipEntry entry = SHIPS_BY_UUID.get(shipUuid);
        return entry != null ? entry.ownerUuid : null;
    }

    /**
     * Returns the live record. Changes made through it reach disk only when some later call saves
     * the ship file.
     */
    public static ShipEntry getEntry(UUID shipUuid) {
        if (shipUuid == null) return null;
        return SHIPS_BY_UUID.get(shipUuid);
    }

    /**
     * A null or blank name clears the custom name; anything else is stored trimmed. For example, "
     * Ark " is stored as "Ark" and "   " becomes null. Returns false without writing when the ship
     * is unknown.
     */
    public static boolean renameShip(UUID shipUuid, String customName) {
        if (shipUuid == null) return false;
        ShipEntry entry = SHIPS_BY_UUID.get(shipUuid);
        if (entry == null) return false;
        entry.customName = (customName == null || customName.isBlank()) ? null : customName.trim();
        save();
        return true;
    }

    /**
     * Counts by scanning every record, since there is no index by owner.
     */
    public static int getShipCount(UUID playerUuid) {
        if (playerUuid == null) return 0;
        int count = 0;
        for (ShipEntry entry : SHIPS_BY_UUID.values()) {
            if (playerUuid.equals(entry.ownerUuid)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Refreshes each matching record's position and dimension in place before returning it. These
     * refreshed values are not saved here, so the file keeps the older values until the next save.
     * Each refresh scans every sub-level in every level.
     */
    public static java.util.List<ShipEntry> getShipsForPlayer(UUID playerUuid) {
        java.util.List<ShipEntry> list = new java.util.ArrayList<>();
        if (playerUuid == null) return list;
        for (ShipEntry entry : SHIPS_BY_UUID.values()) {
            if (playerUuid.equals(entry.ownerUuid)) {
                updateLivePosition(entry);
                list.add(entry);
            }
        }
        return list;
    }

    /**
     * Removes through the values view, which deletes the matching map entries. The file is written
     * even when nothing matched. Owner-wide trust for the player stays in place.
     */
    public static void clearPlayerShips(UUID playerUuid) {
        if (playerUuid == null) return;
        SHIPS_BY_UUID.values().removeIf(entry -> playerUuid.equals(entry.ownerUuid));
        save();
    }

    /**
     * Looks for the sub-level with the record's UUID across all levels. It prefers the logical
     * pose and falls back to the last networked pose. It stops at the first UUID match even if
     * neither pose has a position. Any exception is swallowed, leaving the stored values as they
     * were.
     */
    private static void updateLivePosition(ShipEntry entry) {
        if (server == null || entry == null || entry.shipUuid == null) return;
        try {
            for (ServerLevel lvl : server.getAllLevels()) {
                dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer container =
                        dev.ryanhcode.sable.api.sublevel.SubLevelContainer.getContainer(lvl);
                if (container == null) continue;
                java.util.List<ServerSubLevel> list = container.getAllSubLevels();
                if (list == null) continue;
                for (ServerSubLevel sub : list) {
                    if (sub != null && entry.shipUuid.equals(sub.getUniqueId())) {
                        dev.ryanhcode.sable.companion.math.Pose3d pose = sub.logicalPose();
                        if (pose == null || pose.position() == null) {
                            pose = sub.lastNetworkedPose();
                        }
                        if (pose != null && pose.position() != null) {
                            entry.x = pose.position().x();
                            entry.y = pose.position().y();
                            entry.z = pose.position().z();
                            entry.dimension = lvl.dimension().location().toString();
                        }
                        return;
                    }
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Server operators at permission level 2 or higher pass at once. Otherwise an optional admin
     * runtime class is reached by reflection. If that runtime exposes an auth object, the player
     * must be authenticated by it, and then their admin level must reach the configured threshold:
     * with a threshold of 3, level 2 gives false and level 3 gives true. A missing class, a null
     * level object or any reflection failure gives false.
     */
    public static boolean hasAdminBypass(ServerPlayer p) {
        if (p == null) return false;
        if (p.hasPermissions(2)) return true;
        try {
            Class<?> cls = Class.forName("com.adminmod.AdminRuntime");
            Object runtime = cls.getMethod("get").invoke(null);
            if (runtime == null) return false;
            
            Object auth = cls.getField("auth").get(runtime);
            if (auth != null) {
                boolean authed = (boolean) auth.getClass().getMethod("authenticated", String.class)
                                               .invoke(auth, p.getUUID().toString());
                if (!authed) return false;
            }
            
            Object admins = cls.getField("admins").get(runtime);
            int level = (int) admins.getClass().getMethod("levelNoDb", String.class)
                                    .invoke(admins, p.getUUID().toString());
            return level >= MDFixConfig.getBypassAdminLevel();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Checks run in a fixed order and the first one that passes grants access: admin bypass,
     * global trust, unowned or unknown ship, owner, per-ship trust, owner-wide trust, same party,
     * same team. A null ship UUID, or a record with no owner, counts as unowned and is allowed.
     * The party check is given server, which is null before init.
     */
    public static boolean canUse(UUID shipUuid, ServerPlayer player) {
        if (player == null) return false;
        if (hasAdminBypass(player)) return true;
        if (GLOBAL_TRUST.contains(player.getUUID())) return true;
        if (shipUuid == null) return true;
        
        ShipEntry entry = SHIPS_BY_UUID.get(shipUuid);
        if (entry == null || entry.ownerUuid == null) return true;
        
        if (entry.ownerUuid.equals(player.getUUID())) {
            return true;
        }
        
        if (entry.trustedPlayers != null && entry.trustedPlayers.contains(player.getUUID())) {
            return true;
        }

        Set<UUID> ownerAllTrusted = OWNER_ALL_TRUST.get(entry.ownerUuid);
        if (ownerAllTrusted != null && ownerAllTrusted.contains(player.getUUID())) {
            return true;
        }
        
        // OPAC party membership
        if (OpacClaimHelper.isSameParty(server, entry.ownerUuid, player.getUUID())) {
            return true;
        }
        
        // FTB Teams membership
        if (FtbTeamsHelper.isSameTeam(entry.ownerUuid, player.getUUID())) {
            return true;
        }
        
        return false;
    }

    /**
     * Null arguments allow the change. A block inside a sub-level is judged only by the ship's
     * permissions and never by land claims. A block outside any sub-level is judged only by the
     * claim check. When access is refused, the message goes to the player's action bar, because
     * the second argument is true.
     */
    public static boolean canModifyAt(ServerPlayer player, BlockPos targetPos) {
        if (player == null || targetPos == null) return true;
        if (hasAdminBypass(player)) return true;
        
        ServerLevel level = player.serverLevel();
        SubLevel containing = dev.ryanhcode.sable.Sable.HELPER.getContaining(level, targetPos);
        
        if (containing != null) {
            if (!canUse(containing.getUniqueId(), player)) {
                player.displayClientMessage(Component.literal("§c[Защита] §fЭта конструкция принадлежит другому игроку!"), true);
                return false;
            }
            return true;
        }
        
        if (OpacClaimHelper.isProtectedAgainst(level, targetPos, player.getUUID())) {
            player.displayClientMessage(Component.literal("§c[Защита] §fЭта территория защищена приватом!"), true);
            return false;
        }
        
        return true;
    }

    /**
     * Returns true only when the player was newly added; adding a duplicate returns false and
     * writes nothing. Nothing checks that the target differs from the owner.
     */
    public static boolean trustPlayerForShip(UUID shipUuid, UUID targetPlayerUuid) {
        ShipEntry entry = SHIPS_BY_UUID.get(shipUuid);
        if (entry == null || targetPlayerUuid == null) return false;
        if (entry.trustedPlayers == null) {
            entry.trustedPlayers = new HashSet<>();
        }
        boolean changed = entry.trustedPlayers.add(targetPlayerUuid);
        if (changed) {
            save();
        }
        return changed;
    }

    /**
     * Returns false, with no write, when the ship is unknown, the set is missing or the player was
     * not listed.
     */
    public static boolean untrustPlayerForShip(UUID shipUuid, UUID targetPlayerUuid) {
        ShipEntry entry = SHIPS_BY_UUID.get(shipUuid);
        if (entry == null || targetPlayerUuid == null || entry.trustedPlayers == null) return false;
        boolean changed = entry.trustedPlayers.remove(targetPlayerUuid);
        if (changed) {
            save();
        }
        return changed;
    }

    /**
     * computeIfAbsent creates the owner's set on first use. The owner need not have any ships yet,
     * so the trust also covers ships they register later.
     */
    public static boolean trustPlayerForAllOwnerShips(UUID ownerUuid, UUID targetPlayerUuid) {
        if (ownerUuid == null || targetPlayerUuid == null) return false;
        Set<UUID> trusted = OWNER_ALL_TRUST.computeIfAbsent(ownerUuid, k -> ConcurrentHashMap.newKeySet());
        boolean changed = trusted.add(targetPlayerUuid);
        if (changed) {
            saveTrust();
        }
        return changed;
    }

    /**
     * Removes the player from the owner-wide set and from the per-ship list of every ship that
     * owner has. Each file is written only if its own part changed. Returns true if either part
     * changed. An owner-wide set that becomes empty is removed from the map, matching saveTrust,
     * which omits empty sets.
     */
    public static boolean untrustPlayerForAllOwnerShips(UUID ownerUuid, UUID targetPlayerUuid) {
        if (ownerUuid == null || targetPlayerUuid == null) return false;
        boolean changed = false;
        Set<UUID> trusted = OWNER_ALL_TRUST.get(ownerUuid);
        if (trusted != null && trusted.remove(targetPlayerUuid)) {
            if (trusted.isEmpty()) {
                OWNER_ALL_TRUST.remove(ownerUuid);
            }
            changed = true;
            saveTrust();
        }

        boolean modified = false;
        for (ShipEntry entry : SHIPS_BY_UUID.values()) {
            if (ownerUuid.equals(entry.ownerUuid)) {
                if (entry.trustedPlayers != null && entry.trustedPlayers.remove(targetPlayerUuid)) {
                    modified = true;
                }
            }
        }
        if (modified) {
            save();
            changed = true;
        }
        return changed;
    }

    /**
     * Returns true and writes the trust file only when the player was not already globally
     * trusted.
     */
    public static boolean trustPlayerGlobal(UUID targetPlayerUuid) {
        if (targetPlayerUuid == null) return false;
        boolean changed = GLOBAL_TRUST.add(targetPlayerUuid);
        if (changed) {
            saveTrust();
        }
        return changed;
    }

    public static boolean untrustPlayerGlobal(UUID targetPlayerUuid) {
        if (targetPlayerUuid == null) return false;
        boolean changed = GLOBAL_TRUST.remove(targetPlayerUuid);
        if (changed) {
            saveTrust();
        }
        return changed;
    }

    /**
     * Returns a read-only view backed by the live set, so later trust changes show through it.
     */
    public static Set<UUID> getOwnerAllTrusted(UUID ownerUuid) {
        if (ownerUuid == null) return java.util.Collections.emptySet();
        Set<UUID> set = OWNER_ALL_TRUST.get(ownerUuid);
        return set == null ? java.util.Collections.emptySet() : java.util.Collections.unmodifiableSet(set);
    }

    public static Set<UUID> getGlobalTrusted() {
        return java.util.Collections.unmodifiableSet(GLOBAL_TRUST);
    }

    /**
     * A leading "#" is dropped. A number is tried first as a ship id, limited to the given owner
     * when one is passed. If no id matches, the same text is then tried as a case-insensitive
     * prefix of the ship UUID, so "12" can also match a UUID that begins with "12". A prefix that
     * fits more than one ship gives null. A query of just "#" leaves an empty prefix, which fits
     * every ship, so it succeeds only when exactly one ship is in scope.
     */
    public static ShipEntry findShipByIdOrPrefix(String query, UUID ownerUuid) {
        if (query == null || query.isEmpty()) return null;
        String raw = query.startsWith("#") ? query.substring(1) : query;
        
        try {
            int id = Integer.parseInt(raw);
            for (ShipEntry entry : SHIPS_BY_UUID.values()) {
                if (entry.id == id) {
                    if (ownerUuid == null || ownerUuid.equals(entry.ownerUuid)) {
                        return entry;
                    }
                }
            }
        } catch (NumberFormatException ignored) {}

        String lowerQuery = raw.toLowerCase(java.util.Locale.ROOT);
        ShipEntry match = null;
        for (ShipEntry entry : SHIPS_BY_UUID.values()) {
            if (ownerUuid == null || ownerUuid.equals(entry.ownerUuid)) {
                if (entry.shipUuid != null && entry.shipUuid.toString().toLowerCase(java.util.Locale.ROOT).startsWith(lowerQuery)) {
                    if (match != null) return null;
                    match = entry;
                }
            }
        }
        return match;
    }



    /**
     * Works in two passes. First, each sub-level whose bounding box overlaps the view segment is
     * tested by stepping the ray through the sub-level's own block coordinates, and the nearest
     * solid hit across all sub-levels is kept. Then the world blocks between the eye and that hit
     * are checked, and any loaded block with a collision shape returns null. Blocks in unloaded
     * chunks are treated as empty in both passes.
     */
    public static ServerSubLevel findLookedShip(ServerPlayer player, double maxDist) {
        if (player == null) return null;
        ServerLevel level = player.serverLevel();
        dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer container =
                dev.ryanhcode.sable.api.sublevel.SubLevelContainer.getContainer(level);
        if (container == null) return null;
        java.util.List<ServerSubLevel> allSubs = container.getAllSubLevels();
        if (allSubs == null || allSubs.isEmpty()) return null;

        Vec3 eye = player.getEyePosition();
        Vec3 lookMax = eye.add(player.getLookAngle().scale(maxDist));

        // AABB filter for speed
        double padding = 0.5;
        // The box spans the eye-to-end segment, widened by half a block on every side. For
        // example, a ray from x 0 to x 5 gives a box from x -0.5 to x 5.5.
        double minX = Math.min(eye.x, lookMax.x) - padding;
        double minY = Math.min(eye.y, lookMax.y) - padding;
        double minZ = Math.min(eye.z, lookMax.z) - padding;
        double maxX = Math.max(eye.x, lookMax.x) + padding;
        double maxY = Math.max(eye.y, lookMax.y) + padding;
        double maxZ = Math.max(eye.z, lookMax.z) + padding;

        ServerSubLevel closest = null;
        // The small margin lets a hit at exactly maxDist count. For example, maxDist 5 starts the
        // bound at 25.0001.
        double closestDistSq = maxDist * maxDist + 0.0001;

        for (ServerSubLevel sub : allSubs) {
            if (sub == null || sub.getLevel() == null) continue;

            dev.ryanhcode.sable.companion.math.BoundingBox3dc box = sub.boundingBox();
            // A sub-level without a bounding box is not skipped; it goes through the full ray
            // test.
            if (box != null) {
                if (!box.intersects(minX, minY, minZ, maxX, maxY, maxZ)) continue;
            }

            dev.ryanhcode.sable.companion.math.Pose3d pose = sub.logicalPose();
            if (pose == null) continue;
            ServerLevel worldLevel = sub.getLevel();
            net.minecraft.server.level.ServerChunkCache chunkSource = worldLevel.getChunkSource();
            // The eye and the far end are mapped into the sub-level's local frame, where its
            // blocks are read from its level's chunks at local coordinates.
            Vec3 localStart = pose.transformPositionInverse(eye);
            Vec3 localEnd = pose.transformPositionInverse(lookMax);
            Vec3 delta = localEnd.subtract(localStart);
            double len = delta.length();
            // A local ray of almost zero length has no direction to step along.
            if (len < 1e-6) continue;
            Vec3 dir = delta.scale(1.0 / len);

            int lx = Integer.MIN_VALUE;
            int ly = Integer.MIN_VALUE;
            int lz = Integer.MIN_VALUE;
            double step = 0.2;
            for (double t = 0.0; t <= len; t += step) {
                double lxD = localStart.x + dir.x * t;
                double lyD = localStart.y + dir.y * t;
                double lzD = localStart.z + dir.z * t;
                int ix = (int) Math.floor(lxD);
                int iy = (int) Math.floor(lyD);
                int iz = (int) Math.floor(lzD);
                // Steps of 0.2 often land in the same block several times; each block is looked up
                // only once.
                if (ix == lx && iy == ly && iz == lz) continue;
                lx = ix;
                ly = iy;
                lz = iz;

                // Shifting right by 4 floors the block coordinate to a chunk coordinate, negatives
                // included: -1 gives chunk -1. getChunkNow returns null for chunks that are not
                // loaded rather than loading them.
                net.minecraft.world.level.chunk.LevelChunk chunk = chunkSource.getChunkNow(ix >> 4, iz >> 4);
                if (chunk == null) continue;

                BlockPos localPos = new BlockPos(ix, iy, iz);
                net.minecraft.world.level.block.state.BlockState bs = chunk.getBlockState(localPos);
                // Air and blocks with an empty outline shape let the ray pass. The world pass
                // below uses the collision shape instead.
                if (bs.isAir() || bs.getShape(worldLevel, localPos).isEmpty()) continue;

                // The local sample is mapped back to world space, so distances from different
                // sub-levels can be compared.
                Vec3 worldHit = pose.transformPosition(new Vec3(lxD, lyD, lzD));
                double distSq = eye.distanceToSqr(worldHit);
                if (distSq <= closestDistSq) {
                    closestDistSq = distSq;
                    closest = sub;
                }
                // Only the first solid block along this sub-level's ray matters; farther ones
                // would be hidden behind it.
                break;
            }
        }

        // Check if the direct path to the contraption hit point is clean.
        // If a solid world block lies in between, this contraption is blocked.
        if (closest != null) {
            double distToTarget = Math.sqrt(closestDistSq);
            Vec3 dir = player.getLookAngle();
            net.minecraft.server.level.ServerChunkCache chunkSource = level.getChunkSource();
            
            int lastX = Integer.MIN_VALUE, lastY = Integer.MIN_VALUE, lastZ = Integer.MIN_VALUE;
            double stepSize = 0.2;
            // Stops 0.1 short of the hit so that the hit block itself is not counted. Sampling
            // starts one step out, which leaves out the t = 0 sample at the eye.
            for (double t = stepSize; t < distToTarget - 0.1; t += stepSize) {
                double px = eye.x + dir.x * t;
                double py = eye.y + dir.y * t;
                double pz = eye.z + dir.z * t;
                int bx = (int) Math.floor(px);
                int by = (int) Math.floor(py);
                int bz = (int) Math.floor(pz);
                if (bx == lastX && by == lastY && bz == lastZ) continue;
                lastX = bx;
                lastY = by;
                lastZ = bz;
                
                net.minecraft.world.level.chunk.LevelChunk chunk = chunkSource.getChunkNow(bx >> 4, bz >> 4);
                if (chunk == null) continue;
                BlockPos bPos = new BlockPos(bx, by, bz);
                net.minecraft.world.level.block.state.BlockState bState = chunk.getBlockState(bPos);
                if (!bState.isAir()) {
                    if (!bState.getCollisionShape(level, bPos).isEmpty()) {
                        return null; 
                    }
                }
            }
        }
        
        return closest;
    }

    /**
     * When the sub-level has no user-data tag, a new one is attached before writing, so the keys
     * end up on the sub-level. A null name leaves any previously stored name key untouched.
     */
    public static void writeOwnerNbt(ServerSubLevel sublevel, UUID ownerUuid, String ownerName) {
        if (sublevel == null || ownerUuid == null) return;
        net.minecraft.nbt.CompoundTag nbt = sublevel.getUserDataTag();
        if (nbt == null) {
            nbt = new net.minecraft.nbt.CompoundTag();
            sublevel.setUserDataTag(nbt);
        }
        nbt.putUUID("MDOwnerUUID", ownerUuid);
        if (ownerName != null) {
            nbt.putString("MDOwnerName", ownerName);
        }
    }



    /**
     * Only the tag keys are removed; the ownership record in the map is not changed.
     */
    public static void clearOwnerNbt(ServerSubLevel sublevel) {
        if (sublevel == null) return;
        net.minecraft.nbt.CompoundTag nbt = sublevel.getUserDataTag();
        if (nbt != null) {
            nbt.remove("MDOwnerUUID");
            nbt.remove("MDOwnerName");
        }
    }

    /**
     * Tries the online player list first, then the server's profile cache, then falls back to the
     * first eight characters of the UUID string, which is its first hyphen-free group. Before
     * init, every non-null UUID gets that short form.
     */
    public static String resolvePlayerName(UUID uuid) {
        if (uuid == null) return "unknown";
        if (server != null) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player != null) {
                return player.getName().getString();
            }
            net.minecraft.server.players.GameProfileCache profileCache = server.getProfileCache();
            if (profileCache != null) {
                Optional<com.mojang.authlib.GameProfile> profile = profileCache.get(uuid);
                if (profile.isPresent()) {
                    return profile.get().getName();
                }
            }
        }
        return uuid.toString().substring(0, 8);
    }
}
