// Stand-in for Minecraft's MinecraftServer: one overworld, its players, the world's registries (built-in plus
// biomes and tree features) and the world folder <gameDir>/saves/world. No networking or ticking of its own.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.features.TreeFeatures;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldDir;
    private final RegistryAccess registries;
    private final ResourceManager resources = new ResourceManager("data");
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final ServerLevel overworld;

    public MinecraftServer(Path gameDir) {
        this.worldDir = gameDir.resolve("saves").resolve("world");
        Registry<Biome> biomes = new Registry<>(Registries.BIOME, null);
        TagKey<Biome> overworld = TagKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("is_overworld"));
        for (ResourceKey<Biome> key : List.of(Biomes.PLAINS, Biomes.FOREST, Biomes.DESERT)) {
            biomes.tag(overworld, biomes.register(key.location(), new Biome()));
        }
        biomes.tag(TagKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("is_forest")), biomes.get(Biomes.FOREST.location()));
        Registry<ConfiguredFeature<?, ?>> features = new Registry<>(Registries.CONFIGURED_FEATURE, null);
        TreeFeatures.bootstrap(features);
        this.registries = RegistryAccess.of(biomes, features);
        this.overworld = new ServerLevel(this);
    }

    public RegistryAccess registryAccess() { return registries; }

    public ResourceManager getResourceManager() { return resources; }

    public ServerLevel overworld() { return overworld; }

    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.getId()).normalize(); }

    /** Joins a new player to the level. */
    public ServerPlayer addPlayer(ServerLevel level) {
        ServerPlayer player = new ServerPlayer(this, level, new GameProfile(UUID.randomUUID(), "Player" + (players.size() + 1)));
        players.add(player);
        level.addFreshEntity(player);
        return player;
    }

    /** Queues work for the server thread; the host runs the queue after each action and tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the queued work, including any it queues meanwhile. */
    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    /** Writes the world's dirty saved data. */
    public void saveAll() { overworld.getDataStorage().save(); }
}
