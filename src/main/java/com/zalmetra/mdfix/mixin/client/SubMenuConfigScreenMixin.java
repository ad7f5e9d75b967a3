/*
 * When a Catnip config submenu finishes saving and the open config screen belongs to mod id
 * "mdfix", sends the five current MDFix config values to the server in one SyncMDFixConfigPayload.
 */
package com.zalmetra.mdfix.mixin.client;

import com.zalmetra.mdfix.config.MDFixConfig;
import com.zalmetra.mdfix.network.SyncMDFixConfigPayload;

import net.createmod.catnip.config.ui.ConfigScreen;
import net.createmod.catnip.config.ui.SubMenuConfigScreen;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SubMenuConfigScreen.class, remap = false)
public abstract class SubMenuConfigScreenMixin {

    @Inject(method = "saveChanges", at = @At("TAIL"))
    private void mdfix$syncConfigToServer(CallbackInfo ci) {
        // ConfigScreen.modID is a static field read from the config screen class. Putting the
        // literal first keeps a null id from throwing.
        if ("mdfix".equals(ConfigScreen.modID)) {
            Minecraft mc = Minecraft.getInstance();
            // Without a server connection, for example outside a world, nothing is sent.
            if (mc.getConnection() != null) {
                // At TAIL the save has finished, so the getters return the values just saved.
                // Their order must match the payload's constructor parameters.
                PacketDistributor.sendToServer(new SyncMDFixConfigPayload(
                        MDFixConfig.getMaxBlocksPerShip(),
                        MDFixConfig.getMaxShipsPerPlayer(),
                        MDFixConfig.allowOnlyOwnerDisassemble(),
                        MDFixConfig.fixPropellerLaunchGlitch(),
                        MDFixConfig.getPropellerGraceTicks()
                ));
            }
        }
    }
}
