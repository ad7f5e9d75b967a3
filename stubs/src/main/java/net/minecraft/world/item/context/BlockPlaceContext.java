// Stand-in for the game's block placing context: where a block would go and who places it.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext {
    private final Level level;
    private final Player player;
    private final ItemStack stack;
    private final BlockHitResult hit;

    public BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        this.level = level;
        this.player = player;
        this.stack = stack;
        this.hit = hit;
    }

    public Level getLevel() { return level; }
    public Player getPlayer() { return player; }
    public ItemStack getItemInHand() { return stack; }
    public Direction getClickedFace() { return hit.getDirection(); }

    /** The cell the new block goes into: beside the clicked block, on the face clicked. */
    public BlockPos getClickedPos() {
        // This is always the neighbouring cell, while the game uses the clicked block itself when
        // that block can be replaced.
        return hit.getBlockPos().relative(hit.getDirection());
    }

    public boolean canPlace() {
        return level.getBlockState(getClickedPos()).canBeReplaced();
    }
}
