/*
 * Points the tree blueprint at saplings in a test host and checks the action-bar message, the
 * picker screen, growing and the ghost drawn in the world. set places blocks, point uses the
 * blueprint on a block's top face, and click aims at the picker in its own 240 by 254 layout and
 * then mirrors server state to the client. ghost renders one frame and reports whether anything
 * was drawn, and tooltip collects the blueprint's hover lines. BARE_SAPLING and the
 * runtime-registered BARE feature give a tree that places only air, for the case where no shape is
 * found.
 */
package com.torlevik.natureworkshop.tree;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.torlevik.natureworkshop.registry.NWItems;
import com.torlevik.natureworkshop.tree.client.TreeBlueprintScreen;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.features.TreeFeatures;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.neoforged.fml.loading.StandInHost;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The tree blueprint on the host: pointing it at saplings, the picker, growing, the ghost. */
class TreeBlueprintTest {
	/** A tree that grows only air, offered by a sapling beside oak. */
	static final ResourceKey<ConfiguredFeature<?, ?>> BARE = ResourceKey.create(Registries.CONFIGURED_FEATURE, ResourceLocation.fromNamespaceAndPath("test", "bare"));
	/**
	 * Registered when the class loads, into the game's block registry.
	 */
	static final Block BARE_SAPLING = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("test", "bare_sapling"),
			new SaplingBlock(new TreeGrower("bare", 1F, Optional.empty(), Optional.of(TreeFeatures.OAK), Optional.of(BARE)), BlockBehaviour.Properties.of()));
	/**
	 * Saplings are set at or near this spot, two blocks ahead of the player along z.
	 */
	static final BlockPos AT = new BlockPos(2, 64, 2);

	@TempDir
	Path dir;
	StandInHost host;

	@BeforeEach
	void start() {
		host = StandInHost.start(dir);
		host.player.moveTo(2.5, 64, 0.5, 0, 0); // eye level with the trunk, so its ghost covers the middle of the view
		host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(NWItems.TREE_BLUEPRINT.get()));
	}

	@Test
	void pointingAtASaplingOpensItsTreesAndShowsTheGhost() {
		set(Blocks.STONE, AT);
		point(AT);
		// A non-sapling block gets only a message.
		assertEquals("Use the blueprint on a sapling", bar());
		set(Blocks.DARK_OAK_SAPLING, AT, AT.east(), AT.south());
		// With three of the four dark oak saplings in place, pointing at one of them reports the
		// missing square.
		point(AT.east());
		assertEquals(Blocks.DARK_OAK_SAPLING.getName().getString() + " needs a square of four saplings", bar());
		// No picker opens while the square is incomplete.
		assertNull(host.client.screen);
		set(Blocks.DARK_OAK_SAPLING, AT.south().east());
		point(AT.south().east());
		assertEquals("Dark Oak, shape 1: fits", bar());
		assertTrue(render().contains("Dark Oak"));
		assertTrue(ghost());

		set(Blocks.OAK_SAPLING, AT);
		set(Blocks.STONE, AT.offset(0, 2, 0));
		point(AT);
		// The stone two above AT stands where the oak's shape needs a block, so one block is in
		// the way.
		assertEquals("Oak, shape 1: 1 blocks in the way", bar());
		assertTrue(render().containsAll(List.of("Oak", "Fancy Oak")));
		assertTrue(ghost());
	}

	@Test
	void useInTheAirReopensThePickerWhileTheSaplingStandsNearby() {
		set(Blocks.BIRCH_SAPLING, AT);
		host.useItem(InteractionHand.MAIN_HAND);
		// Using the blueprint in the air before any sapling was pointed at gives only this
		// message.
		assertEquals("Pick a sapling with the blueprint first", bar());
		point(AT);
		host.client.setScreen(null);
		host.useItem(InteractionHand.MAIN_HAND);
		assertTrue(render().contains("Birch"));

		host.client.setScreen(null);
		// z 70 is far from the sapling at z 2, so using the blueprint in the air does not reopen
		// the picker.
		host.player.moveTo(2.5, 64, 70, 0, 0);
		host.useItem(InteractionHand.MAIN_HAND);
		assertNull(host.client.screen);
		host.player.moveTo(2.5, 64, 0.5, 0, 0);
		set(Blocks.OAK_SAPLING, AT);
		// The picked sapling was replaced by oak, so the picker does not reopen.
		host.useItem(InteractionHand.MAIN_HAND);
		assertNull(host.client.screen);
	}

	@Test
	void thePickerDrawsThumbnailsAndChoosesTreeSeedAndTurn() {
		set(Blocks.OAK_SAPLING, AT);
		point(AT);
		TreeBlueprintScreen screen = (TreeBlueprintScreen) host.client.screen;
		// The first render asks for the thumbnails; the second render, with its own buffers, shows
		// that they were drawn.
		render(); // asks for the thumbnails
		MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
		List<String> texts = render(buffers);
		assertTrue(texts.containsAll(List.of("Oak", "Fancy Oak", "<  Shape 1  >", "<  Turned 0°  >", "Fits")), texts.toString());
		assertFalse(buffers.drawn.isEmpty());

		// These are picker-pixel positions: (120, 50) is the second tree, (200, 186) the shape's
		// forward arrow and (200, 202) the turn's forward arrow.
		click(120, 50); // the second tree
		assertEquals("Fancy Oak, shape 1: fits", bar());
		click(200, 186); // next shape
		click(200, 202); // turn a quarter
		assertSame(screen, host.client.screen);
		assertTrue(render().containsAll(List.of("<  Shape 2  >", "<  Turned 90°  >")));
		set(Blocks.STONE, AT.above());
		// The stone above AT now blocks the unturned shape, so turning back to 0° shows one block
		// in the way.
		click(40, 202); // and back
		assertTrue(render().containsAll(List.of("<  Turned 0°  >", "1 blocks in the way")));
	}

	@Test
	void growingTakesOneBoneMealAndPlantsTheUnblockedBlocks() {
		// Two bone meal in slot 5, so the check after growing can see that exactly one was used.
		host.player.getInventory().setItem(5, new ItemStack(Items.BONE_MEAL, 2));
		set(Blocks.SPRUCE_SAPLING, AT, AT.east(), AT.south(), AT.south().east());
		set(Blocks.STONE, AT.offset(0, 3, 0));
		point(AT);
		// (120, 234) is the grow button in picker pixels.
		click(120, 234);
		assertNull(host.client.screen);
		assertEquals("Mega Spruce has grown", bar());
		assertEquals(1, host.player.getInventory().getItem(5).getCount());
		// Logs stand at the four base positions and at height 4 above the stone at height 3, so
		// only the blocked position is skipped.
		for (BlockPos p : List.of(AT, AT.east(), AT.south(), AT.south().east(), AT.offset(0, 4, 0)))
			assertSame(Blocks.SPRUCE_LOG, host.level.getBlockState(p).getBlock());
		assertSame(Blocks.STONE, host.level.getBlockState(AT.offset(0, 3, 0)).getBlock());
		assertFalse(ghost());
		assertFalse(tooltip(host.player.getMainHandItem()).contains("Showing"));

		// In creative the birch grows and the bone meal count stays at 1.
		host.player.getAbilities().instabuild = true;
		set(Blocks.BIRCH_SAPLING, AT.offset(-3, 0, 0));
		point(AT.offset(-3, 0, 0));
		click(120, 234);
		assertSame(Blocks.BIRCH_LOG, host.level.getBlockState(AT.offset(-3, 0, 0)).getBlock());
		assertEquals(1, host.player.getInventory().getItem(5).getCount());
	}

	@Test
	void growingWithoutBoneMealInSurvivalChangesNothing() {
		set(Blocks.OAK_SAPLING, AT);
		point(AT);
		click(120, 234);
		assertEquals("Growing it takes bone meal", bar());
		assertSame(Blocks.OAK_SAPLING, host.level.getBlockState(AT).getBlock());
		assertTrue(host.level.getBlockState(AT.above()).isAir());
		assertTrue(ghost());
	}

	@Test
	void theGhostShowsWhileHeldAndGoesForATreeThatGrowsNothingAndTheTooltipNamesTheTree() {
		// BARE is registered into the level's own feature registry at run time, with air for both
		// trunk and leaves, so its tree has no shape.
		Registry.register(host.level.registryAccess().registryOrThrow(Registries.CONFIGURED_FEATURE), BARE.location(), new ConfiguredFeature<>(Feature.TREE,
				new TreeConfiguration(Blocks.AIR.defaultBlockState(), Blocks.AIR.defaultBlockState(), 4, 0, 2, false)));
		set(BARE_SAPLING, AT);
		point(AT);
		assertEquals("No shape found for Bare", bar());
		// The second entry is oak, which has a shape, so the ghost appears.
		click(120, 50); // oak
		assertTrue(ghost());
		ItemStack stack = host.player.getMainHandItem();
		assertEquals("[Showing: Oak, shape 1, Use on a sapling to preview the trees it can grow]", tooltip(stack));
		host.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
		assertFalse(ghost());
		host.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
		assertTrue(ghost());
		// The first entry is Bare, which has no shape, so the ghost goes.
		click(40, 50); // bare again
		assertFalse(ghost());
	}

	private void set(Block block, BlockPos... at) {
		for (BlockPos p : at) host.level.setBlock(p, block.defaultBlockState(), Block.UPDATE_ALL);
	}

	private void point(BlockPos at) {
		host.useItemOn(at, Direction.UP, InteractionHand.MAIN_HAND);
	}

	private String bar() {
		// This throws if no action-bar message has been sent yet, so it is only called after an
		// action that reports one.
		return host.player.lastActionBar.getString();
	}

	private List<String> render() {
		return render(new MultiBufferSource.BufferSource());
	}

	private List<String> render(MultiBufferSource.BufferSource buffers) {
		GuiGraphics g = new GuiGraphics(host.client, buffers);
		host.client.screen.render(g, 0, 0, 0F);
		return g.texts;
	}

	/** A click at (x, y) in the picker's own pixels (240 by 254, fitted to the window). */
	private void click(double x, double y) {
		Screen s = host.client.screen;
		// The picker is scaled down to fit the window with a margin of 8, never scaled up, and
		// centred. For a 320 by 240 window, k = min(1, 1.3, 0.913) = 0.913, giving an origin of
		// (50, 4).
		float k = Math.min(1F, Math.min((s.width - 8F) / 240, (s.height - 8F) / 254));
		s.mouseClicked(Math.round((s.width - 240 * k) / 2F) + x * k, Math.round((s.height - 254 * k) / 2F) + y * k, 0);
		// Mirroring after the click lets the checks that follow see the server's answer on the
		// client.
		host.mirror();
	}

	/** Whether a frame draws anything into the main view. */
	private boolean ghost() {
		host.mirror();
		RenderTarget t = host.client.getMainRenderTarget();
		// The target is cleared first, so that only what this frame draws can leave a non-zero
		// pixel.
		t.clear(false);
		host.renderFrame();
		for (int y = 0; y < t.height; y++)
			for (int x = 0; x < t.width; x++)
				if (t.pixel(x, y) != 0) return true;
		return false;
	}

	private static String tooltip(ItemStack stack) {
		List<Component> lines = new ArrayList<>();
		stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
		// A list's toString joins the lines as "[a, b]", which is the form the tooltip check
		// compares against.
		return lines.stream().map(Component::getString).toList().toString();
	}
}
