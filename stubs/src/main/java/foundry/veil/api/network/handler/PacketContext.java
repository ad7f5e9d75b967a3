// Stand-in for the networking library's packet context: the receiving side's player and level.
package foundry.veil.api.network.handler;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface PacketContext {
    Player player();

    Level level();

    static PacketContext of(Player player) {
        return new PacketContext() {
            public Player player() { return player; }
            public Level level() { return player.level(); }
        };
    }
}
