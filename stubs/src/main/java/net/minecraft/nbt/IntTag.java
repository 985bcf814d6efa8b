// Stand-in for Minecraft's IntTag: one int value, written as 1 in SNBT.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) {
        this.value = value;
    }

    public static IntTag valueOf(int v) {
        return new IntTag(v);
    }

    @Override
    public byte getId() {
        return 3;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public String toString() {
        return value + "";
    }
}
