// Stand-in for Minecraft's FriendlyByteBuf: a growable byte buffer with a read and a write position; no netty.
// NBT travels as one kind byte (0 for none) and its SNBT text.
package net.minecraft.network;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;

/**
 * Writes double the array when it is full, and reading past the write position throws. Unlike
 * Minecraft's Netty-backed class, it has no index setters, marks or release. Its length checks
 * throw a plain RuntimeException, where Minecraft throws Netty's DecoderException.
 */
public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int readerIndex, writerIndex;

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public FriendlyByteBuf writeByte(int b) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) b;
        return this;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("No bytes left to read");
        return data[readerIndex++];
    }

    public FriendlyByteBuf writeBoolean(boolean v) {
        return writeByte(v ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public FriendlyByteBuf writeInt(int v) {
        for (int s = 24; s >= 0; s -= 8) writeByte(v >>> s);
        return this;
    }

    public int readInt() {
        int v = 0;
        for (int i = 0; i < 4; i++) v = v << 8 | readByte() & 0xFF;
        return v;
    }

    public FriendlyByteBuf writeLong(long v) {
        writeInt((int) (v >>> 32));
        return writeInt((int) v);
    }

    public long readLong() {
        return (long) readInt() << 32 | readInt() & 0xFFFFFFFFL;
    }

    public FriendlyByteBuf writeFloat(float v) {
        return writeInt(Float.floatToIntBits(v));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public FriendlyByteBuf writeDouble(double v) {
        return writeLong(Double.doubleToLongBits(v));
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    /** Seven bits a byte, high bit set while more follow. */
    public FriendlyByteBuf writeVarInt(int v) {
        while ((v & ~0x7F) != 0) {
            writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        return writeByte(v);
    }

    public int readVarInt() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            byte b = readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    public FriendlyByteBuf writeVarIntArray(int[] a) {
        writeVarInt(a.length);
        for (int v : a) writeVarInt(v);
        return this;
    }

    public int[] readVarIntArray(int max) {
        int n = readVarInt();
        if (n < 0 || n > max || n > readableBytes()) throw new RuntimeException("VarIntArray with size " + n + " is bigger than allowed");
        int[] a = new int[n];
        for (int i = 0; i < n; i++) a[i] = readVarInt();
        return a;
    }

    public FriendlyByteBuf writeByteArray(byte[] a) {
        writeVarInt(a.length);
        for (byte b : a) writeByte(b);
        return this;
    }

    public byte[] readByteArray() {
        return readByteArray(readableBytes());
    }

    public byte[] readByteArray(int max) {
        int n = readVarInt();
        if (n < 0 || n > max || n > readableBytes()) throw new RuntimeException("ByteArray with size " + n + " is bigger than allowed " + max);
        byte[] a = Arrays.copyOfRange(data, readerIndex, readerIndex + n);
        readerIndex += n;
        return a;
    }

    /** Text as a byte count and UTF-8 bytes; at most maxLength chars. */
    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        if (s.length() > maxLength) throw new RuntimeException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(b.length);
        for (byte x : b) writeByte(x);
        return this;
    }

    public FriendlyByteBuf writeUtf(String s) {
        return writeUtf(s, Short.MAX_VALUE);
    }

    public String readUtf(int maxLength) {
        int n = readVarInt();
        if (n < 0 || n > maxLength * 3 || n > readableBytes()) throw new RuntimeException("Bad string length " + n);
        String s = new String(data, readerIndex, n, StandardCharsets.UTF_8);
        readerIndex += n;
        if (s.length() > maxLength) throw new RuntimeException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        return s;
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        return writeLong(pos.asLong());
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(readLong());
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) {
        return writeUtf(id.toString());
    }

    public ResourceLocation readResourceLocation() {
        return ResourceLocation.parse(readUtf(Short.MAX_VALUE));
    }

    public FriendlyByteBuf writeNbt(@Nullable CompoundTag tag) {
        if (tag == null) return writeByte(0);
        writeByte(10);
        // Minecraft writes the compound as binary NBT instead, so this stub and the game cannot
        // read each other's bytes.
        return writeUtf(tag.toString(), Integer.MAX_VALUE / 3);
    }

    @Nullable
    public CompoundTag readNbt() {
        if (readByte() == 0) return null;
        try {
            // Minecraft limits incoming NBT with a size quota; here only the string length check
            // bounds it.
            return TagParser.parseTag(readUtf(Integer.MAX_VALUE / 3));
        } catch (CommandSyntaxException e) {
            throw new RuntimeException(e);
        }
    }
}
