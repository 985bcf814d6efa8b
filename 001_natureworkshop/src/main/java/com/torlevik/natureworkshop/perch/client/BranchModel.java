package com.torlevik.natureworkshop.perch.client;

import com.torlevik.natureworkshop.perch.BranchBlock;
import com.torlevik.natureworkshop.perch.PerchBlockEntity;
import com.torlevik.natureworkshop.perch.Perches;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

import org.jetbrains.annotations.Nullable;

/** The model for the bird perch branch. It reads the block entity at meshing time
 *  and hands the bark and leaves to the quads through model data. */
public final class BranchModel extends BakedModelWrapper<BakedModel> {

	public static final ModelProperty<BlockState> BARK = new ModelProperty<>();
	public static final ModelProperty<BlockState> LEAVES = new ModelProperty<>();

	/** Tint indices we hand to the model colour handler. -1 is none. */
	public static final int LEAF_TINT = 7100;
	/**
	 * The colour handler matches on these exact values and then asks the bark's or leaves' own
	 * model for its real tint index.
	 */
	public static final int BARK_SIDE_TINT = 7101;
	public static final int BARK_END_TINT = 7102;

	/** Cache key for built quads: the block state, its bark and its optional leaves. */
	private record Key(BlockState state, BlockState bark, @Nullable BlockState leaves) {
		/**
		 * Overrides the generated accessor only to mark it nullable. A null leaves means no
		 * clumps, and it takes part in equality like the other two fields.
		 */
		@Nullable
		public BlockState leaves() {
			return this.leaves;
		}
	}

	/**
	 * Holds one entry per distinct state, bark and leaves triple until forget() runs. It is
	 * concurrent because getQuads can be called from several meshing threads.
	 */
	private static final Map<Key, List<BakedQuad>> MADE = new ConcurrentHashMap<>();

	public BranchModel(final BakedModel placeholder) {
		super(placeholder);
	}

	/**
	 * Cached quads hold sprites from the atlas they were built with, so this must run on every
	 * rebake.
	 */
	static void forget() {
		MADE.clear();
	}

	@Override
	public ModelData getModelData(final BlockAndTintGetter level, final BlockPos pos,
			final BlockState state, final ModelData data) {
		final ModelData.Builder out = data.derive();
		// Without a perch block entity no BARK is set, and getQuads falls back to oak.
		if (level.getBlockEntity(pos) instanceof PerchBlockEntity be) {
			// An untold piece is guessed afresh every time model data is gathered.
			final BlockState[] look = be.told() ? new BlockState[] { be.bark(), be.leaves() }
					: guess(level, pos, state);
			out.with(BARK, look[0]);
			// Absent leaves are left unset rather than set to null, so getQuads reads them as no
			// leaves.
			if (look[1] != null) {
				out.with(LEAVES, look[1]);
			}
		}
		return out.build();
	}

	/** The bark and leaves we dress a piece in when it hasn't been told: from the
	 *  piece it grows from, then from any neighbouring piece, then from the block
	 *  it grows from, then falling back to oak. */
	static BlockState[] guess(final BlockAndTintGetter level, final BlockPos pos, final BlockState state) {
		// FACING points at the block this piece grows from.
		final BlockPos from = pos.relative(state.getValue(BranchBlock.FACING));
		if (level.getBlockEntity(from) instanceof PerchBlockEntity parent) {
			// Pieces marked forBats are never copied from.
			if (parent.told() && !parent.forBats()) {
				return new BlockState[] { parent.bark(), parent.leaves() };
			}
		}
		// Neighbours are tried in Direction order, and the first told one wins.
		for (final Direction d : Direction.values()) {
			if (level.getBlockEntity(pos.relative(d)) instanceof PerchBlockEntity near) {
				if (near.told() && !near.forBats()) {
					return new BlockState[] { near.bark(), near.leaves() };
				}
			}
		}
		final BlockState trunk = level.getBlockState(from);
		if (Perches.goodBark(trunk)) {
			// The default state drops properties such as log axis, so all orientations of one log
			// share a cache entry. The leaves may be null.
			return new BlockState[] { trunk.getBlock().defaultBlockState(), Perches.leavesFor(trunk) };
		}
		return new BlockState[] { Blocks.OAK_LOG.defaultBlockState(), null };
	}

	@Override
	public ChunkRenderTypeSet getRenderTypes(final BlockState state, final RandomSource rand,
			final ModelData data) {
		return ChunkRenderTypeSet.of(RenderType.cutoutMipped());
	}

	@Override
	public TextureAtlasSprite getParticleIcon(final ModelData data) {
		final BlockState bark = data.get(BARK);
		return sprite(bark == null ? Blocks.OAK_LOG.defaultBlockState() : bark, Direction.NORTH);
	}

	@Override
	public List<BakedQuad> getQuads(@Nullable final BlockState state, @Nullable final Direction side,
			final RandomSource rand, final ModelData data, @Nullable final RenderType renderType) {
		if (state == null || !(state.getBlock() instanceof BranchBlock)) {
			return super.getQuads(state, side, rand, data, renderType);
		}
		// All quads go in the unculled list, so the piece never culls against its neighbours.
		if (side != null) {
			return List.of();
		}
		final BlockState bark = data.get(BARK);
		// A missing bark becomes oak, the same fallback getParticleIcon uses.
		final Key key = new Key(state,
				bark == null ? Blocks.OAK_LOG.defaultBlockState() : bark, data.get(LEAVES));
		return MADE.computeIfAbsent(key, BranchModel::make);
	}

	/** The first quad on a face of a block's model is what we paint the piece with,
	 *  falling back to the particle sprite. */
	static TextureAtlasSprite sprite(final BlockState state, final Direction face) {
		final BakedModel model = Minecraft.getInstance().getBlockRenderer().getBlockModel(state);
		// A fixed seed makes models with random variants give the same quad every call.
		final List<BakedQuad> quads = model.getQuads(state, face, RandomSource.create(42L),
				ModelData.EMPTY, null);
		return quads.isEmpty() ? model.getParticleIcon(ModelData.EMPTY) : quads.get(0).getSprite();
	}

	static int tint(final BlockState state, final Direction face) {
		final BakedModel model = Minecraft.getInstance().getBlockRenderer().getBlockModel(state);
		final List<BakedQuad> quads = model.getQuads(state, face, RandomSource.create(42L),
				ModelData.EMPTY, null);
		return !quads.isEmpty() && quads.get(0).isTinted() ? quads.get(0).getTintIndex() : -1;
	}

	/** Assemble the piece: a core with an arm per joined side, barked all over,
	 *  with end grain capping the side it grows towards when no arm joins there. */
	private static List<BakedQuad> make(final Key key) {
		final List<BakedQuad> out = new ArrayList<>();
		final BlockState state = key.state();
		final TextureAtlasSprite bark = sprite(key.bark(), Direction.NORTH);
		final TextureAtlasSprite end = sprite(key.bark(), Direction.UP);
		// The source's tint index is swapped for our own so the colour handler can tell the bark
		// sides from the ends. An untinted bark stays at -1.
		final int side = tint(key.bark(), Direction.NORTH) >= 0 ? BARK_SIDE_TINT : -1;
		final int top = tint(key.bark(), Direction.UP) >= 0 ? BARK_END_TINT : -1;
		final Direction grows = state.getValue(BranchBlock.FACING);

		// Core bounds in sixteenths of a block: a 4-unit cube centred in the block.
		final float k0 = 6.0F, k1 = 10.0F;
		int reach = 0;
		final List<Direction> covered = new ArrayList<>();
		for (final Direction d : Direction.values()) {
			if (!BranchBlock.reaches(state, d)) {
				continue;
			}
			reach++;
			covered.add(d);
			final float[] b = arm(d, k0, k1, 0.0F);
			// The trailing directions are faces left out: the one at the block edge and the one
			// against the core.
			QuadKit.box(out, b[0], b[1], b[2], b[3], b[4], b[5], bark, side, -1, d.getAxis(),
					d, d.getOpposite());
			// End grain shows only on the growing side, and only while its arm property is off.
			if (d == grows && !state.getValue(BranchBlock.arm(d))) {
				out.add(QuadKit.face(d, b[0], b[1], b[2], b[3], b[4], b[5], end, top, -1, null));
			}
		}

		// With at most one joined side, add a short, thinner stub opposite the
		// growing side, capped with end grain.
		Direction tip = null;
		// Example: a NORTH stub is arm(NORTH, 6.5, 9.5, 2.5), which is 3 units thick and spans z
		// 2.5 to 6.
		if (reach <= 1) {
			tip = grows.getOpposite();
			final float[] b = arm(tip, k0 + 0.5F, k1 - 0.5F, 2.5F);
			QuadKit.box(out, b[0], b[1], b[2], b[3], b[4], b[5], bark, side, -1, tip.getAxis(),
					tip, tip.getOpposite());
			out.add(QuadKit.face(tip, b[0], b[1], b[2], b[3], b[4], b[5], end, top, -1, null));
		}

		// The core, trimmed by the sides we already draw so its quads don't coincide.
		QuadKit.box(out, k0, k0, k0, k1, k1, k1, bark, side, -1, grows.getAxis(),
				covered.toArray(new Direction[0]));

		if (key.leaves() != null) {
			leaves(out, key.leaves(), state, tip, grows);
		}
		// The list is cached and shared between calls, so it is made unmodifiable.
		return List.copyOf(out);
	}

	private static float[] arm(final Direction d, final float lo, final float hi, final float offset) {
		// Arms run from the core to the block edge, or for a stub, stop short of it by the offset.
		final float a = 10.0F, b = 16.0F - offset, c = 6.0F, e = offset;
		return switch (d) {
			case NORTH -> new float[] { lo, lo, e, hi, hi, c };
			case SOUTH -> new float[] { lo, lo, a, hi, hi, b };
			case WEST -> new float[] { e, lo, lo, c, hi, hi };
			case EAST -> new float[] { a, lo, lo, b, hi, hi };
			case DOWN -> new float[] { lo, e, lo, hi, c, hi };
			case UP -> new float[] { lo, a, lo, hi, b, hi };
		};
	}

	private static void leaves(final List<BakedQuad> out, final BlockState leaves, final BlockState state,
			@Nullable final Direction tip, final Direction grows) {
		final TextureAtlasSprite sprite = sprite(leaves, Direction.NORTH);
		final int tint = tint(leaves, Direction.NORTH) >= 0 ? LEAF_TINT : -1;

		// A small leaf clump at the stub's tip.
		if (tip != null) {
			final float[] c = { 8, 8, 8 };
			// Axis ordinals X, Y, Z index c. A NORTH tip puts the centre at z 3, so the 6-wide
			// clump spans z 0 to 6.
			c[tip.getAxis().ordinal()] = tip.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 13 : 3;
			QuadKit.box(out, c[0] - 3, c[1] - 2.5F, c[2] - 3, c[0] + 3, c[1] + 3.5F,
					c[2] + 3, sprite, tint, -1, null);
		}

		// One smaller clump on the first horizontal side without an arm or the stub.
		for (final Direction d : Direction.Plane.HORIZONTAL) {
			// Sides with an arm and the stub side are skipped; the break keeps it to one clump.
			if (BranchBlock.reaches(state, d) || d == tip) {
				continue;
			}
			final float[] c = { 8, 8.5F, 8 };
			// Example: an EAST clump centres at x 12 and spans x 10 to 14.
			c[d.getAxis().ordinal()] = d.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 12 : 4;
			QuadKit.box(out, c[0] - 2, c[1] - 2, c[2] - 2, c[0] + 2, c[1] + 2, c[2] + 2,
					sprite, tint, -1, null);
			break;
		}
	}
}
