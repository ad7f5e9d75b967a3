// Stand-in for the mod loader's config load/reload events.
package net.neoforged.fml.event.config;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.config.ModConfig;

/**
 * Posted on a mod's own bus when one of its configs is loaded or reloaded.
 */
public abstract class ModConfigEvent extends Event {
    private final ModConfig config;

    /**
     * NeoForge also has an Unloading event, absent here.
     */
    protected ModConfigEvent(ModConfig config) {
        this.config = config;
    }

    public ModConfig getConfig() {
        return config;
    }

    /** Posted the first time a config is read from its file. */
    public static class Loading extends ModConfigEvent {
        public Loading(ModConfig config) {
            super(config);
        }
    }

    /** Posted every later time the file is read again. */
    public static class Reloading extends ModConfigEvent {
        public Reloading(ModConfig config) {
            super(config);
        }
    }
}
