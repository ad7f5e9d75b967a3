// Stand-in for Create's seat entity: the entity a player rides when sitting on a seat.
package com.simibubi.create.content.contraptions.actors.seat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class SeatEntity extends Entity {
    public SeatEntity(Level level) {
        super(level);
    }
}
