package com.zalmetra.mdfix;

import com.mojang.authlib.GameProfile;
import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.ServerLauncher;

/** The launcher's boot, once per test JVM in a fresh world; fresh players and ships per test. */
final class Host {
    /**
     * What was printed to stderr while the server booted.
     */
    static final String BOOT_LOG;
    static final MinecraftServer SERVER;
    /**
     * One counter is shared by player names and ship positions, so both stay unique for the whole
     * JVM.
     */
    private static int count;

    static {
        try {
            // A new temporary directory on every run, so each test JVM starts from an empty world.
            System.setProperty("world.dir", Files.createTempDirectory("world").toString());
            // A one-element array, because the lambda cannot assign to a local variable.
            MinecraftServer[] srv = new MinecraftServer[1];
            BOOT_LOG = log(() -> {
                try {
                    srv[0] = ServerLauncher.boot();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            SERVER = srv[0];
        } catch (Exception e) {
            // Any boot failure makes Host unusable. Later uses of the class then fail with
            // NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    private Host() {}

    static ServerLevel level() {
        return SERVER.overworld();
    }

    static ServerSubLevelContainer ships() {
        return SubLevelContainer.getContainer(level());
    }

    /** A new online player with a unique name and the given permission level. */
    static ServerPlayer player(String name, int permission) {
        // The counter suffix makes every name unique, e.g. "Cli" becomes "Cli4".
        ServerPlayer p = new ServerPlayer(SERVER, level(), new GameProfile(UUID.randomUUID(), name + ++count));
        p.setPermissionLevel(permission);
        SERVER.getPlayerList().placeNewPlayer(p);
        return p;
    }

    /** A row of stone blocks in a free part of the world, assembled into an unowned ship. */
    static ServerSubLevel ship(int blocks) {
        List<BlockPos> row = new ArrayList<>();
        // Rows start 200 blocks apart (count 3 gives x = 600), so rows of up to 200 blocks never
        // touch.
        int x = 200 * ++count;
        for (int i = 0; i < blocks; i++) {
            row.add(new BlockPos(x + i, 64, 0));
            level().setBlockAndUpdate(row.get(i), Blocks.STONE.defaultBlockState());
        }
        // The first block of the row is passed as the assembly origin.
        return SubLevelAssemblyHelper.assembleBlocks(level(), row.get(0), row, BoundingBox3i.of(row));
    }

    /** Stands the player 3 blocks north of the ship's first block, looking at it. */
    static void lookAt(ServerPlayer player, ServerSubLevel ship) {
        var pos = ship.logicalPose().position();
        // Subtracting the 1.62 eye height puts the eyes level with the block center. Yaw 0 faces
        // +Z, toward the ship.
        player.setPos(pos.x + 0.5, pos.y + 0.5 - 1.62, pos.z - 2.5);
        player.setRot(0, 0);
    }

    /** A new ship the player has claimed with /ships claim, the player left looking at it. */
    static ServerSubLevel claimed(ServerPlayer owner, int blocks) {
        ServerSubLevel ship = ship(blocks);
        lookAt(owner, ship);
        run(owner, "ships claim");
        return ship;
    }

    /** Lets the next block-limit notice through (each player's is throttled to one a second). */
    static void resetNotice() {
        try {
            // Reads the private static map by its field name, so renaming the field breaks this
            // helper.
            var f = com.zalmetra.mdfix.util.SubLevelLimitHelper.class.getDeclaredField("lastNotifyTime");
            f.setAccessible(true);
            ((java.util.Map<?, ?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs a typed command as the player; returns what the player was shown in chat meanwhile. */
    static String run(ServerPlayer player, String command) {
        // Chat lines from before the command are skipped by slicing at the earlier size.
        int before = player.chat.size();
        SERVER.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        return text(player.chat.subList(before, player.chat.size()));
    }

    /** Runs a typed command from the console (permission 4); returns its replies. */
    static String console(String command) {
        List<Component> out = new ArrayList<>();
        // A console-like source with permission 4 whose replies are collected in out.
        SERVER.getCommands().performPrefixedCommand(new CommandSourceStack(out::add, SERVER, null, 4), command);
        return text(out);
    }

    static String text(List<Component> lines) {
        StringBuilder sb = new StringBuilder();
        lines.forEach(c -> sb.append(c.getString()).append('\n'));
        return sb.toString();
    }

    /** What the mod logged while the action ran. */
    static String log(Runnable action) {
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buf, true));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        // The captured output is still printed to the real stderr, so it stays visible in the test
        // output.
        err.print(buf);
        return buf.toString();
    }
}
