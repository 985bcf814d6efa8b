// Stand-in for Minecraft's BlockRenderDispatcher: baked models by location; every block bakes to a plain cube.
package net.minecraft.client.renderer.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    /** The baked models: "" for a block's states (all share one), "inventory" for its item. */
    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();
    private final TextureAtlas atlas;

    public BlockRenderDispatcher(TextureAtlas atlas) { this.atlas = atlas; }

    private BakedModel cube(ResourceLocation id, Block block) {
        // Leaves carry tint index 0, as foliage is coloured by the block colours.
        return new SimpleBakedModel(atlas.apply(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath())),
            block instanceof LeavesBlock ? 0 : -1);
    }

    /** Bakes every registered block; the host hands the map to ModelEvent.ModifyBakingResult. */
    public Map<ModelResourceLocation, BakedModel> bake() {
        models.clear();
        for (ResourceLocation id : BuiltInRegistries.BLOCK.keySet()) {
            BakedModel cube = cube(id, BuiltInRegistries.BLOCK.get(id));
            models.put(new ModelResourceLocation(id, ""), cube);
            models.put(new ModelResourceLocation(id, "inventory"), cube);
        }
        return models;
    }

    public BakedModel getBlockModel(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return models.computeIfAbsent(new ModelResourceLocation(id, ""), k -> cube(id, state.getBlock()));
    }
}
