/*
 * Edits a sign's look, held as a CompoundTag, through three typed text lines and a list of rows
 * that each step one integer field, one slot of an int array, or the UsePhoto flag, wrapping at
 * the row's count. The constructor fixes the row order, and rowX and rowY turn a row's index into
 * its place on screen. draw reads every value through get each frame, while clicked, charTyped and
 * keyPressed change the tag in place through set or putString. done sends the tag as it then
 * stands and closes the screen.
 */
package com.torlevik.zoosigns.client;

import com.torlevik.zoosigns.ExhibitSignBlockEntity;
import com.torlevik.zoosigns.Photos;
import com.torlevik.zoosigns.SignStyles;
import com.torlevik.zoosigns.ZooPackets;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The exhibit sign editor: the sign's three text lines to type into, and every look field to
 * step through with its arrows. Done sends the whole look back; Escape drops the changes.
 */
public class SignEditScreen extends FittedScreen {
    /**
     * ARGB colours: PAPER is the background, EDGE the border and idle Done button, INK the text,
     * HOT a hovered arrow or button.
     */
    private static final int PAPER = 0xFFF1E8D4, EDGE = 0xFF6B5236, INK = 0xFF2E2418, HOT = 0xFFB0482A;
    /**
     * GLFW key codes, compared against keyPressed's key argument.
     */
    private static final int BACKSPACE = 259, TAB = 258, ENTER = 257, KP_ENTER = 335;
    /**
     * Tag keys of the three text lines, also lowercased into their label keys.
     */
    private static final String[] TEXTS = {"Title", "Line1", "Line2"};

    /** A look field stepping through count values; slot picks an entry of an array field. */
    private record Row(String key, int slot, int count) {}

    private final BlockPos pos;
    /**
     * Every edit lands here directly, so done has nothing to gather and simply sends this tag.
     */
    private final CompoundTag look;
    /**
     * A row's index here decides its column and height on screen, so inserting a row shifts every
     * row after it.
     */
    private final List<Row> rows = new ArrayList<>();
    /** The text line being typed into. */
    private int typing;

    /**
     * Rows are added in the order shown; TextColours and TextStyles get one row per text line, and
     * TextStyles steps 32 values, each passed as style bits to ExhibitSignRenderer.style.
     */
    SignEditScreen(BlockPos pos, CompoundTag look) {
        super(Component.translatable("screen.zoosigns.sign"), 300, 236, "sign");
        this.pos = pos;
        this.look = look;
        step("Finish", SignStyles.FINISHES.length);
        step("Shape", SignStyles.SHAPES.length);
        step("Trim", SignStyles.TRIMS.length);
        step("Stand", SignStyles.STANDS.length);
        step("Size", ExhibitSignBlockEntity.SIZES.length);
        step("Picture", SignStyles.PICTURES.length);
        step("Turn", ExhibitSignBlockEntity.TURNS.length);
        step("Zoom", SignStyles.ZOOMS.length);
        step("Outline", ExhibitSignBlockEntity.OUTLINES);
        // Only a sign holding a photo can switch between it and the creature.
        if (Photos.validId(look.getString("Photo"))) step("UsePhoto", 2);
        step("Font", SignStyles.FONTS.length);
        step("Words", SignStyles.WORDS.length);
        step("Align", SignStyles.ALIGNS.length);
        step("Divider", SignStyles.DIVIDERS.length);
        step("Status", ExhibitSignBlockEntity.STATUSES.length);
        for (int i = 0; i < 3; i++) rows.add(new Row("TextColours", i, ExhibitSignBlockEntity.TEXT_COLOURS.length));
        for (int i = 0; i < 3; i++) rows.add(new Row("TextStyles", i, 32));
    }

    private void step(String key, int count) {
        rows.add(new Row(key, -1, count));
    }

    /** A field's index. */
    private int get(Row r) {
        return switch (r.key) {
            case "UsePhoto" -> look.getBoolean("UsePhoto") ? 1 : 0;
            // Array rows read their own slot; every other row reads a plain int under its key.
            default -> r.slot < 0 ? look.getInt(r.key) : look.getIntArray(r.key)[r.slot];
        };
    }

    private void set(Row r, int v) {
        // floorMod wraps both ways: with a count of 5, stepping from 0 down to -1 gives 4, and
        // stepping up to 5 gives 0.
        v = Math.floorMod(v, r.count);
        switch (r.key) {
            case "UsePhoto" -> look.putBoolean("UsePhoto", v == 1);
            default -> {
                if (r.slot < 0) {
                    look.putInt(r.key, v);
                } else {
                    // The changed array is put back under the same key.
                    int[] all = look.getIntArray(r.key);
                    all[r.slot] = v;
                    look.putIntArray(r.key, all);
                }
            }
        }
    }

    private static Component label(String key, int slot) {
        // For example, Title gives "screen.zoosigns.sign.title" and TextColours slot 1 gives
        // "screen.zoosigns.sign.textcolours.1".
        return Component.translatable("screen.zoosigns.sign." + key.toLowerCase(Locale.ROOT) + (slot < 0 ? "" : "." + slot));
    }

    /** What a field's value is called; TextColours shows a swatch instead. */
    private Component value(Row r, int v) {
        // Prefix for named values, such as "screen.zoosigns.sign.shape." followed by the shape's
        // name from SignStyles.
        String named = "screen.zoosigns.sign." + r.key.toLowerCase(Locale.ROOT) + ".";
        return switch (r.key) {
            case "Finish" -> block(SignStyles.FINISHES[v]);
            // Trim and Status show a translated "none" at index 0 in place of a name.
            case "Trim" -> v == 0 ? Component.translatable(named + "none") : block(SignStyles.TRIMS[v]);
            case "Size" -> Component.literal(ExhibitSignBlockEntity.SIZES[v][0] + " x " + ExhibitSignBlockEntity.SIZES[v][1]);
            case "Turn" -> Component.literal(ExhibitSignBlockEntity.TURNS[v] + "\u00b0");
            case "Status" -> v == 0 ? Component.translatable(named + "none") : Component.literal(ExhibitSignBlockEntity.STATUSES[v]);
            case "Outline", "UsePhoto" -> Component.translatable(named + v);
            // The sample uses the current Font field, so the preview matches the chosen font.
            case "TextStyles" -> Component.literal("Aa").setStyle(ExhibitSignRenderer.style(look.getInt("Font"), v));
            case "Shape" -> Component.translatable(named + SignStyles.SHAPES[v]);
            case "Stand" -> Component.translatable(named + SignStyles.STANDS[v]);
            case "Font" -> Component.translatable(named + SignStyles.FONTS[v]);
            case "Words" -> Component.translatable(named + SignStyles.WORDS[v]);
            case "Align" -> Component.translatable(named + SignStyles.ALIGNS[v]);
            case "Divider" -> Component.translatable(named + SignStyles.DIVIDERS[v]);
            case "Zoom" -> Component.translatable(named + SignStyles.ZOOMS[v]);
            case "Picture" -> Component.translatable(named + SignStyles.PICTURES[v]);
            default -> Component.empty();
        };
    }

    /**
     * An unparsable or unregistered id is shown as its raw text.
     */
    private static Component block(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        Block block = key == null ? null : BuiltInRegistries.BLOCK.getOptional(key).orElse(null);
        return block == null ? Component.literal(id) : block.getName();
    }

    // Step rows fill two columns from y 68, 12 pixels apart, clear of the Done button.
    private int half() { return (rows.size() + 1) / 2; }
    /**
     * With 21 rows half is 11: rows 0 to 10 sit in the left column at x 8, rows 11 to 20 in the
     * right.
     */
    private int rowX(int j) { return j < half() ? 8 : W / 2 + 4; }
    /**
     * Row 13 of 21 is the third in its column: y = 68 + 2 * 12 = 92.
     */
    private int rowY(int j) { return 68 + j % half() * 12; }

    @Override
    protected void draw(GuiGraphics gfx, int mx, int my, float partialTick) {
        rounded(gfx, 0, 0, W, H, 4, EDGE);
        rounded(gfx, 2, 2, W - 2, H - 2, 3, PAPER);
        centered(gfx, title.getString(), W / 2, 8, INK);
        for (int i = 0; i < 3; i++) {
            int y = 22 + i * 14;
            fitted(gfx, label(TEXTS[i], -1).getString(), 38, y + 6, 60, INK);
            // The line being typed into gets a whiter box.
            gfx.fill(70, y, W - 8, y + 12, i == typing ? 0xFFFFFFFF : 0xFFF8F2E4);
            // A blinking cursor marks the line being typed into.
            String s = look.getString(TEXTS[i]) + (i == typing && age / 6 % 2 == 0 ? "_" : "");
            text(gfx, font.plainSubstrByWidth(s, W - 82), 73, y + 2, INK);
        }
        for (int j = 0; j < rows.size(); j++) {
            Row r = rows.get(j);
            int x = rowX(j), y = rowY(j), v = get(r);
            fitted(gfx, label(r.key, r.slot).getString(), x + 30, y + 6, 60, INK);
            // These arrow boxes match the ones clicked tests, so the highlight shows what a click
            // would hit.
            text(gfx, "<", x + 63, y + 2, in(mx, my, x + 60, y, x + 70, y + 12) ? HOT : INK);
            text(gfx, ">", x + 133, y + 2, in(mx, my, x + 130, y, x + 140, y + 12) ? HOT : INK);
            if (r.key.equals("TextColours")) {
                // The colour table is made opaque for the swatch.
                gfx.fill(x + 80, y + 2, x + 120, y + 10, ExhibitSignBlockEntity.TEXT_COLOURS[v] | 0xFF000000);
            } else if (r.key.equals("TextStyles")) {
                Component styled = value(r, v);
                gfx.drawString(font, styled, x + 100 - font.width(styled) / 2, y + 2, INK, false);
            } else {
                fitted(gfx, value(r, v).getString(), x + 100, y + 6, 58, INK);
            }
        }
        // Same box as the one clicked tests for Done.
        boolean hot = in(mx, my, W / 2 - 40, H - 22, W / 2 + 40, H - 8);
        rounded(gfx, W / 2 - 40, H - 22, W / 2 + 40, H - 8, 2, hot ? HOT : EDGE);
        centered(gfx, Component.translatable("screen.zoosigns.sign.done").getString(), W / 2, H - 19, PAPER);
    }

    @Override
    protected boolean clicked(double mx, double my, int button) {
        for (int i = 0; i < 3; i++) {
            // Each text box is 12 pixels tall from y 22 + 14i, the same boxes draw fills.
            if (in(mx, my, 70, 22 + i * 14, W - 8, 34 + i * 14)) {
                typing = i;
                return true;
            }
        }
        for (int j = 0; j < rows.size(); j++) {
            int x = rowX(j), y = rowY(j);
            // The left arrow steps down and the right arrow up; a click on neither moves on to the
            // next row, and the first row hit ends the search.
            if (in(mx, my, x + 60, y, x + 70, y + 12)) set(rows.get(j), get(rows.get(j)) - 1);
            else if (in(mx, my, x + 130, y, x + 140, y + 12)) set(rows.get(j), get(rows.get(j)) + 1);
            else continue;
            return true;
        }
        if (in(mx, my, W / 2 - 40, H - 22, W / 2 + 40, H - 8)) {
            done();
            return true;
        }
        return false;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        String s = look.getString(TEXTS[typing]);
        // Control characters and the formatting mark never reach the sign.
        if (c < ' ' || c == 127 || c == '\u00a7' || s.length() >= ExhibitSignBlockEntity.MAX_TEXT) return false;
        look.putString(TEXTS[typing], s + c);
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        String s = look.getString(TEXTS[typing]);
        // Backspace on an empty line falls through to the superclass.
        if (key == BACKSPACE && !s.isEmpty()) look.putString(TEXTS[typing], s.substring(0, s.length() - 1));
        else if (key == TAB) typing = (typing + 1) % 3;
        else if (key == ENTER || key == KP_ENTER) done();
        else return super.keyPressed(key, scan, modifiers);
        return true;
    }

    /** Sends the whole look to the server and closes. */
    private void done() {
        // The whole tag goes to the server, changed fields and unchanged ones alike.
        PacketDistributor.sendToServer(new ZooPackets.EditSign(pos, look));
        onClose();
    }
}
