// Stand-in for Minecraft's SoundEvents: the vanilla sounds the code names, registered in BuiltInRegistries.SOUND_EVENT.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers each sound when the class first loads, under the default namespace in
 * BuiltInRegistries.SOUND_EVENT, with the same id the sound carries; holder() registers the same
 * way and then wraps the registered sound as a registry holder.
 */
public class SoundEvents {
    public static final SoundEvent BONE_MEAL_USE = register("item.bone_meal.use");
    public static final SoundEvent BOOK_PUT = register("item.book.put");
    public static final SoundEvent BUCKET_EMPTY = register("item.bucket.empty");
    public static final SoundEvent CROSSBOW_SHOOT = register("item.crossbow.shoot");
    public static final SoundEvent CROP_PLANTED = register("item.crop.plant");
    public static final SoundEvent LEASH_KNOT_BREAK = register("entity.leash_knot.break");
    public static final SoundEvent LEASH_KNOT_PLACE = register("entity.leash_knot.place");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_BELL = holder("block.note_block.bell");
    public static final SoundEvent SHEEP_SHEAR = register("entity.sheep.shear");
    public static final SoundEvent SHOVEL_FLATTEN = register("item.shovel.flatten");
    public static final SoundEvent STONE_BREAK = register("block.stone.break");
    public static final SoundEvent STONE_HIT = register("block.stone.hit");
    public static final SoundEvent STONE_PLACE = register("block.stone.place");
    public static final SoundEvent VILLAGER_NO = register("entity.villager.no");
    public static final SoundEvent WOOL_BREAK = register("block.wool.break");
    public static final SoundEvent WOOL_PLACE = register("block.wool.place");
    // Mob voices of the stand-in vanilla kinds (net.minecraft.world.entity).
    public static final SoundEvent GENERIC_HURT = register("entity.generic.hurt");
    public static final SoundEvent GENERIC_DEATH = register("entity.generic.death");
    public static final SoundEvent PIG_AMBIENT = register("entity.pig.ambient");
    public static final SoundEvent PIG_HURT = register("entity.pig.hurt");
    public static final SoundEvent PIG_DEATH = register("entity.pig.death");
    public static final SoundEvent CHICKEN_AMBIENT = register("entity.chicken.ambient");
    public static final SoundEvent CHICKEN_HURT = register("entity.chicken.hurt");
    public static final SoundEvent CHICKEN_DEATH = register("entity.chicken.death");
    public static final SoundEvent SHEEP_AMBIENT = register("entity.sheep.ambient");
    public static final SoundEvent PARROT_AMBIENT = register("entity.parrot.ambient");
    public static final SoundEvent BAT_AMBIENT = register("entity.bat.ambient");

    private static SoundEvent register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return BuiltInRegistries.SOUND_EVENT.register(id, SoundEvent.createVariableRangeEvent(id));
    }

    private static Holder.Reference<SoundEvent> holder(String name) {
        return (Holder.Reference<SoundEvent>) BuiltInRegistries.SOUND_EVENT.wrapAsHolder(register(name));
    }
}
