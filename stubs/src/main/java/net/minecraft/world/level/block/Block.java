// Stand-in for Minecraft's Block: states, placement and breaking hooks, shapes in pixels; drops from item-entry loot tables.
package net.minecraft.world.level.block;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    protected final void registerDefaultState(BlockState state) { defaultState = state; }

    public final BlockState defaultBlockState() { return defaultState; }

    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {}

    /** The breaking step (NeoForge's hook): removes the block, leaving its fluid. False keeps it. */
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, boolean willHarvest, FluidState fluid) {
        // NeoForge's default calls playerWillDestroy before setting the block; this one goes
        // straight to setBlock.
        return level.setBlock(pos, fluid.createLegacyBlock(), level.isClientSide ? UPDATE_ALL | UPDATE_IMMEDIATE : UPDATE_ALL);
    }

    /** After a survival break: drops what the block's loot table names. */
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, ItemStack tool) {
        // Ignores the player, block entity and tool, so enchantments such as silk touch change
        // nothing, and awards no stat or exhaustion as Minecraft does.
        dropResources(state, level, pos);
    }

    /** Drops what data/<namespace>/loot_table/blocks/<path>.json names, nothing without a table: each roll of a pool
     *  gives one of its entries, all of them plain item entries (the only kind the mods' tables use). */
    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel server)) return;
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        var table = server.getServer().getResourceManager().getResource(
                ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "loot_table/blocks/" + id.getPath() + ".json"));
        if (table.isEmpty()) return;
        try (Reader in = table.get().openAsReader()) {
            for (JsonElement pool : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("pools")) {
                JsonArray entries = pool.getAsJsonObject().getAsJsonArray("entries");
                // Reads rolls as a plain integer and picks entries uniformly, skipping the
                // weights, conditions, functions and counts that Minecraft's loot tables apply.
                for (int roll = pool.getAsJsonObject().get("rolls").getAsInt(); roll > 0; roll--) {
                    String item = entries.get(level.random.nextInt(entries.size())).getAsJsonObject().get("name").getAsString();
                    popResource(level, pos, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(item))));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (level.isClientSide || stack.isEmpty()) return;
        // Spawns at the exact block centre with no spread or velocity and without checking the
        // doTileDrops game rule, unlike Minecraft.
        level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
    }

    @Override
    public Item asItem() { return Item.byBlock(this); }

    public String getDescriptionId() {
        var id = BuiltInRegistries.BLOCK.getKey(this);
        return "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public Component getName() { return Component.translatable(getDescriptionId()); }

    /** A box given in pixels (0..16). */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16);
    }

    /** Whether the shape fills the whole cube. */
    public static boolean isShapeFullBlock(VoxelShape shape) {
        return shape.covers(new AABB(0, 0, 0, 1, 1, 1));
    }

    public static int getId(@Nullable BlockState state) { return state == null ? 0 : BlockState.BY_ID.indexOf(state); }

    public static BlockState stateById(int id) {
        return id >= 0 && id < BlockState.BY_ID.size() ? BlockState.BY_ID.get(id) : Blocks.AIR.defaultBlockState();
    }

    @Override
    public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
