/*
 * Defines and registers the five network messages that link the blueprint item with its client
 * screen and outline. Styles and TreeShape go to the client and are handed to TreeBlueprintClient.
 * WantShape, Choose and Grow come from the client and are checked on the server against the held
 * blueprint. WantShape previews a tree shape without changing the stack, Choose stores a pick
 * through TreeBlueprintItem.choose, and Grow plants it through TreeBlueprintItem.grow. Readers cap
 * list and array lengths and mask turns to 0..3, so received values stay in range.
 */
package com.torlevik.natureworkshop.tree;

import com.torlevik.natureworkshop.NatureWorkshop;
import com.torlevik.natureworkshop.tree.client.TreeBlueprintClient;
import com.torlevik.natureworkshop.zoo.Zoo;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Network messages for {@link TreeBlueprintItem}.
 */
public final class TreePackets {
    private TreePackets() {
    }

    /**
     * Each message goes one way: Styles and TreeShape to the client, the other three to the
     * server.
     */
    public static void register(PayloadRegistrar r) {
        r.playToClient(Styles.TYPE, Styles.STREAM_CODEC, Styles::handle);
        r.playToServer(WantShape.TYPE, WantShape.STREAM_CODEC, WantShape::handle);
        r.playToClient(TreeShape.TYPE, TreeShape.STREAM_CODEC, TreeShape::handle);
        r.playToServer(Choose.TYPE, Choose.STREAM_CODEC, Choose::handle);
        r.playToServer(Grow.TYPE, Grow.STREAM_CODEC, Grow::handle);
    }

    /**
     * Sends the message to this one player only.
     */
    static void send(ServerPlayer player, CustomPacketPayload message) {
        PacketDistributor.sendToPlayer(player, message);
    }

    /** Whether the held blueprint points at a nearby sapling that can grow this tree. */
    private static boolean offered(ServerPlayer player, ResourceLocation tree) {
        // Only the first blueprint found, main hand before off hand, is checked; if it fails, the
        // off hand is not tried.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.getItem() instanceof TreeBlueprintItem) {
                CompoundTag data = Zoo.data(stack);
                BlockPos base = TreeBlueprintItem.base(data);
                // The same 64-block limit as TreeBlueprintItem.current, measured from the base's
                // centre in X and Z.
                if (base == null || player.distanceToSqr(
                        base.getX() + 0.5, base.getY(), base.getZ() + 0.5) > 64 * 64) {
                    return false;
                }
                SaplingTrees.Styles styles = SaplingTrees.of(player.serverLevel(), base);
                // These repeat current's sapling checks; with an empty tree list, contains simply
                // fails.
                return styles != null && !styles.needsSquare()
                        && BuiltInRegistries.BLOCK.getKey(styles.sapling()).toString()
                                .equals(data.getString("Sapling"))
                        && styles.trees().contains(tree);
            }
        }
        return false;
    }

    /**
     * Server to client: what the sapling the player is pointing at can
     * grow, and what it grows right now - the picker screen's data.
     * {@code open} means "the player just asked to pick a tree, open
     * the screen" rather than a background refresh.
     */
    public record Styles(ResourceLocation sapling, BlockPos base, boolean mega,
            List<ResourceLocation> trees, ResourceLocation tree, long seed, int turn,
            boolean open) implements CustomPacketPayload {
        public static final Type<Styles> TYPE = new Type<>(NatureWorkshop.id("sapling_styles"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Styles> STREAM_CODEC =
                StreamCodec.of((buf, m) -> {
                    // Fields are written and read in the same order, and the trees list goes out
                    // as a VarInt count followed by each id.
                    buf.writeResourceLocation(m.sapling);
                    buf.writeBlockPos(m.base);
                    buf.writeBoolean(m.mega);
                    buf.writeVarInt(m.trees.size());
                    for (ResourceLocation t : m.trees) {
                        buf.writeResourceLocation(t);
                    }
                    buf.writeResourceLocation(m.tree);
                    buf.writeLong(m.seed);
                    buf.writeVarInt(m.turn);
                    buf.writeBoolean(m.open);
                }, buf -> {
                    ResourceLocation sapling = buf.readResourceLocation();
                    BlockPos base = buf.readBlockPos();
                    boolean mega = buf.readBoolean();
                    // The reader takes at most 256 tree ids.
                    int n = Math.min(buf.readVarInt(), 256);
                    List<ResourceLocation> trees = new ArrayList<>();
                    for (int i = 0; i < n; i++) {
                        trees.add(buf.readResourceLocation());
                    }
                    ResourceLocation tree = buf.readResourceLocation();
                    // The turn is masked again on reading, so any received value lands in 0..3.
                    return new Styles(sapling, base, mega, trees, tree, buf.readLong(),
                            buf.readVarInt() & 3, buf.readBoolean());
                });

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        public static void handle(Styles msg, IPayloadContext ctx) {
            TreeBlueprintClient.styles(msg);
        }
    }

    /** Client to server: "show me what this tree grows to". */
    public record WantShape(ResourceLocation tree, long seed) implements CustomPacketPayload {
        public static final Type<WantShape> TYPE = new Type<>(NatureWorkshop.id("want_tree_shape"));
        public static final StreamCodec<RegistryFriendlyByteBuf, WantShape> STREAM_CODEC =
                StreamCodec.of((buf, m) -> {
                    buf.writeResourceLocation(m.tree);
                    buf.writeLong(m.seed);
                }, buf -> new WantShape(buf.readResourceLocation(), buf.readLong()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        public static void handle(WantShape msg, IPayloadContext ctx) {
            // Only a ServerPlayer has a server level to grow the shape in, so other senders are
            // ignored.
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }
            // Requests for trees the held blueprint does not offer are dropped, so a client can
            // only preview trees of the sapling it points at.
            if (!offered(player, msg.tree)) {
                return;
            }
            TreeShapes.Shape shape = TreeShapes.grow(player.serverLevel(), msg.tree, msg.seed);
            if (shape != null) {
                // The reply has no base and no blocked flags, and the shape is sent unturned; a
                // null shape sends nothing.
                send(player, TreeShape.of(msg.tree, msg.seed, null, shape, null));
            }
        }
    }

    /**
     * Server to client: a tree to draw as an outline. {@code offsets} pack
     * the position relative to the sapling into 10 bits per axis;
     * {@code states} carry the block state ids.
     */
    public record TreeShape(ResourceLocation tree, long seed, @org.jetbrains.annotations.Nullable BlockPos base,
            int[] offsets, int[] states, boolean[] blocked) implements CustomPacketPayload {
        public static final Type<TreeShape> TYPE = new Type<>(NatureWorkshop.id("tree_shape"));
        public static final StreamCodec<RegistryFriendlyByteBuf, TreeShape> STREAM_CODEC =
                StreamCodec.of((buf, m) -> {
                    buf.writeResourceLocation(m.tree);
                    buf.writeLong(m.seed);
                    // A boolean flag comes before the optional base so the reader knows whether a
                    // position follows; WantShape replies carry no base.
                    buf.writeBoolean(m.base != null);
                    if (m.base != null) {
                        buf.writeBlockPos(m.base);
                    }
                    buf.writeVarIntArray(m.offsets);
                    buf.writeVarIntArray(m.states);
                    // The blocked flags are written as a VarInt count followed by one boolean
                    // each.
                    buf.writeVarInt(m.blocked.length);
                    for (boolean b : m.blocked) {
                        buf.writeBoolean(b);
                    }
                }, buf -> {
                    ResourceLocation tree = buf.readResourceLocation();
                    long seed = buf.readLong();
                    BlockPos base = buf.readBoolean() ? buf.readBlockPos() : null;
                    // Both arrays and the blocked flags are capped at MAX_BLOCKS entries when read.
                    int[] offsets = buf.readVarIntArray(TreeShapes.MAX_BLOCKS);
                    int[] states = buf.readVarIntArray(TreeShapes.MAX_BLOCKS);
                    // The blocked count is capped like the two arrays, so at most MAX_BLOCKS
                    // booleans are read.
                    int n = Math.min(buf.readVarInt(), TreeShapes.MAX_BLOCKS);
                    boolean[] blocked = new boolean[n];
                    for (int i = 0; i < n; i++) {
                        blocked[i] = buf.readBoolean();
                    }
                    return new TreeShape(tree, seed, base, offsets, states, blocked);
                });

        static TreeShape of(ResourceLocation tree, long seed, BlockPos base,
                TreeShapes.Shape shape, boolean[] blocked) {
            // Each shape block becomes one packed offset and one block state id at the same index.
            int n = shape.offsets().size();
            int[] offsets = new int[n];
            int[] states = new int[n];
            for (int i = 0; i < n; i++) {
                offsets[i] = pack(shape.offsets().get(i));
                states[i] = Block.getId(shape.states().get(i));
            }
            // A null blocked array becomes n false flags, as for WantShape replies.
            return new TreeShape(tree, seed, base, offsets, states,
                    blocked == null ? new boolean[n] : blocked);
        }

        static int pack(BlockPos p) {
            // Each axis is shifted by 512 into 10 bits, so offsets from -512 to 511 fit: X in bits
            // 20-29, Y in bits 10-19, Z in bits 0-9. For example, (1, 2, -1) packs to 513<<20 |
            // 514<<10 | 511 = 538446335.
            return (p.getX() + 512) << 20 | (p.getY() + 512) << 10 | (p.getZ() + 512);
        }

        public static BlockPos unpack(int v) {
            return new BlockPos(
                    ((v >> 20) & 0x3FF) - 512, ((v >> 10) & 0x3FF) - 512, (v & 0x3FF) - 512);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        public static void handle(TreeShape msg, IPayloadContext ctx) {
            TreeBlueprintClient.shape(msg);
        }
    }

    /** Client to server: "this tree - remember it". */
    public record Choose(ResourceLocation tree, long seed, int turn) implements CustomPacketPayload {
        public static final Type<Choose> TYPE = new Type<>(NatureWorkshop.id("choose_tree"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Choose> STREAM_CODEC =
                StreamCodec.of((buf, m) -> {
                    buf.writeResourceLocation(m.tree);
                    buf.writeLong(m.seed);
                    // The turn is masked to 0..3 when read; a negative seed passes through here
                    // and is raised to 0 in choose.
                    buf.writeVarInt(m.turn);
                }, buf -> new Choose(buf.readResourceLocation(), buf.readLong(),
                        buf.readVarInt() & 3));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        public static void handle(Choose msg, IPayloadContext ctx) {
            if (ctx.player() instanceof ServerPlayer player) {
                // All checks happen in choose, which ignores a missing blueprint or a tree the
                // sapling does not offer.
                TreeBlueprintItem.choose(player, msg.tree, msg.seed, msg.turn);
            }
        }
    }

    /** Client to server: "grow the tree you are showing, I pay with bone meal". */
    public record Grow() implements CustomPacketPayload {
        public static final Type<Grow> TYPE = new Type<>(NatureWorkshop.id("grow_tree"));
        /**
         * Grow carries no fields; the server grows whatever tree the held blueprint stores.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Grow> STREAM_CODEC =
                StreamCodec.of((buf, m) -> {
                }, buf -> new Grow());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        public static void handle(Grow msg, IPayloadContext ctx) {
            if (ctx.player() instanceof ServerPlayer player) {
                TreeBlueprintItem.grow(player);
            }
        }
    }
}
