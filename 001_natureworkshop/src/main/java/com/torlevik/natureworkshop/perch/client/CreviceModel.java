/*
 * Replaces the crevice's baked geometry with a seeded scatter of hanging fragments painted with
 * the bottom face of the block above. getModelData records that block (stone when it is air) and a
 * seed from 0 to 7. getQuads turns those into a cache key and builds the quads only once per key
 * through make. The cache is shared by every crevice and is emptied by forget when models are
 * rebaked.
 */
package com.torlevik.natureworkshop.perch.client;

import com.torlevik.natureworkshop.perch.CreviceBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

import org.jetbrains.annotations.Nullable;

/** The model for a bat crevice in a ceiling. It hangs chunks from the top of the
 *  block under the host block's own bottom texture and tint, in one of eight
 *  layouts picked by position. */
public final class CreviceModel extends BakedModelWrapper<BakedModel> {

	public static final ModelProperty<BlockState> HOST = new ModelProperty<>();
	/**
	 * Holds only values from 0 to 7, because getModelData masks the position seed with 7.
	 */
	public static final ModelProperty<Integer> SEED = new ModelProperty<>();

	/**
	 * Put on fragment quads only when the host's bottom face is tinted; PerchClient's crevice
	 * colour handler answers only this index.
	 */
	public static final int HOST_TINT = 7200;

	/**
	 * Two crevices under the same host state with the same seed compare equal here and so share
	 * one quad list.
	 */
	private record Key(BlockState host, int seed) {}

	/**
	 * A concurrent map, because computeIfAbsent can be reached from chunk meshing threads at the
	 * same time.
	 */
	private static final Map<Key, List<BakedQuad>> MADE = new ConcurrentHashMap<>();

	public CreviceModel(final BakedModel placeholder) {
		super(placeholder);
	}

	/**
	 * Drops lists that hold sprites from an earlier atlas; PerchClient calls it on every model
	 * bake.
	 */
	static void forget() {
		MADE.clear();
	}

	@Override
	public ModelData getModelData(final BlockAndTintGetter level, final BlockPos pos,
			final BlockState state, final ModelData data) {
		final BlockState host = level.getBlockState(pos.above());
		// Air above falls back to stone so the fragments still get a real sprite.
		return data.derive()
				.with(HOST, host.isAir() ? Blocks.STONE.defaultBlockState() : host)
				.with(SEED, (int) (Mth.getSeed(pos) & 7L))
				.build();
	}

	@Override
	public ChunkRenderTypeSet getRenderTypes(final BlockState state, final RandomSource rand,
			final ModelData data) {
		return ChunkRenderTypeSet.of(RenderType.cutoutMipped());
	}

	@Override
	public TextureAtlasSprite getParticleIcon(final ModelData data) {
		final BlockState host = data.get(HOST);
		// Falls back to stone's bottom sprite when no host was recorded, just as getQuads does.
		return BranchModel.sprite(host == null ? Blocks.STONE.defaultBlockState() : host, Direction.DOWN);
	}

	@Override
	public List<BakedQuad> getQuads(@Nullable final BlockState state, @Nullable final Direction side,
			final RandomSource rand, final ModelData data, @Nullable final RenderType renderType) {
		if (state == null || !(state.getBlock() instanceof CreviceBlock)) {
			return super.getQuads(state, side, rand, data, renderType);
		}
		// Every quad comes back for the null side and none for a face, so no fragment is culled by
		// a neighbouring block.
		if (side != null) {
			return List.of();
		}
		final BlockState host = data.get(HOST);
		final Integer seed = data.get(SEED);
		return MADE.computeIfAbsent(new Key(host == null ? Blocks.STONE.defaultBlockState() : host,
				seed == null ? 0 : seed), CreviceModel::make);
	}

	/** A seeded scatter of fragments hanging from the ceiling. */
	private static List<BakedQuad> make(final Key key) {
		final List<BakedQuad> out = new ArrayList<>();
		final TextureAtlasSprite face = BranchModel.sprite(key.host(), Direction.DOWN);
		final int tint = BranchModel.tint(key.host(), Direction.DOWN) >= 0 ? HOST_TINT : -1;
		// A light grey shade over the fragments.
		final int chip = -3881788;

		// The generator depends only on the key's seed, so one key always yields the same layout;
		// that is what makes caching by key valid.
		final RandomSource r = RandomSource.create(9301L + key.seed() * 49297L);
		for (int i = 0; i < 12; i++) {
			// w and d are 1.5, 2.5 or 3.5 and h is 0.5, 1.0 or 1.5; x stays below 0.5 + (15 - w),
			// so x + w stays under 15.5, as with w = 3.5, where x < 12.
			final float w = 1.5F + r.nextInt(3), d = 1.5F + r.nextInt(3);
			final float h = 0.5F + r.nextInt(3) * 0.5F;
			final float x = 0.5F + r.nextFloat() * (15 - w);
			final float z = 0.5F + r.nextFloat() * (15 - d);
			// Each fragment hangs from y = 16 - h up to the block's top face.
			QuadKit.box(out, x, 16 - h, z, x + w, 16, z + d, face, tint, chip,
					null, Direction.UP);
			// Sometimes hang a smaller piece below a thicker fragment.
			if (h >= 1.0F && r.nextInt(3) == 0) {
				// The hanging piece is at least 0.75 wide: w = 1.5 gives 0.75 and w = 3.5 gives
				// 2.0. It is centred under its fragment and is one unit tall.
				final float s = Math.max(0.75F, w - 1.5F);
				QuadKit.box(out, x + (w - s) / 2, 16 - h - 1, z + (d - s) / 2,
						x + (w + s) / 2, 16 - h, z + (d + s) / 2,
						face, tint, chip, null, Direction.UP);
			}
		}
		// The copy is immutable, so one list can be handed to every crevice that shares the key.
		return List.copyOf(out);
	}
}
