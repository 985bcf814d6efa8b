package com.torlevik.zoosigns;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforgespi.language.IModInfo;

import org.jetbrains.annotations.Nullable;
import org.slf4j.LoggerFactory;

/** Shared registrations and small helpers used across the mod's subsystems. */
public final class Zoo {
  private Zoo() {}

  /**
   * The "zoosigns" namespace here must match the id ZooSigns.id builds for the aliases in init.
   */
  public static final DeferredRegister<Block> BLOCKS =
      DeferredRegister.create(Registries.BLOCK, "zoosigns");
  public static final DeferredRegister<Item> ITEMS =
      DeferredRegister.create(Registries.ITEM, "zoosigns");
  public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
      DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "zoosigns");
  public static final DeferredRegister<CreativeModeTab> TABS =
      DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "zoosigns");

  public static final DeferredHolder<Block, ExhibitSignBlock> EXHIBIT_SIGN =
      BLOCKS.register("exhibit_sign", () -> new ExhibitSignBlock(
          BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(1f)
              .sound(SoundType.WOOD).noOcclusion().ignitedByLava()));

  public static final DeferredHolder<Item, ExhibitSignItem> EXHIBIT_SIGN_ITEM =
      ITEMS.register("exhibit_sign",
          () -> new ExhibitSignItem(EXHIBIT_SIGN.get(), new Item.Properties().stacksTo(16)));

  public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ExhibitSignBlockEntity>>
      EXHIBIT_SIGN_ENTITY =
      BLOCK_ENTITIES.register("exhibit_sign", () -> BlockEntityType.Builder
          .of(ExhibitSignBlockEntity::new, EXHIBIT_SIGN.get()).build(null));

  public static final DeferredHolder<Item, CameraItem> CAMERA =
      ITEMS.register("camera", () -> new CameraItem(new Item.Properties().stacksTo(1)));

  public static final DeferredHolder<Item, PhotoItem> PHOTO =
      ITEMS.register("photo", () -> new PhotoItem(new Item.Properties().stacksTo(16)));

  /** The mod's own creative tab, registered only when Nature Workshop doesn't host the items. */
  public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TABS.register(
      "zoosigns", () -> CreativeModeTab.builder()
          .title(Component.translatable("creativetab.zoosigns"))
          .icon(() -> new ItemStack(EXHIBIT_SIGN_ITEM.get()))
          .displayItems((params, output) -> {
            output.accept(EXHIBIT_SIGN_ITEM.get());
            output.accept(CAMERA.get());
          })
          .build());

  private static final String WORKSHOP = "natureworkshop";

  /** True when Nature Workshop is installed and declares a dependency on zoosigns; the sign
   * and camera then go in its creative tab instead of ours. */
  public static final boolean IN_WORKSHOP = inWorkshop();

  /**
   * Runs once, when this class is initialized, so the mod list must already be loaded by then.
   */
  private static boolean inWorkshop() {
    Optional<? extends ModContainer> ws = ModList.get().getModContainerById(WORKSHOP);
    if (ws.isEmpty()) return false;
    IModInfo info = ws.get().getModInfo();
    // Installation alone is not enough. Only a declared dependency on zoosigns moves the items
    // into the Workshop tab.
    boolean held = info.getDependencies().stream()
        .anyMatch(d -> d.getModId().equals("zoosigns"));
    LoggerFactory.getLogger("zoosigns").info(
        "Nature Workshop {} found: {}", info.getVersion(),
        held ? "the sign and camera go in its creative tab" : "Zoo Signs keeps its own tab");
    return held;
  }

  /** Nature Workshop's creative tab. */
  private static final ResourceKey<CreativeModeTab> WORKSHOP_TAB = ResourceKey.create(
      Registries.CREATIVE_MODE_TAB, ResourceLocation.fromNamespaceAndPath(
          WORKSHOP, "nature_workshop"));

  /** Set while {@link #sample} finalizes a mob; entities joining a level meanwhile are
   * cancelled so nothing it spawns reaches the world. */
  static boolean sampling;

  public static void init(IEventBus bus) {
    // Map ids from the old "terrariums" namespace onto ours so existing worlds keep their
    // signs, block entities and items.
    for (String path : new String[] {"exhibit_sign"}) {
      // Only the sign has a block and block entity to carry over. The camera and photo below are
      // items only.
      BLOCKS.addAlias(old(path), ZooSigns.id(path));
      BLOCK_ENTITIES.addAlias(old(path), ZooSigns.id(path));
    }
    for (String path : new String[] {"exhibit_sign", "camera", "photo"})
      ITEMS.addAlias(old(path), ZooSigns.id(path));

    BLOCKS.register(bus);
    ITEMS.register(bus);
    BLOCK_ENTITIES.register(bus);
    if (!IN_WORKSHOP) TABS.register(bus); // our own tab only when Nature Workshop doesn't host the items
    bus.addListener(Zoo::tabs);
  }

  private static ResourceLocation old(String path) {
    return ResourceLocation.fromNamespaceAndPath("terrariums", path);
  }

  /** Adds the sign and camera to Nature Workshop's tab: after the name plate when that item
   * is in the tab, at the tab's end otherwise. */
  private static void tabs(BuildCreativeModeTabContentsEvent event) {
    // Called for every tab being built. Only the Workshop tab, and only when IN_WORKSHOP is set,
    // gets the items.
    if (!IN_WORKSHOP || !event.getTabKey().equals(WORKSHOP_TAB)) return;
    ItemStack sign = new ItemStack(EXHIBIT_SIGN_ITEM.get());
    ItemStack camera = new ItemStack(CAMERA.get());
    // The name plate is looked up under the old "terrariums" namespace.
    Optional<Item> plate = BuiltInRegistries.ITEM.getOptional(old("name_plate"));
    if (plate.isPresent() && event.getParentEntries().contains(new ItemStack(plate.get()))) {
      event.insertAfter(new ItemStack(plate.get()), sign,
          CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
      // Inserting after the sign keeps the order plate, sign, camera.
      event.insertAfter(sign, camera, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
    } else {
      event.accept(sign);
      event.accept(camera);
    }
  }

  /** Creates a throwaway mob of the given type, finalizes it like a spawn egg would, and
   * captures its look; null when the type can't be created or isn't a living entity. */
  @Nullable
  public static CompoundTag sample(ServerLevel level, EntityType<?> type, BlockPos at) {
    Entity made;
    try {
      // Creating some entity types can throw. Any such failure is treated as a type that can't be
      // sampled.
      made = type.create(level);
    } catch (RuntimeException broken) {
      return null;
    }
    if (!(made instanceof LivingEntity live)) return null;

    // Centres the mob on the block, so finalization sees the sign's position.
    made.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
    if (made instanceof Mob mob) {
      // Entities that finalization tries to add to the level are cancelled while this is set.
      sampling = true;
      try {
        // Finalized as a spawn egg would, with no prior group data.
        EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(at),
            MobSpawnType.SPAWN_EGG, null);
      } catch (RuntimeException ignored) {
      } finally {
        // Cleared in finally even if finalization throws. A flag left set would cancel every
        // entity that later joins a server level.
        sampling = false;
      }
      // Drop any mount or passengers the spawn logic attached.
      if (mob.getVehicle() != null) mob.getVehicle().discard();
      mob.getPassengers().forEach(Entity::discard);
    }

    // The look is captured before the mob is discarded.
    CompoundTag state = ExhibitSignItem.capture(live);
    made.discard();
    return state;
  }

  /** A copy of the stack's custom data. */
  public static CompoundTag data(ItemStack stack) {
    // Returns an empty tag when the stack has no custom data. Editing the result never changes the
    // stack.
    return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
  }

  /** Replaces the stack's custom data. */
  public static void setData(ItemStack stack, CompoundTag tag) {
    CustomData.set(DataComponents.CUSTOM_DATA, stack, tag);
  }
}
