// Stand-in for Minecraft's IntArrayTag: an int array, written as [I;1,2] in SNBT.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Only a Tag in this stub, while Minecraft's IntArrayTag is also a list of IntTag with list
 * methods.
 */
public class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) {
        this.data = data;
    }

    public int[] getAsIntArray() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_INT_ARRAY;
    }

    @Override
    public Tag copy() {
        return new IntArrayTag(data.clone());
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[I;");
        for (int i = 0; i < data.length; i++) b.append(i > 0 ? "," : "").append(data[i]);
        return b.append(']').toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntArrayTag t && Arrays.equals(data, t.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }
}
