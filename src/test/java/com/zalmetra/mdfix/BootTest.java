/*
 * Boots the shared test server once through Host and checks the mod's startup on it. It confirms
 * that the config file and spec are loaded and that the sync payload is registered. It also checks
 * that the ship and trust stores survive a simulated restart, and that the console commands for
 * status, reload, set, trust and the ship alias reply as expected. All tests share one server, one
 * config file and one ownership store, so changed limits, trust and the store's server binding are
 * set back before the test ends.
 */
package com.zalmetra.mdfix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmetra.mdfix.config.MDFixConfig;
import com.zalmetra.mdfix.network.SyncMDFixConfigPayload;
import com.zalmetra.mdfix.util.ShipOwnershipManager;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.ServerLauncher;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;

class BootTest {
    /**
     * This is the file the loaded config lives in, as the first test confirms by finding a config
     * key in it; later tests read and delete it directly.
     */
    private static final Path CONFIG = Path.of("config", "mdfix-common.toml");

    private static ModConfig config() {
        // Takes the first mod container whose id is mdfix and returns its first config;
        // orElseThrow fails if no such mod is present.
        return ServerLauncher.MODS.stream().filter(m -> m.getModId().equals("mdfix")).findFirst().orElseThrow().getConfigs().get(0);
    }

    @Test
    void startRegistersConfigPayloadAndLogsLoadAndReload() throws Exception {
        // BOOT_LOG is the stderr captured during Host's one-time boot; passing it as the message
        // prints the whole log if the check fails.
        assertTrue(Host.BOOT_LOG.contains("[MDFix] Configuration loaded."), Host.BOOT_LOG);
        assertTrue(Files.readString(CONFIG).contains("maxBlocksPerShip"));
        assertTrue(MDFixConfig.SPEC.isLoaded());
        assertTrue(PayloadRegistrar.isRegistered(SyncMDFixConfigPayload.TYPE.id()));
        // Loading the config a second time from the config directory must log the reload line,
        // which is distinct from the first-load line checked above.
        assertTrue(Host.log(() -> config().load(Path.of("config"))).contains("[MDFix] Configuration reloaded."));
    }

    @Test
    void storeSurvivesRestartAndKeepsCountingIds() throws Exception {
        UUID owner = UUID.randomUUID(), first = UUID.randomUUID(), second = UUID.randomUUID();
        // Registering and then removing a ship uses up an id while leaving no entry, so the later
        // id comparison shows the counter itself carried over the restart.
        ShipOwnershipManager.registerShip(owner, "Ann", first, "minecraft:overworld", new BlockPos(1, 2, 3));
        int firstId = ShipOwnershipManager.getEntry(first).id;
        ShipOwnershipManager.removeShip(first);
        ShipOwnershipManager.trustPlayerGlobal(owner);
        Path data = Host.SERVER.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT).resolve("data");
        // Both store files must already be on disk under the world's data folder, so the restart
        // below has something to read back.
        assertTrue(Files.exists(data.resolve("mdfix_ships.json")) && Files.exists(data.resolve("mdfix_trust.json")));

        // A starting event for a fresh server object over the same world root acts as a restart;
        // the store is rebound to it and must restore trust and the id counter.
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(new MinecraftServer(Host.SERVER.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT))));
        try {
            assertTrue(ShipOwnershipManager.getGlobalTrusted().contains(owner));
            ShipOwnershipManager.registerShip(owner, "Ann", second, "minecraft:overworld", BlockPos.ZERO);
            assertTrue(ShipOwnershipManager.getEntry(second).id > firstId);
        } finally {
            // Untrusting comes first, then the store is rebound to the shared server so later
            // tests use it; the second ship registered meanwhile carries over, which the
            // owner-name check below depends on.
            ShipOwnershipManager.untrustPlayerGlobal(owner);
            NeoForge.EVENT_BUS.post(new ServerStartingEvent(Host.SERVER));
        }
        assertEquals("Ann", ShipOwnershipManager.getEntry(second).ownerName);
    }

    @Test
    void consoleStatusReloadAndSet() throws Exception {
        // The status reply must report the current per-player ship limit, read from the config
        // getter rather than a fixed number.
        assertTrue(Host.console("mdfix status").contains("Лимит конструкций на игрока: §e" + MDFixConfig.getMaxShipsPerPlayer()));
        // Deleting the file and then running reload must write the file again.
        Files.delete(CONFIG);
        Host.console("mdfix reload");
        assertTrue(Files.exists(CONFIG));

        int ships = MDFixConfig.getMaxShipsPerPlayer(), blocks = MDFixConfig.getMaxBlocksPerShip();
        try {
            // The console source has permission 4, so set is allowed; maxBlocks is checked through
            // the file to show that set also saves to disk.
            Host.console("mdfix set maxShips 7");
            Host.console("mdfix set maxBlocks 900");
            assertEquals(7, MDFixConfig.getMaxShipsPerPlayer());
            assertTrue(Files.readString(CONFIG).contains("maxBlocksPerShip = 900"));
            // 5000 is above the range limit of 1000, so the validation error is passed back and
            // the limit stays at 7.
            assertTrue(Host.console("mdfix set maxShips 5000").contains("Integer must not be more than 1000"));
            assertEquals(7, MDFixConfig.getMaxShipsPerPlayer());
            ServerPlayer player = Host.player("Pleb", 0);
            // A permission-0 player gets a non-empty reply and the limit stays at 7, so the set
            // command changed nothing.
            assertNotEquals("", Host.run(player, "mdfix set maxShips 1"));
            assertEquals(7, MDFixConfig.getMaxShipsPerPlayer());
        } finally {
            MDFixConfig.setMaxShipsPerPlayer(ships);
            MDFixConfig.setMaxBlocksPerShip(blocks);
        }
    }

    @Test
    void consoleTrustAllAndShipAliasHint() {
        ServerPlayer target = Host.player("Guest", 0);
        // The all form puts the player into the global trust set; only the word for everyone is
        // matched in the reply.
        assertTrue(Host.console("mdfix trust " + target.getGameProfile().getName() + " all").contains("ВСЕМ"));
        assertTrue(ShipOwnershipManager.getGlobalTrusted().contains(target.getUUID()));
        Host.console("mdfix untrust " + target.getGameProfile().getName() + " all");
        assertFalse(ShipOwnershipManager.getGlobalTrusted().contains(target.getUUID()));
        // Typing the bare ship command returns a hint, which is matched by its Russian word for
        // use.
        assertTrue(Host.run(target, "ship").contains("Используйте"));
    }
}
