// Stand-in for Minecraft's LongArrayTag: a long array, written as [L;1L,2L] in SNBT.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Only a Tag in this stub, while Minecraft's LongArrayTag is also a list of LongTag with list
 * methods.
 */
public class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) {
        this.data = data;
    }

    public long[] getAsLongArray() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_LONG_ARRAY;
    }

    @Override
    public Tag copy() {
        return new LongArrayTag(data.clone());
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[L;");
        for (int i = 0; i < data.length; i++) b.append(i > 0 ? "," : "").append(data[i]).append('L');
        return b.append(']').toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongArrayTag t && Arrays.equals(data, t.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }
}
