/*
 * Enforces per-player ownership of Sable physics sub-levels (ships) on a NeoForge server and
 * exposes it through chat commands. Ownership records live in ShipOwnershipManager, which gets the
 * server at startup and is fed by a container observer that registers split-off pieces and owners
 * stored in a sub-level's NBT, and drops records when a sub-level is removed. Break, glue-attack
 * and placement events consult the manager and cancel at high priority. Lowest-priority listeners
 * that also receive canceled events undo earlier cancellations for players allowed to use the
 * ship. Commands under /ships, its /ship alias and the operator-only /mdfix let players claim,
 * rename, list and share ships and let admins tune limits, while a player tick loop shows the
 * owner of the ship under the crosshair in the action bar.
 */
package com.zalmetra.mdfix;

import com.zalmetra.mdfix.config.MDFixConfig;
import com.zalmetra.mdfix.network.SyncMDFixConfigPayload;
import com.zalmetra.mdfix.util.PlusHelper;
import com.zalmetra.mdfix.util.ShipOwnershipManager;
import com.zalmetra.mdfix.util.SubLevelLimitHelper;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.logging.LogUtils;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelObserver;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.neoforge.event.ForgeSableSubLevelContainerReadyEvent;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.joml.Vector3d;
import org.slf4j.Logger;

@Mod(MDFixMod.MODID)
public final class MDFixMod {

    public static final String MODID = "mdfix";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Holds the UUIDs of players whose action bar currently shows ship ownership text.
     * onPlayerTick adds a player while they look at a ship and removes them when they look away,
     * so the empty overlay that clears the text is sent once per look-away instead of every check.
     * A concurrent key set is used, so reads and writes from different threads do not need outside
     * locking.
     */
    private static final Set<UUID> LOOKING_AT_SHIP = ConcurrentHashMap.newKeySet();

    /**
     * Registration order matters only in that the config spec must be registered here, during
     * construction, so it is loaded before the config events and MDFixConfig getters are used by
     * the handlers.
     */
    public MDFixMod(IEventBus modEventBus, ModContainer modContainer) {
        // COMMON type means one config file shared by both sides; its values are read through the
        // static MDFixConfig helpers used throughout this class.
        modContainer.registerConfig(ModConfig.Type.COMMON, MDFixConfig.SPEC);
        
        // Payload, config reload and config load listeners go on the mod bus because those events
        // are fired there, not on the game bus.
        modEventBus.addListener(RegisterPayloadHandlersEvent.class, this::registerPayloads);
        modEventBus.addListener(ModConfigEvent.Reloading.class, this::onConfigReload);
        modEventBus.addListener(ModConfigEvent.Loading.class, this::onConfigLoad);
        
        // Registers every annotated instance method of this object on the game bus: server start,
        // container ready, block and entity protection, commands, tick and placement handlers.
        NeoForge.EVENT_BUS.register(this);
        LOGGER.info("[MDFix] Harborline Fix Mod loaded successfully.");
    }

    /**
     * Declares the network payload that carries config data; registration must happen inside this
     * event or the payload type is unknown to the connection.
     */
    private void registerPayloads(final RegisterPayloadHandlersEvent event) {
        // optional() marks the payloads of this registrar as not required, so a peer without the
        // payload can still connect.
        final PayloadRegistrar registrar = event.registrar(MODID).optional();
        // playToServer means the payload travels client to server only; decoding uses the
        // payload's CODEC and handling is delegated to SyncMDFixConfigPayload.handle with the
        // network context.
        registrar.playToServer(
            SyncMDFixConfigPayload.TYPE,
            SyncMDFixConfigPayload.CODEC,
            (payload, context) -> SyncMDFixConfigPayload.handle(payload, context)
        );
    }

    private void onConfigReload(final ModConfigEvent.Reloading event) {
        // The mod-id check keeps the log line limited to this mod's config.
        if (event.getConfig().getModId().equals(MODID)) {
            LOGGER.info("[MDFix] Configuration reloaded.");
        }
    }

    private void onConfigLoad(final ModConfigEvent.Loading event) {
        // Same mod-id filter as the reload listener, logging the first load of this mod's config.
        if (event.getConfig().getModId().equals(MODID)) {
            LOGGER.info("[MDFix] Configuration loaded.");
        }
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // Gives the ownership manager the running server at startup, before players can join and
        // run the commands or trigger the protection handlers that query it.
        ShipOwnershipManager.init(event.getServer());
    }

    @SubscribeEvent
    public void onContainerReady(ForgeSableSubLevelContainerReadyEvent event) {
        // Only server-side containers get an observer; a client container fails the instanceof
        // check and is ignored, so ownership is tracked solely on the server.
        if (event.getContainer() instanceof ServerSubLevelContainer container) {
            // The observer is attached each time a container reports ready, and its callbacks run
            // whenever Sable adds or removes a sub-level in that container.
            container.addObserver(new SubLevelObserver() {
                @Override
                public void onSubLevelAdded(SubLevel subLevel) {
                    // A sub-level without a unique id cannot be keyed in the ownership manager, so
                    // it is skipped entirely.
                    if (subLevel instanceof ServerSubLevel serverLevel && serverLevel.getUniqueId() != null) {
                        // 1. Отколовшаяся часть наследует владельца родительской конструкции
                        if (serverLevel.getSplitFromSubLevel() != null) {
                            // Looks up the ownership record of the sub-level this piece split
                            // from; if the parent has no record the code falls through to the NBT
                            // lookup below instead of returning.
                            ShipOwnershipManager.ShipEntry parentEntry = ShipOwnershipManager.getEntry(serverLevel.getSplitFromSubLevel());
                            if (parentEntry != null) {
                                // The piece's own pose is used for its stored position while
                                // owner, name and dimension come from the parent record.
                                Vector3d shipPos = serverLevel.logicalPose().position();
                                // BlockPos.containing floors each axis, so a pose at (10.6, 64.2,
                                // -3.4) is stored as block (10, 64, -4).
                                BlockPos shipBlockPos = BlockPos.containing(shipPos.x(), shipPos.y(), shipPos.z());
                                
                                // Registers the split-off piece under the parent's owner, so
                                // players cannot bypass ownership by cutting a ship in two and
                                // taking the unowned half.
                                ShipOwnershipManager.registerShip(
                                    parentEntry.ownerUuid,
                                    parentEntry.ownerName,
                                    serverLevel.getUniqueId(),
                                    parentEntry.dimension,
                                    shipBlockPos
                                );
                                
                                // Копируем список доверенных для отколовшейся части
                                if (parentEntry.trustedPlayers != null && !parentEntry.trustedPlayers.isEmpty()) {
                                    // Each trusted UUID is granted on the new piece one by one, so
                                    // anyone allowed on the parent keeps access to the fragment;
                                    // players trusted on all of an owner's ships are handled by
                                    // the manager's owner-wide set and are not copied here.
                                    for (UUID trusted : parentEntry.trustedPlayers) {
                                        ShipOwnershipManager.trustPlayerForShip(serverLevel.getUniqueId(), trusted);
                                    }
                                }
                                // Returning here skips the NBT lookup, so the parent's owner wins
                                // even if the piece carries different owner data in its own tag.
                                return;
                            }
                        }

                        // 2. Если кораблю не назначен владелец, ищем его в NBT
                        if (ShipOwnershipManager.getOwner(serverLevel.getUniqueId()) == null) {
                            // The user data tag persists with the sub-level; claimLookedShip
                            // writes the owner into it through writeOwnerNbt, and this branch
                            // reads the keys MDOwnerUUID and MDOwnerName back when the sub-level
                            // is added again.
                            CompoundTag userData = serverLevel.getUserDataTag();
                            if (userData != null && userData.hasUUID("MDOwnerUUID")) {
                                UUID ownerUuid = userData.getUUID("MDOwnerUUID");
                                // A tag holding the UUID but no name still registers the ship,
                                // using the literal "Unknown" as the display name.
                                String ownerName = userData.contains("MDOwnerName") ? userData.getString("MDOwnerName") : "Unknown";
                                
                                Vector3d shipPos = serverLevel.logicalPose().position();
                                BlockPos shipPosBlock = BlockPos.containing(shipPos.x(), shipPos.y(), shipPos.z());
                                
                                ShipOwnershipManager.registerShip(
                                    ownerUuid,
                                    ownerName,
                                    serverLevel.getUniqueId(),
                                    serverLevel.getLevel().dimension().location().toString(),
                                    shipPosBlock
                                );
                            }
                        }
                    }
                }

                @Override
                public void onSubLevelRemoved(SubLevel subLevel, SubLevelRemovalReason reason) {
                    // Only the REMOVED reason drops the ownership record; any other removal reason
                    // leaves the entry in place.
                    if (reason == SubLevelRemovalReason.REMOVED) {
                        // Guards against a null sub-level or id before using the id as the removal
                        // key.
                        if (subLevel != null && subLevel.getUniqueId() != null) {
                            ShipOwnershipManager.removeShip(subLevel.getUniqueId());
                        }
                    }
                }
            });
        }
    }

    /**
     * HIGH priority lets this check cancel the break before normal-priority listeners act on it.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onBreakBlock(BlockEvent.BreakEvent event) {
        // Protection against breaking blocks is switched by the allowOnlyOwnerDisassemble config
        // flag; when it is off any player may break blocks on any ship.
        if (!MDFixConfig.allowOnlyOwnerDisassemble()) {
            return;
        }

        // Non-server players and accessors that are not a full Level are ignored; the Level is
        // needed by getContaining below.
        if (!(event.getPlayer() instanceof ServerPlayer player) || !(event.getLevel() instanceof Level level)) {
            return;
        }

        // Returns the sub-level whose blocks include this position, or null when the block is in
        // the ordinary world, in which case nothing is canceled.
        SubLevel subLevel = Sable.HELPER.getContaining(level, event.getPos());
        // canUse receives the ship UUID and the player, and the break is canceled whenever it
        // refuses.
        if (subLevel != null && !ShipOwnershipManager.canUse(subLevel.getUniqueId(), player)) {
            event.setCanceled(true);
            // Passing true shows the text in the action bar overlay rather than in chat, so
            // repeated attempts do not flood the chat log.
            player.displayClientMessage(Component.literal("§c[Защита] §fВы не можете ломать чужую физ. конструкцию!"), true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onAttackEntity(AttackEntityEvent event) {
        // Shares the same config flag as block breaking, so glue protection is switched on and off
        // together with break protection.
        if (!MDFixConfig.allowOnlyOwnerDisassemble()) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        Entity target = event.getTarget();
        // The glue entity is recognised only by its runtime class name containing the substring
        // "Glue", so any entity whose fully qualified class name contains it is treated as glue
        // and every other target passes through untouched.
        if (target == null || !target.getClass().getName().contains("Glue")) {
            return;
        }
        
        // Finds the ship that contains the glue entity; glue outside any ship is not protected.
        SubLevel subLevel = Sable.HELPER.getContaining(target);
        if (subLevel != null) {
            UUID owner = ShipOwnershipManager.getOwner(subLevel.getUniqueId());
            // Unlike the other handlers this compares directly with the owner instead of calling
            // canUse, so it cancels only when the ship has an owner, the attacker is someone else
            // and has no admin bypass; an unowned ship (owner null) leaves the attack alone.
            if (owner != null && !owner.equals(player.getUUID()) && !ShipOwnershipManager.hasAdminBypass(player)) {
                event.setCanceled(true);
                player.displayClientMessage(Component.literal("§c[Защита] §fВы не можете убирать клей с чужой конструкции!"), true);
            }
        }
    }

    // Снимает отмену взаимодействия, если игрок имеет доступ к конструкции
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onAllowOwnContraptionUseBlock(PlayerInteractEvent.RightClickBlock event) {
        // Registered at LOWEST with receiveCanceled so it runs after all other listeners and sees
        // their cancellations; it only acts when the event is already canceled and the actor is a
        // server player.
        if (!event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Level level = event.getLevel();
        // A null level gives nothing to look up, so the cancellation is left as it stands.
        if (level == null) {
            return;
        }

        SubLevel subLevel = Sable.HELPER.getContaining(level, event.getPos());
        // The cancellation is kept unless the clicked block sits on a ship that canUse allows this
        // player to use.
        if (subLevel == null || !ShipOwnershipManager.canUse(subLevel.getUniqueId(), player)) {
            return;
        }

        // Un-cancels and forces the block's own interaction, so doors, levers or seats on an
        // allowed ship work even if an earlier listener denied the click.
        event.setCanceled(false);
        event.setUseBlock(TriState.TRUE);
        // When the hand holds a BlockItem, item use is turned off so the reopened click uses the
        // block but does not place the held block. Trace: if onRightClickBlock canceled a
        // placement because the block limit was exceeded but the player may use the ship, this
        // handler un-cancels it, and this line still blocks the placement.
        if (event.getItemStack().getItem() instanceof BlockItem) {
            event.setUseItem(TriState.FALSE);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onAllowContraptionEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Same late un-cancel pattern as block clicks, applied to plain entity interaction such as
        // right-clicking a seat or contraption entity.
        if (!event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        Entity target = event.getTarget();
        // Only the cancellation flag is reset; use flags are not touched for entity interactions.
        if (mdfix$isAllowableVehicleEntity(target, player)) {
            event.setCanceled(false);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onAllowContraptionEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        // EntityInteractSpecific is the position-specific entity click and gets the same decision
        // as EntityInteract, so both click paths agree.
        if (!event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        Entity target = event.getTarget();
        if (mdfix$isAllowableVehicleEntity(target, player)) {
            event.setCanceled(false);
        }
    }

    /**
     * Decides whether a canceled entity interaction should be allowed again. An entity inside a
     * ship is judged by canUse on that ship. An entity outside any ship is allowed only when its
     * class name contains "Contraption" or "Seat" and canModifyAt permits the player at the
     * entity's block position; everything else, including a null target, returns false.
     */
    private static boolean mdfix$isAllowableVehicleEntity(Entity target, ServerPlayer player) {
        if (target == null) {
            return false;
        }

        SubLevel subLevel = Sable.HELPER.getContaining(target);
        if (subLevel != null) {
            return ShipOwnershipManager.canUse(subLevel.getUniqueId(), player);
        }

        // The runtime class name is used for matching, so the check depends on the entity's fully
        // qualified class name rather than its registry id.
        String clsName = target.getClass().getName();
        // Off a ship, a contraption or seat is allowed again only where the player may modify.
        return (clsName.contains("Contraption") || clsName.contains("Seat"))
            && ShipOwnershipManager.canModifyAt(player, target.blockPosition());
    }

    /**
     * Turns a stored dimension id into a display label. A null id shows the overworld label, the
     * three vanilla ids map to fixed labels, and anything else has "minecraft:" removed, so
     * "minecraft:foo" shows as "foo" while "othermod:sky" is shown unchanged.
     */
    private static String formatDim(String raw) {
        if (raw == null) return "Верхний мир";
        return switch (raw) {
            case "minecraft:overworld" -> "Верхний мир";
            case "minecraft:the_nether" -> "Незер";
            case "minecraft:the_end" -> "Энд";
            default -> raw.replace("minecraft:", "");
        };
    }

    /**
     * Builds a chat component that, when clicked, places the given command in the player's chat
     * box without running it, and shows the tooltip on hover; used for the help lines and the
     * action buttons of the ship list.
     */
    private static MutableComponent cmdPill(String label, String command, String tooltip) {
        return Component.literal(label).withStyle(s -> s
            .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, command))
            .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal(tooltip)))
        );
    }

    /**
     * Prints the player's ship list: a header with current count over the limit from
     * PlusHelper.getMaxShips, one line per ship with id, optional custom name, dimension and
     * coordinates, and a footer with help and trusted-list buttons.
     */
    private static void sendOwnShips(ServerPlayer player) {
        var ships = ShipOwnershipManager.getShipsForPlayer(player.getUUID());
        int maxAllowed = PlusHelper.getMaxShips(player);

        // The header shows the count against the limit, e.g. "(2/5)" for two ships with a limit of
        // five; the count is the size of the list returned by getShipsForPlayer.
        player.sendSystemMessage(Component.literal("§8§m────────────§r §6§lКонструкции §7(" + ships.size() + "§8/§7" + maxAllowed + ") §8§m────────────"));

        // An empty list prints a single notice line instead of entries, but the footer is still
        // sent afterwards.
        if (ships.isEmpty()) {
            player.sendSystemMessage(Component.literal("  §7У вас пока нет активных конструкций."));
        } else {
            for (ShipOwnershipManager.ShipEntry entry : ships) {
                String dim = formatDim(entry.dimension);
                // UUID.toString always yields 36 characters, so taking the first 8 never fails;
                // the short form appears only in the trust button tooltip.
                String shortId = entry.shipUuid.toString().substring(0, 8);

                // A blank or null custom name falls back to just the numeric id; otherwise the
                // name follows the id, e.g. "#3 Flagship".
                String label = (entry.customName != null && !entry.customName.isBlank())
                    ? "  §a#" + entry.id + " §f" + entry.customName + " "
                    : "  §a#" + entry.id + " ";

                // Each line is a chain of three parts: the label, a coordinates segment whose
                // hover shows the full UUID, and a clickable trust button that suggests "/ships
                // trust <player> <id>" with this ship's id filled in.
                Component line = Component.literal(label)
                    .append(Component.literal("§8[§b" + dim + "§8] §7" + (int) entry.x + ", " + (int) entry.y + ", " + (int) entry.z + " ")
                        .withStyle(s -> s.withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                            Component.literal("§7UUID: §f" + entry.shipUuid + "\n§7Кликните §a[+Доступ]§7, чтобы выдать доступ")))))
                    .append(cmdPill(
                        "§8[§e+Доступ§8]",
                        "/ships trust <игрок> " + entry.id,
                        "§eНажмите, чтобы выдать доступ к конструкции #"
                            + entry.id + "\n§8(" + shortId + "...)"
                    ));
                player.sendSystemMessage(line);
            }
        }

        // The footer is sent in both the empty and non-empty case and offers the help and
        // trusted-list commands as click-to-suggest buttons.
        Component footer = Component.literal("  ")
            .append(cmdPill("§8[§eСправка§8]", "/ships help",
                "§7Показать все команды §e/ships"))
            .append(Component.literal(" "))
            .append(cmdPill("§8[§aДоверенные§8]", "/ships trusted",
                "§7Показать список игроков с доступом"));
        player.sendSystemMessage(footer);
    }

    /**
     * Builds three command roots: /ships with player subcommands, /ship as an alias redirecting
     * into /ships, and /mdfix for operators. Handlers return 1 on success and 0 on a handled
     * failure, which becomes the command's result count.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        var dispatcher = event.getDispatcher();

        // The registered node is kept so the /ship alias can redirect to it; registering /ships
        // first is required because the alias needs the finished node.
        LiteralCommandNode<CommandSourceStack> shipsNode = dispatcher.register(Commands.literal("ships")
                .executes(ctx -> {
                    // getPlayerOrException throws a command syntax exception when run from a
                    // non-player source such as the server console, so player-only subcommands
                    // fail there with an error instead of running.
                    sendOwnShips(ctx.getSource().getPlayerOrException());
                    return 1;
                })
                .then(Commands.literal("claim")
                        .executes(ctx -> claimLookedShip(ctx.getSource().getPlayerOrException())))
                .then(Commands.literal("unclaim")
                        .executes(ctx -> unclaimLookedShip(ctx.getSource().getPlayerOrException())))
                .then(Commands.literal("rename")
                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                .executes(ctx -> renameLookedShip(
                                        ctx.getSource().getPlayerOrException(),
                                        StringArgumentType.getString(ctx, "name")))))
                .then(Commands.literal("help")
                        .executes(ctx -> {
                            CommandSourceStack src = ctx.getSource();
                            // sendSuccess feedback with false is shown only to the caller, not
                            // relayed to operators.
                            src.sendSuccess(() -> Component.literal("§8§m────────────§r §6§lСправка /ship §8§m────────────"), false);

                            // The help text lists the /ship spelling for claim and unclaim, which
                            // reaches the same handlers through the redirect registered below.
                            src.sendSuccess(() -> cmdPill("  §e/ship claim", "/ship claim",
                                "§7Наведите прицел на конструкцию (до 6 блоков)")
                                .append(" §8— §7заприватить конструкцию"), false);

                            src.sendSuccess(() -> cmdPill("  §e/ship unclaim", "/ship unclaim",
                                "§7Снять приват с конструкции под прицелом")
                                .append(" §8— §7снять приват"), false);

                            src.sendSuccess(() -> cmdPill("  §e/ships", "/ships",
                                "§7Нажмите для подстановки")
                                .append(" §8— §7список ваших конструкций и их ID"), false);

                            src.sendSuccess(() -> cmdPill("  §e/ships trust §f<игрок> <id|all>", "/ships trust ",
                                "§7Выдать доступ к конструкции или ко всем вашим")
                                .append(" §8— §7выдать доступ"), false);

                            src.sendSuccess(() -> cmdPill("  §e/ships untrust §f<игрок> <id|all>", "/ships untrust ",
                                "§7Забрать доступ у игрока")
                                .append(" §8— §7забрать доступ"), false);

                            src.sendSuccess(() -> cmdPill("  §e/ships trusted", "/ships trusted",
                                "§7Показать список доверенных игроков")
                                .append(" §8— §7доверенные игроки"), false);

                            src.sendSuccess(() -> cmdPill("  §e/ships help", "/ships help",
                                "§7Показать эту справку")
                                .append(" §8— §7эта справка"), false);

                            // The admin section is shown to sources with permission level 2, or to
                            // a player who has the manager's admin bypass even without that level.
                            boolean isAdmin = src.hasPermission(2) || (src.getEntity() instanceof ServerPlayer sp && ShipOwnershipManager.hasAdminBypass(sp));
                            if (isAdmin) {
                                src.sendSuccess(() -> Component.literal("§8§m───────────§r §c§lАдмин-команды §8§m───────────"), false);

                                src.sendSuccess(() -> cmdPill("  §c/ships list §f<игрок>", "/ships list ",
                                    "§7Список конструкций игрока")
                                    .append(" §8— §7конструкции игрока"), false);

                                src.sendSuccess(() -> cmdPill("  §c/ships clear §f<игрок>", "/ships clear ",
                                    "§7Удалить все записи конструкций игрока")
                                    .append(" §8— §7очистить записи"), false);

                                src.sendSuccess(() -> cmdPill("  §c/mdfix trust §f<игрок> <id|all>", "/mdfix trust ",
                                    "§7Доступ к любой/всем конструкциям сервера")
                                    .append(" §8— §7глобальный доступ"), false);

                                src.sendSuccess(() -> cmdPill("  §c/mdfix untrust §f<игрок> <id|all>", "/mdfix untrust ",
                                    "§7Забрать админский доступ")
                                    .append(" §8— §7забрать доступ"), false);
                            }
                            // The help command always succeeds, whether or not the admin section
                            // was shown.
                            return 1;
                        })
                )
                .then(Commands.literal("trust")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("target", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            // Tab completion offers "all" plus the numeric id of
                                            // each of the caller's own ships; a non-player source
                                            // gets only "all".
                                            builder.suggest("all");
                                            if (ctx.getSource().getEntity() instanceof ServerPlayer sp) {
                                                for (var ship : ShipOwnershipManager.getShipsForPlayer(sp.getUUID())) {
                                                    builder.suggest(String.valueOf(ship.id));
                                                }
                                            }
                                            return builder.buildFuture();
                                        })
                                        .executes(ctx -> {
                                            ServerPlayer owner = ctx.getSource().getPlayerOrException();
                                            ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                            String targetToken = StringArgumentType.getString(ctx, "target");

                                            // Trusting yourself is rejected early with a notice
                                            // and still counts as success, since the owner already
                                            // has access.
                                            if (target.getUUID().equals(owner.getUUID())) {
                                                owner.sendSystemMessage(Component.literal("§eВы и так владелец своих конструкций."));
                                                return 1;
                                            }

                                            // The keyword is matched case-insensitively, so "ALL"
                                            // or "All" grants the target access to every ship the
                                            // caller owns rather than one ship.
                                            if ("all".equalsIgnoreCase(targetToken)) {
                                                ShipOwnershipManager.trustPlayerForAllOwnerShips(owner.getUUID(), target.getUUID());
                                                owner.sendSystemMessage(Component.literal("§aИгроку §f" + target.getName().getString() + " §aразрешено пользоваться §eвсеми вашими §aконструкциями."));
                                                target.sendSystemMessage(Component.literal("§aИгрок §f" + owner.getName().getString() + " §aразрешил вам пользоваться всеми своими конструкциями."));
                                                return 1;
                                            }

                                            // A null owner filter lets bypass holders match any
                                            // ship on the server; other players pass their own
                                            // UUID, so an id or prefix only matches ships they
                                            // own.
                                            ShipOwnershipManager.ShipEntry entry = ShipOwnershipManager.findShipByIdOrPrefix(
                                                targetToken,
                                                ShipOwnershipManager.hasAdminBypass(owner) ? null : owner.getUUID()
                                            );
                                            if (entry == null) {
                                                owner.sendSystemMessage(Component.literal("§cКонструкция с ID §f" + targetToken + " §cне найдена. Посмотрите ID в §e/ships§c."));
                                                // Returning 0 reports the command as failed after
                                                // telling the player which id could not be found.
                                                return 0;
                                            }

                                            // Grants access to the single matched ship, then both
                                            // the granting and the receiving player get a chat
                                            // message naming the ship id.
                                            ShipOwnershipManager.trustPlayerForShip(entry.shipUuid, target.getUUID());
                                            owner.sendSystemMessage(Component.literal("§aИгроку §f" + target.getName().getString() + " §aразрешено пользоваться конструкцией §e#" + entry.id + "§a."));
                                            target.sendSystemMessage(Component.literal("§aИгрок §f" + owner.getName().getString() + " §aразрешил вам пользоваться конструкцией §e#" + entry.id + "§a."));
                                            return 1;
                                        }))))
                .then(Commands.literal("untrust")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("target", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            builder.suggest("all");
                                            if (ctx.getSource().getEntity() instanceof ServerPlayer sp) {
                                                for (var ship : ShipOwnershipManager.getShipsForPlayer(sp.getUUID())) {
                                                    builder.suggest(String.valueOf(ship.id));
                                                }
                                            }
                                            return builder.buildFuture();
                                        })
                                        .executes(ctx -> {
                                            ServerPlayer owner = ctx.getSource().getPlayerOrException();
                                            ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                            String targetToken = StringArgumentType.getString(ctx, "target");

                                            // Unlike trust there is no self check here, and the
                                            // "all" branch reports whether any owner-wide grant
                                            // was actually removed based on the boolean result.
                                            if ("all".equalsIgnoreCase(targetToken)) {
                                                if (ShipOwnershipManager.untrustPlayerForAllOwnerShips(owner.getUUID(), target.getUUID())) {
                                                    owner.sendSystemMessage(Component.literal("§eУ игрока §f" + target.getName().getString() + " §eзабран доступ ко всем вашим конструкциям."));
                                                } else {
                                                    owner.sendSystemMessage(Component.literal("§7У игрока §f" + target.getName().getString() + " §7не было доступа к вашим конструкциям."));
                                                }
                                                return 1;
                                            }

                                            ShipOwnershipManager.ShipEntry entry = ShipOwnershipManager.findShipByIdOrPrefix(
                                                targetToken,
                                                ShipOwnershipManager.hasAdminBypass(owner) ? null : owner.getUUID()
                                            );
                                            if (entry == null) {
                                                owner.sendSystemMessage(Component.literal("§cКонструкция с ID §f" + targetToken + " §cне найдена."));
                                                return 0;
                                            }

                                            // The boolean result picks between "access removed"
                                            // and "had no access" messages; both paths return 1.
                                            if (ShipOwnershipManager.untrustPlayerForShip(entry.shipUuid, target.getUUID())) {
                                                owner.sendSystemMessage(Component.literal("§eУ игрока §f" + target.getName().getString() + " §eзабран доступ к конструкции §f#" + entry.id + "§e."));
                                            } else {
                                                owner.sendSystemMessage(Component.literal("§7У игрока §f" + target.getName().getString() + " §7не было доступа к конструкции #" + entry.id + "."));
                                            }
                                            return 1;
                                        }))))
                .then(Commands.literal("trusted")
                        .executes(ctx -> {
                            ServerPlayer owner = ctx.getSource().getPlayerOrException();
                            // Owner-wide grants and per-ship grants are separate sets, so a player
                            // can appear in both lists.
                            var globalSet = ShipOwnershipManager.getOwnerAllTrusted(owner.getUUID());
                            var ships = ShipOwnershipManager.getShipsForPlayer(owner.getUUID());

                            owner.sendSystemMessage(Component.literal("§8§m──────────§r §6§lДоверенные игроки §8§m──────────"));
                            if (globalSet.isEmpty()) {
                                owner.sendSystemMessage(Component.literal("  §7На все конструкции: §8нет"));
                            } else {
                                StringBuilder gb = new StringBuilder("  §7На все конструкции: §a");
                                boolean first = true;
                                for (UUID t : globalSet) {
                                    // The first flag suppresses the separator before the first
                                    // name, giving "A, B, C" with colour codes between names.
                                    if (!first) gb.append("§7, §a");
                                    gb.append(ShipOwnershipManager.resolvePlayerName(t));
                                    first = false;
                                }
                                owner.sendSystemMessage(Component.literal(gb.toString()));
                            }

                            // any records whether at least one ship had a trusted list, so the
                            // hint below is printed only when both the owner-wide set and every
                            // ship list are empty.
                            boolean any = false;
                            for (var ship : ships) {
                                if (ship.trustedPlayers != null && !ship.trustedPlayers.isEmpty()) {
                                    any = true;
                                    StringBuilder sb = new StringBuilder("  §a#" + ship.id + " §8(" + formatDim(ship.dimension) + ")§7: §f");
                                    boolean first = true;
                                    for (UUID t : ship.trustedPlayers) {
                                        if (!first) sb.append("§7, §f");
                                        sb.append(ShipOwnershipManager.resolvePlayerName(t));
                                        first = false;
                                    }
                                    owner.sendSystemMessage(Component.literal(sb.toString()));
                                }
                            }
                            if (!any && globalSet.isEmpty()) {
                                owner.sendSystemMessage(Component.literal("  §8Подсказка: §7/ships trust <игрок> <id|all>"));
                            }
                            return 1;
                        }))
                .then(Commands.literal("list")
                        .requires(s -> s.hasPermission(2))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> {
                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                    var ships = ShipOwnershipManager.getShipsForPlayer(target.getUUID());
                                    // The header count is shown against the target's own limit,
                                    // not the caller's.
                                    int max = PlusHelper.getMaxShips(target);
                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                        "§8§m──────§r §6§lКонструкции " + target.getName().getString()
                                        + " §7(" + ships.size() + "§8/§7" + max + ") §8§m──────"), false);
                                    if (ships.isEmpty()) {
                                        ctx.getSource().sendSuccess(() -> Component.literal("  §7Нет активных конструкций."), false);
                                    } else {
                                        for (ShipOwnershipManager.ShipEntry entry : ships) {
                                            String dim = formatDim(entry.dimension);
                                            String label = (entry.customName != null && !entry.customName.isBlank())
                                                ? "  §a#" + entry.id + " §f" + entry.customName + " "
                                                : "  §a#" + entry.id + " ";
                                            // The lambda captures label, dim and entry, which are
                                            // fresh for each loop pass, so each feedback line
                                            // shows its own ship.
                                            ctx.getSource().sendSuccess(() -> Component.literal(label + "§8[§b" + dim + "§8] §7" + (int) entry.x + ", " + (int) entry.y + ", " + (int) entry.z)
                                                .withStyle(s -> s.withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("§7UUID: §f" + entry.shipUuid)))), false);
                                        }
                                    }
                                    return 1;
                                })))
                .then(Commands.literal("clear")
                        .requires(s -> s.hasPermission(2))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> {
                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                    ShipOwnershipManager.clearPlayerShips(target.getUUID());
                                    // Passing true also relays this feedback to other operators
                                    // and the server log, since it deletes another player's
                                    // records.
                                    ctx.getSource().sendSuccess(() -> Component.literal("§aОчищены записи конструкций для игрока " + target.getName().getString()), true);
                                    return 1;
                                })))
        );

        // /ship — псевдоним для /ships
        dispatcher.register(Commands.literal("ship")
                .executes(ctx -> {
                    // Typing /ship alone runs this executes and prints usage; /ship followed by a
                    // subcommand is redirected into the /ships node, so "/ship claim" runs the
                    // same handler as "/ships claim".
                    ctx.getSource().sendSuccess(() -> Component.literal("§eИспользуйте §f/ship claim§e, §f/ship unclaim §eили §f/ships §7(список конструкций)."), false);
                    return 1;
                })
                .redirect(shipsNode));
        dispatcher.register(Commands.literal("mdfix")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("status")
                        .executes(ctx -> {
                            var src = ctx.getSource();
                            src.sendSuccess(() -> Component.literal("§8§m──────────§r §6§lНастройки MDFix §8§m──────────"), false);
                            // status reads each value live from MDFixConfig, so it reflects
                            // changes made through the set subcommands.
                            src.sendSuccess(() -> Component.literal("  §7Лимит конструкций на игрока: §e" + MDFixConfig.getMaxShipsPerPlayer()), false);
                            src.sendSuccess(() -> Component.literal("  §7Лимит блоков в конструкции: §e" + MDFixConfig.getMaxBlocksPerShip()), false);
                            src.sendSuccess(() -> Component.literal("  §7Защита разборки (владелец): " + (MDFixConfig.allowOnlyOwnerDisassemble() ? "§aВКЛ" : "§cВЫКЛ")), false);
                            src.sendSuccess(() -> Component.literal("  §7Защита пропеллеров: §e" + MDFixConfig.getPropellerGraceTicks() + " тиков"), false);
                            return 1;
                        }))
                .then(Commands.literal("reload")
                        .executes(ctx -> {
                            // The reload subcommand calls MDFixConfig.save and reports success; it
                            // does not re-read the file from disk here.
                            MDFixConfig.save();
                            ctx.getSource().sendSuccess(() -> Component.literal("§a[MDFix] Конфигурация сохранена и синхронизирована!"), true);
                            return 1;
                        }))
                .then(Commands.literal("set")
                        .then(Commands.literal("maxShips")
                                .then(Commands.argument("value", IntegerArgumentType.integer(0, 1000))
                                        .executes(ctx -> {
                                            int val = IntegerArgumentType.getInteger(ctx, "value");
                                            MDFixConfig.setMaxShipsPerPlayer(val);
                                            ctx.getSource().sendSuccess(() -> Component.literal("§a[MDFix] Лимит судов на игрока установлен: " + val), true);
                                            return 1;
                                        })))
                        .then(Commands.literal("maxBlocks")
                                .then(Commands.argument("value", IntegerArgumentType.integer(0, 1000000))
                                        .executes(ctx -> {
                                            int val = IntegerArgumentType.getInteger(ctx, "value");
                                            MDFixConfig.setMaxBlocksPerShip(val);
                                            ctx.getSource().sendSuccess(() -> Component.literal("§a[MDFix] Лимит блоков на корабль установлен: " + val), true);
                                            return 1;
                                        }))))
                .then(Commands.literal("trust")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("target", StringArgumentType.word())
                                        .executes(ctx -> {
                                            ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                            String targetToken = StringArgumentType.getString(ctx, "target");

                                            if ("all".equalsIgnoreCase(targetToken)) {
                                                // "all" here grants a server-wide grant through
                                                // trustPlayerGlobal, unlike /ships trust all, which
                                                // covers only the caller's ships.
                                                ShipOwnershipManager.trustPlayerGlobal(target.getUUID());
                                                ctx.getSource().sendSuccess(() -> Component.literal("§a[MDFix] Игроку " + target.getName().getString() + " выдан доступ ко ВСЕМ конструкциям на сервере."), true);
                                                return 1;
                                            }

                                            // The null owner filter makes the id or prefix match
                                            // any ship on the server, since this branch is
                                            // operator-only.
                                            ShipOwnershipManager.ShipEntry entry = ShipOwnershipManager.findShipByIdOrPrefix(targetToken, null);
                                            if (entry == null) {
                                                ctx.getSource().sendFailure(Component.literal("§cКонструкция с ID " + targetToken + " не найдена."));
                                                return 0;
                                            }

                                            ShipOwnershipManager.trustPlayerForShip(entry.shipUuid, target.getUUID());
                                            ctx.getSource().sendSuccess(() -> Component.literal("§a[MDFix] Игроку " + target.getName().getString() + " выдан доступ к конструкции #" + entry.id + "."), true);
                                            return 1;
                                        }))))
                .then(Commands.literal("untrust")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("target", StringArgumentType.word())
                                        .executes(ctx -> {
                                            ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                            String targetToken = StringArgumentType.getString(ctx, "target");

                                            if ("all".equalsIgnoreCase(targetToken)) {
                                                // "all" removes the server-wide grant added by
                                                // /mdfix trust all, without touching per-ship
                                                // grants.
                                                ShipOwnershipManager.untrustPlayerGlobal(target.getUUID());
                                                ctx.getSource().sendSuccess(() -> Component.literal("§e[MDFix] У игрока " + target.getName().getString() + " забран глобальный доступ ко всем конструкциям."), true);
                                                return 1;
                                            }

                                            ShipOwnershipManager.ShipEntry entry = ShipOwnershipManager.findShipByIdOrPrefix(targetToken, null);
                                            if (entry == null) {
                                                ctx.getSource().sendFailure(Component.literal("§cКонструкция с ID " + targetToken + " не найдена."));
                                                return 0;
                                            }

                                            // Per-ship removal for operators reports success with
                                            // the ship id after the untrust call.
                                            ShipOwnershipManager.untrustPlayerForShip(entry.shipUuid, target.getUUID());
                                            ctx.getSource().sendSuccess(() -> Component.literal("§e[MDFix] У игрока " + target.getName().getString() + " забран доступ к конструкции #" + entry.id + "."), true);
                                            return 1;
                                        }))))
        );
    }

    /**
     * Runs after each player tick on the server and keeps the action bar ownership hint up to
     * date.
     */
    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Throttles the ray lookup to every tenth tick: with tickCount 20 it runs, 21 through 29
        // skip, 30 runs again, about twice a second.
        if (player.tickCount % 10 != 0) {
            return;
        }

        // Looks for a ship block under the crosshair within 6 blocks, the same reach the claim,
        // unclaim and rename commands use.
        ServerSubLevel looked = ShipOwnershipManager.findLookedShip(player, 6.0);
        if (looked != null && looked.getUniqueId() != null) {
            // Marks the player so the hint is cleared once they stop looking at a ship.
            LOOKING_AT_SHIP.add(player.getUUID());
            UUID ownerUuid = ShipOwnershipManager.getOwner(looked.getUniqueId());

            if (ownerUuid == null) {
                // Unowned ships get a prompt pointing at /ship claim.
                player.displayClientMessage(Component.literal("§eКонструкция не запривачена §8(§a/ship claim§8)"), true);
            } else {
                String ownerName = ShipOwnershipManager.resolvePlayerName(ownerUuid);
                // Green text means the viewer owns the ship, gold means someone else does.
                String color = ownerUuid.equals(player.getUUID()) ? "§a" : "§6";
                ShipOwnershipManager.ShipEntry entry = ShipOwnershipManager.getEntry(looked.getUniqueId());
                // The custom name is appended only when the entry exists and has a non-blank name.
                String extra = (entry != null && entry.customName != null && !entry.customName.isBlank())
                    ? " §8• §e" + entry.customName : "";
                player.displayClientMessage(Component.literal(color + "Запривачена: §f" + ownerName + extra), true);
            }
        } else {
            // remove returns true only if the player was in the set, so the empty overlay is sent
            // once when they look away and not every check after that.
            if (LOOKING_AT_SHIP.remove(player.getUUID())) {
                player.displayClientMessage(Component.empty(), true);
            }
        }
    }

    /**
     * HIGHEST priority so placement checks run before other listeners act on the click; the later
     * LOWEST handler may still reopen block use for players allowed on the ship.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        ItemStack held = event.getItemStack();
        // Only clicks holding a block item can place a block, so empty hands and other items are
        // ignored here.
        if (held.isEmpty() || !(held.getItem() instanceof BlockItem)) {
            return;
        }

        LevelAccessor level = event.getLevel();
        BlockPos clickedPos = event.getPos();
        // The target position is the block next to the clicked face, e.g. clicking the top face of
        // a block at (0, 64, 0) gives (0, 65, 0); with no hit result UP is assumed.
        BlockPos placePos = clickedPos.relative(event.getHitVec() != null ? event.getHitVec().getDirection() : Direction.UP);

        Player player = event.getEntity();
        // Both the clicked and the placement positions are passed, so the helper can find the ship
        // from either one.
        SubLevel sub = SubLevelLimitHelper.findSubLevel(level, clickedPos, placePos, player);

        if (sub != null) {
            // Placement on a ship the player may not use is refused first, before the block limit
            // is checked.
            if (player instanceof ServerPlayer sp && !ShipOwnershipManager.canUse(sub.getUniqueId(), sp)) {
                event.setCanceled(true);
                event.setUseItem(TriState.FALSE);
                event.setUseBlock(TriState.FALSE);
                // Besides canceling, both use flags are set to FALSE and the result to FAIL, so
                // neither the block's interaction nor item placement proceeds and the hand does
                // not swing.
                event.setCancellationResult(InteractionResult.FAIL);
                sp.displayClientMessage(Component.literal("§c[Защита] §fВы не можете ставить блоки на чужой конструкции!"), true);
                return;
            }

            // For a player allowed on the ship, placement still fails once the ship's block limit
            // is exceeded; the player gets the helper's limit message.
            if (SubLevelLimitHelper.isLimitExceeded(sub, player)) {
                event.setCanceled(true);
                event.setUseItem(TriState.FALSE);
                event.setUseBlock(TriState.FALSE);
                event.setCancellationResult(InteractionResult.FAIL);
                SubLevelLimitHelper.notifyLimitExceeded(player);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Regular single-block placements are routed through the shared handler.
        handlePlace(event.getLevel(), event.getPos(), event.getEntity(), event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onBlockMultiPlace(BlockEvent.EntityMultiPlaceEvent event) {
        // Multi-block placements are checked through the same path; the event's own position is
        // passed as the location to check.
        handlePlace(event.getLevel(), event.getPos(), event.getEntity(), event);
    }

    /**
     * Second line of defence for placements that bypass a right-click, such as those made by other
     * entities. Ownership is checked only for server players, while the block limit applies to any
     * placing entity, with null passed when the entity is not a player.
     */
    private void handlePlace(LevelAccessor level, BlockPos pos, Entity entity, BlockEvent.EntityPlaceEvent event) {
        if (level == null) {
            return;
        }

        // The same position is given as both the clicked and the placement location, since the
        // block is already being placed there.
        SubLevel sub = SubLevelLimitHelper.findSubLevel(level, pos, pos, entity);
        if (sub != null) {
            if (entity instanceof ServerPlayer sp && !ShipOwnershipManager.canUse(sub.getUniqueId(), sp)) {
                event.setCanceled(true);
                sp.displayClientMessage(Component.literal("§c[Защита] §fВы не можете ставить блоки на чужой конструкции!"), true);
                return;
            }

            // Non-player placers such as machines are limit-checked with a null player and get no
            // message, since there is nobody to notify.
            if (SubLevelLimitHelper.isLimitExceeded(sub, entity instanceof Player p ? p : null)) {
                event.setCanceled(true);
                if (entity instanceof Player p) {
                    SubLevelLimitHelper.notifyLimitExceeded(p);
                }
            }
        }
    }

    /**
     * Claims the ship under the crosshair for the caller. It fails with a message if no ship is
     * within 6 blocks, if the ship is already owned, or if the limit is reached; otherwise it
     * registers the ship, writes the owner into the ship's NBT so the container observer can
     * restore it later, then confirms with the new id and a sound.
     */
    private static int claimLookedShip(ServerPlayer player) {
        ServerSubLevel looked = ShipOwnershipManager.findLookedShip(player, 6.0);
        if (looked == null || looked.getUniqueId() == null) {
            player.sendSystemMessage(Component.literal("§cНаведите прицел на блок физической конструкции (в пределах 6 блоков)."));
            return 0;
        }

        UUID shipUuid = looked.getUniqueId();
        UUID existingOwner = ShipOwnershipManager.getOwner(shipUuid);

        // An existing owner always blocks the claim; the message differs only in whether that
        // owner is the caller.
        if (existingOwner != null) {
            if (existingOwner.equals(player.getUUID())) {
                var entry = ShipOwnershipManager.getEntry(shipUuid);
                player.sendSystemMessage(Component.literal("§eЭта конструкция уже запривачена за вами (§f#" + (entry != null ? entry.id : "?") + "§e)."));
            } else {
                player.sendSystemMessage(Component.literal("§cЭта конструкция уже принадлежит игроку §f" + ShipOwnershipManager.resolvePlayerName(existingOwner) + "§c!"));
            }
            return 0;
        }

        int maxShips = PlusHelper.getMaxShips(player);
        // A limit of 0 or less disables the cap, and bypass holders are never capped.
        if (maxShips > 0 && !ShipOwnershipManager.hasAdminBypass(player)) {
            int currentCount = ShipOwnershipManager.getShipCount(player.getUUID());
            // The check is greater-or-equal, so with a limit of 3 a player owning 3 ships is
            // refused while one owning 2 may claim a third.
            if (currentCount >= maxShips) {
                player.sendSystemMessage(Component.literal("§cДостигнут лимит конструкций: §f" + currentCount + " / " + maxShips + "§c!"));
                return 0;
            }
        }

        Pose3d pose = looked.logicalPose();
        // Falls back to the player's block position when the ship has no pose, so a position is
        // always recorded.
        BlockPos blockPos = (pose != null && pose.position() != null)
            ? BlockPos.containing(pose.position().x(), pose.position().y(), pose.position().z())
            : player.blockPosition();

        // The dimension is taken from the player's level, which the 6-block look range places in
        // the same dimension as the ship.
        String dim = player.serverLevel().dimension().location().toString();
        ShipOwnershipManager.registerShip(player.getUUID(), player.getName().getString(), shipUuid, dim, blockPos);
        // Writing the owner into the sub-level's data is what lets onSubLevelAdded restore
        // ownership when the sub-level is added again.
        ShipOwnershipManager.writeOwnerNbt(looked, player.getUUID(), player.getName().getString());

        // The entry is fetched after registration so the id assigned by the manager can be shown;
        // "?" covers a missing entry.
        var entry = ShipOwnershipManager.getEntry(shipUuid);
        player.sendSystemMessage(Component.literal("§aКонструкция §e#" + (entry != null ? entry.id : "?") + " §aуспешно запривачена за вами!"));
        player.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.8f, 1.2f);
        return 1;
    }

    /**
     * Releases a claim on the ship under the crosshair. Only the owner or a bypass holder may do
     * this; the record and the NBT owner data are both removed so the observer will not restore
     * the claim later.
     */
    private static int unclaimLookedShip(ServerPlayer player) {
        ServerSubLevel looked = ShipOwnershipManager.findLookedShip(player, 6.0);
        if (looked == null || looked.getUniqueId() == null) {
            player.sendSystemMessage(Component.literal("§cНаведите прицел на блок физической конструкции (в пределах 6 блоков)."));
            return 0;
        }

        UUID shipUuid = looked.getUniqueId();
        UUID existingOwner = ShipOwnershipManager.getOwner(shipUuid);

        if (existingOwner == null) {
            player.sendSystemMessage(Component.literal("§eЭта конструкция и так бесхозная."));
            return 0;
        }

        // Admin bypass lets operators release other players' ships.
        if (!existingOwner.equals(player.getUUID()) && !ShipOwnershipManager.hasAdminBypass(player)) {
            player.sendSystemMessage(Component.literal("§cВы не владелец этой конструкции!"));
            return 0;
        }

        // The entry is read before removeShip so the message can still quote the ship's id.
        var entry = ShipOwnershipManager.getEntry(shipUuid);
        ShipOwnershipManager.removeShip(shipUuid);
        // Clearing the NBT as well keeps the removed claim from coming back through the NBT path
        // in onSubLevelAdded.
        ShipOwnershipManager.clearOwnerNbt(looked);

        player.sendSystemMessage(Component.literal("§eПриват с конструкции §f#" + (entry != null ? entry.id : "?") + " §eснят."));
        return 1;
    }

    /**
     * Sets or clears a custom name for the ship under the crosshair. Callers need
     * PlusHelper.hasPlus or admin bypass, a ship within 6 blocks, an existing owner and ownership
     * or bypass; the reset words clear the name, otherwise the trimmed name is stripped of section
     * signs for non-admins and cut to 32 characters.
     */
    private static int renameLookedShip(ServerPlayer player, String rawName) {
        // The permission check runs before the ray lookup, so players without it are refused even
        // when not looking at a ship.
        if (!PlusHelper.hasPlus(player) && !ShipOwnershipManager.hasAdminBypass(player)) {
            player.sendSystemMessage(Component.literal("§cПереименование конструкций доступно только с подпиской §ePlus §cили §dUltimate§c."));
            return 0;
        }

        ServerSubLevel looked = ShipOwnershipManager.findLookedShip(player, 6.0);
        if (looked == null || looked.getUniqueId() == null) {
            player.sendSystemMessage(Component.literal("§cНаведите прицел на блок физической конструкции (в пределах 6 блоков)."));
            return 0;
        }

        UUID shipUuid = looked.getUniqueId();
        UUID existingOwner = ShipOwnershipManager.getOwner(shipUuid);
        // Only claimed ships can be named, since the name is stored on the ownership record.
        if (existingOwner == null) {
            player.sendSystemMessage(Component.literal("§cСначала заприватьте конструкцию (§f/ship claim§c)."));
            return 0;
        }

        if (!existingOwner.equals(player.getUUID()) && !ShipOwnershipManager.hasAdminBypass(player)) {
            player.sendSystemMessage(Component.literal("§cВы не владелец этой конструкции!"));
            return 0;
        }

        // A null raw name is treated as empty, and surrounding spaces are removed before any
        // comparison.
        String name = rawName == null ? "" : rawName.trim();
        // "clear", "reset" or "сброс" in any letter case reset the name to null instead of setting
        // it literally.
        if (name.equalsIgnoreCase("clear") || name.equalsIgnoreCase("reset") || name.equalsIgnoreCase("сброс")) {
            ShipOwnershipManager.renameShip(shipUuid, null);
            player.sendSystemMessage(Component.literal("§eНазвание конструкции сброшено."));
            return 1;
        }

        if (!ShipOwnershipManager.hasAdminBypass(player)) {
            // Removing the section sign stops non-admins from using colour and format codes, e.g.
            // "§cRed" becomes "cRed"; admins keep them.
            name = name.replace("§", "");
        }
        // The empty check comes after stripping, so a name made only of section signs is rejected
        // as well as a blank one.
        if (name.isEmpty()) {
            player.sendSystemMessage(Component.literal("§cУкажите название конструкции (или §f/ship rename clear§c)."));
            return 0;
        }
        // Names longer than 32 characters are cut rather than refused, e.g. a 40-character name
        // keeps its first 32; the cut can include section codes left in admin names.
        if (name.length() > 32) {
            name = name.substring(0, 32);
        }

        // The stored name is the cleaned and cut one, and the confirmation echoes exactly that
        // value.
        ShipOwnershipManager.renameShip(shipUuid, name);
        var entry = ShipOwnershipManager.getEntry(shipUuid);
        player.sendSystemMessage(Component.literal("§aКонструкция §e#" + (entry != null ? entry.id : "?") + " §aпереименована в §f" + name + "§a!"));
        return 1;
    }
}
