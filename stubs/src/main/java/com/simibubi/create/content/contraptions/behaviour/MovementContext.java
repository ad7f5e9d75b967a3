// Stand-in for Create's movement context: what a moving actor block knows about its world and contraption.
package com.simibubi.create.content.contraptions.behaviour;

import com.simibubi.create.content.contraptions.Contraption;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class MovementContext {
    public Level world;
    public CompoundTag blockEntityData;
    public Contraption contraption;
    /** The position the actor is currently breaking, set by a breaking behaviour; null when none. */
    public BlockPos breakingPos;

    public MovementContext(Level world, Contraption contraption, CompoundTag blockEntityData) {
        this.world = world;
        this.contraption = contraption;
        this.blockEntityData = blockEntityData;
    }
}
