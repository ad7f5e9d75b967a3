// Stand-in for the loader's payload context: who sent it, and a way to run work on the game thread.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    /** Here the game thread is the caller's thread, so the work runs at once. */
    default CompletableFuture<Void> enqueueWork(Runnable task) {
        // NeoForge instead queues the task for the main thread.
        task.run();
        return CompletableFuture.completedFuture(null);
    }
}
