// Stand-in for Minecraft's ClipContext: a ray cast's segment and which block and fluid shapes stop it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final CollisionContext collision;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.collision = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
    }

    public Vec3 getFrom() { return from; }

    public Vec3 getTo() { return to; }

    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
        // VISUAL reads the same outline shape as OUTLINE here, while Minecraft gives it the
        // state's visual shape.
        return block == Block.COLLIDER ? state.getCollisionShape(level, pos) : state.getShape(level, pos, collision);
    }

    public VoxelShape getFluidShape(FluidState state, BlockGetter level, BlockPos pos) {
        boolean stops = switch (fluid) {
            case NONE -> false;
            case SOURCE_ONLY -> state.isSource();
            case ANY -> !state.isEmpty();
            case WATER -> state.is(FluidTags.WATER);
        };
        // Uses the fluid's own height, so a fluid with more of itself above stays a partial box,
        // where Minecraft fills the whole block.
        return stops ? Shapes.box(0, 0, 0, 1, state.getOwnHeight(), 1) : Shapes.empty();
    }

    public enum Block { COLLIDER, OUTLINE, VISUAL }

    public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }
}
