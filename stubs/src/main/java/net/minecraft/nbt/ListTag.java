// Stand-in for Minecraft's ListTag: a list of tags of one kind, written as [a,b] in SNBT.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads by index only compounds, doubles, floats and strings, while Minecraft's ListTag also reads
 * shorts, ints, lists and int or long arrays by index.
 */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    @Override
    public Tag get(int i) {
        return list.get(i);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag set(int i, Tag tag) {
        check(tag);
        return list.set(i, tag);
    }

    @Override
    public void add(int i, Tag tag) {
        check(tag);
        list.add(i, tag);
    }

    @Override
    public Tag remove(int i) {
        Tag old = list.remove(i);
        if (list.isEmpty()) type = 0;
        return old;
    }

    private void check(Tag tag) {
        if (list.isEmpty()) type = tag.getId();
        else if (tag.getId() != type)
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
    }

    public byte getElementType() {
        return type;
    }

    public CompoundTag getCompound(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public double getDouble(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof DoubleTag d ? d.getAsDouble() : 0;
    }

    public float getFloat(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof FloatTag f ? f.getAsFloat() : 0;
    }

    public String getString(int i) {
        if (i < 0 || i >= list.size()) return "";
        Tag t = list.get(i);
        return t instanceof StringTag ? t.getAsString() : t.toString();
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag c = new ListTag();
        for (Tag t : list) c.add(t.copy());
        return c;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) b.append(i > 0 ? "," : "").append(list.get(i));
        return b.append(']').toString();
    }
}
