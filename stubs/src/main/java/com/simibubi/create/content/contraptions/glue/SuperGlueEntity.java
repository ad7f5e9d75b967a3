// Stand-in for Create's super glue entity: an entity marking glued blocks.
package com.simibubi.create.content.contraptions.glue;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class SuperGlueEntity extends Entity {
    public SuperGlueEntity(Level level) {
        super(level);
    }
}
