// Stand-in for the mod loader's base event class.
package net.neoforged.bus.api;

/**
 * Base class of everything posted on an {@link IEventBus}.
 */
public abstract class Event {
    /** Canceled flag, used only by events that implement {@link ICancellableEvent}. */
    volatile boolean canceled;

    protected Event() {
    }
}
