package com.torlevik.natureworkshop.tree;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A make-believe world a tree feature grows into, so its shape can be read without touching the
 * real level: flat {@code ground} below {@code baseY}, air above, and every block the feature sets
 * kept in {@link #placed}. Anything else the feature asks is answered by the real level.
 */
final class CaptureWorld {

    /** Each block set, in the order it was set; a later set of the same spot replaces it in place. */
    final Map<BlockPos, BlockState> placed = new LinkedHashMap<>();

    private final ServerLevel real;
    private final int baseY;
    private final BlockState ground;
    private final WorldGenLevel level;

    private CaptureWorld(ServerLevel real, int baseY, BlockState ground) {
        this.real = real;
        this.baseY = baseY;
        this.ground = ground;
        this.level = (WorldGenLevel) Proxy.newProxyInstance(WorldGenLevel.class.getClassLoader(),
                new Class<?>[] {WorldGenLevel.class}, (proxy, method, args) -> answer(proxy, method, args));
    }

    static CaptureWorld at(ServerLevel level, int baseY, BlockState ground) {
        return new CaptureWorld(level, baseY, ground);
    }

    /** The world the feature places into. */
    WorldGenLevel level() {
        return level;
    }

    private BlockState state(BlockPos pos) {
        BlockState set = placed.get(pos);
        if (set != null) return set;
        return pos.getY() < baseY ? ground : Blocks.AIR.defaultBlockState();
    }

    @SuppressWarnings("unchecked")
    private Object answer(Object proxy, Method method, Object[] args) throws Throwable {
        switch (method.getName()) {
            case "getBlockState":
                return state((BlockPos) args[0]);
            case "getFluidState":
                return state((BlockPos) args[0]).getFluidState();
            case "isStateAtPosition":
                return ((Predicate<BlockState>) args[1]).test(state((BlockPos) args[0]));
            case "isFluidAtPosition":
                return ((Predicate<Object>) args[1]).test(state((BlockPos) args[0]).getFluidState());
            case "setBlock":
                placed.put(((BlockPos) args[0]).immutable(), (BlockState) args[1]);
                return true;
            case "removeBlock":
            case "destroyBlock":
                placed.put(((BlockPos) args[0]).immutable(), Blocks.AIR.defaultBlockState());
                return true;
            case "getBlockEntity":
                return method.getReturnType() == Optional.class ? Optional.empty() : null;
            case "getLevel":
                return real;
            case "ensureCanWrite":
                return true;
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            case "toString":
                return "CaptureWorld@" + baseY;
            default:
                break;
        }
        // A default method is built on the answers above; the real level answers the rest:
        // random, registries, heights.
        if (method.isDefault()) return InvocationHandler.invokeDefault(proxy, method, args);
        if (method.getDeclaringClass().isInstance(real)) {
            try {
                return method.invoke(real, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
        Class<?> r = method.getReturnType();
        return r == boolean.class ? false : r == int.class ? 0 : r == long.class ? 0L
                : r == float.class ? 0F : r == double.class ? 0D : null;
    }
}
