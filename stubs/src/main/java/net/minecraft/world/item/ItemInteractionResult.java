// Stand-in for Minecraft's ItemInteractionResult: a block's answer to being used with an item.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;

public enum ItemInteractionResult {
    SUCCESS, CONSUME, PASS_TO_DEFAULT_BLOCK_INTERACTION, SKIP_DEFAULT_BLOCK_INTERACTION, FAIL;

    public static ItemInteractionResult sidedSuccess(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }

    public boolean consumesAction() {
        return result().consumesAction();
    }

    /**
     * Both PASS_TO_DEFAULT_BLOCK_INTERACTION and SKIP_DEFAULT_BLOCK_INTERACTION become PASS, so
     * neither consumes the action.
     */
    public InteractionResult result() {
        return switch (this) {
            case SUCCESS -> InteractionResult.SUCCESS;
            case CONSUME -> InteractionResult.CONSUME;
            case FAIL -> InteractionResult.FAIL;
            default -> InteractionResult.PASS;
        };
    }
}
