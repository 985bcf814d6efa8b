package com.torlevik.natureworkshop.zoo.client;

import com.torlevik.natureworkshop.zoo.SoundboardBlockEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;

import org.jetbrains.annotations.Nullable;

/**
 * The zoo, client side: opens the catalogue and the soundboard screen, and
 * keeps the server's answers about habitats and samples by kind.
 */
public final class ZooClient
{
    private ZooClient() {}

    /** The server's answers, by kind id. Emptied whenever the catalogue opens. */
    static final Map<String, List<String>> HABITATS = new HashMap<>();
    static final Map<String, CompoundTag> SAMPLES = new HashMap<>();

    /** Opens the catalogue, at the given kind when it is one the catalogue lists. */
    public static void openCatalogue(final @Nullable ResourceLocation kind) {
        HABITATS.clear();
        SAMPLES.clear();
        Minecraft.getInstance().setScreen(new CatalogueScreen(kind));
    }

    public static void habitat(final String kind, final List<String> biomes) {
        HABITATS.put(kind, biomes);
    }

    public static void sampled(final String kind, final CompoundTag look) {
        SAMPLES.put(kind, look);
    }

    public static void soundboard(final BlockPos pos) {
        final Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new SoundboardScreen(pos,
                mc.level != null && mc.level.getBlockEntity(pos) instanceof SoundboardBlockEntity b ? b : null));
    }

    /** Creature kinds: every living entity type but players and armour stands, by name. */
    static List<ResourceLocation> kinds() {
        final List<ResourceLocation> out = new ArrayList<>();
        for (final ResourceLocation id : BuiltInRegistries.ENTITY_TYPE.keySet()) {
            final EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id);
            if (type != EntityType.PLAYER && type != EntityType.ARMOR_STAND && DefaultAttributes.hasSupplier(type)) out.add(id);
        }
        out.sort(Comparator.comparing(ZooClient::name));
        return out;
    }

    static String name(final ResourceLocation kind) {
        return BuiltInRegistries.ENTITY_TYPE.get(kind).getDescription().getString();
    }
}
