package com.zalmetra.mdfix.mixin;

import com.simibubi.create.content.logistics.chute.ChuteBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stops a client-side chute block entity from ticking once its block has turned into air.
 *
 * <h3>Fix</h3>
 * On the client side, check whether the chute's current block-state is air.  If it is,
 * we call {@code setRemoved()} so the block entity is treated as removed, then cancel the tick.
 */
@Mixin(value = ChuteBlockEntity.class, remap = false)
public abstract class ChuteBlockEntityMixin extends BlockEntity {

    // Required by the BlockEntity superclass constructor.
    protected ChuteBlockEntityMixin(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        // Never called; mixin classes are not instantiated and only supply the constructor to
        // satisfy the compiler.
        super(type, pos, blockState);
    }

    /**
     * Prevents {@link ChuteBlockEntity#tick()} from running on the client when the
     * block entity is already removed, has no level, or its block has become air.
     *
     * <p>Only fires on the client side; server-side logic is untouched.
     */
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void mdfix$preventVoidAirCrash(CallbackInfo ci) {
        Level lvl = this.getLevel();
        // The server tick is never changed, so server chute logic keeps running.
        if (lvl == null || !lvl.isClientSide()) return;

        // Don't touch a BE that is already cleaned up.
        if (this.isRemoved() || !this.hasLevel()) {
            // Skips ticking a block entity that is removed or detached from its level.
            ci.cancel();
            return;
        }

        BlockState current = lvl.getBlockState(this.getBlockPos());
        if (!current.isAir()) return;

        // The block is gone; mark this BE as removed and skip this tick.
        this.setRemoved();
        // Cancelling after setRemoved means this tick does no work; later ticks hit the removed
        // check above.
        ci.cancel();
    }
}
