// Stand-in for the game's client: its level, player, crosshair target, connection and screen overlay.
// Here it joins the integrated server of the same process, as in a single-player game.
package net.minecraft.client;

import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public ClientLevel level;
    public LocalPlayer player;
    public HitResult hitResult;
    public MultiPlayerGameMode gameMode;
    public final Gui gui = new Gui();
    private ClientPacketListener connection;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Joins as the given player of the integrated server: a fresh client level, player and connection. */
    public void joinIntegratedServer(ServerPlayer serverPlayer) {
        level = new ClientLevel(Level.OVERWORLD);
        new ClientSubLevelContainer(level);
        player = new LocalPlayer(level, serverPlayer.getGameProfile());
        player.setPos(serverPlayer.position().x, serverPlayer.position().y, serverPlayer.position().z);
        level.addFreshEntity(player);
        connection = new ClientPacketListener(level, serverPlayer);
        gameMode = new MultiPlayerGameMode(this);
    }

    /** Leaves the world: no level, player, crosshair target, connection or interaction. */
    public void disconnect() {
        level = null;
        player = null;
        hitResult = null;
        connection = null;
        gameMode = null;
    }
}
