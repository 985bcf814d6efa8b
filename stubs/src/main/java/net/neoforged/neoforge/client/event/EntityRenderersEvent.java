// Stand-in for NeoForge's EntityRenderersEvent: block entity renderers are registered into the client's dispatcher.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final BlockEntityRenderDispatcher blockEntities;

        public RegisterRenderers(BlockEntityRenderDispatcher blockEntities) { this.blockEntities = blockEntities; }

        /**
         * Only block entity renderers can be registered here; NeoForge's RegisterRenderers also
         * has registerEntityRenderer.
         */
        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type,
                                                                        BlockEntityRendererProvider<T> provider) {
            blockEntities.providers.put(type, provider);
        }
    }
}
