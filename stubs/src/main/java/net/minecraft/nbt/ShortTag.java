// Stand-in for Minecraft's ShortTag: one short value, written as 1s in SNBT.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private final short value;

    private ShortTag(short value) {
        this.value = value;
    }

    public static ShortTag valueOf(short v) {
        return new ShortTag(v);
    }

    @Override
    public byte getId() {
        return 2;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public String toString() {
        return value + "s";
    }
}
