// Stand-in for the game's section block storage: here a plain array of 4096 cells.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

public class PalettedContainer<T> {
    private final Object[] cells = new Object[4096];

    public PalettedContainer(T fill) {
        java.util.Arrays.fill(cells, fill);
    }

    @SuppressWarnings("unchecked")
    public T get(int x, int y, int z) {
        return (T) cells[(y << 8) | (z << 4) | x];
    }

    public void set(int x, int y, int z, T value) {
        cells[(y << 8) | (z << 4) | x] = value;
    }

    /** Reports each distinct value with the number of cells that hold it. */
    @SuppressWarnings("unchecked")
    public void count(CountConsumer<T> consumer) {
        Map<Object, Integer> counts = new LinkedHashMap<>();
        for (Object cell : cells) counts.merge(cell, 1, Integer::sum);
        counts.forEach((k, v) -> consumer.accept((T) k, v));
    }

    @FunctionalInterface
    public interface CountConsumer<T> {
        void accept(T value, int count);
    }
}
