package com.zalmetra.mdfix.util;

import com.zalmetra.mdfix.MDFixMod;
import com.zalmetra.mdfix.config.MDFixConfig;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.EmbeddedPlotLevelAccessor;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;

import java.lang.reflect.Field;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Class for counting blocks in SubLevel and limit notifications.
 */
public final class SubLevelLimitHelper {

    private static Field plotField;
    private static Field plotChunksField;
    private static final java.util.Map<java.util.UUID, Long> lastNotifyTime = new java.util.concurrent.ConcurrentHashMap<>();

    static {
        try {
            plotField = EmbeddedPlotLevelAccessor.class.getDeclaredField("plot");
            plotField.setAccessible(true);
        } catch (Throwable ignored) {
        }
        try {
            plotChunksField = LevelPlot.class.getDeclaredField("chunks");
            plotChunksField.setAccessible(true);
        } catch (Throwable ignored) {
        }
    }

    private SubLevelLimitHelper() {
        // Utility class
    }

    /**
     * Finds SubLevel by LevelAccessor or Entity.
     *
     * @param levelAccessor LevelAccessor from event (may be EmbeddedPlotLevelAccessor)
     * @param pos           Block position (if available)
     * @param neighborPos   Neighbor block position (if available)
     * @param entity        Entity (if available)
     * @return Found SubLevel or null
     */
    public static SubLevel findSubLevel(LevelAccessor levelAccessor, BlockPos pos,
            BlockPos neighborPos, Entity entity) {
        // If levelAccessor is an EmbeddedPlotLevelAccessor, extract plot
        if (levelAccessor instanceof EmbeddedPlotLevelAccessor plotAccessor) {
            // A null handle or a failed read falls through to the position-based search below.
            if (plotField != null) {
                try {
                    LevelPlot plot = (LevelPlot) plotField.get(plotAccessor);
                    if (plot != null && plot.getSubLevel() != null) {
                        return plot.getSubLevel();
                    }
                } catch (Throwable ignored) {
                }
            }
        }

        // Get level for searching
        Level level = null;
        // A full Level is used directly. Other accessors resolve to a level through the server
        // accessor or, last, through the entity. With none of these, no search is done and null is
        // returned.
        if (levelAccessor instanceof Level lvl) {
            level = lvl;
        } else if (levelAccessor instanceof ServerLevelAccessor serverAccessor) {
            level = serverAccessor.getLevel();
        } else if (entity != null) {
            level = entity.level();
        }

        if (level != null) {
            // Try search by position
            if (pos != null) {
                SubLevel subLevel = Sable.HELPER.getContaining(level, pos);
                if (subLevel != null) {
                    return subLevel;
                }
            }
            // The neighbor position is tried only when pos gave no match, so pos takes precedence.
            if (neighborPos != null) {
                SubLevel subLevel = Sable.HELPER.getContaining(level, neighborPos);
                if (subLevel != null) {
                    return subLevel;
                }
            }
        }

        return null;
    }

    /**
     * Counts the number of non-air blocks in SubLevel.
     * Uses PlotChunkHolder.getChunk() to access LevelChunk.
     *
     * @param subLevel SubLevel to count blocks in
     * @return Number of non-air blocks
     */
    public static int countBlocks(SubLevel subLevel) {
        if (subLevel == null || subLevel.getPlot() == null) {
            return 0;
        }

        // This is a one-element array so the lambda below can add to it, since locals captured by
        // a lambda must be effectively final.
        final int[] count = {0};

        try {
            // Try to get chunks through reflection
            PlotChunkHolder[] chunks = null;
            if (plotChunksField != null) {
                try {
                    chunks = (PlotChunkHolder[]) plotChunksField.get(subLevel.getPlot());
                } catch (Throwable ignored) {
                }
            }

            // The reflected array is preferred. When the field could not be read, only the chunks
            // the plot reports as loaded are counted.
            if (chunks != null) {
                // If got array of chunks through reflection
                for (PlotChunkHolder chunkHolder : chunks) {
                    if (chunkHolder != null) {
                        // Get LevelChunk through getChunk()
                        var levelChunk = chunkHolder.getChunk();
                        if (levelChunk != null) {
                            // Count blocks in LevelChunk
                            for (var section : levelChunk.getSections()) {
                                if (section != null) {
                                    // count() reports each distinct state in the section's palette
                                    // with how many cells hold it. Summing the non-air ones gives
                                    // the section's solid block total without walking all 4096
                                    // positions.
                                    section.getStates().count((state, stateCount) -> {
                                        if (state != null && !state.isAir()) {
                                            count[0] += stateCount;
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            } else {
                // Fallback: use loadedChunks from LevelPlot
                var chunkHolders = subLevel.getPlot().getLoadedChunks();
                if (chunkHolders != null) {
                    // The holders are copied to an array first, so the loop walks a fixed snapshot
                    // and not the live collection.
                    for (var chunkHolder : chunkHolders.toArray(new PlotChunkHolder[0])) {
                        if (chunkHolder != null) {
                            var levelChunk = chunkHolder.getChunk();
                            if (levelChunk != null) {
                                for (var section : levelChunk.getSections()) {
                                    if (section != null) {
                                        section.getStates().count((state, stateCount) -> {
                                            if (state != null && !state.isAir()) {
                                                count[0] += stateCount;
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (Throwable e) {
            MDFixMod.LOGGER.error("[MDFix] Error counting blocks in SubLevel", e);
        }

        return count[0];
    }

    /**
     * Checks if block limit is exceeded for given SubLevel without a player.
     *
     * @param subLevel SubLevel to check
     * @return true if limit exceeded, false otherwise
     */
    public static boolean isLimitExceeded(SubLevel subLevel) {
        return isLimitExceeded(subLevel, null);
    }

    /**
     * Checks if block limit is exceeded for given SubLevel.
     * A limit of zero or less means no limit.
     *
     * @param subLevel SubLevel to check
     * @param player   Player placing the block (may be null)
     * @return true if limit exceeded, false otherwise
     */
    public static boolean isLimitExceeded(SubLevel subLevel, Player player) {
        int maxBlocks = PlusHelper.getMaxBlocksForSubLevel(subLevel, player);
        // When the limit is zero or less, the block count is never computed, which avoids walking
        // every chunk.
        if (maxBlocks <= 0) {
            return false;
        }

        int currentBlocks = countBlocks(subLevel);
        MDFixMod.LOGGER.debug("[MDFix] SubLevel '{}' block count: {} / limit: {}",
                subLevel != null ? subLevel.getName() : "null", currentBlocks, maxBlocks);
        // The check uses >= because it runs before the new block is placed. With a limit of 100
        // and 100 blocks counted, placement is refused, so the final count never goes past the
        // limit.
        return currentBlocks >= maxBlocks;
    }

    /**
     * Notifies the player that block limit is exceeded.
     * Shows Minecraft title/subtitle text or action bar for the player.
     *
     * @param player Player to notify
     */
    public static void notifyLimitExceeded(Player player) {
        if (player == null)
            return;

        // Prevent message flooding
        long now = System.currentTimeMillis();
        // Each player gets at most one notification per 1000 ms window. For example, a call at
        // t=5000 blocks that player's call at t=5400; the next one allowed is at t=6000 or later.
        Long last = lastNotifyTime.get(player.getUUID());
        if (last != null && now - last < 1000L) {
            return;
        }
        lastNotifyTime.put(player.getUUID(), now);

        String configMsg = MDFixConfig.getBlockLimitMessage();
        String msg;
        try {
            if (configMsg != null && !configMsg.isBlank()) {
                // Remove leftovers from "(%d)" or "%d" from the string
                msg = configMsg.replace(" (%d)", "")
                        .replace("(%d)", "")
                        .replace("%d", "")
                        .trim();
            } else {
                msg = "Превышен максимальный лимит блоков конструкции!";
            }
        } catch (Exception e) {
            msg = "Превышен максимальный лимит блоков конструкции!";
        }

        var component = Component.literal(msg).withStyle(ChatFormatting.RED);

        if (player instanceof ServerPlayer sp) {
            // The arguments are fade-in, stay and fade-out in ticks, so the subtitle stays visible
            // for 2 seconds.
            sp.connection.send(new ClientboundSetTitlesAnimationPacket(5, 40, 10));
            // An empty title is sent so the client actually shows the subtitle. The limit text is
            // carried only by the subtitle.
            sp.connection.send(new ClientboundSetTitleTextPacket(Component.empty()));
            sp.connection.send(new ClientboundSetSubtitleTextPacket(component));
        } else {
            // Players that are not ServerPlayer get the message on the action bar instead of as a
            // title.
            player.displayClientMessage(component, true);
        }

        MDFixMod.LOGGER.warn("[MDFix] Block placement blocked for player {} - contraption block limit exceeded!",
                player.getName().getString());
    }
}
