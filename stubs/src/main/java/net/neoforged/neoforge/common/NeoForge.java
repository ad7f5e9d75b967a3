// Stand-in for the loader's holder of the game-wide event bus.
package net.neoforged.neoforge.common;

import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;

/**
 * Holds the game-wide event bus (game events, as opposed to each mod's own bus).
 */
public final class NeoForge {
    public static final IEventBus EVENT_BUS = new EventBus();

    private NeoForge() {
    }
}
