// Stand-in for Minecraft's BlockPlaceContext: where a block goes (the clicked block if replaceable, else the one on the face).
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        relativePos = getHitResult().getBlockPos().relative(getHitResult().getDirection());
        replaceClicked = getLevel().getBlockState(getHitResult().getBlockPos()).canBeReplaced();
    }

    @Override
    public BlockPos getClickedPos() { return replaceClicked ? super.getClickedPos() : relativePos; }

    public boolean canPlace() { return replaceClicked || getLevel().getBlockState(getClickedPos()).canBeReplaced(); }
}
