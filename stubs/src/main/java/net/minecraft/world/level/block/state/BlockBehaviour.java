// Stand-in for Minecraft's BlockBehaviour: the overridable block behaviour with plain defaults, and its Properties.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /**
     * Blocks marked air get an empty shape here, whereas in Minecraft the default is always a full
     * cube and only the air block overrides it.
     */
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return properties.air ? Shapes.empty() : Shapes.block();
    }

    /**
     * The caller's context is passed on to getShape here, whereas the game's default asks for the
     * state's shape without the context.
     */
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return properties.hasCollision ? state.getShape(level, pos, ctx) : Shapes.empty();
    }

    /**
     * Chosen from the air flag here, whereas Minecraft's default is always MODEL and only the air
     * block returns INVISIBLE.
     */
    protected RenderShape getRenderShape(BlockState state) { return properties.air ? RenderShape.INVISIBLE : RenderShape.MODEL; }

    protected FluidState getFluidState(BlockState state) { return Fluids.EMPTY.defaultFluidState(); }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return true; }

    protected BlockState updateShape(BlockState state, Direction from, BlockState neighbour, LevelAccessor level,
                                     BlockPos pos, BlockPos neighbourPos) {
        return state;
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {}

    /** Drops the block entity when the block itself changes. */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {
        if (state.hasBlockEntity() && !state.is(next.getBlock())) level.removeBlockEntity(pos);
    }

    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moved) {}

    protected boolean isRandomlyTicking(BlockState state) { return properties.randomTicks; }

    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction dir) { return 0; }

    protected BlockState rotate(BlockState state, Rotation rotation) { return state; }

    protected BlockState mirror(BlockState state, Mirror mirror) { return state; }

    public static class Properties {
        boolean hasCollision = true, canOcclude = true, air, replaceable, randomTicks, ignitedByLava;
        float destroyTime, explosionResistance;
        MapColor mapColor = MapColor.NONE;
        SoundType soundType = SoundType.STONE;

        public static Properties of() { return new Properties(); }

        public Properties mapColor(MapColor color) { mapColor = color; return this; }

        public Properties strength(float strength) { destroyTime = strength; explosionResistance = strength; return this; }

        public Properties sound(SoundType sound) { soundType = sound; return this; }

        public Properties noOcclusion() { canOcclude = false; return this; }

        public Properties noCollission() { hasCollision = false; canOcclude = false; return this; }

        public Properties ignitedByLava() { ignitedByLava = true; return this; }

        public Properties air() { air = true; return this; }

        public Properties replaceable() { replaceable = true; return this; }

        public Properties randomTicks() { randomTicks = true; return this; }
    }
}
