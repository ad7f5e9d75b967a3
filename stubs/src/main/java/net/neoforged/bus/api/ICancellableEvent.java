// Stand-in for the mod loader's cancellable event marker interface.
package net.neoforged.bus.api;

/**
 * Marks an {@link Event} that listeners may cancel. Only implement it on Event subclasses.
 */
public interface ICancellableEvent {
    default void setCanceled(boolean canceled) {
        ((Event) this).canceled = canceled;
    }

    default boolean isCanceled() {
        return ((Event) this).canceled;
    }
}
