// Stand-in for the mod loader's per-mod container.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Holds one mod's id, its own event bus and the configs it registered.
 */
public class ModContainer {
    private final String modId;
    private final IEventBus modBus;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId, IEventBus modBus) {
        this.modId = modId;
        this.modBus = modBus;
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getEventBus() {
        return modBus;
    }

    /** Registers a config stored in {@code <modid>-<type>.toml}, e.g. {@code mdfix-common.toml}. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        // Default name only; NeoForge also offers an overload taking a file name.
        String fileName = modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
        synchronized (configs) {
            configs.add(new ModConfig(type, spec, this, fileName));
        }
    }

    public List<ModConfig> getConfigs() {
        synchronized (configs) {
            return Collections.unmodifiableList(new ArrayList<>(configs));
        }
    }
}
