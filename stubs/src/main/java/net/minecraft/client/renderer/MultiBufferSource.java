// Stand-in for Minecraft's MultiBufferSource: buffers per render type; ending a batch draws it into the bound target.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    static BufferSource immediate(ByteBufferBuilder bytes) { return new BufferSource(); }

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> pending = new LinkedHashMap<>();
        /** Vertices drawn so far, by render type: what was asked to be drawn. */
        public final Map<RenderType, Integer> drawn = new HashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return pending.computeIfAbsent(type, t -> new BufferBuilder());
        }

        public void endBatch(RenderType type) {
            BufferBuilder b = pending.remove(type);
            if (b == null) return;
            drawn.merge(type, b.vertices(), Integer::sum);
            if (!type.lines) b.draw();
        }

        public void endBatch() {
            for (RenderType t : new ArrayList<>(pending.keySet())) endBatch(t);
        }
    }
}
