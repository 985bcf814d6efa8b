// Stand-in for NeoForge's PlayerInteractEvent: a player's right click on an entity or a block, cancellable with a result.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerInteractEvent extends PlayerEvent implements ICancellableEvent {
	private final InteractionHand hand;
	private final BlockPos pos;
	private InteractionResult result = InteractionResult.PASS;

	protected PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos) {
		super(player);
		this.hand = hand;
		this.pos = pos;
	}

	public InteractionHand getHand() {
		return hand;
	}

	public BlockPos getPos() {
		return pos;
	}

	public ItemStack getItemStack() {
		return getEntity().getItemInHand(hand);
	}

	public Level getLevel() {
		return getEntity().level();
	}

	public InteractionResult getCancellationResult() {
		return result;
	}

	public void setCancellationResult(InteractionResult result) {
		this.result = result;
	}

	public static class EntityInteract extends PlayerInteractEvent {
		private final Entity target;

		public EntityInteract(Player player, InteractionHand hand, Entity target) {
			super(player, hand, target.blockPosition());
			this.target = target;
		}

		public Entity getTarget() {
			return target;
		}
	}

	/**
	 * Only the hit's block position is kept, unlike NeoForge's event, which also gives the hit
	 * result, the face, and separate use-block and use-item results.
	 */
	public static class RightClickBlock extends PlayerInteractEvent {
		public RightClickBlock(Player player, InteractionHand hand, BlockHitResult hit) {
			super(player, hand, hit.getBlockPos());
		}
	}
}
