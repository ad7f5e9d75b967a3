// Stand-in for the game's network packet marker.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
