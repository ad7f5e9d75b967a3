// Stand-in for the game's 16x16x16 chunk section.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    /**
     * No biome storage, unlike the game.
     */
    private final PalettedContainer<BlockState> states = new PalettedContainer<>(Blocks.AIR.defaultBlockState());

    public PalettedContainer<BlockState> getStates() {
        return states;
    }
}
