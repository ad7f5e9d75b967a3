// Stand-in for the game's client interaction: a use on a block is sent to the server (recorded in
// sentUses) and predicted locally: a held block item places the block.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    /** Uses sent to the server, as its use-item-on packets. */
    public final List<BlockHitResult> sentUses = new ArrayList<>();

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hitResult) {
        sentUses.add(hitResult);
        // Skips the clicked block's own use, which the game tries before the item.
        if (!(player.getItemInHand(hand).getItem() instanceof BlockItem item)) return InteractionResult.PASS;
        BlockPlaceContext ctx = new BlockPlaceContext(minecraft.level, player, hand, player.getItemInHand(hand), hitResult);
        if (!ctx.canPlace()) return InteractionResult.FAIL;
        minecraft.level.setBlockAndUpdate(ctx.getClickedPos(), item.getBlock().defaultBlockState());
        return InteractionResult.SUCCESS;
    }
}
