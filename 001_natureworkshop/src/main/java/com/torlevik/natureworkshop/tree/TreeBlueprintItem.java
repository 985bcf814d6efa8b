/*
 * Lets a player point this item at a sapling, preview one of the trees it can grow as an outline,
 * and then grow that tree for bone meal. Clicking a sapling (useOn) checks it through
 * SaplingTrees, stores the sapling id, base position, tree, seed and turn in the stack's data, and
 * calls preview. Preview grows the shape with TreeShapes, turns it, tests it for collisions and
 * sends Styles and TreeShape messages. Using the item without a block target (use) reopens the
 * picker from the stored data, and the picker answers through TreePackets, which call choose and
 * grow. The stack's data is the only state shared between calls, and each later step re-checks it
 * through current.
 */
package com.torlevik.natureworkshop.tree;

import com.torlevik.natureworkshop.zoo.Zoo;
import com.torlevik.zoosigns.Notices;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Tree Blueprint: right-click a sapling to preview the trees it can grow
 * and pick one.
 *
 * <p>Nothing is placed until the chosen tree is grown. The blueprint
 * remembers the sapling, the tree, its seed and its turn, so the same
 * tree is shown again on the next click at the same sapling.
 */
public class TreeBlueprintItem extends Item {
    public TreeBlueprintItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Clicking a block points the blueprint at that sapling and shows either the remembered tree
     * or the sapling's first tree.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // With no player there is nobody to show a preview to, so the click is passed on.
        if (player == null) {
            return InteractionResult.PASS;
        }
        // A player that is not a ServerPlayer, as on the client, only reports success; the server
        // side of the same click does the work and sends the results back.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }

        ItemStack stack = context.getItemInHand();
        BlockPos clicked = context.getClickedPos();
        // A null result gets the not_sapling message and no preview.
        SaplingTrees.Styles styles = SaplingTrees.of(serverPlayer.serverLevel(), clicked);
        if (styles == null) {
            Notices.tell(player, Component.translatable(
                    "message.natureworkshop.tree_blueprint.not_sapling"), true);
            return InteractionResult.CONSUME;
        }
        // When needsSquare is set no tree is previewed; the player gets the square message naming
        // the sapling instead.
        if (styles.needsSquare()) {
            Notices.tell(player, Component.translatable(
                    "message.natureworkshop.tree_blueprint.square",
                    styles.sapling().getName()), true);
            return InteractionResult.CONSUME;
        }

        // keep browsing the same sapling, start fresh with a new one
        CompoundTag data = Zoo.data(stack);
        ResourceLocation tree = ResourceLocation.tryParse(data.getString("Tree"));
        long seed = data.getLong("Seed");
        int turn = data.getInt("Turn");
        // The click counts as the same sapling only if both the stored base position and the
        // stored sapling block id match. A different position, a replaced sapling, a fresh
        // blueprint, or a stored tree this sapling no longer offers starts over with the first
        // tree, seed 0 and turn 0.
        boolean same = styles.base().equals(base(data))
                && BuiltInRegistries.BLOCK.getKey(styles.sapling()).toString()
                        .equals(data.getString("Sapling"));
        if (!same || tree == null || !styles.trees().contains(tree)) {
            tree = styles.trees().get(0);
            seed = 0;
            turn = 0;
        }

        // Storing before previewing makes this sapling the current one for later Choose, Grow and
        // use calls; open=true asks the client to show the picker.
        remember(stack, styles, tree, seed, turn);
        preview(serverPlayer, styles, tree, seed, turn, true);
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player instanceof ServerPlayer serverPlayer) {
            open(serverPlayer, stack);
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    /** Right-click doubles as "open the picker" for a blueprint already pointed at a sapling. */
    private static void open(ServerPlayer player, ItemStack stack) {
        CompoundTag data = Zoo.data(stack);
        SaplingTrees.Styles styles = current(player, data);
        if (styles == null) {
            Notices.tell(player, Component.translatable(
                    "message.natureworkshop.tree_blueprint.first"), true);
            return;
        }
        ResourceLocation tree = chosen(styles, data);
        // Only the picker data is sent, with the turn masked to 0..3 and open set so the screen
        // opens; no outline is regrown here.
        TreePackets.send(player, new TreePackets.Styles(
                BuiltInRegistries.BLOCK.getKey(styles.sapling()),
                styles.base(), styles.mega(), styles.trees(), tree,
                data.getLong("Seed"), data.getInt("Turn") & 3, true));
    }

    /** The sapling this blueprint points at, if it is still the same, nearby block. */
    @Nullable
    private static SaplingTrees.Styles current(ServerPlayer player, CompoundTag data) {
        BlockPos base = base(data);
        // Distance is taken from the base's block centre in X and Z; 64 * 64 = 4096 is a squared
        // distance, so a player more than 64 blocks away no longer counts as near.
        if (base == null
                || player.distanceToSqr(base.getX() + 0.5, base.getY(), base.getZ() + 0.5) > 64 * 64) {
            return null;
        }
        SaplingTrees.Styles styles = SaplingTrees.of(player.serverLevel(), base);
        if (styles == null || styles.needsSquare() || styles.trees().isEmpty()) {
            return null;
        }
        // Comparing block ids catches a sapling that was broken and replaced by another kind at
        // the same spot.
        if (!BuiltInRegistries.BLOCK.getKey(styles.sapling()).toString()
                .equals(data.getString("Sapling"))) {
            return null;
        }
        return styles;
    }

    /** The remembered tree while it is still among the sapling's trees, else the first one. */
    private static ResourceLocation chosen(SaplingTrees.Styles styles, CompoundTag data) {
        ResourceLocation tree = ResourceLocation.tryParse(data.getString("Tree"));
        // Callers reach this only after current has rejected an empty tree list, so get(0) has an
        // entry to return.
        return tree != null && styles.trees().contains(tree) ? tree : styles.trees().get(0);
    }

    /**
     * Base is stored packed with BlockPos.asLong; a missing key, as after a successful grow, gives
     * null.
     */
    @Nullable
    static BlockPos base(CompoundTag data) {
        return data.contains("Base") ? BlockPos.of(data.getLong("Base")) : null;
    }

    /**
     * Writes all five keys together and saves them back to the stack.
     */
    private static void remember(ItemStack stack, SaplingTrees.Styles styles,
            ResourceLocation tree, long seed, int turn) {
        CompoundTag data = Zoo.data(stack);
        data.putString("Sapling", BuiltInRegistries.BLOCK.getKey(styles.sapling()).toString());
        data.putLong("Base", styles.base().asLong());
        data.putString("Tree", tree.toString());
        data.putLong("Seed", seed);
        // turn & 3 keeps four turns: a turn of 5 is stored as 1, and -1 as 3.
        data.putInt("Turn", turn & 3);
        Zoo.setData(stack, data);
    }

    /** Pushes the allowed trees to the picker, the chosen one to the preview, and the shape to the outline. */
    static void preview(ServerPlayer player, SaplingTrees.Styles styles,
            ResourceLocation tree, long seed, int turn, boolean open) {
        ServerLevel level = player.serverLevel();
        TreeShapes.Shape shape = TreeShapes.grow(level, tree, seed);
        TreePackets.send(player, new TreePackets.Styles(
                BuiltInRegistries.BLOCK.getKey(styles.sapling()), styles.base(),
                styles.mega(), styles.trees(), tree, seed, turn & 3, open));
        // When nothing can be grown the player is told so, and the client still gets the refreshed
        // picker data sent above.
        if (shape == null || shape.isEmpty()) {
            Notices.tell(player, Component.translatable(
                    "message.natureworkshop.tree_blueprint.none",
                    TreeShapes.name(tree)), true);
            // Empty arrays drop the previous tree's ghost, as in grow.
            TreePackets.send(player, new TreePackets.TreeShape(tree, seed, styles.base(),
                    new int[0], new int[0], new boolean[0]));
            return;
        }
        // Turning happens before the collision test, so collisions are checked where the turned
        // tree would stand; mega is passed along with the turn.
        shape = TreeShapes.turned(shape, turn, styles.mega());
        boolean[] blocked = TreeShapes.collisions(level, shape, styles.base(), styles.saplings());
        // hits counts the flagged blocks: zero gives the fits message, any other count gives the
        // gold blocked message with that count.
        int hits = 0;
        for (boolean b : blocked) {
            if (b) {
                hits++;
            }
        }
        TreePackets.send(player, TreePackets.TreeShape.of(tree, seed, styles.base(), shape, blocked));
        Component treeName = Component.literal(TreeShapes.name(tree));
        // seed + 1 shows seeds counting from one, so seed 0 is shown as 1.
        Notices.tell(player, hits == 0
                ? Component.translatable("message.natureworkshop.tree_blueprint.fits",
                        treeName, seed + 1)
                : Component.translatable("message.natureworkshop.tree_blueprint.blocked",
                        treeName, seed + 1, hits).withStyle(ChatFormatting.GOLD), true);
    }

    private static ItemStack held(Player player) {
        // The main hand is checked before the off hand, so with two blueprints the main-hand one
        // is used.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.getItem() instanceof TreeBlueprintItem) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    /** A tree was picked in the client screen: remember it and grow it as the outline. */
    static void choose(ServerPlayer player, ResourceLocation tree, long seed, int turn) {
        ItemStack stack = held(player);
        if (stack.isEmpty()) {
            return;
        }
        SaplingTrees.Styles styles = current(player, Zoo.data(stack));
        // A tree this sapling does not offer, or a blueprint no longer pointing at a near matching
        // sapling, ends the request without any reply.
        if (styles == null || !styles.trees().contains(tree)) {
            return;
        }
        // A negative seed from the client is raised to 0, so stored and shown seeds start at 0.
        seed = Math.max(0, seed);
        remember(stack, styles, tree, seed, turn);
        // open=false refreshes the picker data without asking the client to open the screen again.
        preview(player, styles, tree, seed, turn, false);
    }

    /** Plants the chosen tree, paying one bone meal unless in creative. */
    static void grow(ServerPlayer player) {
        ItemStack stack = held(player);
        if (stack.isEmpty()) {
            return;
        }
        CompoundTag data = Zoo.data(stack);
        SaplingTrees.Styles styles = current(player, data);
        if (styles == null) {
            return;
        }
        ResourceLocation tree = chosen(styles, data);
        // Creative players (instabuild) skip the cost; for the rest one bone meal is taken before
        // planting is tried.
        if (!player.getAbilities().instabuild && !pay(player)) {
            Notices.tell(player, Component.translatable(
                    "message.natureworkshop.tree_blueprint.bone_meal"), true);
            return;
        }
        ServerLevel level = player.serverLevel();
        // plant gets the stored seed and turn, and only a positive result counts as success.
        int grown = TreeShapes.plant(level, tree, data.getLong("Seed"),
                data.getInt("Turn"), styles);
        if (grown > 0) {
            level.playSound(null, styles.base(), SoundEvents.BONE_MEAL_USE,
                    SoundSource.BLOCKS, 1.0F, 1.0F);
            Notices.tell(player, Component.translatable(
                    "message.natureworkshop.tree_blueprint.planted",
                    TreeShapes.name(tree)), true);
            // the sapling is gone - forget it and clear the outline
            data.remove("Base");
            // Saving the data without Base makes current return null, so later Grow and use
            // requests stop until a sapling is clicked again, and the tooltip's showing line goes
            // away.
            Zoo.setData(stack, data);
            TreePackets.send(player, new TreePackets.TreeShape(tree, data.getLong("Seed"),
                    styles.base(), new int[0], new int[0], new boolean[0]));
        } else {
            Notices.tell(player, Component.translatable(
                    "message.natureworkshop.tree_blueprint.failed",
                    TreeShapes.name(tree)), true);
        }
    }

    private static boolean pay(Player player) {
        Inventory inv = player.getInventory();
        // Slots are scanned in container order, and the first bone meal stack found loses one
        // item.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(Items.BONE_MEAL)) {
                s.shrink(1);
                return true;
            }
        }
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
            List<Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, context, lines, flag);
        CompoundTag data = Zoo.data(stack);
        ResourceLocation tree = ResourceLocation.tryParse(data.getString("Tree"));
        // The showing line needs both a stored Base and a non-empty Tree, so it disappears once a
        // grow removes Base.
        if (data.contains("Base") && tree != null && !data.getString("Tree").isEmpty()) {
            lines.add(Component.translatable("item.natureworkshop.tree_blueprint.showing",
                    TreeShapes.name(tree), data.getLong("Seed") + 1)
                    .withStyle(ChatFormatting.DARK_GREEN));
        }
        lines.add(Component.translatable("item.natureworkshop.tree_blueprint.hint")
                .withStyle(ChatFormatting.GRAY));
    }
}
