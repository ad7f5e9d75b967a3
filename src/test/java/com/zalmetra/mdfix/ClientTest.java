/*
 * Drives the client side of the mod against the integrated server. A client joins as a fresh
 * player, and ships reach it when the tracking system's full-sync packets are replayed through the
 * client handlers. The tests check the config screen's save path, client-side refusal of block
 * placement and glue links over the block limit, subtitle layout, sub-level render-data rebuilds
 * and compile scheduling, and chunk diagnostics. Instance fields capture config values when each
 * test instance is built, and restore puts them back, clears the GUI record and disconnects the
 * client.
 */
package com.zalmetra.mdfix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mdvisuals.plus.PlusManager;
import com.zalmetra.mdfix.config.MDFixConfig;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.network.packets.tcp.ClientboundFinalizeSubLevelPacket;
import dev.ryanhcode.sable.network.packets.tcp.ClientboundStartTrackingSubLevelPacket;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.render.vanilla.VanillaChunkedSubLevelRenderData;
import dev.ryanhcode.sable.sublevel.system.SubLevelTrackingSystem;
import dev.simulated_team.simulated.content.items.merging_glue.MergingGlueItemHandler;
import dev.simulated_team.simulated.service.SimConfigService;
import foundry.veil.api.network.handler.PacketContext;
import java.util.List;
import net.createmod.catnip.config.ui.ConfigScreen;
import net.createmod.catnip.config.ui.SubMenuConfigScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.PrioritizeChunkUpdates;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ClientTest {
    private static final Minecraft MC = Minecraft.getInstance();
    /**
     * JUnit builds a new instance for each test method by default, so these hold the values as
     * they were just before each test.
     */
    private final int blocks = MDFixConfig.getMaxBlocksPerShip(), ships = MDFixConfig.getMaxShipsPerPlayer(), grace = MDFixConfig.getPropellerGraceTicks();
    private final boolean owner = MDFixConfig.allowOnlyOwnerDisassemble(), fix = MDFixConfig.fixPropellerLaunchGlitch();
    /**
     * Saving the mdfix block limit mirrors it into Simulated's assembly limit, so that value is
     * captured too, and its spec is saved again on restore.
     */
    private final int moved = SimConfigService.INSTANCE.server().assembly.maxBlocksMoved.get();
    private final String modId = ConfigScreen.modID;

    @AfterEach
    void restore() {
        MDFixConfig.setMaxBlocksPerShip(blocks);
        MDFixConfig.setMaxShipsPerPlayer(ships);
        MDFixConfig.setAllowOnlyOwnerDisassemble(owner);
        MDFixConfig.setFixPropellerLaunchGlitch(fix);
        MDFixConfig.setPropellerGraceTicks(grace);
        SimConfigService.INSTANCE.server().assembly.maxBlocksMoved.set(moved);
        SimConfigService.INSTANCE.server().specification.save();
        ConfigScreen.modID = modId;
        // Cleared so that a title or drawn text left over from one test cannot satisfy another
        // test's assertions.
        MC.gui.title = MC.gui.subtitle = null;
        MC.gui.drawn.clear();
        // Each test that needs a connection joins afresh through join.
        MC.disconnect();
    }

    private static ServerPlayer join(int permission) {
        // The name gets a counter suffix from Host, so repeated joins never collide.
        ServerPlayer p = Host.player("Cli", permission);
        MC.joinIntegratedServer(p);
        return p;
    }

    private static List<Object> fullSync(ServerPlayer p, ServerSubLevel ship) {
        // The sent-list length is recorded first so that only this sync's packets are returned;
        // the copy detaches them from the live list, which keeps growing.
        int from = p.connection.sent.size();
        new SubLevelTrackingSystem().sendFullSync(p, ship, null);
        return List.copyOf(p.connection.sent.subList(from, p.connection.sent.size()));
    }

    private static void feed(Object packet) {
        // Each packet type is routed to the client handler that would receive it, and other types
        // are ignored. Start-tracking must be fed first, because it creates the client sub-level
        // that the later packets act on.
        if (packet instanceof ClientboundStartTrackingSubLevelPacket s) s.handle(PacketContext.of(MC.player));
        if (packet instanceof ClientboundLevelChunkWithLightPacket c) MC.getConnection().handleLevelChunkWithLight(c);
        if (packet instanceof ClientboundFinalizeSubLevelPacket f) f.handle(PacketContext.of(MC.player));
    }

    private static BlockPos toClient(ServerPlayer p, ServerSubLevel ship) {
        fullSync(p, ship).forEach(ClientTest::feed);
        // The plot's center block lies inside the synced ship, so hits aimed there land on it.
        return ship.getPlot().getCenterBlock();
    }

    private static BlockHitResult hit(BlockPos pos) {
        // The hit is at the block's center on its top face and is not from inside the block.
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    private static String saveScreen() {
        // The edits go through the screen by section-qualified path before saveChanges, so the
        // screen's own save path is exercised rather than the config setters; the captured log is
        // returned.
        SubMenuConfigScreen screen = new SubMenuConfigScreen("mdfix", MDFixConfig.SPEC);
        screen.edit("blockLimits.maxBlocksPerShip", 0);
        screen.edit("shipCountLimits.maxShipsPerPlayer", 9);
        screen.edit("shipCountLimits.allowOnlyOwnerDisassemble", false);
        screen.edit("propellerFixes.fixPropellerLaunchGlitch", false);
        screen.edit("propellerFixes.propellerGraceTicks", 77);
        return Host.log(screen::saveChanges);
    }

    @Test
    void configScreenSaveByOpAppliesAndMirrors() {
        // Permission 2 is enough for the save to be applied.
        ServerPlayer op = join(2);
        String log = saveScreen();
        assertTrue(log.contains("Config updated via in-game settings by " + op.getName().getString() + ": maxShips=9, maxBlocks=0"), log);
        // A block limit of 0 is mirrored into Simulated's maxBlocksMoved as 1,000,000 rather than
        // as 0.
        assertEquals(1_000_000, SimConfigService.INSTANCE.server().assembly.maxBlocksMoved.get());
        assertEquals(77, MDFixConfig.getPropellerGraceTicks());
        assertFalse(MDFixConfig.allowOnlyOwnerDisassemble() || MDFixConfig.fixPropellerLaunchGlitch());
    }

    @Test
    void configScreenSaveWithoutPermissionIsRefused() {
        ServerPlayer p = join(0);
        saveScreen();
        // The refusal reaches the player as a chat line saying they lack administrator rights.
        assertTrue(Host.text(p.chat).contains("нет прав администратора"), Host.text(p.chat));
        // Simulated's limit still equals the captured value, so nothing was mirrored.
        assertEquals(moved, SimConfigService.INSTANCE.server().assembly.maxBlocksMoved.get());
    }

    @Test
    void blockItemOnFullClientShipFailsAtOnce() {
        ServerPlayer p = join(0);
        // The ship has 2 blocks and the limit is then set to 2, so one more block would make 3 and
        // the ship counts as full.
        BlockPos pos = toClient(p, Host.ship(2));
        MDFixConfig.setMaxBlocksPerShip(2);
        MC.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(new BlockItem(Blocks.STONE)));
        // Clears the per-player one-second throttle so that the action-bar notice is sure to
        // appear.
        Host.resetNotice();
        assertEquals(InteractionResult.FAIL, MC.gameMode.useItemOn(MC.player, InteractionHand.MAIN_HAND, hit(pos)));
        // No use packet was sent, so the refusal happens on the client before anything reaches the
        // server.
        assertTrue(MC.gameMode.sentUses.isEmpty());
        assertTrue(Host.text(MC.player.actionBar).contains("лимит блоков"), Host.text(MC.player.actionBar));
        try {
            // The plus tier adds a block bonus, which raises the limit well above 2
            // (ProtectionTest shows plus turning 100 into 5100), so the same click now succeeds;
            // the finally block removes the tier again.
            PlusManager.setTier(MC.player.getUUID(), "plus");
            assertEquals(InteractionResult.SUCCESS, MC.gameMode.useItemOn(MC.player, InteractionHand.MAIN_HAND, hit(pos)));
        } finally {
            PlusManager.setTier(MC.player.getUUID(), null);
        }
    }

    @Test
    void glueLinkOverLimitIsRefusedOnClient() {
        ServerPlayer p = join(0);
        // Two separately synced 2-block ships, so linking them with glue would make a single
        // 4-block ship.
        BlockPos a = toClient(p, Host.ship(2)), b = toClient(p, Host.ship(2));
        MergingGlueItemHandler glue = new MergingGlueItemHandler();
        ItemStack stack = ItemStack.EMPTY;
        // Limit 3 must refuse the link and limit 4 must allow it, because the merged ship would
        // hold exactly 4 blocks.
        for (int limit : new int[] {3, 4}) {
            MDFixConfig.setMaxBlocksPerShip(limit);
            Host.resetNotice();
            MC.hitResult = hit(a);
            // The first click only records a position and is accepted in both rounds.
            assertTrue(glue.onItemUseBlock(MC.level, MC.player, stack, InteractionHand.MAIN_HAND));
            MC.hitResult = hit(b);
            assertEquals(limit == 4, glue.onItemUseBlock(MC.level, MC.player, stack, InteractionHand.MAIN_HAND));
            // firstPos is cleared after the second click whether the link was made or refused.
            assertNull(glue.firstPos);
            assertEquals(limit == 4, glue.lastLink != null);
        }
        // Only the refused round at limit 3 put up a notice; resetNotice before each round rules
        // out the throttle as the reason the limit-4 round added none.
        assertEquals(1, MC.player.actionBar.size());
    }

    @Test
    void subtitleDrawnHigher() {
        MC.gui.title = Component.empty();
        MC.gui.subtitle = Component.literal("sub");
        // With a title present, the subtitle must be recorded at vertical offset -20.
        MC.gui.renderTitle();
        assertTrue(MC.gui.drawn.contains(new net.minecraft.client.gui.Gui.Drawn("sub", -20)), MC.gui.drawn.toString());
    }

    @Test
    void renderDataRebuiltOnFinalizeAndNewChunk() {
        ServerPlayer p = join(0);
        ServerSubLevel ship = Host.ship(1);
        List<Object> packets = fullSync(p, ship);
        // Feeding start-tracking alone creates the client sub-level and its render data, with no
        // rebuild yet.
        feed(packets.get(0));
        var data = (VanillaChunkedSubLevelRenderData) ((ClientSubLevel) Sable.HELPER.getContaining(MC.level, ship.getPlot().getCenterBlock())).getRenderData();
        assertEquals(0, data.rebuilds);
        // The second packet and then the last one must each add exactly one rebuild; this relies
        // on sendFullSync sending start-tracking first and finalize last.
        feed(packets.get(1));
        assertEquals(1, data.rebuilds);
        feed(packets.get(packets.size() - 1));
        assertEquals(2, data.rebuilds);
    }

    @Test
    void sectionsCompileNearbyWithinWiderRange() {
        // The camera is at the origin and the sections are at distances 100 and 130; the nearer
        // one is compiled at once and the farther one is only scheduled, so the cut-off lies
        // between them.
        var data = new VanillaChunkedSubLevelRenderData(null);
        data.compileSections(PrioritizeChunkUpdates.NONE, Vec3.ZERO, List.of(new Vec3(100, 0, 0), new Vec3(0, 0, 130)));
        assertEquals(1, data.compiledNow);
        assertEquals(1, data.scheduled);
    }

    @Test
    void farChunkDiagnosticsLogged() {
        ServerPlayer p = join(0);
        ServerSubLevel ship = Host.ship(1);
        String log = Host.log(() -> {
            toClient(p, ship);
            // A vanilla chunk at (0, 0) that belongs to no sub-level, handled after the ship sync.
            MC.getConnection().handleLevelChunkWithLight(new ClientboundLevelChunkWithLightPacket(new LevelChunk(MC.level, new ChunkPos(0, 0))));
        });
        // Each expected marker comes from a different step: both ends of chunk data replacement,
        // receipt of a sub-level chunk, and start of tracking for this ship's id.
        for (String s : List.of("replaceWithPacketData HEAD", "replaceWithPacketData RETURN", "Received SubLevel chunk packet", "StartTracking sublevel " + ship.getUniqueId()))
            assertTrue(log.contains(s), s);
        // The vanilla chunk's coordinates must not appear in the log, so the diagnostics fire only
        // for sub-level chunks.
        assertFalse(log.contains("(0, 0)"), log);
    }
}
