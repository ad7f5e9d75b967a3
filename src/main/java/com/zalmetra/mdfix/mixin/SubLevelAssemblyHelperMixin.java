/*
 * Runs after each sublevel assembly returns and records the assembling player as owner of the new
 * sublevel. The owner's UUID and name come from ShipOwnershipManager's current-assembler holders.
 * The owner is registered with the manager along with the sublevel id, dimension and broken
 * position. The same owner is then written into the sublevel's user-data NBT.
 */
package com.zalmetra.mdfix.mixin;

import com.zalmetra.mdfix.util.ShipOwnershipManager;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Registers the player responsible for each sublevel assembly as the owner
 * of the resulting ship.
 */
@Mixin(value = SubLevelAssemblyHelper.class, remap = false)
public abstract class SubLevelAssemblyHelperMixin {

    /**
     * The RETURN injection sees the finished result through cir and neither changes nor cancels
     * it.
     */
    @Inject(
            method = "assembleBlocks",
            at = @At("RETURN")
    )
    private static void mdfix$onSubLevelAssembled(
            ServerLevel level,
            BlockPos brokenPos,
            Iterable<BlockPos> blocks,
            BoundingBox3ic bounds,
            CallbackInfoReturnable<ServerSubLevel> cir
    ) {
        ServerSubLevel subLevel = cir.getReturnValue();
        // A null result means no sublevel was produced, so there is nothing to own.
        if (subLevel == null) return;

        UUID ownerUUID = ShipOwnershipManager.CURRENT_ASSEMBLER_PLAYER.get();
        if (ownerUUID == null) return; // no player context

        // The name may be null. It is still passed to registerShip but is only written to NBT when
        // present.
        String ownerName = ShipOwnershipManager.CURRENT_ASSEMBLER_PLAYER_NAME.get();
        ShipOwnershipManager.registerShip(
                ownerUUID,
                ownerName,
                subLevel.getUniqueId(),
                level.dimension().location().toString(),
                brokenPos);

        // Persist ownership in sub-level NBT
        var tag = subLevel.getUserDataTag();
        // A missing user-data tag is created and attached before writing, so the keys below go
        // into the tag just attached.
        if (tag == null) {
            tag = new CompoundTag();
            subLevel.setUserDataTag(tag);
        }
        // MDOwnerUUID and MDOwnerName are the keys under which ownership is stored in the sublevel
        // NBT.
        tag.putUUID("MDOwnerUUID", ownerUUID);
        if (ownerName != null) tag.putString("MDOwnerName", ownerName);
    }
}
