// Stand-in for the game's block entity type: a named kind.
package net.minecraft.world.level.block.entity;

public record BlockEntityType<T extends BlockEntity>(String name) {
}
