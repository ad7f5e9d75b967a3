// Stand-in for the mod loader's event bus interface.
package net.neoforged.bus.api;

import java.util.function.Consumer;

/**
 * An event bus: listeners are added, events are posted to every listener whose type matches.
 */
public interface IEventBus {
    /**
     * Registers the public {@link SubscribeEvent} methods of {@code target}: instance methods when an
     * object is given, static methods when a {@link Class} is given.
     */
    void register(Object target);

    /** Adds a listener at NORMAL priority that does not receive canceled events. */
    <T extends Event> void addListener(Class<T> type, Consumer<T> listener);

    /** Adds a listener with an explicit priority and canceled-event handling. */
    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type,
            Consumer<T> listener);

    /** Delivers {@code event} to the matching listeners and returns it. */
    <T extends Event> T post(T event);
}
