// Stand-in for Minecraft's StringTag: one text value, quoted and escaped in SNBT.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = value;
    }

    public static StringTag valueOf(String v) {
        return new StringTag(v);
    }

    /** SNBT quoting: double quotes unless the text holds some and no single ones. */
    public static String quoteAndEscape(String s) {
        char q = s.indexOf('"') >= 0 && s.indexOf('\'') < 0 ? '\'' : '"';
        StringBuilder b = new StringBuilder().append(q);
        for (char c : s.toCharArray()) {
            if (c == '\\' || c == q) b.append('\\');
            b.append(c);
        }
        return b.append(q).toString();
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return value;
    }

    @Override
    public String toString() {
        return quoteAndEscape(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag s && value.equals(s.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
