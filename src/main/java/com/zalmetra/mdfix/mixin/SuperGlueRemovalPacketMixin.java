package com.zalmetra.mdfix.mixin;

import com.zalmetra.mdfix.config.MDFixConfig;
import com.zalmetra.mdfix.util.ShipOwnershipManager;
import com.simibubi.create.content.contraptions.glue.SuperGlueRemovalPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepts: com.simibubi.create.content.contraptions.glue.SuperGlueRemovalPacket#handle(ServerPlayer).
 *
 * <p>When {@link MDFixConfig#allowOnlyOwnerDisassemble()} is enabled, this prevents non-owners
 * from removing super glue inside sublevels they don't own by cancelling the packet processing.</p>
 *
 * <p>Ownership is checked at the position of the glue entity being removed.
 * If the glue entity is no longer present, the packet's sound source position is checked instead.</p>
 */
@Mixin(value = SuperGlueRemovalPacket.class, remap = false)
public abstract class SuperGlueRemovalPacketMixin {

    @Shadow
    private int entityId;
    @Shadow
    private BlockPos soundSource;

    /**
     * Runs at HEAD so the removal is cancelled before the glue is touched.
     */
    @Inject(method = "handle", at = @At("HEAD"), cancellable = true)
    private void mdfix$guardSuperGlueRemove(ServerPlayer player, CallbackInfo ci) {
        if (!MDFixConfig.allowOnlyOwnerDisassemble()) return;
        if (player == null) return;

        // The glue entity is looked up in the player's own level; an id from another level
        // resolves to null.
        Entity entity = player.serverLevel().getEntity(this.entityId);
        // The entity's live block position is preferred; the sound source is used only when the
        // entity is gone.
        BlockPos checkPos = entity != null ? entity.blockPosition() : this.soundSource;
        // With neither position the removal is allowed unchecked.
        if (checkPos == null) return;

        // Cancelling drops the removal request entirely for a non-owner.
        if (!ShipOwnershipManager.canModifyAt(player, checkPos)) {
            ci.cancel();
        }
    }
}
