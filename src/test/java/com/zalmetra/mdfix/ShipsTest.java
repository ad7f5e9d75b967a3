/*
 * Covers the /ships command tree and the ship registry in ShipOwnershipManager, whose static
 * members are imported for direct calls. Command tests run command text as a player through
 * Host.run and check the returned feedback, registry entries, trust sets, chat and action-bar
 * lines. Persistence tests post ServerStartingEvent with a server rooted in a temporary world
 * directory so the registry reloads from the JSON files written there. They post it again with
 * Host.SERVER in finally so the remaining tests see the host world's registry.
 */
package com.zalmetra.mdfix;

import static com.zalmetra.mdfix.util.ShipOwnershipManager.*;
import static org.junit.jupiter.api.Assertions.*;

import com.adminmod.AdminRuntime;
import com.mdvisuals.plus.PlusManager;
import com.mojang.brigadier.suggestion.Suggestion;
import com.zalmetra.mdfix.config.MDFixConfig;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import org.junit.jupiter.api.Test;

class ShipsTest {
    /**
     * Dimension key passed when ships are registered directly rather than through a live
     * sub-level.
     */
    private static final String OW = "minecraft:overworld";

    /**
     * Profile name, used to build the exact text expected in command output.
     */
    private static String n(ServerPlayer p) {
        return p.getGameProfile().getName();
    }

    /**
     * Registry entry looked up by the ship's UUID; null once the ship has been removed from the
     * registry.
     */
    private static ShipEntry e(ServerSubLevel s) {
        return getEntry(s.getUniqueId());
    }

    /**
     * Ticks the server ten times so the periodic action-bar update gets a chance to run, then
     * returns the newest line the player received.
     */
    private static String bar(ServerPlayer p) {
        for (int i = 0; i < 10; i++) Host.SERVER.tick();
        return p.actionBar.get(p.actionBar.size() - 1).getString();
    }

    /**
     * With no ships the list prints the empty line. After claiming and renaming, the list shows
     * the count against the per-player maximum (with colour codes), the "#id" and name, the
     * overworld's display name, block coordinates, and the access marker.
     */
    @Test
    void listShowsOwnShipsOrEmptyLine() {
        ServerPlayer p = Host.player("Lister", 0);
        assertTrue(Host.run(p, "ships").contains("нет активных"));
        ServerSubLevel s = Host.claimed(p, 1);
        renameShip(s.getUniqueId(), "Bark");
        String out = Host.run(p, "ships");
        // The int cast truncates the x coordinate toward zero to match the listed block position.
        for (String w : List.of("(1§8/§7" + MDFixConfig.getMaxShipsPerPlayer() + ")", "#" + e(s).id + " §fBark",
                "Верхний мир", (int) s.logicalPose().position().x + ", 64, 0", "+Доступ"))
            assertTrue(out.contains(w), w + "\n" + out);
    }

    /**
     * A claim with nothing in sight gives the aim prompt, and so does one with a stone block
     * placed next to the ship, which blocks the sight line. Once the block is cleared the claim
     * succeeds: it writes MDOwnerUUID and plays the orb sound. A repeat claim says the ship is
     * already yours, another player is told the owner's name, and with the maximum at 1 a second
     * ship is refused and stays unowned.
     */
    @Test
    void claimLookedShipWithRefusals() {
        ServerPlayer p = Host.player("Claimer", 0), q = Host.player("Other", 0);
        p.setPos(-9000, 100, -9000);
        assertTrue(Host.run(p, "ships claim").contains("Наведите"));
        ServerSubLevel s = Host.ship(1);
        Host.lookAt(p, s);
        var v = s.logicalPose().position();
        // BlockPos.containing floors each coordinate, so the wall sits in the block one step
        // toward -z from the ship's position.
        BlockPos wall = BlockPos.containing(v.x, v.y, v.z - 1);
        Host.level().setBlockAndUpdate(wall, Blocks.STONE.defaultBlockState());
        try {
            assertTrue(Host.run(p, "ships claim").contains("Наведите"));
        } finally {
            Host.level().setBlockAndUpdate(wall, Blocks.AIR.defaultBlockState());
        }
        assertTrue(Host.run(p, "ships claim").contains("успешно"));
        assertEquals(p.getUUID(), s.getUserDataTag().getUUID("MDOwnerUUID"));
        assertTrue(p.sounds.contains(SoundEvents.EXPERIENCE_ORB_PICKUP));
        assertTrue(Host.run(p, "ships claim").contains("уже запривачена за вами"));
        Host.lookAt(q, s);
        assertTrue(Host.run(q, "ships claim").contains("принадлежит игроку §f" + n(p)));
        // The configured maximum is saved and restored, because the value is shared with every
        // other test.
        int max = MDFixConfig.getMaxShipsPerPlayer();
        MDFixConfig.setMaxShipsPerPlayer(1);
        try {
            ServerSubLevel t = Host.ship(1);
            Host.lookAt(p, t);
            assertTrue(Host.run(p, "ships claim").contains("Достигнут лимит"));
            assertNull(getOwner(t.getUniqueId()));
        } finally {
            MDFixConfig.setMaxShipsPerPlayer(max);
        }
    }

    /**
     * A stranger is refused as not the owner. The owner's unclaim clears the MDOwnerUUID tag.
     * After a re-claim, an operator-level player can unclaim too, and a second unclaim reports the
     * ship as ownerless.
     */
    @Test
    void unclaimByOwnerOrAdminOnly() {
        ServerPlayer o = Host.player("Own", 0), q = Host.player("Stranger", 0), a = Host.player("Op", 2);
        ServerSubLevel s = Host.claimed(o, 1);
        Host.lookAt(q, s);
        Host.lookAt(a, s);
        assertTrue(Host.run(q, "ships unclaim").contains("не владелец"));
        assertTrue(Host.run(o, "ships unclaim").contains("снят"));
        assertFalse(s.getUserDataTag().hasUUID("MDOwnerUUID"));
        Host.run(o, "ships claim");
        assertTrue(Host.run(a, "ships unclaim").contains("снят"));
        assertNull(getOwner(s.getUniqueId()));
        assertTrue(Host.run(a, "ships unclaim").contains("бесхозная"));
    }

    /**
     * Renaming without a tier points to the subscription. With plus, formatting marks are stripped
     * and the name is capped: "§a" plus 40 x is 42 chars, 41 after dropping §, stored as "a" plus
     * 31 x, 32 chars. A name that is only § becomes empty and gets the prompt. clear, RESET and
     * сброс each reset the name to null. Once p looks at an unclaimed ship, rename is refused. An
     * admin's rename keeps its colour code.
     */
    @Test
    void renameNeedsTierOrAdmin() {
        ServerPlayer p = Host.player("Namer", 0), a = Host.player("Op", 2);
        ServerSubLevel s = Host.claimed(p, 1);
        assertTrue(Host.run(p, "ships rename Boat").contains("подпиской"));
        PlusManager.setTier(p.getUUID(), "plus");
        try {
            Host.run(p, "ships rename §a" + "x".repeat(40));
            assertEquals("a" + "x".repeat(31), e(s).customName);
            assertTrue(Host.run(p, "ships rename §").contains("Укажите"));
            for (String w : List.of("clear", "RESET", "сброс")) {
                Host.run(p, "ships rename Boat");
                Host.run(p, "ships rename " + w);
                assertNull(e(s).customName, w);
            }
            Host.lookAt(p, Host.ship(1));
            assertTrue(Host.run(p, "ships rename Boat").contains("Сначала"));
        } finally {
            // The tier is cleared before the admin part so p's plus tier cannot leak into other
            // tests.
            PlusManager.setTier(p.getUUID(), null);
        }
        Host.lookAt(a, s);
        Host.run(a, "ships rename §eGold");
        assertEquals("§eGold", e(s).customName);
    }

    /**
     * A plain player's help lists /ships trusted but has no admin section. An operator-level
     * player sees the admin section. So does the plain player once signed in to the admin runtime
     * with the bypass level and no operator level.
     */
    @Test
    void helpShowsAdminPartToAdminsOnly() {
        ServerPlayer p = Host.player("Helpless", 0);
        String out = Host.run(p, "ships help");
        assertTrue(out.contains("/ships trusted") && !out.contains("Админ"), out);
        assertTrue(Host.run(Host.player("Op", 2), "ships help").contains("Админ-команды"));
        AdminRuntime.get().auth.signIn(p.getUUID().toString());
        AdminRuntime.get().admins.setLevel(p.getUUID().toString(), MDFixConfig.getBypassAdminLevel());
        try {
            assertTrue(Host.run(p, "ships help").contains("Админ-команды"));
        } finally {
            AdminRuntime.reset();
        }
    }

    /**
     * Trusting a friend on one ship confirms to the owner, tells the friend in chat, and makes
     * canUse true. An id belonging to the friend's own ship is reported as not found for this
     * owner. "all" adds the friend to the owner-wide set and tells them. Tab completion after the
     * name offers both "all" and the ship's id.
     */
    @Test
    void trustShipOrAllBothToldAndTabCompletes() throws Exception {
        ServerPlayer o = Host.player("Owner", 0), f = Host.player("Friend", 0);
        ServerSubLevel s = Host.claimed(o, 1);
        int id = e(s).id;
        String t = "ships trust " + n(f) + " ";
        assertTrue(Host.run(o, t + id).contains("разрешено пользоваться конструкцией §e#" + id));
        assertTrue(Host.text(f.chat).contains(n(o) + " §aразрешил вам пользоваться конструкцией §e#" + id));
        assertTrue(canUse(s.getUniqueId(), f));
        assertTrue(Host.run(o, t + e(Host.claimed(f, 1)).id).contains("не найдена"));
        Host.run(o, t + "all");
        assertTrue(getOwnerAllTrusted(o.getUUID()).contains(f.getUUID()));
        assertTrue(Host.text(f.chat).contains("всеми своими"));
        var d = Host.SERVER.getCommands().getDispatcher();
        // The command text ends with a space, so the suggestions are for the ship argument that
        // follows the player name.
        var got = d.getCompletionSuggestions(d.parse(t, o.createCommandSourceStack())).get().getList().stream().map(Suggestion::getText).toList();
        assertTrue(got.containsAll(List.of("all", "" + id)), got.toString());
    }

    /**
     * Removing per-ship trust confirms and makes canUse false; repeating it reports no access, and
     * an unknown id is not found. After both owner-wide and per-ship trust, "untrust all" must
     * leave canUse false, so it clears the per-ship grant as well.
     */
    @Test
    void untrustShipOrAll() {
        ServerPlayer o = Host.player("Owner", 0), f = Host.player("Friend", 0);
        ServerSubLevel s = Host.claimed(o, 1);
        String t = "ships trust " + n(f) + " ", u = "ships untrust " + n(f) + " ", id = "" + e(s).id;
        Host.run(o, t + id);
        assertTrue(Host.run(o, u + id).contains("забран доступ к конструкции"));
        assertFalse(canUse(s.getUniqueId(), f));
        assertTrue(Host.run(o, u + id).contains("не было доступа"));
        assertTrue(Host.run(o, u + "999999").contains("не найдена"));
        Host.run(o, t + "all");
        Host.run(o, t + id);
        assertTrue(Host.run(o, u + "all").contains("ко всем"));
        assertFalse(canUse(s.getUniqueId(), f));
    }

    /**
     * With nothing trusted the command prints a tip. Afterwards the owner-wide line names g, and
     * the ship line "#id (dimension): f" names f.
     */
    @Test
    void trustedListsOwnerWideAndPerShip() {
        ServerPlayer o = Host.player("Owner", 0), f = Host.player("Friend", 0), g = Host.player("Pal", 0);
        ServerSubLevel s = Host.claimed(o, 1);
        assertTrue(Host.run(o, "ships trusted").contains("Подсказка"));
        Host.run(o, "ships trust " + n(f) + " " + e(s).id);
        Host.run(o, "ships trust " + n(g) + " all");
        String out = Host.run(o, "ships trusted");
        assertTrue(out.contains("На все конструкции: §a" + n(g)) && out.contains("#" + e(s).id + " §8(Верхний мир)§7: §f" + n(f)), out);
    }

    /**
     * An operator sees the empty message and then a header with the player's name and ship count
     * followed by the ship's id and dimension. The same command run by the listed non-admin player
     * prints no header.
     */
    @Test
    void adminListsPlayersShips() {
        ServerPlayer a = Host.player("Op", 2), o = Host.player("Listed", 0);
        assertTrue(Host.run(a, "ships list " + n(o)).contains("Нет активных"));
        ServerSubLevel s = Host.claimed(o, 1);
        String out = Host.run(a, "ships list " + n(o));
        assertTrue(out.contains("Конструкции " + n(o) + " §7(1§8/§7") && out.contains("#" + e(s).id + " §8[§bВерхний мир"), out);
        assertFalse(Host.run(o, "ships list " + n(o)).contains("Конструкции"));
    }

    /**
     * A non-admin clearing their own records changes nothing (count stays 1); the operator's clear
     * reports success and drops the count to 0.
     */
    @Test
    void adminClearsPlayersRecords() {
        ServerPlayer a = Host.player("Op", 2), o = Host.player("Cleared", 0);
        Host.claimed(o, 1);
        Host.run(o, "ships clear " + n(o));
        assertEquals(1, getShipCount(o.getUUID()));
        assertTrue(Host.run(a, "ships clear " + n(o)).contains("Очищены"));
        assertEquals(0, getShipCount(o.getUUID()));
    }

    @Test
    void shipAliasRunsClaim() {
        ServerPlayer p = Host.player("Alias", 0);
        ServerSubLevel s = Host.ship(1);
        Host.lookAt(p, s);
        assertTrue(Host.run(p, "ship claim").contains("успешно"));
        assertEquals(p.getUUID(), getOwner(s.getUniqueId()));
    }

    /**
     * Looking at an unowned ship shows the unclaimed notice. After claim and rename the bar shows
     * owner and name. Once the player moves far away, the newest line is the empty string, which
     * clears the bar.
     */
    @Test
    void actionBarShowsOwnerThenClears() {
        ServerPlayer p = Host.player("Looker", 0);
        ServerSubLevel s = Host.ship(1);
        Host.lookAt(p, s);
        assertTrue(bar(p).contains("не запривачена"));
        Host.run(p, "ships claim");
        renameShip(s.getUniqueId(), "Bark");
        assertTrue(bar(p).contains("Запривачена: §f" + n(p) + " §8• §eBark"));
        p.setPos(-9000, 100, -9000);
        assertEquals("", bar(p));
    }

    /**
     * Splitting a three-block claimed ship gives a part that inherits the owner and per-ship
     * trust. Loading a sub-level from a tag with MDOwnerUUID and MDOwnerName registers that owner
     * name. Removal as UNLOADED keeps the registry entry, while REMOVED deletes it.
     */
    @Test
    void observerSplitLoadAndRemove() {
        ServerPlayer o = Host.player("Owner", 0), f = Host.player("Friend", 0);
        ServerSubLevel s = Host.claimed(o, 3);
        Host.run(o, "ships trust " + n(f) + " " + e(s).id);
        ServerSubLevel part = Host.ships().split(s, List.of(s.getPlot().getCenterBlock().offset(2, 0, 0)));
        assertEquals(o.getUUID(), e(part).ownerUuid);
        assertTrue(e(part).trustedPlayers.contains(f.getUUID()));
        CompoundTag tag = new CompoundTag();
        tag.putUUID("MDOwnerUUID", o.getUUID());
        tag.putString("MDOwnerName", "Zed");
        ServerSubLevel loaded = Host.ships().load(UUID.randomUUID(), tag, new Vec3(-5000, 64, 0));
        assertEquals("Zed", e(loaded).ownerName);
        Host.ships().removeSubLevel(part, SubLevelRemovalReason.UNLOADED);
        assertNotNull(e(part));
        Host.ships().removeSubLevel(loaded, SubLevelRemovalReason.REMOVED);
        assertNull(e(loaded));
    }

    /**
     * The two UUIDs share their first seven hex digits and differ in the eighth. A numeric id is
     * found for its owner, and "#id" with a null owner is found, while the id under a different
     * owner gives null. The full eight-digit prefix in upper case finds a, and the seven-digit
     * prefix matching both gives null.
     */
    @Test
    void findShipByIdOrPrefixRules() {
        UUID o = UUID.randomUUID(), a = UUID.fromString("fedcba98-0000-4000-8000-000000000001"), b = UUID.fromString("fedcba97-0000-4000-8000-000000000002");
        registerShip(o, "Fo", a, OW, BlockPos.ZERO);
        registerShip(o, "Fo", b, OW, BlockPos.ZERO);
        try {
            ShipEntry ea = getEntry(a);
            assertSame(ea, findShipByIdOrPrefix("" + ea.id, o));
            assertSame(ea, findShipByIdOrPrefix("#" + ea.id, null));
            assertNull(findShipByIdOrPrefix("" + ea.id, UUID.randomUUID()));
            assertSame(ea, findShipByIdOrPrefix("FEDCBA98", o));
            assertNull(findShipByIdOrPrefix("fedcba9", o));
        } finally {
            removeShip(a);
            removeShip(b);
        }
    }

    /**
     * a is registered and removed first, so the load below must recreate it. The ships file holds
     * a with id 5, b with id 0 and a key that is not a UUID; the trust file sets nextShipId to 20.
     * After start, the owner has exactly 2 ships (the bad key is skipped), b gets an empty trust
     * set, and b's id 0 is renumbered to at least 20.
     */
    @Test
    void storeLoadNumbersIdsSkipsBrokenKeysAndFillsTrust() throws Exception {
        UUID o = UUID.randomUUID(), a = UUID.randomUUID(), b = UUID.randomUUID();
        registerShip(o, "St", a, OW, BlockPos.ZERO);
        removeShip(a);
        Path w = Files.createTempDirectory("world"), d = Files.createDirectories(w.resolve("data"));
        String rec = "{\"id\":%d,\"ownerUuid\":\"" + o + "\"}";
        Files.writeString(d.resolve("mdfix_ships.json"), "{\"" + a + "\":" + rec.formatted(5) + ",\"" + b + "\":" + rec.formatted(0) + ",\"bad\":" + rec.formatted(3) + "}");
        Files.writeString(d.resolve("mdfix_trust.json"), "{\"nextShipId\":20}");
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(new MinecraftServer(w)));
        try {
            assertEquals(2, getShipCount(o));
            assertTrue(getEntry(b).trustedPlayers.isEmpty());
            assertTrue(getEntry(b).id >= 20, "id 0 record numbered " + getEntry(b).id + " though ids below 20 were issued");
        } finally {
            // Restarting with the host server reloads the host world's registry for the remaining
            // tests.
            NeoForge.EVENT_BUS.post(new ServerStartingEvent(Host.SERVER));
        }
    }

    /**
     * A record without an id is numbered from nextShipId at load: b gets 6 and the counter moves
     * to 7. After clearing the owner's ships and restarting on the same directory, re-registering
     * b gets 7, so the advanced counter was stored and 6 is not issued again.
     */
    @Test
    void idNumberedAtLoadNotIssuedAgainAfterClearAndRestart() throws Exception {
        UUID o = UUID.randomUUID(), b = UUID.randomUUID();
        Path w = Files.createTempDirectory("world"), d = Files.createDirectories(w.resolve("data"));
        Files.writeString(d.resolve("mdfix_ships.json"), "{\"" + b + "\":{\"ownerUuid\":\"" + o + "\"}}");
        Files.writeString(d.resolve("mdfix_trust.json"), "{\"nextShipId\":6}");
        try {
            NeoForge.EVENT_BUS.post(new ServerStartingEvent(new MinecraftServer(w)));
            assertEquals(6, getEntry(b).id);
            clearPlayerShips(o);
            NeoForge.EVENT_BUS.post(new ServerStartingEvent(new MinecraftServer(w)));
            registerShip(o, "Re", b, OW, BlockPos.ZERO);
            assertEquals(7, getEntry(b).id);
        } finally {
            NeoForge.EVENT_BUS.post(new ServerStartingEvent(Host.SERVER));
        }
    }

    /**
     * Starting with a fresh, empty world directory drops the earlier world's ships (count 0).
     * Restarting with the host server brings the one claimed ship back.
     */
    @Test
    void newWorldStartsWithoutEarlierWorldsShips() throws Exception {
        ServerPlayer o = Host.player("WorldA", 0);
        Host.claimed(o, 1);
        try {
            NeoForge.EVENT_BUS.post(new ServerStartingEvent(new MinecraftServer(Files.createTempDirectory("worldB"))));
            assertEquals(0, getShipCount(o.getUUID()));
        } finally {
            NeoForge.EVENT_BUS.post(new ServerStartingEvent(Host.SERVER));
        }
        assertEquals(1, getShipCount(o.getUUID()));
    }
}
