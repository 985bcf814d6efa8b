// Stand-in for Minecraft's SugarCaneBlock: grows up to three tall on random ticks, asking the crop-growth hook first.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.neoforged.neoforge.event.EventHooks;

/**
 * canSurvive keeps the default true, so cane stays anywhere, unlike the game's, which needs water
 * beside its base and breaks otherwise.
 */
public class SugarCaneBlock extends Block {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_15;

    public SugarCaneBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!level.getBlockState(pos.above()).isAir()) return;
        int height = 1;
        while (level.getBlockState(pos.relative(Direction.DOWN, height)).is(this)) height++;
        if (height >= 3 || !EventHooks.canCropGrow(level, pos, state)) return;
        int age = state.getValue(AGE);
        if (age == 15) {
            level.setBlockAndUpdate(pos.above(), defaultBlockState());
            level.setBlock(pos, state.setValue(AGE, 0), Block.UPDATE_INVISIBLE);
        } else {
            level.setBlock(pos, state.setValue(AGE, age + 1), Block.UPDATE_INVISIBLE);
        }
    }
}
