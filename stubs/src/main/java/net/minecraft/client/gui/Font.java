// Stand-in for Minecraft's Font: every character advances 6 pixels, lines are 9 high; word wrapping is real.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

public class Font {
    private static final int ADVANCE = 6;

    public int width(String s) { return s.length() * ADVANCE; }

    public int width(FormattedCharSequence s) { return width(s.text()); }

    public int width(Component c) { return width(c.getString()); }

    /** Draws nothing; gives the x after the text. */
    public int drawInBatch(Component text, float x, float y, int colour, boolean shadow, Matrix4f pose,
                           MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        return (int) x + width(text);
    }

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    /** The longest start of s that fits in width. */
    public String plainSubstrByWidth(String s, int width) {
        return s.substring(0, Math.max(0, Math.min(s.length(), width / ADVANCE)));
    }

    /** Lines of whole words no wider than width; a word longer than a line is cut. */
    public List<FormattedCharSequence> split(Component text, int width) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : para.split(" ")) {
                String joined = line.isEmpty() ? word : line + " " + word;
                if (width(joined) <= width) {
                    line = joined;
                    continue;
                }
                if (!line.isEmpty()) out.add(FormattedCharSequence.forward(line));
                while (width(word) > width && width >= ADVANCE) {
                    String part = plainSubstrByWidth(word, width);
                    out.add(FormattedCharSequence.forward(part));
                    word = word.substring(part.length());
                }
                line = word;
            }
            out.add(FormattedCharSequence.forward(line));
        }
        return out;
    }
}
