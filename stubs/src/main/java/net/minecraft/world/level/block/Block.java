// Stand-in for the game's block type: a name and whether it has an outline and a collision.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String name;
    private final boolean outline;
    private final boolean collision;
    private final BlockState defaultState;

    public Block(String name, boolean outline, boolean collision) {
        this.name = name;
        this.outline = outline;
        this.collision = collision;
        this.defaultState = new BlockState(this, net.minecraft.core.Direction.NORTH);
    }

    public BlockState defaultBlockState() { return defaultState; }
    public boolean hasOutline() { return outline; }
    public boolean hasCollision() { return collision; }
    public String getName() { return name; }

    @Override
    public String toString() {
        return name;
    }
}
