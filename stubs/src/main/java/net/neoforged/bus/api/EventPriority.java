// Stand-in for the mod loader's listener priority enum.
package net.neoforged.bus.api;

/**
 * Listener priorities; HIGHEST listeners run first.
 */
public enum EventPriority {
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST
}
