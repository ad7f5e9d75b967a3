// Stand-in for the game's server: a world folder, its levels, the player list and the commands.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Commands commands = new Commands();

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id()).normalize();
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public GameProfileCache getProfileCache() { return profileCache; }
    public Commands getCommands() { return commands; }

    /** The console: permission 4, output printed. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(m -> System.out.println(m.getString()), this, null, 4);
    }

    /** One server tick: every player ticks. */
    public void tick() {
        // Only players tick in this stub; the game's server tick also runs its levels, connections
        // and scheduled work.
        playerList.getPlayers().forEach(p -> p.tick());
    }

    /**
     * Printed to standard output in this stub, where the game writes it to its log.
     */
    public void sendSystemMessage(Component message) {
        System.out.println(message.getString());
    }
}
