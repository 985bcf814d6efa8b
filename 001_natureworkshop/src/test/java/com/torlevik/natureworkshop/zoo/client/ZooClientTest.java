package com.torlevik.natureworkshop.zoo.client;

import static org.junit.jupiter.api.Assertions.*;

import com.torlevik.natureworkshop.zoo.CatalogueItem;
import com.torlevik.natureworkshop.zoo.SoundboardBlockEntity;
import com.torlevik.natureworkshop.zoo.Zoo;
import com.torlevik.zoosigns.client.FittedScreen;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.event.EventHooks;

/** The catalogue and the soundboard, played through their screens on the stand-in host. */
class ZooClientTest {
    @TempDir
    Path dir;

    /**
     * Mobs are lined up on z 0 at y 64, so only x tells them apart.
     */
    static <T extends Mob> T mob(final StandInHost host, final EntityType<T> type, final double x) {
        final T mob = type.create(host.level);
        mob.moveTo(x, 64, 0, 0, 0);
        host.level.addFreshEntity(mob);
        return mob;
    }

    /** A left click at the screen's own pixel (x, y). */
    static void click(final Screen screen, final double x, final double y) throws ReflectiveOperationException {
        // The fields are looked up by name, so renaming them makes every click throw a
        // ReflectiveOperationException.
        final Field ox = FittedScreen.class.getDeclaredField("originX"), oy = FittedScreen.class.getDeclaredField("originY");
        final Field scale = FittedScreen.class.getDeclaredField("scale");
        for (final Field f : new Field[]{ox, oy, scale}) f.setAccessible(true);
        final float s = scale.getFloat(screen);
        // Window position = origin + layout pixel × scale; the assert fails on a click that no
        // control handled.
        assertTrue(screen.mouseClicked(ox.getFloat(screen) + x * s, oy.getFloat(screen) + y * s, 0));
    }

    static List<String> drawn(final Screen screen) {
        final Minecraft mc = Minecraft.getInstance();
        final GuiGraphics g = new GuiGraphics(mc, mc.renderBuffers().bufferSource());
        // Rendered with the mouse at 0, 0 and no partial tick.
        screen.render(g, 0, 0, 0f);
        return g.texts;
    }

    @Test
    void catalogueOpensAtAMobAsksTheServerAndTicksKindsOnTheHeldStack() throws Exception {
        final StandInHost host = StandInHost.start(this.dir);
        final Mob pig = mob(host, EntityType.PIG, 2), hen = mob(host, EntityType.CHICKEN, -2);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Zoo.CATALOGUE.get()));

        // A plain use opens the catalogue before any mob is chosen.
        host.useItem(InteractionHand.MAIN_HAND);
        assertInstanceOf(CatalogueScreen.class, host.client.screen);

        host.interact(pig, InteractionHand.MAIN_HAND);
        final Screen screen = host.client.screen;
        // The server's answer fills ZooClient's caches: a sample tag carrying the id, and an empty
        // habitat list for the pig.
        assertEquals("minecraft:pig", ZooClient.SAMPLES.get("minecraft:pig").getString("id"));
        assertEquals(List.of(), ZooClient.HABITATS.get("minecraft:pig"));
        assertTrue(drawn(screen).contains(EntityType.PIG.getDescription().getString()));
        click(screen, 200, 108); // the shown pig's tick
        // List rows are 12 px high from y 28; the +3 lands inside the chicken's row.
        final int row = ZooClient.kinds().indexOf(EntityType.getKey(EntityType.CHICKEN));
        click(screen, 14, 28 + row * 12 + 3); // the chicken's box in the list
        final ItemStack held = host.player.getMainHandItem();
        // Both ticks are stored on the held stack itself.
        assertEquals(List.of("minecraft:pig", "minecraft:chicken"), List.copyOf(CatalogueItem.checked(held)));
        // A second click on the same tick removes it.
        click(screen, 200, 108);
        assertEquals(List.of("minecraft:chicken"), List.copyOf(CatalogueItem.checked(held)));

        host.interact(hen, InteractionHand.MAIN_HAND);
        assertTrue(ZooClient.SAMPLES.containsKey("minecraft:chicken"));
    }

    @Test
    void catalogueShowsTheSpawnRulesBiomesThenTheSightedOnes() {
        final StandInHost host = StandInHost.start(this.dir);
        host.level.setBiome(new BlockPos(30, 64, 0), Biomes.DESERT);
        host.level.setBiome(new BlockPos(-30, 64, 0), Biomes.FOREST);
        // Natural sheep spawns in the desert and the forest become sightings.
        for (final double x : new double[]{30, -30}) {
            final Mob wild = mob(host, EntityType.SHEEP, x);
            EventHooks.finalizeMobSpawn(wild, host.level, host.level.getCurrentDifficultyAt(wild.blockPosition()),
                    MobSpawnType.NATURAL, null);
        }
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Zoo.CATALOGUE.get()));
        // Interacting fetches the sheep's habitats: spawn-rule biomes first, then sighted ones not
        // yet listed, so the forest appears once.
        host.interact(mob(host, EntityType.SHEEP, 2), InteractionHand.MAIN_HAND);
        // data/minecraft/entities/sheep.json admits the overworld but the desert; the desert was seen.
        assertEquals(List.of("minecraft:forest", "minecraft:plains", "minecraft:desert"), ZooClient.HABITATS.get("minecraft:sheep"));
        assertTrue(drawn(host.client.screen).contains(Component.translatable("biome.minecraft.desert").getString()));
    }

    @Test
    void soundboardIsArmedThroughItsScreenAndCallsOnARisingRedstoneEdge() throws Exception {
        final StandInHost host = StandInHost.start(this.dir);
        final BlockPos pos = new BlockPos(2, 64, 0);
        // The player stands at the origin, about two blocks from the board.
        host.player.moveTo(0.5, 64, 0.5, 0, 0);
        host.level.setBlockAndUpdate(pos.below(), Blocks.STONE.defaultBlockState());
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Zoo.SOUNDBOARD_ITEM.get()));
        // Placed on top of the stone, so the board lands at pos.
        host.useItemOn(pos.below(), Direction.UP, InteractionHand.MAIN_HAND);
        final SoundboardBlockEntity board = (SoundboardBlockEntity) host.level.getBlockEntity(pos);

        host.useItemOn(pos, Direction.UP, InteractionHand.MAIN_HAND);
        Screen screen = host.client.screen;
        // Soundboard list rows are 12 px high from y 26 and are picked at x 20.
        click(screen, 20, 26 + ZooClient.kinds().indexOf(EntityType.getKey(EntityType.PIG)) * 12 + 3);
        assertTrue(drawn(screen).containsAll(List.of("Ambient", "Hurt", "Death")));
        click(screen, 150, 26 + 12 + 3); // the pig's second call: its hurt sound
        // Two clicks on the same control; afterwards the board's pitch reads 1.2f.
        click(screen, 110, 170);
        click(screen, 110, 170);
        // This click closes the screen and sends the choice to the server.
        click(screen, 230, 170);
        assertNull(host.client.screen);
        final ResourceLocation hurt = SoundEvents.PIG_HURT.getLocation();
        assertEquals(List.of("minecraft:pig", hurt.toString(), 1.2f), List.of(board.mob().toString(), board.sound().toString(), board.pitch()));
        // The client's copy of the block entity carries the same sound.
        assertEquals(hurt, ((SoundboardBlockEntity) host.clientLevel().getBlockEntity(pos)).sound());
        assertEquals(Component.translatable("message.natureworkshop.soundboard.set", EntityType.PIG.getDescription(), "Hurt")
                .getString(), host.player.lastActionBar.getString());

        // A rising edge calls once; a signal held on stays quiet until it goes off and on again.
        final int before = host.level.sounds.size();
        // Trace: redstone to the east turns power on (call 1); stone to the west leaves it on;
        // removing the east block turns it off; redstone to the north turns it on again (call 2).
        host.level.setBlockAndUpdate(pos.east(), Blocks.REDSTONE_BLOCK.defaultBlockState());
        host.level.setBlockAndUpdate(pos.west(), Blocks.STONE.defaultBlockState());
        host.level.setBlockAndUpdate(pos.east(), Blocks.AIR.defaultBlockState());
        host.level.setBlockAndUpdate(pos.north(), Blocks.REDSTONE_BLOCK.defaultBlockState());
        // A view of only the sounds played since before.
        final List<Level.PlayedSound> calls = host.level.sounds.subList(before, host.level.sounds.size());
        assertEquals(2, calls.stream().filter(c -> c.sound() == SoundEvents.PIG_HURT && c.pitch() == 1.2f).count());

        // From eleven blocks away the edit changes nothing.
        host.player.moveTo(2.5, 64, 11.5, 0, 0);
        // From about eleven blocks south of the board's centre.
        host.useItemOn(pos, Direction.UP, InteractionHand.MAIN_HAND);
        screen = host.client.screen;
        // The screen still opens and takes clicks, but the chicken choice does not reach the
        // board.
        click(screen, 20, 26 + ZooClient.kinds().indexOf(EntityType.getKey(EntityType.CHICKEN)) * 12 + 3);
        click(screen, 230, 170);
        assertEquals(List.of("minecraft:pig", hurt.toString(), 1.2f), List.of(board.mob().toString(), board.sound().toString(), board.pitch()));

        // Broken by a survival player, the soundboard drops itself (its loot table).
        host.breakBlock(pos);
        // Any item entity within two blocks of the board counts as a drop.
        final List<ItemEntity> drops = host.level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2));
        assertTrue(drops.size() == 1 && drops.get(0).getItem().is(Zoo.SOUNDBOARD_ITEM.get()));
    }
}
