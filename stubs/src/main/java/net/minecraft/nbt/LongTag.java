// Stand-in for Minecraft's LongTag: one long value, written as 1L in SNBT.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) {
        this.value = value;
    }

    public static LongTag valueOf(long v) {
        return new LongTag(v);
    }

    @Override
    public byte getId() {
        return 4;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
