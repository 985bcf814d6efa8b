// Stand-in for Minecraft's BlockEntityRenderDispatcher: the registered providers by type; renderers made on first use.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.jetbrains.annotations.Nullable;

public class BlockEntityRenderDispatcher {
    public final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers = new HashMap<>();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> made = new HashMap<>();
    private final Font font;

    public BlockEntityRenderDispatcher(Font font) { this.font = font; }

    @Nullable
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E be) {
        BlockEntityRendererProvider<?> p = providers.get(be.getType());
        if (p == null) return null;
        // Made on first request and cached per type, unlike Minecraft, which builds every renderer
        // when resources reload.
        return (BlockEntityRenderer<E>) made.computeIfAbsent(be.getType(), t -> p.create(new BlockEntityRendererProvider.Context(font)));
    }
}
