// Stand-in for Minecraft's EntityType: a factory, a category and a size; the vanilla kinds the host tests with register themselves here.
package net.minecraft.world.entity;

import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Only these nine types exist here, each a factory, a category and a size, without the real
 * builder's other settings.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<Pig> PIG = register("pig", Pig::new, MobCategory.CREATURE, 0.9F, 0.9F, true);
    public static final EntityType<Chicken> CHICKEN = register("chicken", Chicken::new, MobCategory.CREATURE, 0.4F, 0.7F, true);
    public static final EntityType<Sheep> SHEEP = register("sheep", Sheep::new, MobCategory.CREATURE, 0.9F, 1.3F, true);
    public static final EntityType<Parrot> PARROT = register("parrot", Parrot::new, MobCategory.CREATURE, 0.5F, 0.9F, true);
    public static final EntityType<Bat> BAT = register("bat", Bat::new, MobCategory.AMBIENT, 0.5F, 0.9F, true);
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", ArmorStand::new, MobCategory.MISC, 0.5F, 1.975F, true);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F, false);
    public static final EntityType<ItemFrame> ITEM_FRAME = register("item_frame", ItemFrame::new, MobCategory.MISC, 0.5F, 0.5F, false);
    /** Players are made by the host, not by the type. */
    public static final EntityType<Player> PLAYER = register("player", null, MobCategory.MISC, 0.6F, 1.8F, true);

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width, height;

    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityFactory<T> factory, MobCategory category,
            float width, float height, boolean living) {
        EntityType<T> type = Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name),
            new EntityType<>(factory, category, width, height));
        // The real DefaultAttributes maps each living type to its attribute supplier; this stub
        // keeps only a set, so it says whether a type is living but not which attributes it starts
        // with.
        if (living) DefaultAttributes.SUPPLIERS.add(type);
        return type;
    }

    /** A new entity of this type in the level, not yet added to it; null for a type the host makes itself. */
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public MobCategory getCategory() { return category; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }

    public String getDescriptionId() {
        ResourceLocation key = getKey(this);
        return "entity." + key.getNamespace() + "." + key.getPath().replace('/', '.');
    }

    public Component getDescription() { return Component.translatable(getDescriptionId()); }

    public static ResourceLocation getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    public static Optional<EntityType<?>> byString(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        return key == null ? Optional.empty() : BuiltInRegistries.ENTITY_TYPE.getOptional(key);
    }

    @Override
    public String toString() {
        ResourceLocation key = getKey(this);
        return key == null ? "EntityType" : key.toString();
    }
}
