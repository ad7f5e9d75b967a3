// Stand-in for the game's command source: who runs a command, with what permission, and where replies go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final CommandSource output;
    private final MinecraftServer server;
    private final Entity entity;
    private final int permission;

    public CommandSourceStack(CommandSource output, MinecraftServer server, Entity entity, int permission) {
        this.output = output;
        this.server = server;
        this.entity = entity;
        this.permission = permission;
    }

    public MinecraftServer getServer() { return server; }
    public Entity getEntity() { return entity; }
    public boolean hasPermission(int level) { return permission >= level; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /**
     * The broadcastToAdmins flag is ignored in this stub, unlike the game, which also tells
     * operators about the command when it is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        output.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        output.sendSystemMessage(message);
    }
}
