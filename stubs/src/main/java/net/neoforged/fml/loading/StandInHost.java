// The stand-in host (no NeoForge counterpart): loads the mods once per JVM (ModLoader), then plays an integrated game
// per start(): a server level and player, their client mirror, and the player's actions, client half first.
package net.neoforged.fml.loading;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RenderItemInFrameEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class StandInHost {
	private static List<ModContainer> loaded;
	private static StandInHost current;
	public final Path gameDir;
	public final MinecraftServer server;
	public final ServerLevel level;
	public final ServerPlayer player;
	public final Minecraft client;

	private StandInHost(Path gameDir) {
		this.gameDir = gameDir;
		current = this;
		client = new Minecraft(gameDir.toFile());
		server = new MinecraftServer(gameDir);
		level = server.overworld();
		client.level = new ClientLevel(level);
		player = server.addPlayer(level);
		client.player = new LocalPlayer(client.level, player);
	}

	/**
	 * Starts a new game in gameDir. The mods are loaded once per JVM (their classes keep their registrations);
	 * every start makes a fresh world, client and player and rebinds the mods' configs to gameDir/config.
	 */
	public static synchronized StandInHost start(Path gameDir) {
		FMLPaths.root = gameDir.toAbsolutePath();
		StandInHost host = new StandInHost(gameDir.toAbsolutePath());
		if (loaded == null) loaded = ModLoader.load();
		else loaded.forEach(ModContainer::reloadConfigs);
		ModLoader.postAll(loaded, new RegisterClientExtensionsEvent());
		ModLoader.postAll(loaded, new RegisterColorHandlersEvent.Block(host.client.getBlockColors()));
		ModLoader.postAll(loaded, new EntityRenderersEvent.RegisterRenderers(host.client.getBlockEntityRenderDispatcher()));
		ModLoader.postAll(loaded, new ModelEvent.ModifyBakingResult(host.client.getBlockRenderer().bake()));
		return host;
	}

	/** The game started last. */
	public static StandInHost current() {
		if (current == null) throw new IllegalStateException("StandInHost.start was not called");
		return current;
	}

	/** Mod ids, in load order. */
	public List<String> mods() {
		List<String> ids = new ArrayList<>();
		loaded.forEach(m -> ids.add(m.getModId()));
		return ids;
	}

	public ClientLevel clientLevel() {
		return client.level;
	}

	public LocalPlayer localPlayer() {
		return client.player;
	}

	/** The client twin of a server entity (same id). */
	@SuppressWarnings("unchecked")
	public <E extends Entity> E twin(E serverEntity) {
		return (E) client.level.getEntity(serverEntity.getId());
	}

	/** Right click with the item in hand, in the air. */
	public InteractionResult useItem(InteractionHand hand) {
		return both((p, l) -> use(p, l, hand));
	}

	/** An action as the game runs it: the client half first, then the server half, whose answer it returns. */
	private <R> R both(BiFunction<Player, Level, R> action) {
		mirror();
		action.apply(client.player, client.level);
		R result = action.apply(player, level);
		mirror();
		return result;
	}

	private static InteractionResult use(Player p, Level l, InteractionHand hand) {
		ItemStack stack = p.getItemInHand(hand);
		if (stack.isEmpty()) return InteractionResult.PASS;
		InteractionResultHolder<ItemStack> r = stack.use(l, p, hand);
		if (r.getObject() != stack) p.setItemInHand(hand, r.getObject());
		return r.getResult();
	}

	/** Right click on a block's face, aimed at the face's centre. */
	public InteractionResult useItemOn(BlockPos pos, Direction face, InteractionHand hand) {
		Vec3 at = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
		BlockHitResult hit = new BlockHitResult(at, face, pos, false);
		return both((p, l) -> useOn(p, l, hand, hit));
	}

	private static InteractionResult useOn(Player p, Level l, InteractionHand hand, BlockHitResult hit) {
		var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(p, hand, hit));
		if (event.isCanceled()) return event.getCancellationResult();
		ItemStack stack = p.getItemInHand(hand);
		BlockState state = l.getBlockState(hit.getBlockPos());
		if (!(p.isShiftKeyDown() && !stack.isEmpty())) {
			ItemInteractionResult r = state.useItemOn(stack, l, p, hand, hit);
			if (r.consumesAction()) return r.result();
			if (r == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
				InteractionResult used = state.useWithoutItem(l, p, hit);
				if (used.consumesAction()) return used;
			}
		}
		return stack.isEmpty() ? InteractionResult.PASS : stack.useOn(new UseOnContext(p, hand, hit));
	}

	/** Right click on an entity (the server one); PlayerInteractEvent.EntityInteract may cancel it. */
	public InteractionResult interact(Entity target, InteractionHand hand) {
		return both((p, l) -> {
			Entity t = l == level ? target : twin(target);
			return t == null ? InteractionResult.PASS : interactOn(p, t, hand);
		});
	}

	private static InteractionResult interactOn(Player p, Entity target, InteractionHand hand) {
		var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, hand, target));
		if (event.isCanceled()) return event.getCancellationResult();
		InteractionResult r = target.interact(p, hand);
		if (r.consumesAction()) return r;
		ItemStack stack = p.getItemInHand(hand);
		return !stack.isEmpty() && target instanceof LivingEntity living
				? stack.interactLivingEntity(p, living, hand) : InteractionResult.PASS;
	}

	/** Breaks the block at pos with the main hand; the block may keep itself (onDestroyedByPlayer), survival players get its drops. */
	public boolean breakBlock(BlockPos pos) {
		return both((p, l) -> destroy(p, l, pos));
	}

	private static boolean destroy(Player p, Level l, BlockPos pos) {
		BlockState state = l.getBlockState(pos);
		var be = l.getBlockEntity(pos);
		if (state.isAir() || !state.getBlock().onDestroyedByPlayer(state, l, pos, p, true, l.getFluidState(pos))) return false;
		if (!l.isClientSide() && !p.getAbilities().instabuild) state.getBlock().playerDestroy(l, p, pos, state, be, p.getMainHandItem());
		return true;
	}

	/** Holds the use key for ticksHeld game ticks, then lets go: each player still using its item releases it. */
	public void releaseUsing(InteractionHand hand, int ticksHeld) {
		tick(ticksHeld);
		for (Player p : new Player[] {client.player, player})
			if (p.isUsingItem() && p.getUsedItemHand() == hand) p.releaseUsingItem();
		mirror();
	}

	/** The player leaves the game: PlayerLoggedOutEvent, then the player goes from the level. */
	public void logOut() {
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
		player.discard();
		mirror();
	}

	/** One client frame at the end of a tick: the world's drawing stages the mods hook, the framed items, then the block entities. */
	public void renderFrame() {
		Camera camera = new Camera(client.player.getEyePosition());
		for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values())
			NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), camera, ignoreFrozen -> 1f));
		MultiBufferSource.BufferSource buffers = client.renderBuffers().bufferSource();
		for (Entity e : client.level.getAllEntities())
			if (e instanceof ItemFrame frame && !frame.getItem().isEmpty()) { // uncancelled: the frame draws the item (nothing here)
				PoseStack pose = new PoseStack(); // turned an eighth per rotation step before the event, as the game's frame renderer does
				pose.mulPose(Axis.ZP.rotationDegrees(frame.getRotation() * 45f));
				NeoForge.EVENT_BUS.post(new RenderItemInFrameEvent(frame.getItem(), frame, pose, buffers,
						client.getEntityRenderDispatcher().getPackedLightCoords(frame, 1f)));
			}
		for (BlockEntity be : client.level.blockEntities()) { // each block entity with a renderer, placed from the camera, full light
			BlockEntityRenderer<BlockEntity> r = client.getBlockEntityRenderDispatcher().getRenderer(be);
			if (r == null) continue;
			PoseStack pose = new PoseStack();
			Vec3 c = camera.getPosition();
			pose.translate(be.getBlockPos().getX() - c.x, be.getBlockPos().getY() - c.y, be.getBlockPos().getZ() - c.z);
			r.render(be, 1f, pose, buffers, 0xF000F0, OverlayTexture.NO_OVERLAY);
		}
		buffers.endBatch();
	}

	public void tick(int n) {
		for (int i = 0; i < n; i++) tick();
	}

	/** One game tick: the server level (entities with tick events, players, block entities), then the client. */
	public void tick() {
		level.tickTime();
		for (Entity e : new ArrayList<>(level.getAllEntities())) {
			if (e.isRemoved()) continue;
			if (e instanceof Player p) {
				NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(p));
				p.tick();
				NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
			} else if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(e)).isCanceled()) {
				e.tick();
				NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(e));
			}
		}
		level.tickBlockEntities();
		level.randomTicks();
		mirror();
		NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(client.player));
		client.player.tick();
		NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(client.player));
		client.level.tickBlockEntities();
		client.tick();
	}

	/** Runs the server's queued work, then copies its state to the client twins: player inventory and flags, entity positions and data. */
	public void mirror() {
		server.runAllTasks();
		ClientLevel cl = client.level;
		for (Entity e : level.getAllEntities()) {
			Entity t = cl.getEntity(e.getId());
			if (t == null) {
				t = e instanceof ServerPlayer ? client.player : e.getType().create(cl);
				if (t == null) continue;
				t.setId(e.getId());
				t.setUUID(e.getUUID());
				cl.addEntity(t);
				// The twin appearing is when the player starts tracking the entity.
				if (e != player) NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, e));
			}
			t.moveTo(e.getX(), e.getY(), e.getZ(), e.getYRot(), e.getXRot());
			t.setDeltaMovement(e.getDeltaMovement());
			t.getEntityData().copyFrom(e.getEntityData());
			if (e instanceof LivingEntity l && t instanceof LivingEntity lt) // attributes are synced too
				for (Attribute a : Attributes.ALL) lt.getAttribute(a).setBaseValue(l.getAttribute(a).getBaseValue());
		}
		for (Entity t : new ArrayList<>(cl.getAllEntities()))
			if (level.getEntity(t.getId()) == null) t.discard();
		LocalPlayer local = client.player;
		for (int i = 0; i < player.getInventory().getContainerSize(); i++)
			local.getInventory().setItem(i, player.getInventory().getItem(i).copy());
		local.getInventory().selected = player.getInventory().selected;
		local.setShiftKeyDown(player.isShiftKeyDown());
		local.getAbilities().instabuild = player.getAbilities().instabuild;
		local.permissionLevel = player.permissionLevel; // the game tells the client its op level
	}
}
