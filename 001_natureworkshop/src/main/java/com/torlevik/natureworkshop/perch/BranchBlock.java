package com.torlevik.natureworkshop.perch;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A branch perch: a piece of log that hangs from the block it was placed against ({@link #FACING} points
 * that way) and grows an arm toward every adjoining branch. Its settings live in a {@link PerchBlockEntity}.
 */
public class BranchBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    public static final BooleanProperty UP = BlockStateProperties.UP;
    public static final BooleanProperty DOWN = BlockStateProperties.DOWN;

    /** The arm that points a given way, so the state can be read generically. */
    private static final BooleanProperty[] ARMS = new BooleanProperty[6];

    static {
        ARMS[Direction.NORTH.get3DDataValue()] = NORTH;
        ARMS[Direction.EAST.get3DDataValue()] = EAST;
        ARMS[Direction.SOUTH.get3DDataValue()] = SOUTH;
        ARMS[Direction.WEST.get3DDataValue()] = WEST;
        ARMS[Direction.UP.get3DDataValue()] = UP;
        ARMS[Direction.DOWN.get3DDataValue()] = DOWN;
    }

    public static final double SEAT = 5.0 / 8.0;
    public static final double KNOT = 2.0;
    public static final double ARM = 2.0;

    public BranchBlock(BlockBehaviour.Properties properties) {
        super(properties);
        BlockState s = stateDefinition.any()
                .setValue(FACING, Direction.DOWN);
        for (BooleanProperty arm : ARMS) s = s.setValue(arm, false);
        registerDefaultState(s);
    }

    public static BooleanProperty arm(Direction d) {
        return ARMS[d.get3DDataValue()];
    }

    /** Does the branch extend toward this face, either to what it hangs from or along a joined arm? */
    public static boolean reaches(BlockState state, Direction d) {
        return state.getValue(FACING) == d || state.getValue(arm(d));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, NORTH, EAST, SOUTH, WEST, UP, DOWN);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Clicking a face of a block puts FACING back toward that block, e.g. placing on top of a
        // block gives FACING DOWN.
        BlockState s = defaultBlockState().setValue(FACING, context.getClickedFace().getOpposite());
        return joined(s, context.getLevel(), context.getClickedPos());
    }

    /** Grow arms toward whatever branches are already beside this. */
    private static BlockState joined(BlockState s, BlockGetter level, BlockPos pos) {
        for (Direction d : Direction.values()) {
            // The FACING side never gets an arm flag, since reaches() already counts it;
            // updateShape keeps the same rule.
            s = s.setValue(arm(d), d != s.getValue(FACING)
                    && level.getBlockState(pos.relative(d)).getBlock() instanceof BranchBlock);
        }
        return s;
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Only air counts as losing support; any other block it points at holds it up.
        return !level.getBlockState(pos.relative(state.getValue(FACING))).isAir();
    }

    @Override
    public BlockState updateShape(BlockState state, Direction from, BlockState neighbour, LevelAccessor level,
                                  BlockPos pos, BlockPos neighbourPos) {
        // What it hangs from is gone: it is removed. What it touches has changed: it rejoins.
        if (from == state.getValue(FACING) && !state.canSurvive(level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        // When the support changes but still holds, the state is left as is, so the FACING arm
        // stays false.
        return from == state.getValue(FACING) ? state
                : state.setValue(arm(from), neighbour.getBlock() instanceof BranchBlock);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Settings are copied only on the server, and only if the block entity already exists.
        if (level.isClientSide || !(level.getBlockEntity(pos) instanceof PerchBlockEntity mine)) return;

        // Take the settings of the branch this one hangs from.
        BlockPos from = pos.relative(state.getValue(FACING));
        BlockState trunk = level.getBlockState(from);
        // A perch entity counts as a parent only under a BranchBlock, so other perch blocks are
        // passed over here.
        if (level.getBlockEntity(from) instanceof PerchBlockEntity parent && trunk.getBlock() instanceof BranchBlock) {
            mine.copyFrom(parent);
            return;
        }
        // Otherwise those of any adjoining branch.
        for (Direction d : Direction.values()) {
            // The first match in Direction.values() order wins. The FACING neighbour is tested
            // again here, but it already failed above.
            if (level.getBlockEntity(pos.relative(d)) instanceof PerchBlockEntity near
                    && level.getBlockState(pos.relative(d)).getBlock() instanceof BranchBlock) {
                mine.copyFrom(near);
                return;
            }
        }
        // Otherwise take bark and leaves from the block it was placed against.
        if (Perches.goodBark(trunk)) {
            mine.setBark(trunk.getBlock().defaultBlockState());
            mine.setLeaves(Perches.leavesFor(trunk));
        }
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The shape depends only on the state, so one is built per state and cached. The map is
        // concurrent, so computeIfAbsent may be called from more than one thread.
        return SHAPES.computeIfAbsent(state, BranchBlock::shapeOf);
    }

    /** The log, then an arm toward every thing it is joined to. */
    private static VoxelShape shapeOf(BlockState state) {
        // The core is a 4-pixel cube centred in the block.
        double lo = 6.0;
        double hi = 10.0;
        VoxelShape out = box(lo, lo, lo, hi, hi, hi);
        for (Direction d : Direction.values()) {
            // With near 0 each arm runs from the core all the way to the face.
            if (reaches(state, d)) out = Shapes.or(out, armBox(d, 6.0, 10.0, 0.0));
        }
        return out;
    }

    private static final Map<BlockState, VoxelShape> SHAPES = new ConcurrentHashMap<>();

    /** An arm running from the log's core (6..10) out to the face, stopping {@code near} short of it. */
    static VoxelShape armBox(Direction d, double lo, double hi, double near) {
        // For example, near 2 gives out 14: a NORTH arm spans z 2..6 and a SOUTH arm spans z
        // 10..14.
        double out = 16 - near;
        return switch (d) {
            case NORTH -> box(lo, lo, near, hi, hi, 6.0);
            case SOUTH -> box(lo, lo, 10.0, hi, hi, out);
            case WEST -> box(near, lo, lo, 6.0, hi, hi);
            case EAST -> box(10.0, lo, lo, out, hi, hi);
            case DOWN -> box(lo, near, lo, hi, 6.0, hi);
            case UP -> box(lo, 10.0, lo, hi, out, hi);
        };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        return PerchEvents.use(level, pos, player);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PerchBlockEntity(pos, state);
    }
}
