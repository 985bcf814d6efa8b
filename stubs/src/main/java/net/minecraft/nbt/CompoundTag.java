// Stand-in for Minecraft's CompoundTag: named tags in a map; getters give 0 / "" / empty for a missing or other-kind entry.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import javax.annotation.Nullable;
import net.minecraft.core.UUIDUtil;

public class CompoundTag implements Tag {
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    /**
     * Keeps insertion order, which getAllKeys, merge and toString follow, while Minecraft's
     * CompoundTag is backed by a HashMap, so its key order is not fixed.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Nullable
    public Tag put(String key, Tag tag) {
        if (tag == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return tags.put(key, tag);
    }

    public void putByte(String key, byte v) { tags.put(key, ByteTag.valueOf(v)); }
    public void putInt(String key, int v) { tags.put(key, IntTag.valueOf(v)); }
    public void putLong(String key, long v) { tags.put(key, LongTag.valueOf(v)); }
    public void putFloat(String key, float v) { tags.put(key, FloatTag.valueOf(v)); }
    public void putDouble(String key, double v) { tags.put(key, DoubleTag.valueOf(v)); }
    public void putString(String key, String v) { tags.put(key, StringTag.valueOf(v)); }
    public void putBoolean(String key, boolean v) { tags.put(key, ByteTag.valueOf(v)); }
    public void putIntArray(String key, int[] v) { tags.put(key, new IntArrayTag(v)); }
    public void putIntArray(String key, java.util.List<Integer> v) { putIntArray(key, v.stream().mapToInt(Integer::intValue).toArray()); }
    public void putLongArray(String key, long[] v) { tags.put(key, new LongArrayTag(v)); }
    public void putUUID(String key, UUID v) { tags.put(key, new IntArrayTag(UUIDUtil.uuidToIntArray(v))); }

    @Nullable
    public Tag get(String key) {
        return tags.get(key);
    }

    public byte getTagType(String key) {
        Tag t = tags.get(key);
        return t == null ? 0 : t.getId();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public boolean contains(String key, int type) {
        int id = getTagType(key);
        return id == type || type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE;
    }

    private NumericTag number(String key) {
        return tags.get(key) instanceof NumericTag n ? n : IntTag.valueOf(0);
    }

    public byte getByte(String key) { return number(key).getAsByte(); }
    public int getInt(String key) { return number(key).getAsInt(); }
    public long getLong(String key) { return number(key).getAsLong(); }
    public float getFloat(String key) { return number(key).getAsFloat(); }
    public double getDouble(String key) { return number(key).getAsDouble(); }
    public boolean getBoolean(String key) { return getByte(key) != 0; }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    public int[] getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag a ? a.getAsIntArray() : new int[0];
    }

    public long[] getLongArray(String key) {
        return tags.get(key) instanceof LongArrayTag a ? a.getAsLongArray() : new long[0];
    }

    /**
     * A missing entry, or one that is not four ints long, yields a UUID built from two zero longs
     * in this stub, while Minecraft's getUUID throws instead.
     */
    public UUID getUUID(String key) {
        return UUIDUtil.uuidFromIntArray(getIntArray(key));
    }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof IntArrayTag a && a.getAsIntArray().length == 4;
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list under key if its elements are of the given kind (or it is empty), else a new empty list. */
    public ListTag getList(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type) ? l : new ListTag();
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public int size() {
        return tags.size();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public void remove(String key) {
        tags.remove(key);
    }

    /** Copies every entry of other into this one, merging nested compounds. */
    public CompoundTag merge(CompoundTag other) {
        other.tags.forEach((k, v) -> {
            if (v instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine) mine.merge(c);
            else tags.put(k, v.copy());
        });
        return this;
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.copy()));
        return c;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("{");
        tags.forEach((k, v) -> b.append(b.length() > 1 ? "," : "")
                .append(PLAIN_KEY.matcher(k).matches() ? k : StringTag.quoteAndEscape(k)).append(':').append(v));
        return b.append('}').toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && tags.equals(c.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }
}
