// Stand-in for the networking library's server-side packet context: the sending player.
package foundry.veil.api.network.handler;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public interface ServerPacketContext extends PacketContext {
    @Override
    ServerPlayer player();

    @Override
    default ServerLevel level() {
        return player().serverLevel();
    }

    static ServerPacketContext of(ServerPlayer player) {
        return () -> player;
    }
}
