package com.torlevik.natureworkshop.perch.client;

import static org.junit.jupiter.api.Assertions.*;

import com.torlevik.natureworkshop.perch.PerchBlockEntity;
import com.torlevik.natureworkshop.perch.Perches;
import com.torlevik.natureworkshop.zoo.ZooPackets;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.network.PacketDistributor;

/** The perch screen a bare hand opens, and how perches and crevices are drawn and coloured. */
class PerchesClientTest {
    @TempDir
    Path dir;
    StandInHost host;

    /** A perch on a log, and the block it stands on. */
    BlockPos perchOn(BlockPos log, BlockState bark) {
        host.level.setBlock(log, bark, 3);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Perches.BIRD_PERCH_ITEM.get()));
        host.useItemOn(log, Direction.UP, InteractionHand.MAIN_HAND);
        return log.above();
    }

    PerchBlockEntity[] both(BlockPos pos) {
        return new PerchBlockEntity[] {(PerchBlockEntity) host.level.getBlockEntity(pos),
                (PerchBlockEntity) host.clientLevel().getBlockEntity(pos)};
    }

    /** Clicks a row of the open screen (rows are 14 pixels from 24 down), on its lower or raising half. */
    void click(int row, boolean up) {
        assertTrue(((PerchScreen) host.client.screen).clicked(up ? 200 : 20, 24 + 14 * row + 7, 0));
        host.mirror();
    }

    @Test
    void aBareHandOpensTheScreenWhichSetsTheKindsRangeStayRestLeavesAndShoos() {
        host = StandInHost.start(dir);
        BlockPos pos = perchOn(new BlockPos(0, 64, 0), Blocks.OAK_LOG.defaultBlockState());
        Parrot bird = EntityType.PARROT.create(host.level);
        bird.moveTo(2, 66, 0, 0, 0);
        host.level.addFreshEntity(bird);
        host.tick(40);
        assertTrue(bird.getPersistentData().contains("natureworkshop:perch_at"));

        host.useItemOn(pos, Direction.UP, InteractionHand.MAIN_HAND);
        assertInstanceOf(PerchScreen.class, host.client.screen);
        click(PerchScreen.RANGE, true);
        click(PerchScreen.RANGE, true);
        click(PerchScreen.STAY_MIN, false);
        click(PerchScreen.STAY_MAX, true);
        click(PerchScreen.REST, false);
        click(PerchScreen.LEAVES, true);
        for (PerchBlockEntity be : both(pos)) assertNull(be.leaves());
        click(PerchScreen.SHOO, true);
        assertFalse(bird.getPersistentData().contains("natureworkshop:perch_at"));
        assertEquals("Shooed 1", host.player.lastActionBar.getString());
        click(PerchScreen.KINDS, true); // the parrot, chosen, comes first
        click(PerchScreen.KINDS + 1, true);
        ResourceLocation next = BuiltInRegistries.ENTITY_TYPE.keySet().stream()
                .filter(id -> BuiltInRegistries.ENTITY_TYPE.get(id).getCategory() != MobCategory.MISC
                        && !id.getPath().equals("parrot"))
                .min((a, b) -> a.toString().compareTo(b.toString())).orElseThrow();
        click(PerchScreen.DONE, true);

        assertNull(host.client.screen);
        for (PerchBlockEntity be : both(pos)) {
            assertEquals(Set.of(next), be.who());
            assertEquals(List.of(18, 55, 185, 25), List.of(be.range(), be.stayMin(), be.stayMax(), be.rest()));
        }
        assertEquals("Perch set: 1 kinds within 18 blocks", host.player.lastActionBar.getString());
    }

    void send(String kind, BlockPos pos, String key, int value) {
        CompoundTag edit = new CompoundTag();
        edit.putString("Kind", kind);
        edit.putLong("Pos", pos.asLong());
        edit.putInt(key, value);
        PacketDistributor.sendToServer(new ZooPackets.KeeperEdit(edit));
    }

    @Test
    void theServerClampsWhatThePacketsAskDropsUnknownKindsAndFindsLeaves() {
        host = StandInHost.start(dir);
        BlockPos pos = perchOn(new BlockPos(0, 64, 0), Blocks.OAK_LOG.defaultBlockState());
        PacketDistributor.sendToServer(new ZooPackets.SetPerch(pos, List.of("minecraft:bat", "nope:thing", "Bad Id"), 99, 100, 50));
        send("perch_rest", pos, "Rest", 900);
        PerchBlockEntity be = both(pos)[1];
        assertEquals(Set.of(ResourceLocation.withDefaultNamespace("bat")), be.who());
        assertEquals(List.of(48, 100, 100, 600), List.of(be.range(), be.stayMin(), be.stayMax(), be.rest()));
        PacketDistributor.sendToServer(new ZooPackets.SetPerch(pos, List.of(), 0, 1, PerchBlockEntity.FOREVER + 1));
        assertEquals(List.of(2, 5, PerchBlockEntity.FOREVER), List.of(be.range(), be.stayMin(), be.stayMax()));
        assertTrue(be.who().isEmpty());
        // Leaves turned on come from the bark, or are oak's where the bark has none.
        send("perch_leaves", pos, "On", 0);
        assertNull(be.leaves());
        send("perch_leaves", pos, "On", 1);
        assertEquals(Blocks.OAK_LEAVES, be.leaves().getBlock());
        BlockPos stone = perchOn(new BlockPos(4, 64, 0), Blocks.STONE.defaultBlockState());
        assertNull(both(stone)[1].leaves());
        send("perch_leaves", stone, "On", 1);
        assertEquals(Blocks.OAK_LEAVES, both(stone)[1].leaves().getBlock());
    }

    @Test
    void perchesAreDrawnInTheirBarkAndLeavesAndCrevicesInTheCeilingAboveThem() {
        host = StandInHost.start(dir);
        BlockPos pos = perchOn(new BlockPos(0, 64, 0), Blocks.SPRUCE_LOG.defaultBlockState());
        BlockState state = host.clientLevel().getBlockState(pos);
        BakedModel model = host.client.getBlockRenderer().getBlockModel(state);
        assertInstanceOf(BranchModel.class, model);
        ModelData data = model.getModelData(host.clientLevel(), pos, state, ModelData.EMPTY);
        assertEquals(Blocks.SPRUCE_LOG.defaultBlockState(), data.get(BranchModel.BARK));
        List<BakedQuad> quads = model.getQuads(state, null, RandomSource.create(), data, null);
        assertTrue(quads.stream().anyMatch(q -> q.getSprite().name.getPath().equals("block/spruce_log")));
        assertTrue(quads.stream().anyMatch(q -> q.getTintIndex() == BranchModel.LEAF_TINT));
        int foliage = host.client.getBlockColors().getColor(Blocks.SPRUCE_LEAVES.defaultBlockState(), null, null, 0);
        assertNotEquals(-1, foliage);
        assertEquals(foliage, host.client.getBlockColors().getColor(state, host.clientLevel(), pos, BranchModel.LEAF_TINT));

        BlockPos roof = new BlockPos(5, 70, 0), crevice = roof.below();
        host.level.setBlock(roof, Blocks.BIRCH_LEAVES.defaultBlockState(), 3);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Perches.BAT_CREVICE_ITEM.get()));
        host.useItemOn(roof, Direction.DOWN, InteractionHand.MAIN_HAND);
        BlockState cs = host.clientLevel().getBlockState(crevice);
        BakedModel cm = host.client.getBlockRenderer().getBlockModel(cs);
        assertInstanceOf(CreviceModel.class, cm);
        List<BakedQuad> chunks = cm.getQuads(cs, null, RandomSource.create(),
                cm.getModelData(host.clientLevel(), crevice, cs, ModelData.EMPTY), null);
        assertTrue(chunks.stream().allMatch(q -> q.getSprite().name.getPath().equals("block/birch_leaves")
                && q.getTintIndex() == CreviceModel.HOST_TINT));
        assertEquals(foliage, host.client.getBlockColors().getColor(cs, host.clientLevel(), crevice, CreviceModel.HOST_TINT));
    }
}
