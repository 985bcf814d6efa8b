/*
 * Shows the fence areas that the server sends as NBT, and turns clicks and keys into fence edit
 * messages. The constructor and every server answer go through read, which rebuilds the sorted
 * area list, clamps the scroll, and keeps or replaces the chosen area. The brush, mode and areas
 * change only in read, so clicks wait for the server's next data before anything moves. draw and
 * clicked share the same layout numbers, so a box moved in one must be moved in the other. A new
 * name is held locally in typing until Enter sends it.
 */
package com.torlevik.natureworkshop.keeper.client;

import com.torlevik.zoosigns.client.FittedScreen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * The fence book: the nearby areas on the left; the chosen one on the right, with its name (click
 * to type a new one, Enter to keep it), tie all, delete (click twice), and its tied animals, each
 * with an untie mark; the brush and paint or erase below. Every change goes out as a
 * {@code fence} edit and the server's answer comes back through {@link #read}.
 */
public class FenceScreen extends FittedScreen {

    private static final int PAPER = 0xFFF4EEDC;
    private static final int INK = 0xFF22335A;
    private static final int PENCIL = 0xFF6E6A66;
    private static final int GOLD = 0xFFF2C14E;
    /** Left list: rows shown, row height, top, right edge; the right panel's left edge. */
    private static final int ROWS = 9, ROW = 15, TOP = 26, LX1 = 120, RX0 = 132;

    private record Tied(int id, String name) {}

    /**
     * size is the length of the area's Cols long array; number orders the list and labels unnamed
     * areas.
     */
    private record Area(int id, int number, String name, int size, List<Tied> tied, int loose) {}

    private List<Area> areas = List.of();
    /**
     * The brush buttons cover 0 to 2 and the mode toggles cover 0 (paint) and 1 (erase); scroll is
     * the list index of the first visible row.
     */
    private int brush, mode, scroll;
    /**
     * The id of the chosen area, or -1 when none is chosen; it is kept across reads for as long as
     * that id is still listed.
     */
    private int selected = -1;
    /** The name being typed for the chosen area, or null when none is. */
    private @Nullable String typing;
    /**
     * True after one click on delete, which turns the button's label into a request to confirm;
     * choosing an area clears it.
     */
    private boolean confirm;

    public FenceScreen(CompoundTag data) {
        super(Component.translatable("item.natureworkshop.invisible_fence"), 300, 204, "invisible_fence");
        // Because selected starts at -1, read normally picks the lowest-numbered area, or none
        // when the list is empty.
        read(data);
    }

    /** Takes the server's view of the areas and the held fence's settings; keeps the chosen area
     *  when it is still there. */
    public void read(CompoundTag data) {
        brush = data.getInt("Brush");
        mode = data.getInt("Mode");
        List<Area> out = new ArrayList<>();
        ListTag all = data.getList("All", Tag.TAG_COMPOUND);
        for (int i = 0; i < all.size(); i++) {
            CompoundTag a = all.getCompound(i);
            List<Tied> tied = new ArrayList<>();
            ListTag t = a.getList("Tied", Tag.TAG_COMPOUND);
            for (int j = 0; j < t.size(); j++) tied.add(new Tied(t.getCompound(j).getInt("Id"), t.getCompound(j).getString("Name")));
            out.add(new Area(a.getInt("Id"), a.getInt("Number"), a.getString("Name"), a.getLongArray("Cols").length,
                    tied, a.getInt("Loose")));
        }
        // Sorting by number keeps the rows in a stable order between answers, whatever order the
        // server lists them in.
        out.sort(Comparator.comparingInt(Area::number));
        areas = out;
        // Keeps scroll between 0 and size minus ROWS. With 12 areas it can reach 3; with 5 areas
        // the upper bound is -4, so Math.max pins it to 0.
        scroll = Math.max(0, Math.min(scroll, areas.size() - ROWS));
        // When the chosen id has gone, for example after a delete, the first area is chosen
        // instead, which also drops any half-typed name and any pending delete.
        if (area() == null) choose(out.isEmpty() ? -1 : out.get(0).id());
    }

    @Nullable
    private Area area() {
        for (Area a : areas) if (a.id() == selected) return a;
        return null;
    }

    private void choose(int id) {
        selected = id;
        typing = null;
        confirm = false;
    }

    private static String label(Area a) {
        return a.name().isEmpty() ? Component.translatable("screen.natureworkshop.fence.area", a.number()).getString() : a.name();
    }

    /**
     * Every message carries Kind "fence" and its Op; fill adds the fields that op needs before
     * KeeperClient sends it.
     */
    private void send(String op, Consumer<CompoundTag> fill) {
        CompoundTag data = new CompoundTag();
        data.putString("Kind", "fence");
        data.putString("Op", op);
        fill.accept(data);
        KeeperClient.send(data);
    }

    @Override
    protected void draw(GuiGraphics g, int mouseX, int mouseY, float pt) {
        g.fill(0, 0, W, H, 0xFF6A5A3A);
        g.fill(4, 4, W - 4, H - 4, PAPER);
        text(g, title.getString(), 10, 10, PENCIL);
        if (areas.isEmpty()) text(g, Component.translatable("screen.natureworkshop.fence.none").getString(), 10, TOP, PENCIL);
        for (int i = 0; i < ROWS && scroll + i < areas.size(); i++) {
            Area a = areas.get(scroll + i);
            int y = TOP + i * ROW;
            // The chosen row gets a gold tint and a hovered row a faint dark one; this box matches
            // the click box used in clicked.
            if (a.id() == selected || in(mouseX, mouseY, 8, y - 3, LX1, y + ROW - 3)) {
                g.fill(8, y - 3, LX1, y + ROW - 3, a.id() == selected ? 0x60F2C14E : 0x20000000);
            }
            text(g, font.plainSubstrByWidth(label(a), LX1 - 16), 10, y, INK);
        }
        Area a = area();
        if (a != null) {
            g.fill(RX0, TOP - 3, W - 10, TOP + 11, typing != null ? 0xFFFFFFFF : 0x10000000);
            // While typing, the field turns white and shows the text with an underscore cursor
            // that appears and disappears every 6 steps of age.
            text(g, typing != null ? typing + (age / 6 % 2 == 0 ? "_" : "") : label(a), RX0 + 2, TOP, INK);
            text(g, Component.translatable("screen.natureworkshop.fence.size", a.size(), a.loose()).getString(), RX0, TOP + 18, PENCIL);
            button(g, RX0, TOP + 32, 74, Component.translatable("screen.natureworkshop.fence.tie_all").getString(), mouseX, mouseY);
            button(g, RX0 + 82, TOP + 32, 74, Component.translatable(confirm ? "screen.natureworkshop.fence.sure"
                    : "screen.natureworkshop.fence.delete").getString(), mouseX, mouseY);
            text(g, Component.translatable("screen.natureworkshop.fence.tied").getString(), RX0, TOP + 56, PENCIL);
            // Only the first six tied animals are listed, so only those can be untied from this
            // screen.
            for (int i = 0; i < Math.min(6, a.tied().size()); i++) {
                int y = TOP + 68 + i * 12;
                text(g, font.plainSubstrByWidth(a.tied().get(i).name(), W - RX0 - 34), RX0 + 4, y, INK);
                button(g, W - 26, y - 2, 14, "x", mouseX, mouseY);
            }
        }
        int y = H - 26;
        text(g, Component.translatable("screen.natureworkshop.fence.brush").getString(), 10, y + 4, PENCIL);
        // Brush index r is shown as an odd square side of 2r+1: 0 is 1x1, 1 is 3x3 and 2 is 5x5.
        for (int r = 0; r <= 2; r++) toggle(g, 60 + r * 34, y, 30, (2 * r + 1) + "x" + (2 * r + 1), brush == r, mouseX, mouseY);
        toggle(g, 174, y, 56, Component.translatable("screen.natureworkshop.fence.paint").getString(), mode == 0, mouseX, mouseY);
        toggle(g, 234, y, 56, Component.translatable("screen.natureworkshop.fence.erase").getString(), mode == 1, mouseX, mouseY);
    }

    private void button(GuiGraphics g, int x, int y, int w, String label, int mouseX, int mouseY) {
        toggle(g, x, y, w, label, false, mouseX, mouseY);
    }

    private void toggle(GuiGraphics g, int x, int y, int w, String label, boolean on, int mouseX, int mouseY) {
        g.fill(x, y, x + w, y + 14, PENCIL);
        g.fill(x + 1, y + 1, x + w - 1, y + 13, on ? GOLD : in(mouseX, mouseY, x, y, x + w, y + 14) ? 0xFFFFFCF2 : PAPER);
        centered(g, label, x + w / 2, y + 3, INK);
    }

    @Override
    protected boolean clicked(double mx, double my, int button) {
        for (int i = 0; i < ROWS && scroll + i < areas.size(); i++) {
            int y = TOP + i * ROW;
            if (in(mx, my, 8, y - 3, LX1, y + ROW - 3)) {
                if (areas.get(scroll + i).id() != selected) choose(areas.get(scroll + i).id());
                return true;
            }
        }
        int y = H - 26;
        // Each settings button sends the new brush or mode together with the other value
        // unchanged; the highlight moves only once the server's answer reaches read.
        for (int r = 0; r <= 2; r++) if (in(mx, my, 60 + r * 34, y, 90 + r * 34, y + 14)) return settings(r, mode);
        if (in(mx, my, 174, y, 230, y + 14)) return settings(brush, 0);
        if (in(mx, my, 234, y, 290, y + 14)) return settings(brush, 1);
        Area a = area();
        if (a == null) return false;
        // Clicking the name starts typing from the current name; clicking it again while typing
        // keeps the text already typed.
        if (in(mx, my, RX0, TOP - 3, W - 10, TOP + 11)) {
            if (typing == null) typing = a.name();
        } else if (in(mx, my, RX0, TOP + 32, RX0 + 74, TOP + 46)) {
            send("tieall", d -> d.putInt("Id", a.id()));
        } else if (in(mx, my, RX0 + 82, TOP + 32, RX0 + 156, TOP + 46)) {
            // The first click only asks; the second deletes.
            if (confirm) send("delete", d -> d.putInt("Id", a.id()));
            // On the second click, delete is sent and confirm is cleared; the area leaves the list
            // when the server's answer arrives.
            confirm = !confirm;
        } else {
            for (int i = 0; i < Math.min(6, a.tied().size()); i++) {
                // The x button is drawn at y - 2, where y is TOP + 68 + i * 12, so its click box
                // starts at TOP + 66 + i * 12.
                int ty = TOP + 66 + i * 12;
                int entity = a.tied().get(i).id();
                if (in(mx, my, W - 26, ty, W - 12, ty + 14)) {
                    send("untie", d -> d.putInt("Entity", entity));
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * The parameters shadow the fields: the message carries the requested values, while the fields
     * keep the last values read.
     */
    private boolean settings(int brush, int mode) {
        send("settings", d -> {
            d.putInt("Brush", brush);
            d.putInt("Mode", mode);
        });
        return true;
    }

    private void rename() {
        // The name is copied before typing is cleared, because the lambda needs an effectively
        // final value; an empty name is sent as it is.
        String name = typing;
        typing = null;
        send("name", d -> {
            d.putInt("Id", selected);
            d.putString("Name", name);
        });
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (typing == null) return super.charTyped(c, modifiers);
        // Characters below space are dropped and names stop at 32 characters; while typing,
        // characters never reach the parent screen.
        if (c >= ' ' && typing.length() < 32) typing += c;
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // While typing, every key is consumed here, so Escape cancels the name instead of closing
        // the screen.
        if (typing == null) return super.keyPressed(key, scan, modifiers);
        // GLFW key codes: backspace, enter, keypad enter, escape.
        if (key == 259 && !typing.isEmpty()) typing = typing.substring(0, typing.length() - 1);
        else if (key == 257 || key == 335) rename();
        else if (key == 256) typing = null;
        return true;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        // Scrolling the wheel up gives a positive scrollY, which lowers scroll by one row; the
        // same clamp as in read then applies.
        scroll = Math.max(0, Math.min(scroll - (int) Math.signum(scrollY), areas.size() - ROWS));
        return true;
    }
}
