// Stand-in for the aeronautics mod's config service: its server config and whether that is loaded.
package dev.simulated_team.simulated.service;

import dev.simulated_team.simulated.config.server.SimServer;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;

public class SimConfigService {
    public static final SimConfigService INSTANCE = new SimConfigService();

    private final SimServer server = new SimServer();

    /** Registers the server config with the mod's container; the loader loads it later. */
    public void register(ModContainer container) {
        container.registerConfig(ModConfig.Type.SERVER, server.specification);
    }

    public boolean serverLoaded() {
        return server.specification.isLoaded();
    }

    public SimServer server() {
        return server;
    }
}
