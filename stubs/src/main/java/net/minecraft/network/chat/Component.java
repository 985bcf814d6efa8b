// Stand-in for Minecraft's Component: chat text, either plain or a translation key with arguments.
package net.minecraft.network.chat;

public interface Component {
    /** The text as shown: translated from the mods' en_us lang files when the key is found there. */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
