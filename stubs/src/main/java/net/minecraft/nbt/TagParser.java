// Stand-in for Minecraft's TagParser: reads SNBT text (as CompoundTag.toString writes it) back into tags.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TagParser {
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE_PLAIN = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);

    private final String text;
    private int at;

    private TagParser(String text) {
        this.text = text;
    }

    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser p = new TagParser(text);
        CompoundTag tag = p.compound();
        p.skip();
        if (p.at < text.length()) throw p.error("Unexpected trailing data");
        return tag;
    }

    private CommandSyntaxException error(String what) {
        return new CommandSyntaxException(what + " at: " + text.substring(0, Math.min(at, text.length())) + "<--[HERE]");
    }

    private void skip() {
        while (at < text.length() && Character.isWhitespace(text.charAt(at))) at++;
    }

    private char peek() {
        skip();
        return at < text.length() ? text.charAt(at) : 0;
    }

    private void expect(char c) throws CommandSyntaxException {
        if (peek() != c) throw error("Expected '" + c + "'");
        at++;
    }

    private static boolean plain(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || "_-.+".indexOf(c) >= 0;
    }

    private String word() throws CommandSyntaxException {
        char c = peek();
        if (c == '"' || c == '\'') return quoted(c);
        int start = at;
        while (at < text.length() && plain(text.charAt(at))) at++;
        if (at == start) throw error("Expected value");
        return text.substring(start, at);
    }

    private String quoted(char q) throws CommandSyntaxException {
        StringBuilder b = new StringBuilder();
        for (at++; at < text.length(); at++) {
            char c = text.charAt(at);
            if (c == q) {
                at++;
                return b.toString();
            }
            // Any escaped character is kept as itself here, while Brigadier's StringReader, which
            // Minecraft's parser reads with, throws on an escape other than a backslash or the
            // closing quote.
            if (c == '\\' && ++at < text.length()) c = text.charAt(at);
            b.append(c);
        }
        throw error("Unclosed quoted string");
    }

    private Tag value() throws CommandSyntaxException {
        char c = peek();
        if (c == '{') return compound();
        if (c == '[') return list();
        if (c == '"' || c == '\'') return StringTag.valueOf(quoted(c));
        return typed(word());
    }

    private static Tag typed(String s) {
        try {
            if (FLOAT.matcher(s).matches()) return FloatTag.valueOf(Float.parseFloat(s.substring(0, s.length() - 1)));
            if (BYTE.matcher(s).matches()) return ByteTag.valueOf(Byte.parseByte(s.substring(0, s.length() - 1)));
            if (LONG.matcher(s).matches()) return LongTag.valueOf(Long.parseLong(s.substring(0, s.length() - 1)));
            if (SHORT.matcher(s).matches()) return ShortTag.valueOf(Short.parseShort(s.substring(0, s.length() - 1)));
            if (INT.matcher(s).matches()) return IntTag.valueOf(Integer.parseInt(s));
            if (DOUBLE.matcher(s).matches()) return DoubleTag.valueOf(Double.parseDouble(s.substring(0, s.length() - 1)));
            if (DOUBLE_PLAIN.matcher(s).matches()) return DoubleTag.valueOf(Double.parseDouble(s));
        } catch (NumberFormatException ignored) {
            // out of range: kept as text
        }
        if (s.equalsIgnoreCase("true")) return ByteTag.valueOf(true);
        if (s.equalsIgnoreCase("false")) return ByteTag.valueOf(false);
        return StringTag.valueOf(s);
    }

    private CompoundTag compound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        if (peek() == '}') {
            at++;
            return tag;
        }
        // A trailing comma before the closing brace is rejected with "Expected value", because
        // word() then finds no plain characters; Minecraft's parser accepts a trailing comma here
        // and in lists.
        do {
            String key = word();
            expect(':');
            tag.put(key, value());
        } while (next());
        expect('}');
        return tag;
    }

    private boolean next() {
        if (peek() != ',') return false;
        at++;
        return true;
    }

    private Tag list() throws CommandSyntaxException {
        expect('[');
        skip();
        // Only [I; and [L; arrays are read, while Minecraft's parser also reads [B; byte arrays;
        // here "[B;1b]" falls through to a plain list, reads B as a string, stops at the semicolon
        // and fails with "Expected ']'".
        if (at + 1 < text.length() && "IL".indexOf(text.charAt(at)) >= 0 && text.charAt(at + 1) == ';') {
            boolean ints = text.charAt(at) == 'I';
            at += 2;
            List<Tag> items = new ArrayList<>();
            if (peek() != ']') do items.add(value()); while (next());
            expect(']');
            int[] is = new int[items.size()];
            long[] ls = new long[items.size()];
            for (int i = 0; i < is.length; i++) {
                if (!(items.get(i) instanceof NumericTag n) || (ints ? n.getId() != Tag.TAG_INT : n.getId() != Tag.TAG_LONG))
                    throw error("Invalid array element");
                is[i] = n.getAsInt();
                ls[i] = n.getAsLong();
            }
            return ints ? new IntArrayTag(is) : new LongArrayTag(ls);
        }
        ListTag list = new ListTag();
        if (peek() != ']') {
            do {
                try {
                    list.add(value());
                } catch (UnsupportedOperationException e) {
                    throw error("Mixed list element kinds");
                }
            } while (next());
        }
        expect(']');
        return list;
    }
}
