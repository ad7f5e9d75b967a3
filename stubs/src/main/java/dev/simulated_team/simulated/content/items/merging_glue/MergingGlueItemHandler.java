// Stand-in for the aeronautics mod's client merging glue tool: two clicks pick the blocks to link.
package dev.simulated_team.simulated.content.items.merging_glue;

import dev.simulated_team.simulated.network.packets.PlaceMergingGluePacket;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class MergingGlueItemHandler {
    public BlockPos firstPos;
    public Direction firstFace;
    /** The link the second click would send to the server. */
    public PlaceMergingGluePacket lastLink;

    public void reset(boolean sneakDeselect) {
        firstPos = null;
        firstFace = null;
    }

    /** First click on a block remembers it; the second makes the link and starts over. */
    public boolean onItemUseBlock(Level level, Player player, ItemStack stack, InteractionHand hand) {
        if (!(Minecraft.getInstance().hitResult instanceof BlockHitResult target) || target.getType() == HitResult.Type.MISS) {
            return false;
        }
        if (firstPos == null) {
            firstPos = target.getBlockPos();
            firstFace = target.getDirection();
            return true;
        }
        lastLink = new PlaceMergingGluePacket(firstPos, firstFace, target.getBlockPos(), target.getDirection());
        reset(false);
        return true;
    }
}
