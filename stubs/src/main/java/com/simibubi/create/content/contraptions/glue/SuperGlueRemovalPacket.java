// Stand-in for Create's super glue removal packet: removes a glue entity by id.
package com.simibubi.create.content.contraptions.glue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class SuperGlueRemovalPacket {
    private int entityId;
    private BlockPos soundSource;

    public SuperGlueRemovalPacket(int entityId, BlockPos soundSource) {
        this.entityId = entityId;
        this.soundSource = soundSource;
    }

    /**
     * soundSource is ignored here; Create plays sound.
     */
    public void handle(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Entity e = level.getEntity(entityId);
        if (e instanceof SuperGlueEntity) level.removeEntity(e);
    }
}
