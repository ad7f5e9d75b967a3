/*
 * Replaces the int literal 5 in Gui.renderTitle with -20.
 */
package com.zalmetra.mdfix.mixin.client;

import net.minecraft.client.gui.Gui;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(Gui.class)
public abstract class GuiMixin {

    /**
     * No ordinal is given, so every int literal 5 in renderTitle is replaced, not only the first
     * one.
     */
    @ModifyConstant(method = "renderTitle", constant = @Constant(intValue = 5))
    private int mdfix$shiftSubtitleUp(int verticalOffset) {
        return -20;
    }
}
