// Stand-in for the game's block list: the few blocks runs and tests build with.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block("air", false, false);
    public static final Block STONE = new Block("stone", true, true);
    public static final Block OAK_PLANKS = new Block("oak_planks", true, true);
    public static final Block SHORT_GRASS = new Block("short_grass", true, false);

    private Blocks() {}
}
