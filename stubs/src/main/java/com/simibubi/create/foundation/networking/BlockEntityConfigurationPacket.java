// Stand-in for Create's block entity settings packet: applies settings to the block entity at a position.
package com.simibubi.create.foundation.networking;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class BlockEntityConfigurationPacket<BE extends BlockEntity> {
    protected BlockPos pos;

    public BlockEntityConfigurationPacket(BlockPos pos) {
        this.pos = pos;
    }

    @SuppressWarnings("unchecked")
    public void handle(ServerPlayer player) {
        // No reach check here; Create ignores packets for positions beyond the player's reach.
        BlockEntity be = player.serverLevel().getBlockEntity(pos);
        if (be == null || !blockEntityClass().isInstance(be)) return;
        applySettings(player, (BE) be);
    }

    protected abstract void applySettings(ServerPlayer player, BE be);

    /** The block entity kind named by the subclass's type argument (BlockEntity when not resolvable). */
    private Class<?> blockEntityClass() {
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType p && p.getRawType() == BlockEntityConfigurationPacket.class) {
                Type arg = p.getActualTypeArguments()[0];
                if (arg instanceof Class<?> k) return k;
                if (arg instanceof ParameterizedType pk && pk.getRawType() instanceof Class<?> k) return k;
                break;
            }
        }
        return BlockEntity.class;
    }
}
