// Stand-in for Minecraft's DoubleTag: one double value, written as 1d in SNBT.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) {
        this.value = value;
    }

    public static DoubleTag valueOf(double v) {
        return new DoubleTag(v);
    }

    @Override
    public byte getId() {
        return 6;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
