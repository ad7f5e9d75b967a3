// Stand-in for the game's sound list: only the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = new SoundEvent(ResourceLocation.withDefaultNamespace("entity.experience_orb.pickup"));
    public static final Holder<SoundEvent> NOTE_BLOCK_BASS = Holder.direct(new SoundEvent(ResourceLocation.withDefaultNamespace("block.note_block.bass")));

    private SoundEvents() {}
}
