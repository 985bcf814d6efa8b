// Stand-in for Minecraft's DataComponentType: a key for one kind of item stack data; no codecs.
package net.minecraft.core.component;

public final class DataComponentType<T> {
}
