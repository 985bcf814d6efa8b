// Stand-in for NeoForge's ChunkRenderTypeSet: the render types a model draws its chunk quads with.
package net.neoforged.neoforge.client;

import java.util.List;

import net.minecraft.client.renderer.RenderType;

public final class ChunkRenderTypeSet {
    private final List<RenderType> types;

    private ChunkRenderTypeSet(List<RenderType> types) { this.types = types; }

    public static ChunkRenderTypeSet of(RenderType... types) { return new ChunkRenderTypeSet(List.of(types)); }
}
