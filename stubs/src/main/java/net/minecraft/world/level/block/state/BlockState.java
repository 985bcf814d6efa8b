// Stand-in for Minecraft's BlockState: a block with real property values; behaviour is asked of the block.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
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
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    /** Every state made so far; the index is the state's id (Block.getId / stateById). */
    public static final List<BlockState> BY_ID = new CopyOnWriteArrayList<>();

    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
        // A state gets its id when first made, so ids follow the order of first use, unlike the
        // game, which numbers every state of every block at registration.
        BY_ID.add(this);
    }

    public Block getBlock() { return owner; }

    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        return (T) v;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException(value + " is not a value of " + property);
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return owner.getStateDefinition().state(next);
    }

    public boolean is(Block block) { return owner == block; }

    public boolean is(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.wrapAsHolder(owner).is(tag); }

    public boolean isAir() { return owner.properties.air; }

    public boolean canBeReplaced() { return owner.properties.replaceable; }

    public boolean isRandomlyTicking() { return owner.isRandomlyTicking(this); }

    public boolean hasBlockEntity() { return owner instanceof EntityBlock; }

    public FluidState getFluidState() { return owner.getFluidState(this); }

    public RenderShape getRenderShape() { return owner.getRenderShape(this); }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return getShape(level, pos, CollisionContext.empty()); }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.getShape(this, level, pos, ctx); }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return owner.getCollisionShape(this, level, pos, CollisionContext.empty()); }

    public boolean isSolidRender(BlockGetter level, BlockPos pos) {
        return owner.properties.canOcclude && Block.isShapeFullBlock(getShape(level, pos));
    }

    /** Whether this block's face on that side is whole, so something can rest on it. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction side) { return getCollisionShape(level, pos).coversFace(side); }

    public boolean canSurvive(LevelReader level, BlockPos pos) { return owner.canSurvive(this, level, pos); }

    public BlockState updateShape(Direction from, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        return owner.updateShape(this, from, neighbour, level, pos, neighbourPos);
    }

    public void onPlace(Level level, BlockPos pos, BlockState old, boolean moved) { owner.onPlace(this, level, pos, old, moved); }

    public void onRemove(Level level, BlockPos pos, BlockState next, boolean moved) { owner.onRemove(this, level, pos, next, moved); }

    public void handleNeighborChanged(Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moved) {
        owner.neighborChanged(this, level, pos, from, fromPos, moved);
    }

    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) { owner.randomTick(this, level, pos, random); }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public int getSignal(BlockGetter level, BlockPos pos, Direction dir) { return owner.getSignal(this, level, pos, dir); }

    public BlockState rotate(Rotation rotation) { return owner.rotate(this, rotation); }


    @Override
    public String toString() {
        String props = values.entrySet().stream().map(e -> e.getKey().getName() + "=" + name(e.getKey(), e.getValue()))
                .collect(Collectors.joining(","));
        return "Block{" + BuiltInRegistries.BLOCK.getKey(owner) + "}" + (props.isEmpty() ? "" : "[" + props + "]");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> p, Comparable<?> v) { return p.getName((T) v); }
}
