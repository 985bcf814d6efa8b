package com.torlevik.natureworkshop.zoo;

import static org.junit.jupiter.api.Assertions.*;

import com.torlevik.natureworkshop.registry.NWItems;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biomes;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.event.EventHooks;

/** The mob muter and the sightings, played on the stand-in host. */
class ZooTest {
    @TempDir
    Path dir;

    static <T extends Mob> T mob(final StandInHost host, final EntityType<T> type, final double x, final double z) {
        final T mob = type.create(host.level);
        mob.moveTo(x, 64, z, 0, 0);
        host.level.addFreshEntity(mob);
        return mob;
    }

    /** Spawns the mob as the game's natural spawner does: through the finalize hook. */
    static void spawn(final ServerLevel level, final Mob mob, final MobSpawnType how) {
        // The null is the spawn group data; the difficulty is taken at the mob's own position.
        EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(mob.blockPosition()), how, null);
    }

    @Test
    void muterTogglesOneMobOrWithSneakEveryMobOfItsKindInRange() {
        final StandInHost host = StandInHost.start(this.dir);
        // The pigs 6 blocks apart form the group; the pig 40 blocks out and the chicken 2 blocks
        // from a are the controls.
        final Mob a = mob(host, EntityType.PIG, 0, 0), b = mob(host, EntityType.PIG, 6, 0);
        final Mob far = mob(host, EntityType.PIG, 40, 0), hen = mob(host, EntityType.CHICKEN, 2, 0);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(NWItems.MOB_MUTER.get()));

        // A plain use mutes only the mob it is used on.
        host.interact(a, InteractionHand.MAIN_HAND);
        assertEquals(List.of(true, false), List.of(a.isSilent(), b.isSilent()));
        assertEquals(Component.translatable("message.natureworkshop.mob_muter.muted", a.getName()).getString(),
                host.player.lastActionBar.getString());
        assertSame(SoundEvents.WOOL_PLACE, host.level.sounds.get(host.level.sounds.size() - 1).sound());

        // Sneaking on the loud pig mutes both pigs near it; the far pig and the chicken keep their voices.
        host.player.setShiftKeyDown(true);
        host.interact(b, InteractionHand.MAIN_HAND);
        assertEquals(List.of(true, true, false, false), List.of(a.isSilent(), b.isSilent(), far.isSilent(), hen.isSilent()));
        // The message counts 2 pigs, a and b, the only pigs near b.
        assertEquals(Component.translatable("message.natureworkshop.mob_muter.muted_many", 2,
                EntityType.PIG.getDescription()).getString(), host.player.lastActionBar.getString());
        // On a silent pig the whole group is unmuted, with the bell.
        host.interact(a, InteractionHand.MAIN_HAND);
        assertFalse(a.isSilent() || b.isSilent());
        assertSame(SoundEvents.NOTE_BLOCK_BELL.value(), host.level.sounds.get(host.level.sounds.size() - 1).sound());
    }

    @Test
    void naturalSpawnsRecordTheirBiomePerKindInTheWorldsSavedData() {
        StandInHost host = StandInHost.start(this.dir);
        // The pig at x 0 stands in the level's default biome, which the expected plains entry
        // shows.
        host.level.setBiome(new BlockPos(30, 64, 0), Biomes.FOREST);
        host.level.setBiome(new BlockPos(60, 64, 0), Biomes.DESERT);
        spawn(host.level, mob(host, EntityType.PIG, 30, 0), MobSpawnType.NATURAL);
        spawn(host.level, mob(host, EntityType.PIG, 0, 0), MobSpawnType.CHUNK_GENERATION);
        // A second forest pig adds nothing: each kind keeps each biome once.
        spawn(host.level, mob(host, EntityType.PIG, 30.5, 0.5), MobSpawnType.NATURAL);
        // Structure and chunk-generation spawns count as sightings, as the desert and plains
        // entries show.
        spawn(host.level, mob(host, EntityType.CHICKEN, 60, 0), MobSpawnType.STRUCTURE);
        // Eggs are not sightings.
        spawn(host.level, mob(host, EntityType.PIG, 60, 0), MobSpawnType.SPAWN_EGG);
        spawn(host.level, mob(host, EntityType.SHEEP, 60, 0), MobSpawnType.SPAWN_EGG);
        host.tick(); // the server records them with its queued work
        host.server.saveAll();

        // A new host on the same directory reads the saved data back.
        host = StandInHost.start(this.dir);
        final Sightings seen = Sightings.get(host.server);
        assertEquals(List.of("minecraft:forest", "minecraft:plains"), List.copyOf(seen.of("minecraft:pig")));
        assertEquals(Set.of("minecraft:desert"), seen.of("minecraft:chicken"));
        assertEquals(Set.of(), seen.of("minecraft:sheep"));
    }
}
