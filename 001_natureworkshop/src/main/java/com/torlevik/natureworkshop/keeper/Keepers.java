/*
 * Gathers the keeper tools in one place. It holds deferred registers with four single-stack items
 * and a dispatcher that routes keeper-screen edits to the system named by their Kind. It also has
 * helpers that push a KeeperOpen packet to one player or to every player tracking an entity, and
 * two checks for which entities count as animals. init must hand the registers to the mod event
 * bus so the holders below can resolve.
 */
package com.torlevik.natureworkshop.keeper;

import com.torlevik.natureworkshop.perch.PerchEvents;
import com.torlevik.natureworkshop.rock.Rocks;
import com.torlevik.natureworkshop.zoo.CatalogueItem;
import com.torlevik.natureworkshop.zoo.ZooPackets;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jetbrains.annotations.Nullable;

public final class Keepers {
    private Keepers() {
    }

    /**
     * Blocks and block entity types share the mod id namespace with the items, and init attaches
     * all three registers.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, "natureworkshop");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "natureworkshop");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "natureworkshop");

    /**
     * Each tool is built lazily by its supplier when the item registry fires, and each stacks to
     * one.
     */
    public static final DeferredHolder<Item, WingClippersItem> WING_CLIPPERS = ITEMS.register(
            "wing_clippers", () -> new WingClippersItem(new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<Item, VetClipboardItem> VET_CLIPBOARD = ITEMS.register(
            "vet_clipboard", () -> new VetClipboardItem(new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<Item, InvisibleFenceItem> INVISIBLE_FENCE = ITEMS.register(
            "invisible_fence", () -> new InvisibleFenceItem(new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<Item, NetGunItem> NET_GUN = ITEMS.register(
            "net_gun", () -> new NetGunItem(new Item.Properties().stacksTo(1)));

    /** Interaction reach in blocks for picking an animal by id. */
    public static final double REACH = 12.0;

    /**
     * Call this once with the mod event bus during mod construction. A holder's get() cannot
     * resolve until its register has fired.
     */
    public static void init(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
    }

    /** Applies an edit sent from a keeper screen, dispatched on its "Kind". */
    public static void edit(ServerPlayer player, CompoundTag data) {
        // Any kind not listed, including a missing one, falls to the default branch and changes
        // nothing.
        switch (data.getString("Kind")) {
            case "breeding" -> Breeding.edit(player, data);
            case "rock_tray" -> Rocks.tray(player, data);
            case "fence" -> Enclosures.edit(player, data);
            // Perch edits carry the block position packed into a long, which BlockPos.of unpacks.
            case "perch_rest" -> PerchEvents.rest(
                    player, BlockPos.of(data.getLong("Pos")), data.getInt("Rest"));
            case "perch_shoo" -> PerchEvents.shoo(
                    player, BlockPos.of(data.getLong("Pos")));
            case "perch_leaves" -> PerchEvents.leaves(
                    player, BlockPos.of(data.getLong("Pos")), data.getBoolean("On"));
            case "clip" -> Clipping.edit(player, data);
            case "release" -> Holding.release(player);
            case "catalogue_check" -> CatalogueItem.check(
                    player, data.getString("Mob"), data.getBoolean("On"));
            default -> {
            }
        }
    }

    /** Open a keeper screen on one player. */
    static void open(ServerPlayer player, CompoundTag data) {
        // Only the named player receives the KeeperOpen packet, which carries the data as given.
        PacketDistributor.sendToPlayer(player, new ZooPackets.KeeperOpen(data));
    }

    /** Open one screen on everyone who is tracking the entity. */
    static void openAll(Entity about, CompoundTag data) {
        // Goes to the players tracking the entity, not to the entity itself.
        PacketDistributor.sendToPlayersTrackingEntity(about, new ZooPackets.KeeperOpen(data));
    }

    /** The animal with the given id, or null when it is out of reach or gone. */
    @Nullable
    static Mob animal(Player player, int id) {
        // Looks up the entity by network id in the player's own level. It then requires a living
        // Mob within 12 blocks, comparing squared distance against 144 to avoid a square root.
        Entity e = player.level().getEntity(id);
        if (e instanceof Mob mob && mob.isAlive() && mob.distanceToSqr(player) <= REACH * REACH) return mob;
        return null;
    }

    /** What the keepers will touch: a mob that is not a player. */
    public static boolean animal(LivingEntity e) {
        // Any Mob qualifies, hostile or not. The fence uses this to decide whether it handles a
        // click on a living entity.
        return e instanceof Mob && !(e instanceof Player);
    }
}
