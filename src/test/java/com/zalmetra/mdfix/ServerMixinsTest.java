/*
 * Checks that server-side handlers for packets, drills, propellers and block placement enforce
 * ship ownership and block limits. Each test builds ships through Host and drives a packet handler
 * or block-entity method as a chosen player. It then asserts on world state, ownership records,
 * and the subtitles, action-bar lines and sounds that player received. Ownership tests follow one
 * pattern: foe is refused first, then the owner (own) or an unowned ship is let through. Tests
 * that change MDFixConfig, claim or tier state restore the defaults in finally blocks, because
 * that state is static and later tests read it.
 */
package com.zalmetra.mdfix;

import static org.junit.jupiter.api.Assertions.*;

import com.mdvisuals.plus.PlusManager;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;
import com.simibubi.create.content.contraptions.glue.SuperGlueRemovalPacket;
import com.simibubi.create.content.contraptions.wrench.RadialWrenchMenuSubmitPacket;
import com.simibubi.create.content.kinetics.drill.DrillMovementBehaviour;
import com.simibubi.create.content.logistics.chute.ChuteBlockEntity;
import com.simibubi.create.foundation.networking.BlockEntityConfigurationPacket;
import com.zalmetra.mdfix.config.MDFixConfig;
import com.zalmetra.mdfix.util.ShipOwnershipManager;
import dev.ryanhcode.sable.api.physics.force.ForceGroup;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.network.udp.SableUDPPacketDecoder;
import dev.ryanhcode.sable.network.udp.SableUDPPacketType;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.ryanhcode.sable.sublevel.system.SubLevelTrackingSystem;
import dev.simulated_team.simulated.content.blocks.merging_glue.MergingGlueBlockEntity;
import dev.simulated_team.simulated.content.blocks.physics_assembler.PhysicsAssemblerBlockEntity;
import dev.simulated_team.simulated.content.blocks.propeller.PropellerBlockEntity;
import dev.simulated_team.simulated.content.blocks.throttle_lever.ThrottleLeverBlockEntity;
import dev.simulated_team.simulated.entity.honey_glue.HoneyGlueEntity;
import dev.simulated_team.simulated.network.packets.AssemblePacket;
import dev.simulated_team.simulated.network.packets.PlaceMergingGluePacket;
import dev.simulated_team.simulated.network.packets.ThrottleLeverSignalPacket;
import dev.simulated_team.simulated.network.packets.honey_glue.HoneyGlueChangeBoundsPacket;
import dev.simulated_team.simulated.network.packets.honey_glue.HoneyGlueSpawnPacket;
import foundry.veil.api.network.handler.PacketContext;
import foundry.veil.api.network.handler.ServerPacketContext;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.channel.socket.DatagramPacket;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import xaero.pac.common.server.api.OpenPACServerAPI;
import xaero.pac.common.server.core.ServerCore;

class ServerMixinsTest {
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    /**
     * JUnit builds a new instance for each test method, so every test gets fresh own and foe
     * players with empty packet, sound and action-bar records.
     */
    private final ServerLevel l = Host.level();
    private final ServerPlayer own = Host.player("Own", 0), foe = Host.player("Foe", 0);

    /**
     * Joins the text of every subtitle packet sent to the player, in send order, so a contains()
     * check finds a notice wherever it appears; gives "" when no subtitle was sent.
     */
    private static String sub(ServerPlayer p) {
        return p.connection.sent.stream().filter(x -> x instanceof ClientboundSetSubtitleTextPacket)
                .map(x -> ((ClientboundSetSubtitleTextPacket) x).text().getString()).reduce("", String::concat);
    }

    /**
     * The block just above the plot's center block; tests put their blocks and entities here so
     * they land inside the ship's plot.
     */
    private static BlockPos top(ServerSubLevel s) {
        return s.getPlot().getCenterBlock().above();
    }

    /**
     * Sets the assembler block on the ship through the sub-level but registers its block entity on
     * the host level, where the packet handler will look it up; the returned packet targets that
     * same position.
     */
    private static AssemblePacket assembler(ServerSubLevel s) {
        BlockState st = PhysicsAssemblerBlockEntity.PHYSICS_ASSEMBLER.defaultBlockState();
        s.setBlock(top(s), st);
        Host.level().setBlockEntity(new PhysicsAssemblerBlockEntity(top(s), st));
        return new AssemblePacket(top(s));
    }

    /**
     * A foreign assembly request must leave the ship in place, play the bass note, send a subtitle
     * containing the refusal word, and still clear CURRENT_ASSEMBLER_PLAYER. The owner's request
     * and foe's request on an unowned ship both go through, and afterwards neither ship is in the
     * sub-level list.
     */
    @Test
    void assemblerOnForeignShipRefusedOwnerAndUnownedPass() {
        ServerSubLevel ship = Host.claimed(own, 1), free = Host.ship(1);
        AssemblePacket pk = assembler(ship);
        pk.handle(ServerPacketContext.of(foe));
        assertTrue(Host.ships().getAllSubLevels().contains(ship));
        assertTrue(sub(foe).contains("чужую"));
        assertTrue(foe.sounds.contains(SoundEvents.NOTE_BLOCK_BASS.value()));
        // The refused path must also leave this thread-local empty, or a later assembly on the
        // same thread would be credited to foe.
        assertNull(ShipOwnershipManager.CURRENT_ASSEMBLER_PLAYER.get());
        pk.handle(ServerPacketContext.of(own));
        assembler(free).handle(ServerPacketContext.of(foe));
        assertFalse(Host.ships().getAllSubLevels().contains(ship) || Host.ships().getAllSubLevels().contains(free));
    }

    /**
     * Assembles from plain world blocks far from the other tests' ships, with stone above the
     * assembler so there is something to lift. Afterwards the assembler spot is air and the new
     * ship is recorded as own's in both the manager and the MDOwnerUUID user-data tag.
     */
    @Test
    void assemblingPlayerOwnsNewShip() {
        BlockPos p = new BlockPos(-3000, 64, 3000);
        BlockState st = PhysicsAssemblerBlockEntity.PHYSICS_ASSEMBLER.defaultBlockState();
        l.setBlockAndUpdate(p, st);
        l.setBlockAndUpdate(p.above(), STONE);
        l.setBlockEntity(new PhysicsAssemblerBlockEntity(p, st));
        new AssemblePacket(p).handle(ServerPacketContext.of(own));
        List<ServerSubLevel> all = Host.ships().getAllSubLevels();
        // Relies on the newly assembled sub-level being appended last to the list.
        ServerSubLevel ship = all.get(all.size() - 1);
        assertTrue(l.getBlockState(p).isAir());
        assertEquals(own.getUUID(), ShipOwnershipManager.getOwner(ship.getUniqueId()));
        assertEquals(own.getUUID(), ship.getUserDataTag().getUUID("MDOwnerUUID"));
        assertNull(ShipOwnershipManager.CURRENT_ASSEMBLER_PLAYER.get());
    }

    /**
     * The placer UUID goes into the context tag under the claims key, or is left out when placer
     * is null. The contraption entity sits on the given ship's plot so the handlers see the drill
     * as riding that ship.
     */
    private MovementContext drill(UUID placer, ServerSubLevel on) {
        CompoundTag t = new CompoundTag();
        if (placer != null) t.putUUID("aeroclaims:Placer", placer);
        Contraption c = new Contraption();
        c.entity = new AbstractContraptionEntity(l);
        BlockPos p = top(on);
        c.entity.setPos(p.getX(), p.getY(), p.getZ());
        return new MovementContext(l, c, t);
    }

    /**
     * The target block lies in a chunk claimed by own. A drill placed by foe on own's ship neither
     * starts breaking nor destroys the block. A drill placed by own on an unowned ship does start
     * breaking. A drill with no placer on own's ship still destroys the block above.
     */
    @Test
    void drillSparesForeignClaimsOnly() {
        ServerSubLevel ship = Host.claimed(own, 1);
        BlockPos b = new BlockPos(-4000, 64, -4000);
        // Block to chunk coordinates by shifting right 4: -4000 >> 4 = -250 on both axes, the
        // chunk holding b and b.above().
        OpenPACServerAPI.get(Host.SERVER).claim(l.dimension().location(), b.getX() >> 4, b.getZ() >> 4, own.getUUID());
        try {
            l.setBlockAndUpdate(b, STONE);
            l.setBlockAndUpdate(b.above(), STONE);
            DrillMovementBehaviour d = new DrillMovementBehaviour();
            MovementContext c = drill(foe.getUUID(), ship);
            d.visitNewPosition(c, b);
            d.destroyBlock(c, b);
            assertNull(c.breakingPos);
            assertFalse(l.getBlockState(b).isAir());
            c = drill(own.getUUID(), Host.ship(1));
            d.visitNewPosition(c, b);
            assertEquals(b, c.breakingPos);
            d.destroyBlock(drill(null, ship), b.above());
            assertTrue(l.getBlockState(b.above()).isAir());
        } finally {
            // Claims are static, so they are cleared even when an assertion fails, keeping this
            // chunk unclaimed for other tests.
            OpenPACServerAPI.resetAll();
        }
    }

    /**
     * Sends a configuration packet, a lever signal packet and a wrench rotation as each player.
     * foe goes first, so its refusals are checked against an untouched lever. For own each effect
     * must appear: signal 5, then 9, and the center block turned from NORTH to EAST by
     * CLOCKWISE_90.
     */
    @Test
    void blockPacketsOnForeignShipIgnoredOwnersApplied() {
        ServerSubLevel ship = Host.claimed(own, 1);
        BlockPos p = ship.getPlot().getCenterBlock(), q = p.above();
        BlockState st = ThrottleLeverBlockEntity.THROTTLE_LEVER.defaultBlockState();
        ship.setBlock(q, st);
        ThrottleLeverBlockEntity lever = new ThrottleLeverBlockEntity(q, st);
        l.setBlockEntity(lever);
        var cfg = new BlockEntityConfigurationPacket<ThrottleLeverBlockEntity>(q) {
            protected void applySettings(ServerPlayer x, ThrottleLeverBlockEntity be) {
                be.signal += 5;
            }
        };
        for (ServerPlayer pl : List.of(foe, own)) {
            // n is 0 for foe and 1 for own, so 5 * n and 9 * n give the expected signal: 0 and 0
            // when refused, 5 and 9 when applied.
            int n = pl == own ? 1 : 0;
            cfg.handle(pl);
            assertEquals(5 * n, lever.signal);
            new ThrottleLeverSignalPacket(q, 9).handle(ServerPacketContext.of(pl));
            assertEquals(9 * n, lever.signal);
            // Reset so own's pass starts from 0 and the config packet's += 5 lands exactly on 5.
            lever.signal = 0;
            new RadialWrenchMenuSubmitPacket(p, Rotation.CLOCKWISE_90).handle(pl);
            assertEquals(n == 1 ? Direction.EAST : Direction.NORTH, l.getBlockState(p).facing());
        }
        // Besides being ignored, foe's refused block packets must leave a notice on its action
        // bar.
        assertTrue(Host.text(foe.actionBar).contains("принадлежит другому"));
    }

    /**
     * foe's removal by entity id leaves the glue alive, and its removal by position adds exactly
     * one action-bar line. own's removal by id deletes the glue. Honey glue spawned by foe, with
     * the ship position at either end, adds no entity, while own's spawn adds one. Bound changes
     * by foe leave getFrom at p; own's move it to w.
     */
    @Test
    void gluePacketsOnForeignShipIgnoredOwnersApplied() {
        ServerSubLevel ship = Host.claimed(own, 1);
        BlockPos p = top(ship), w = BlockPos.ZERO;
        SuperGlueEntity g = new SuperGlueEntity(l);
        g.setPos(p.getX(), p.getY(), p.getZ());
        l.addFreshEntity(g);
        new SuperGlueRemovalPacket(g.getId(), w).handle(foe);
        assertSame(g, l.getEntity(g.getId()));
        int bar = foe.actionBar.size();
        new SuperGlueRemovalPacket(-1, p).handle(foe);
        assertEquals(bar + 1, foe.actionBar.size());
        new SuperGlueRemovalPacket(g.getId(), null).handle(own);
        assertNull(l.getEntity(g.getId()));

        // The entity count before spawning doubles as the list index where own's new honey glue
        // entity is expected.
        int n = l.getEntities().size();
        new HoneyGlueSpawnPacket(w, p).handle(PacketContext.of(foe));
        new HoneyGlueSpawnPacket(p, w).handle(PacketContext.of(foe));
        assertEquals(n, l.getEntities().size());
        new HoneyGlueSpawnPacket(p, w).handle(PacketContext.of(own));
        HoneyGlueEntity h = (HoneyGlueEntity) l.getEntities().get(n);
        new HoneyGlueChangeBoundsPacket(h.getUUID(), w, w).handle(PacketContext.of(foe));
        assertEquals(p, h.getFrom());
        new HoneyGlueChangeBoundsPacket(h.getUUID(), w, w).handle(PacketContext.of(own));
        assertEquals(w, h.getFrom());
    }

    @Test
    void claimModContraptionChecksAllowShipUsers() {
        ServerSubLevel ship = Host.claimed(own, 1);
        BlockPos p = top(ship);
        AbstractContraptionEntity e = new AbstractContraptionEntity(l);
        e.setPos(p.getX(), p.getY(), p.getZ());
        l.addFreshEntity(e);
        // The chunk under the contraption is claimed by a random third party. Each of the four
        // claim checks must still return true for the ship's owner and false for foe, so ship
        // ownership overrides the chunk claim here.
        OpenPACServerAPI.get(Host.SERVER).claim(l.dimension().location(), p.getX() >> 4, p.getZ() >> 4, UUID.randomUUID());
        try {
            int id = e.getId();
            for (ServerPlayer pl : List.of(own, foe)) {
                boolean ok = pl == own;
                InteractionHand h = InteractionHand.MAIN_HAND;
                assertEquals(ok, ServerCore.isCreateTrainControlsPacketAllowed(id, pl));
                assertEquals(ok, ServerCore.isCreateContraptionControlsPacketAllowed(id, pl));
                assertEquals(ok, ServerCore.isCreateContraptionInteractionPacketAllowed(id, h, p, pl));
                assertEquals(ok, ServerCore.isCreateContraptionInteractionPacketAllowed(id, h, pl));
            }
        } finally {
            OpenPACServerAPI.resetAll();
            // The contraption entity was added to the shared host level, so it is removed along
            // with the claims.
            l.removeEntity(e);
        }
    }

    /**
     * An active propeller applies a unit upward force to the ship for one step; the returned count
     * of queued forces is 0 when the force was withheld.
     */
    private static int push(ServerSubLevel s, BlockPos at) {
        PropellerBlockEntity pr = new PropellerBlockEntity(at, PropellerBlockEntity.PROPELLER.defaultBlockState());
        pr.active = true;
        pr.applyForces(s, new Vec3(0, 1, 0), 1);
        return s.queuedForceCount();
    }

    /**
     * A brand-new ship queues no propeller force during its grace period. With the fix turned off,
     * a second new ship queues one at once. With the fix on again and the grace cut to 2 ticks,
     * the first ship queues one after the wait.
     */
    @Test
    void propellerHeldDuringGraceUnlessFixOff() throws Exception {
        ServerSubLevel a = Host.ship(1), b = Host.ship(1);
        assertEquals(0, push(a, top(a)));
        try {
            MDFixConfig.setFixPropellerLaunchGlitch(false);
            assertEquals(1, push(b, top(b)));
            MDFixConfig.setFixPropellerLaunchGlitch(true);
            MDFixConfig.setPropellerGraceTicks(2);
            // 150 ms is longer than two ticks at the standard 50 ms per tick, so the 2-tick grace
            // has passed for ship a.
            Thread.sleep(150);
            assertEquals(1, push(a, top(a)));
        } finally {
            // Restores the defaults this suite assumes: fix on and a 40-tick grace.
            MDFixConfig.setFixPropellerLaunchGlitch(true);
            MDFixConfig.setPropellerGraceTicks(40);
        }
    }

    /**
     * With the grace already over, a propeller at the world origin, outside the ship's plot,
     * queues nothing, while one at top(s) queues a single force.
     */
    @Test
    void propellerOutsidePlotGivesNoForce() throws Exception {
        ServerSubLevel s = Host.ship(1);
        try {
            MDFixConfig.setPropellerGraceTicks(2);
            Thread.sleep(150);
            assertEquals(0, push(s, BlockPos.ZERO));
            assertEquals(1, push(s, top(s)));
        } finally {
            MDFixConfig.setPropellerGraceTicks(40);
        }
    }

    /**
     * A propulsion force queued on a fresh ship and applied during the grace leaves the pose
     * unmoved. With the fix off, the same 5-unit upward force at step 1 must raise y by exactly 5,
     * within 1e-9.
     */
    @Test
    void queuedForcesDroppedDuringGrace() {
        ServerSubLevel s = Host.ship(1);
        // new Vector3d copies the start position, so later comparisons use the original point even
        // if the pose updates its vector in place.
        Vector3d at = new Vector3d(s.logicalPose().position());
        SubLevelPhysicsSystem sys = new SubLevelPhysicsSystem(Host.ships());
        s.queueForce(ForceGroup.PROPULSION, new Vec3(0, 5, 0));
        s.applyQueuedForces(sys, new RigidBodyHandle(s), 1);
        assertEquals(at, s.logicalPose().position());
        try {
            MDFixConfig.setFixPropellerLaunchGlitch(false);
            s.queueForce(ForceGroup.PROPULSION, new Vec3(0, 5, 0));
            s.applyQueuedForces(sys, new RigidBodyHandle(s), 1);
            assertEquals(at.y + 5, s.logicalPose().position().y, 1e-9);
        } finally {
            MDFixConfig.setFixPropellerLaunchGlitch(true);
        }
    }

    /**
     * Simulates the player placing an empty stack on the top face of the plot's center block and
     * reports whether placement is allowed.
     */
    private boolean place(ServerSubLevel s) {
        BlockHitResult hit = new BlockHitResult(Vec3.ZERO, Direction.UP, s.getPlot().getCenterBlock(), false);
        return new BlockPlaceContext(l, own, InteractionHand.MAIN_HAND, ItemStack.EMPTY, hit).canPlace();
    }

    /**
     * With the per-ship limit set to 2, placing on the two-block ship is refused with a limit
     * subtitle, and the one-block ship still accepts.
     */
    @Test
    void placingOnShipAtLimitRefusedWithNotice() {
        ServerSubLevel full = Host.ship(2), room = Host.ship(1);
        try {
            MDFixConfig.setMaxBlocksPerShip(2);
            Host.resetNotice();
            assertFalse(place(full));
            assertTrue(sub(own).contains("лимит"));
            assertTrue(place(room));
        } finally {
            // 2048 is the default limit that the other tests run under.
            MDFixConfig.setMaxBlocksPerShip(2048);
        }
    }

    /**
     * Two two-block ships would merge into 4 blocks against a limit of 3. The merge is refused: no
     * glue block entity appears and a limit subtitle is sent. Once foe, owner of ship b, has the
     * plus tier, the same packet places the glue, so b's owner's tier lifts the allowance for this
     * merge.
     */
    @Test
    void mergingGlueOverCombinedLimitRejected() {
        ServerSubLevel a = Host.ship(2), b = Host.claimed(foe, 2);
        PlaceMergingGluePacket pk = new PlaceMergingGluePacket(top(a), Direction.UP, top(b), Direction.UP);
        try {
            MDFixConfig.setMaxBlocksPerShip(3);
            Host.resetNotice();
            pk.handle(ServerPacketContext.of(own));
            assertNull(l.getBlockEntity(top(a)));
            assertTrue(sub(own).contains("лимит"));
            PlusManager.setTier(foe.getUUID(), "plus");
            pk.handle(ServerPacketContext.of(own));
            assertInstanceOf(MergingGlueBlockEntity.class, l.getBlockEntity(top(a)));
        } finally {
            // Clearing the tier (null) and restoring the limit keep foe's tier from affecting
            // later merge tests.
            PlusManager.setTier(foe.getUUID(), null);
            MDFixConfig.setMaxBlocksPerShip(2048);
        }
    }

    /**
     * The glue is placed under the default limit, and only the disassembly into the partner runs
     * with the limit lowered to 5. That over-limit merge breaks the glue, leaves ship a in place,
     * and sends the limit subtitle to the players on and near the ships but not to foe. A second
     * placement and merge under the default limit succeeds and a is absorbed.
     */
    @Test
    void mergeOverLimitBreaksGlueAndNotifiesShipPlayers() {
        Host.ship(1);
        ServerSubLevel a = Host.ship(2), b = Host.ship(2);
        PlaceMergingGluePacket pk = new PlaceMergingGluePacket(top(a), null, top(b), null);
        pk.handle(ServerPacketContext.of(own));
        MergingGlueBlockEntity g = (MergingGlueBlockEntity) l.getBlockEntity(top(a));
        ServerPlayer on = Host.player("On", 0);
        on.setPos(top(b).getX() + 31, 70, 63);
        ServerPlayer near = Host.player("Near", 0);
        near.setPos(top(a).getX(), top(a).getY() + 3, top(a).getZ());
        try {
            MDFixConfig.setMaxBlocksPerShip(5);
            Host.resetNotice();
            g.disassembleToPartner(Rotation.NONE);
        } finally {
            // The limit is restored before the asserts, so the closing placement and merge run
            // under 2048.
            MDFixConfig.setMaxBlocksPerShip(2048);
        }
        assertTrue(g.isRemoved() && l.getBlockState(top(a)).isAir());
        assertTrue(Host.ships().getAllSubLevels().contains(a));
        assertTrue(sub(on).contains("лимит") && sub(near).contains("лимит") && sub(foe).isEmpty());
        pk.handle(ServerPacketContext.of(own));
        ((MergingGlueBlockEntity) l.getBlockEntity(top(a))).disassembleToPartner(Rotation.NONE);
        assertFalse(Host.ships().getAllSubLevels().contains(a));
    }

    /**
     * The first payload byte is the packet type index; the second is an arbitrary body byte.
     */
    private static DatagramPacket datagram(int type) {
        return new DatagramPacket(Unpooled.wrappedBuffer(new byte[] {(byte) type, 7}), new InetSocketAddress(0));
    }

    /**
     * VALUES.length is one past the last valid type index, so the decoder must drop that datagram
     * without throwing. writeInbound returns false because nothing reached the inbound buffer.
     * Type 1 decodes to VALUES[1].
     */
    @Test
    void udpDecoderDropsUnknownTypeQuietly() {
        EmbeddedChannel ch = new EmbeddedChannel(new SableUDPPacketDecoder());
        assertFalse(ch.writeInbound(datagram(SableUDPPacketType.VALUES.length)));
        assertTrue(ch.writeInbound(datagram(1)));
        assertEquals(SableUDPPacketType.VALUES[1], ((SableUDPPacketType.Decoded) ch.readInbound()).type());
    }

    /**
     * The full-sync log line must carry the tag, the plot's loaded chunk count and the pose
     * position in the exact "chunks=N, pos=P" form; the captured log is the failure message.
     */
    @Test
    void fullSyncLogsChunksAndPosition() {
        ServerSubLevel s = Host.ship(1);
        String log = Host.log(() -> new SubLevelTrackingSystem().sendFullSync(own, s, null));
        assertTrue(log.contains("[MDFix-Sync]") && log.contains("chunks=" + s.getPlot().getLoadedChunks().size()
                + ", pos=" + s.logicalPose().position()), log);
    }

    /**
     * Registers a chute block entity on a block state that is not a chute and ticks it twice, so
     * ticksRun shows how many ticks actually ran.
     */
    private static ChuteBlockEntity chute(Level level, BlockPos p) {
        ChuteBlockEntity c = new ChuteBlockEntity(p, STONE);
        level.setBlockEntity(c);
        c.tick();
        c.tick();
        return c;
    }

    /**
     * On the client, a chute whose position is air is removed and runs 0 ticks, while one over
     * stone runs both ticks. On the server level, a chute over air still runs both ticks, so the
     * early stop applies to client levels only.
     */
    @Test
    void clientChuteStopsOnceItsBlockIsAir() {
        ClientLevel cl = new ClientLevel(Level.OVERWORLD);
        BlockPos p = new BlockPos(1, 64, 1);
        cl.setBlockAndUpdate(p, STONE);
        ChuteBlockEntity gone = chute(cl, BlockPos.ZERO);
        assertTrue(gone.isRemoved());
        assertEquals(0, gone.ticksRun);
        assertEquals(2, chute(cl, p).ticksRun);
        assertEquals(2, chute(l, new BlockPos(-3000, 200, 0)).ticksRun);
    }
}
