// Stand-in for Minecraft's HolderLookup: a registry's holders by key; Provider is what save/load code is handed.
package net.minecraft.core;

public interface HolderLookup<T> extends HolderGetter<T> {
    interface Provider {
    }
}
