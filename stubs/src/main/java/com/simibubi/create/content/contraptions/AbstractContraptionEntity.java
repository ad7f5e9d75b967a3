// Stand-in for Create's contraption entity: the moving entity that carries a contraption.
package com.simibubi.create.content.contraptions;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class AbstractContraptionEntity extends Entity {
    public AbstractContraptionEntity(Level level) {
        super(level);
    }
}
