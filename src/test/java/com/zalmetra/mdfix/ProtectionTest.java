/*
 * Checks the mod's server-side protection of owned ships, by posting NeoForge events and by
 * calling the ownership and limit helpers directly. Ships are claimed through Host. Events are
 * often posted already canceled, to see whether the mod lets the owner through again. Access is
 * compared across owner, operator, admin-mod level, trust lists, claim parties and teams, and
 * block and ship limits are checked with tier bonuses, zero limits and notice throttling. Config
 * limits are saved before each test and restored after it, and the tier, admin, claim and team
 * state is reset then as well.
 */
package com.zalmetra.mdfix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adminmod.AdminRuntime;
import com.mdvisuals.plus.PlusManager;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;
import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;
import com.zalmetra.mdfix.config.MDFixConfig;
import com.zalmetra.mdfix.util.PlusHelper;
import com.zalmetra.mdfix.util.ShipOwnershipManager;
import com.zalmetra.mdfix.util.SubLevelLimitHelper;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.EmbeddedPlotLevelAccessor;
import dev.simulated_team.simulated.entity.honey_glue.HoneyGlueEntity;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import xaero.pac.common.server.api.OpenPACServerAPI;

class ProtectionTest {
    private int ships, blocks;

    @BeforeEach
    void save() {
        // Captured per test so that the setters used inside a test cannot change the limits seen
        // by the next test.
        ships = MDFixConfig.getMaxShipsPerPlayer();
        blocks = MDFixConfig.getMaxBlocksPerShip();
    }

    @AfterEach
    void restore() {
        MDFixConfig.setMaxShipsPerPlayer(ships);
        MDFixConfig.setMaxBlocksPerShip(blocks);
        PlusManager.clear();
        // Admin sign-ins and levels, claims and parties, and teams are shared across tests, so
        // grants made in one test are wiped here.
        AdminRuntime.reset();
        OpenPACServerAPI.resetAll();
        FTBTeamsAPI.reset();
    }

    private static boolean canceled(Event e) {
        // post returns the event it was given; the cast is needed to read its canceled flag.
        return ((ICancellableEvent) NeoForge.EVENT_BUS.post(e)).isCanceled();
    }

    private static <T extends Event> T precanceled(T e) {
        ((ICancellableEvent) e).setCanceled(true);
        return e;
    }

    private static BlockPos at(ServerSubLevel ship) {
        // The plot's center block lies inside the assembled ship, so events at this position
        // target the ship.
        return ship.getPlot().getCenterBlock();
    }

    private static ServerPlayer holding(String name) {
        ServerPlayer p = Host.player(name, 0);
        // Holding a block item makes the right-click and placement checks apply.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(new BlockItem(Blocks.STONE)));
        return p;
    }

    private static PlayerInteractEvent.RightClickBlock click(ServerPlayer p, BlockPos pos) {
        return new PlayerInteractEvent.RightClickBlock(p, InteractionHand.MAIN_HAND, pos,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    @Test
    void breakingAnothersShipBlockIsCanceledWithNotice() {
        ServerPlayer owner = Host.player("Owner", 0), other = Host.player("Other", 0);
        BlockPos pos = at(Host.claimed(owner, 2));
        // Another player's break is canceled and explained on the action bar with the word for
        // breaking; the owner's break at the same spot goes through.
        assertTrue(canceled(new BlockEvent.BreakEvent(Host.level(), pos, Blocks.STONE.defaultBlockState(), other)));
        assertTrue(Host.text(other.actionBar).contains("ломать"));
        assertFalse(canceled(new BlockEvent.BreakEvent(Host.level(), pos, Blocks.STONE.defaultBlockState(), owner)));
    }

    @Test
    void attackingGlueOnAnothersShipIsCanceled() {
        ServerPlayer owner = Host.player("Owner", 0), other = Host.player("Other", 0);
        BlockPos pos = at(Host.claimed(owner, 2));
        // HoneyGlue spans from pos to pos and SuperGlue is moved to pos, so both sit on the
        // owner's ship.
        Entity honey = new HoneyGlueEntity(Host.level(), pos, pos), glue = new SuperGlueEntity(Host.level());
        glue.setPos(pos.getX(), pos.getY(), pos.getZ());
        assertTrue(canceled(new AttackEntityEvent(other, honey)));
        assertTrue(canceled(new AttackEntityEvent(other, glue)));
        assertFalse(canceled(new AttackEntityEvent(owner, honey)));
    }

    @Test
    void canceledRightClickOnUsableShipIsAllowedAgain() {
        ServerPlayer owner = holding("Owner"), other = holding("Other");
        BlockPos pos = at(Host.claimed(owner, 2));
        // The owner's pre-canceled click comes back uncanceled with block use allowed and item use
        // denied, so the owner can operate the block but the held stone is not placed.
        var e = NeoForge.EVENT_BUS.post(precanceled(click(owner, pos)));
        assertFalse(e.isCanceled());
        assertEquals(TriState.TRUE, e.getUseBlock());
        assertEquals(TriState.FALSE, e.getUseItem());
        // Another player's pre-canceled click stays canceled.
        assertTrue(canceled(precanceled(click(other, pos))));
    }

    @Test
    void canceledEntityInteractionOnUsableShipOrContraptionIsAllowedAgain() {
        ServerPlayer owner = Host.player("Owner", 0), other = Host.player("Other", 0);
        BlockPos pos = at(Host.claimed(owner, 2));
        Entity onShip = new Entity(Host.level()), seat = new SeatEntity(Host.level());
        onShip.setPos(pos.getX(), pos.getY(), pos.getZ());
        // The seat at height 200 is off the ship and the contraption entity stays at its default
        // position, so the loop shows the owner is let through for seats and contraptions as well
        // as for entities on the ship.
        seat.setPos(0, 200, 0);
        for (Entity t : List.of(onShip, seat, new AbstractContraptionEntity(Host.level()))) {
            assertFalse(canceled(precanceled(new PlayerInteractEvent.EntityInteract(owner, InteractionHand.MAIN_HAND, t))));
            assertFalse(canceled(precanceled(new PlayerInteractEvent.EntityInteractSpecific(owner, InteractionHand.MAIN_HAND, t))));
        }
        assertTrue(canceled(precanceled(new PlayerInteractEvent.EntityInteract(other, InteractionHand.MAIN_HAND, onShip))));
        assertTrue(canceled(precanceled(new PlayerInteractEvent.EntityInteractSpecific(other, InteractionHand.MAIN_HAND, onShip))));
        // Moves the seat into a chunk the owner claims: -5000 >> 4 gives -313, because the
        // arithmetic shift floors -312.5, and chunk -313 contains block -5000.
        seat.setPos(-5000, 64, -5000);
        OpenPACServerAPI.get(Host.SERVER).claim(Host.level().dimension().location(), -5000 >> 4, -5000 >> 4, owner.getUUID());
        // In the claimed chunk the owner is let through and another player stays refused, for both
        // kinds of entity interaction.
        assertFalse(canceled(precanceled(new PlayerInteractEvent.EntityInteract(owner, InteractionHand.MAIN_HAND, seat))));
        assertTrue(canceled(precanceled(new PlayerInteractEvent.EntityInteract(other, InteractionHand.MAIN_HAND, seat))));
        assertTrue(canceled(precanceled(new PlayerInteractEvent.EntityInteractSpecific(other, InteractionHand.MAIN_HAND, seat))));
    }

    @Test
    void placingOnAnothersShipOrOverTheLimitIsRefused() {
        ServerPlayer owner = holding("Owner"), other = holding("Other");
        ServerSubLevel ship = Host.claimed(owner, 3);
        BlockPos pos = at(ship);
        // Another player's click is canceled with FAIL as its result and a notice containing the
        // word for placing.
        var click = NeoForge.EVENT_BUS.post(click(other, pos));
        assertTrue(click.isCanceled());
        assertEquals(InteractionResult.FAIL, click.getCancellationResult());
        assertTrue(Host.text(other.actionBar).contains("ставить"));
        var stone = Blocks.STONE.defaultBlockState();
        // A placement at pos.above() through the overworld level itself is refused as well; the
        // multi-place event goes through an accessor for the ship's plot instead.
        assertTrue(canceled(new BlockEvent.EntityPlaceEvent(Host.level(), pos.above(), stone, other)));
        var plot = new EmbeddedPlotLevelAccessor(Host.level(), ship.getPlot());
        assertTrue(canceled(new BlockEvent.EntityMultiPlaceEvent(plot, List.of(pos.above()), stone, other)));

        // The owner may place here while the 3-block ship is still under the saved limit.
        assertFalse(canceled(new BlockEvent.EntityPlaceEvent(plot, pos.above(), stone, owner)));
        // With limit 3 on a 3-block ship the new block would be the fourth, so the same placement
        // is now canceled.
        MDFixConfig.setMaxBlocksPerShip(3);
        Host.resetNotice();
        assertTrue(canceled(new BlockEvent.EntityPlaceEvent(plot, pos.above(), stone, owner)));
        var sent = owner.connection.sent;
        // The limit message goes out as a subtitle, and an empty title is sent with it because the
        // client draws a subtitle only together with a title.
        assertTrue(sent.stream().anyMatch(p -> p instanceof ClientboundSetSubtitleTextPacket t
                && t.text().getString().equals(MDFixConfig.getBlockLimitMessage())), sent.toString());
        assertTrue(sent.stream().anyMatch(p -> p instanceof ClientboundSetTitleTextPacket t && t.text().getString().isEmpty()));
    }

    @Test
    void canUseGrantsByBypassTrustOwnerPartyAndTeam() {
        ServerPlayer owner = Host.player("Owner", 0), op = Host.player("Op", 2), admin = Host.player("Admin", 0),
                unsigned = Host.player("Unsigned", 0), low = Host.player("Low", 0), global = Host.player("Global", 0),
                one = Host.player("One", 0), all = Host.player("All", 0), mate = Host.player("Mate", 0),
                team = Host.player("Team", 0), other = Host.player("Other", 0);
        UUID ship = UUID.randomUUID(), o = owner.getUUID();
        // A store entry for a random ship id is all canUse needs here, since it is given only the
        // id.
        ShipOwnershipManager.registerShip(o, "Owner", ship, "minecraft:overworld", BlockPos.ZERO);
        var a = AdminRuntime.get();
        // admin gets exactly the bypass level and is signed in; low is signed in at one level
        // less; unsigned has a high level but never signs in. Only admin is granted, so a user
        // needs both a sign-in and a level at or above the bypass level.
        int level = MDFixConfig.getBypassAdminLevel();
        a.auth.signIn(admin.getUUID().toString());
        a.admins.setLevel(admin.getUUID().toString(), level);
        a.admins.setLevel(unsigned.getUUID().toString(), 99);
        a.auth.signIn(low.getUUID().toString());
        a.admins.setLevel(low.getUUID().toString(), level - 1);
        ShipOwnershipManager.trustPlayerGlobal(global.getUUID());
        ShipOwnershipManager.trustPlayerForShip(ship, one.getUUID());
        ShipOwnershipManager.trustPlayerForAllOwnerShips(o, all.getUUID());
        OpenPACServerAPI.get(Host.SERVER).addPartyMember(o, mate.getUUID());
        FTBTeamsAPI.createTeam(o, team.getUUID());
        try {
            // Granted users are the owner, an operator at permission 2, the signed-in admin, a
            // globally trusted player, a player trusted for this ship, a player trusted for all of
            // the owner's ships, a party member and a team member.
            for (ServerPlayer p : List.of(owner, op, admin, global, one, all, mate, team))
                assertTrue(ShipOwnershipManager.canUse(ship, p), p.getGameProfile().getName());
            for (ServerPlayer p : List.of(unsigned, low, other))
                assertFalse(ShipOwnershipManager.canUse(ship, p), p.getGameProfile().getName());
            // A ship id with no store entry, and null, are open to anyone.
            assertTrue(ShipOwnershipManager.canUse(UUID.randomUUID(), other) && ShipOwnershipManager.canUse(null, other));
        } finally {
            // Global trust and the ship entry live in the ownership store, which the reset after
            // each test leaves alone, so they are removed here.
            ShipOwnershipManager.untrustPlayerGlobal(global.getUUID());
            ShipOwnershipManager.removeShip(ship);
        }
    }

    @Test
    void canModifyAtChecksShipOwnershipThenWorldClaims() {
        ServerPlayer owner = Host.player("Owner", 0), other = Host.player("Other", 0), mate = Host.player("Mate", 0);
        // world lies in the chunk the owner claims: -3000 >> 4 gives -188, because the shift
        // floors -187.5.
        BlockPos ship = at(Host.claimed(owner, 1)), world = new BlockPos(-3000, 64, -3000);
        var api = OpenPACServerAPI.get(Host.SERVER);
        api.claim(Host.level().dimension().location(), world.getX() >> 4, world.getZ() >> 4, owner.getUUID());
        api.addPartyMember(owner.getUUID(), mate.getUUID());
        assertTrue(ShipOwnershipManager.canModifyAt(owner, ship) && ShipOwnershipManager.canModifyAt(owner, world));
        // A party member of the claimer may modify inside the claim, and BlockPos.ZERO is neither
        // on the ship nor claimed, so it is open to the other player.
        assertTrue(ShipOwnershipManager.canModifyAt(mate, world) && ShipOwnershipManager.canModifyAt(other, BlockPos.ZERO));
        // Each refusal names its cause on the action bar: first that the ship belongs to another
        // player, then that the spot lies in a claim.
        assertFalse(ShipOwnershipManager.canModifyAt(other, ship));
        assertTrue(Host.text(other.actionBar).contains("другому игроку"));
        assertFalse(ShipOwnershipManager.canModifyAt(other, world));
        assertTrue(Host.text(other.actionBar).contains("приватом"));
    }

    @Test
    void limitsAddTierBonusesZeroIsUnlimitedAndNoticeIsThrottled() {
        ServerPlayer owner = Host.player("Owner", 0), plus = Host.player("Plus", 0), ult = Host.player("Ult", 0),
                other = Host.player("Other", 0);
        ServerSubLevel ship = Host.claimed(owner, 1);
        PlusManager.setTier(plus.getUUID(), "plus");
        PlusManager.setTier(ult.getUUID(), "ultimate");
        MDFixConfig.setMaxShipsPerPlayer(4);
        MDFixConfig.setMaxBlocksPerShip(100);
        // The base is 4 ships and 100 blocks; plus adds 10 ships and 5000 blocks, and ultimate
        // adds 20 and 10000. With an untiered owner, the plus player's own 5100 applies on the
        // ship.
        assertEquals(List.of(4, 14, 24, 5100, 10100, 5100), List.of(PlusHelper.getMaxShips(other), PlusHelper.getMaxShips(plus),
                PlusHelper.getMaxShips(ult), PlusHelper.getMaxBlocks(plus), PlusHelper.getMaxBlocks(ult),
                PlusHelper.getMaxBlocksForSubLevel(ship, plus)));
        PlusManager.setTier(owner.getUUID(), "ultimate");
        // Once the owner is ultimate, both the plus player and an untiered player get 10100;
        // together with the 5100 above, the ship's limit is the higher of the owner's and the
        // player's.
        assertEquals(10100, PlusHelper.getMaxBlocksForSubLevel(ship, plus));
        assertEquals(10100, PlusHelper.getMaxBlocksForSubLevel(ship, other));
        MDFixConfig.setMaxShipsPerPlayer(0);
        MDFixConfig.setMaxBlocksPerShip(0);
        // A base of 0 means unlimited, so no tier bonus is added and the sum stays 0.
        assertEquals(0, PlusHelper.getMaxShips(ult) + PlusHelper.getMaxBlocksForSubLevel(ship, ult));
        // A 1-block ship is not over a limit of 0, because 0 turns the check off.
        assertFalse(SubLevelLimitHelper.isLimitExceeded(ship, other));
        Host.resetNotice();
        SubLevelLimitHelper.notifyLimitExceeded(plus);
        // The counts are taken after the first notice, which the reset let through. Repeating it
        // for plus within the same second sends nothing, while other's first notice is still sent,
        // so the throttle is kept per player.
        int p = plus.connection.sent.size(), o = other.connection.sent.size();
        SubLevelLimitHelper.notifyLimitExceeded(plus);
        SubLevelLimitHelper.notifyLimitExceeded(other);
        assertEquals(p, plus.connection.sent.size());
        assertTrue(other.connection.sent.size() > o);
    }
}
