// Stand-in for the game's level: chunks of blocks, block entities and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(ResourceLocation.withDefaultNamespace("overworld"));

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    protected final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }

    @Override
    public boolean isClientSide() { return clientSide; }

    public LevelChunk getChunkNow(int x, int z) {
        return chunks.get(ChunkPos.asLong(x, z));
    }

    public LevelChunk getOrCreateChunk(ChunkPos pos) {
        return chunks.computeIfAbsent(pos.toLong(), k -> new LevelChunk(this, pos));
    }

    public void putChunk(LevelChunk chunk) {
        chunks.put(chunk.getPos().toLong(), chunk);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        // A chunk not held here reads as air; a server level would load or generate it.
        return chunk == null ? net.minecraft.world.level.block.Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    /** Sets the block; a block entity left on a block that changed is removed. */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        // Sends no neighbour or client updates, unlike the game.
        getOrCreateChunk(new ChunkPos(pos)).setBlockState(pos, state);
        BlockEntity be = blockEntities.get(pos);
        if (be != null && be.getBlockState().getBlock() != state.getBlock()) {
            removeBlockEntity(pos);
        }
        // Always true; the game returns false when nothing changed.
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void setBlockEntity(BlockEntity be) {
        be.setLevel(this);
        blockEntities.put(be.getBlockPos(), be);
    }

    /** Moves a block entity with its block, without removing it. */
    public void moveBlockEntity(BlockPos from, BlockPos to) {
        BlockEntity be = blockEntities.remove(from);
        if (be != null) {
            be.setPosition(to);
            blockEntities.put(to, be);
        }
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        // Always adds and returns true; the game's server level refuses an entity whose UUID is
        // already present.
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> getEntities() { return entities; }

    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id) return e;
        return null;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity e : entities) if (e.getUUID().equals(uuid)) return e;
        return null;
    }

    public List<? extends Player> players() {
        return entities.stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList();
    }
}
