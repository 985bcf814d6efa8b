// Stand-in for Minecraft's FloatTag: one float value, written as 1f in SNBT.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) {
        this.value = value;
    }

    public static FloatTag valueOf(float v) {
        return new FloatTag(v);
    }

    @Override
    public byte getId() {
        return 5;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public String toString() {
        return value + "f";
    }
}
