// Stand-in for NeoForge's RenderItemInFrameEvent: posted before a framed item is drawn; cancel to draw it yourself.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class RenderItemInFrameEvent extends Event implements ICancellableEvent {
    private final ItemStack stack;
    private final ItemFrame frame;
    private final PoseStack pose;
    private final MultiBufferSource buffers;
    private final int light;

    /**
     * The stack is passed in, not read from the frame as in NeoForge, and there is no getRenderer.
     */
    public RenderItemInFrameEvent(ItemStack stack, ItemFrame frame, PoseStack pose, MultiBufferSource buffers, int light) {
        this.stack = stack;
        this.frame = frame;
        this.pose = pose;
        this.buffers = buffers;
        this.light = light;
    }

    public ItemStack getItemStack() { return stack; }

    public ItemFrame getItemFrameEntity() { return frame; }

    public PoseStack getPoseStack() { return pose; }

    public MultiBufferSource getMultiBufferSource() { return buffers; }

    public int getPackedLight() { return light; }
}
