// Stand-in for the game's chunk update priority option.
package net.minecraft.client;

public enum PrioritizeChunkUpdates { NONE, PLAYER_AFFECTED, NEARBY }
