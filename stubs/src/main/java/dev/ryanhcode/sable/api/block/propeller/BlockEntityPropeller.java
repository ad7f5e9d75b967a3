// Stand-in for the physics library's propeller block entity view.
package dev.ryanhcode.sable.api.block.propeller;

import net.minecraft.core.BlockPos;

public interface BlockEntityPropeller {
    boolean isActive();

    BlockPos getBlockPos();
}
