// Stand-in for Minecraft's MutableComponent: text with appended parts and formatting; translation reads
// assets/<namespace>/lang/en_us.json from the classpath, the namespace being the key's second part.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;

/**
 * getString joins this component's own text, or its translation, with each sibling's text.
 * Translations come from a map per namespace that is loaded once and cached; the map is empty when
 * the lang file is missing or unreadable. Minecraft parses only %s and positional %1$s
 * placeholders, but patterns here go through String.format, so other Java format specifiers also
 * take effect.
 */
public class MutableComponent implements Component {
    private static final Map<String, Map<String, String>> LANG = new ConcurrentHashMap<>();
    @Nullable
    private final String text;
    @Nullable
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> formats = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(@Nullable String text, @Nullable String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        this.formats.addAll(Arrays.asList(formats));
        return this;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component part) {
        siblings.add(part);
        return this;
    }

    public MutableComponent append(String part) {
        return append(Component.literal(part));
    }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(text != null ? text : translate(key, args));
        for (Component s : siblings) b.append(s.getString());
        return b.toString();
    }

    private static String translate(String key, Object[] args) {
        String[] parts = key.split("\\.");
        String pattern = parts.length > 1 ? lang(parts[1]).get(key) : null;
        if (pattern == null) return key;
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        try {
            return String.format(pattern, shown);
        } catch (java.util.IllegalFormatException e) {
            return pattern;
        }
    }

    private static Map<String, String> lang(String namespace) {
        return LANG.computeIfAbsent(namespace, ns -> {
            try (InputStream in = MutableComponent.class.getResourceAsStream("/assets/" + ns + "/lang/en_us.json")) {
                if (in == null) return Map.of();
                return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                        new TypeToken<HashMap<String, String>>() {}.getType());
            } catch (java.io.IOException | RuntimeException e) {
                return Map.of();
            }
        });
    }

    @Override
    public String toString() {
        return getString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent m && java.util.Objects.equals(text, m.text) && java.util.Objects.equals(key, m.key)
                && Arrays.equals(args, m.args) && siblings.equals(m.siblings) && formats.equals(m.formats) && style.equals(m.style);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(text, key, siblings) * 31 + Arrays.hashCode(args);
    }
}
