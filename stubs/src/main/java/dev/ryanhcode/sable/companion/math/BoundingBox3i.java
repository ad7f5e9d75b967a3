// Stand-in for the physics library's integer box (inclusive corners).
package dev.ryanhcode.sable.companion.math;

import net.minecraft.core.BlockPos;

public record BoundingBox3i(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) implements BoundingBox3ic {
    public static BoundingBox3i of(Iterable<BlockPos> blocks) {
        int[] b = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (BlockPos p : blocks) {
            b[0] = Math.min(b[0], p.getX()); b[1] = Math.min(b[1], p.getY()); b[2] = Math.min(b[2], p.getZ());
            b[3] = Math.max(b[3], p.getX()); b[4] = Math.max(b[4], p.getY()); b[5] = Math.max(b[5], p.getZ());
        }
        return new BoundingBox3i(b[0], b[1], b[2], b[3], b[4], b[5]);
    }

    public BoundingBox3i include(BlockPos p) {
        return new BoundingBox3i(Math.min(minX, p.getX()), Math.min(minY, p.getY()), Math.min(minZ, p.getZ()),
                Math.max(maxX, p.getX()), Math.max(maxY, p.getY()), Math.max(maxZ, p.getZ()));
    }
}
