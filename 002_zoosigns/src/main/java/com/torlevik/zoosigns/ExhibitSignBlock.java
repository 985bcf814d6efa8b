/*
 * A sign block whose state holds a horizontal facing plus standing and hanging flags, all picked
 * at placement from the clicked face. Its picture and layout live in ExhibitSignBlockEntity, which
 * setPlacedBy fills on the server from the item's data; for standing signs, getShape reads the
 * entity's stand and width. Outline shapes are built once per facing into arrays indexed by the
 * direction's 2D value. The ENTITYBLOCK_ANIMATED render shape means there is no block model, so
 * drawing falls to the block entity's renderer.
 */
package com.torlevik.zoosigns;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A photo sign: standing, mounted on a wall, or hung from a ceiling. The
 * block only carries the shape — the photo itself is the block
 * entity's data, drawn by the renderer.
 */
public class ExhibitSignBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final BooleanProperty STANDING = BooleanProperty.create("standing");
    public static final BooleanProperty HANGING = BooleanProperty.create("hanging");

    // Wall boards: a thin slab against the wall behind the sign (the
    // direction is the board's outward normal).
    private static final VoxelShape[] WALL = new VoxelShape[4];
    /**
     * Standing boards fill the upper half, resting on top of the eight-high POST.
     */
    private static final VoxelShape[] STAND = new VoxelShape[4];
    /**
     * Hanging boards run from the floor up to 13, leaving a gap below the block above.
     */
    private static final VoxelShape[] HUNG = new VoxelShape[4];
    private static final VoxelShape[] LECTERN = new VoxelShape[4];
    /**
     * A post 1.5 wide at the centre, from the floor to half height.
     */
    private static final VoxelShape POST = Block.box(7.25, 0.0, 7.25, 8.75, 8.0, 8.75);

    static {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // The 2D value runs from 0 to 3, and getShape uses the same index to read these
            // arrays.
            int i = d.get2DDataValue();
            WALL[i] = switch (d) {
                // Facing NORTH puts the slab at z 14.5 to 16, the south edge, against the wall
                // behind a board that faces north.
                case NORTH -> Block.box(0, 0, 14.5, 16, 16, 16);
                case SOUTH -> Block.box(0, 0, 0, 16, 16, 1.5);
                case WEST -> Block.box(14.5, 0, 0, 16, 16, 16);
                default -> Block.box(0, 0, 0, 1.5, 16, 16);
            };
            // The board turned to read front-on along the facing axis.
            STAND[i] = d.getAxis() == Direction.Axis.Z
                    ? Block.box(0, 8, 7.25, 16, 16, 8.75)
                    : Block.box(7.25, 8, 0, 8.75, 16, 16);
            HUNG[i] = d.getAxis() == Direction.Axis.Z
                    ? Block.box(0, 0, 7.25, 16, 13, 8.75)
                    : Block.box(7.25, 0, 0, 8.75, 13, 16);
            // The lectern's reading top.
            LECTERN[i] = d.getAxis() == Direction.Axis.Z
                    ? Block.box(0, 10, 3, 16, 15, 13)
                    : Block.box(3, 10, 0, 13, 15, 16);
        }
    }

    public ExhibitSignBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default, with neither flag set, is a wall sign.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
                .setValue(STANDING, false).setValue(HANGING, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, STANDING, HANGING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction clicked = context.getClickedFace();
        // A side click makes FACING the clicked face, pointing out from the wall; HANGING stays
        // false from the default state.
        if (clicked.getAxis().isHorizontal()) {
            // Mounted on the wall, facing out from it
            return defaultBlockState().setValue(FACING, clicked).setValue(STANDING, false);
        }
        // Ceiling or floor: turns to face the player.
        BlockState state = defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite());
        // Clicking the underside of a block (DOWN) hangs the sign; clicking a top face stands it,
        // turned opposite to the player's look so its front faces them.
        return clicked == Direction.DOWN
                ? state.setValue(HANGING, true)
                : state.setValue(STANDING, true);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Server only: the block entity takes its picture and layout from the stack's data.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof ExhibitSignBlockEntity sign) {
            sign.fromItem(Zoo.data(stack));
        }
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        int i = state.getValue(FACING).get2DDataValue();
        // Hanging is checked first; placement never sets both flags.
        if (state.getValue(HANGING)) {
            return HUNG[i];
        }
        if (!state.getValue(STANDING)) {
            return WALL[i];
        }
        // With no sign entity found, the shape falls back to the narrow board on its post.
        ExhibitSignBlockEntity sign = level.getBlockEntity(pos) instanceof ExhibitSignBlockEntity s ? s : null;
        // Stand 1 is the lectern
        if (sign != null && sign.stand() == 1) {
            return Shapes.or(LECTERN[i], POST);
        }
        // A one-wide board sits on the post
        boolean narrow = sign == null || sign.width() == 1;
        // Any width other than 1 returns the board alone, without the post.
        return narrow ? Shapes.or(STAND[i], POST) : STAND[i];
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        // Only FACING turns; the standing and hanging flags are kept.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror is turned into a rotation of the current facing and applied through rotate.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ExhibitSignBlockEntity(pos, state);
    }
}
