package com.torlevik.natureworkshop.trowel.client;

import com.torlevik.natureworkshop.trowel.LoweredBlock;
import com.torlevik.natureworkshop.trowel.LoweredBlockEntity;
import com.torlevik.natureworkshop.trowel.Trowel;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

/**
 * The client half of the Trowel: wrapping the baked models of the lowered block,
 * and tinting the block it is showing.
 *
 * <p>The shown block's tint is looked up on the block colours registry for the shown
 * blockstate. Tint index 7000 is the water tint, coloured with the biome's water colour.</p>
 */
@EventBusSubscriber(modid = "natureworkshop", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class TrowelClient {

    /**
     * Holds only static event handlers, so it is never instantiated.
     */
    private TrowelClient() {
    }

    /** Wrap the baked models of <em>our</em> lowered block, except its inventory model. */
    @SubscribeEvent
    public static void models(ModelEvent.ModifyBakingResult event) {
        // Replacing values through the entry keeps the map's key set unchanged while iterating it.
        for (Map.Entry<ModelResourceLocation, BakedModel> e : event.getModels().entrySet()) {
            if (!e.getKey().id().getNamespace().equals("natureworkshop")) continue;
            if (!e.getKey().id().getPath().equals("lowered_block")) continue;
            // The item form keeps its unwrapped model.
            if ("inventory".equals(e.getKey().variant())) continue;
            e.setValue(new LoweredModel(e.getValue()));
        }
    }

    @SubscribeEvent
    public static void colours(RegisterColorHandlersEvent.Block event) {
        event.register((state, level, pos, tint) -> {
            // The water tint index
            if (tint == LoweredModel.WATER_TINT) {
                // Without a level or position, such as in an inventory, a fixed colour is used
                // instead of the biome's.
                return level != null && pos != null ? BiomeColors.getAverageWaterColor(level, pos) : 0x3F76E4;
            }

            // -1 leaves the quad untinted, as it does when no block entity is present.
            if (level == null || pos == null) return -1;
            BlockEntity be = level.getBlockEntity(pos);
            if (!(be instanceof LoweredBlockEntity lowered)) return -1;

            BlockState as = shown(lowered, pos);
            // Delegates to the shown state so the lowered block tints like the block it shows.
            return Minecraft.getInstance().getBlockColors().getColor(as, level, pos, tint);
        }, Trowel.LOWERED_BLOCK.get());
    }

    /**
     * What the client is showing: the synced original once the server has answered,
     * until then the locally predicted original, if there is one.
     */
    private static BlockState shown(LoweredBlockEntity be, BlockPos pos) {
        // The server's answer wins over any local prediction.
        if (be.heard()) return be.original();
        var guess = LoweredBlock.PREDICTED.get(pos.asLong());
        return guess != null ? guess.original() : be.original();
    }
}
