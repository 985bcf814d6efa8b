// Stand-in for Minecraft's Style: a text run's font and bold/italic/underlined/strikethrough/obfuscated bits.
package net.minecraft.network.chat;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Minecraft's Style, this has no color, click, hover or insertion, and its flags cannot be
 * left unset to inherit.
 */
public record Style(@Nullable ResourceLocation font, boolean bold, boolean italic, boolean underlined,
                    boolean strikethrough, boolean obfuscated) {
    public static final Style EMPTY = new Style(null, false, false, false, false, false);

    public Style withFont(@Nullable ResourceLocation f) { return new Style(f, bold, italic, underlined, strikethrough, obfuscated); }
    public Style withBold(boolean b) { return new Style(font, b, italic, underlined, strikethrough, obfuscated); }
    public Style withItalic(boolean b) { return new Style(font, bold, b, underlined, strikethrough, obfuscated); }
    public Style withUnderlined(boolean b) { return new Style(font, bold, italic, b, strikethrough, obfuscated); }
    public Style withStrikethrough(boolean b) { return new Style(font, bold, italic, underlined, b, obfuscated); }
    public Style withObfuscated(boolean b) { return new Style(font, bold, italic, underlined, strikethrough, b); }
}
