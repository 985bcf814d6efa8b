// Stand-in for Minecraft's NbtUtils: a block state as {Name:"ns:id",Properties:{name:"value"}} and back.
package net.minecraft.nbt;

import java.util.Map;
import java.util.Optional;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class NbtUtils {
    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        if (!state.getValues().isEmpty()) {
            CompoundTag props = new CompoundTag();
            for (Map.Entry<Property<?>, Comparable<?>> e : state.getValues().entrySet())
                props.putString(e.getKey().getName(), name(e.getKey(), e.getValue()));
            tag.put("Properties", props);
        }
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    /** Unknown blocks read as air; unknown properties or values keep the default. */
    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        // A malformed Name reads as air here through tryParse, while Minecraft's NbtUtils parses
        // the id strictly and throws on a bad one.
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("Name"));
        Optional<? extends net.minecraft.core.Holder<Block>> block =
                id == null ? Optional.empty() : blocks.get(ResourceKey.create(Registries.BLOCK, id));
        if (block.isEmpty()) return Blocks.AIR.defaultBlockState();
        BlockState state = block.get().value().defaultBlockState();
        CompoundTag props = tag.getCompound("Properties");
        for (String name : props.getAllKeys()) {
            Property<?> p = block.get().value().getStateDefinition().getProperty(name);
            if (p != null) state = set(state, p, props.getString(name));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState set(BlockState state, Property<T> property, String value) {
        // A value the property can't parse keeps the state silently here, while Minecraft's
        // version also logs a warning.
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }
}
