// Stand-in for Minecraft's EntityDataSerializer: names the kind of a synched value; values are copied as they are.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
