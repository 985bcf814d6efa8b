// Stand-in for Minecraft's ByteTag: one byte value, written as 1b in SNBT.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) {
        this.value = value;
    }

    public static ByteTag valueOf(byte v) {
        return new ByteTag(v);
    }

    public static ByteTag valueOf(boolean v) {
        return new ByteTag((byte) (v ? 1 : 0));
    }

    @Override
    public byte getId() {
        return 1;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
