// Stand-in for the game's registry key, e.g. a dimension.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
}
