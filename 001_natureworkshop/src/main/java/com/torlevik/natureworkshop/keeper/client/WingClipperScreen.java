package com.torlevik.natureworkshop.keeper.client;

import com.torlevik.natureworkshop.traiteditor.client.LookProbe;
import com.torlevik.zoosigns.client.FittedScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * The clip chart: the animal beside a height gauge. The arrows (or the wheel) move the ceiling,
 * the stamp flips between clipped and free, and "clip" sends the choice as a {@code clip} edit.
 */
public class WingClipperScreen extends FittedScreen {

    private static final int PAPER = 0xFFF8F2E2;
    private static final int INK = 0xFF22335A;
    private static final int PENCIL = 0xFF6E6A66;
    private static final int RED = 0xFFB8322A;
    private static final int GREEN = 0xFF3C8C3A;

    private final int entityId;
    private @Nullable final LivingEntity animal;
    /** The keeper's own block Y, so the ceiling can be told as a height above them. */
    private final int ground;
    private boolean free;
    private int y;

    public WingClipperScreen(int entity, boolean free, int y, int ground) {
        super(Component.translatable("item.natureworkshop.wing_clippers"), 220, 160, "wing_clippers");
        this.entityId = entity;
        this.free = free;
        this.y = y;
        this.ground = ground;
        Entity e = Minecraft.getInstance().level == null ? null : Minecraft.getInstance().level.getEntity(entity);
        this.animal = e instanceof LivingEntity le ? le : null;
    }

    @Override
    protected void draw(GuiGraphics g, int mouseX, int mouseY, float pt) {
        g.fill(0, 0, W, H, 0xFF9A7A3C);
        g.fill(4, 4, W - 4, H - 4, PAPER);
        text(g, title.getString(), 12, 12, PENCIL);
        if (animal != null) {
            text(g, font.plainSubstrByWidth(animal.getDisplayName().getString(), 90), 12, 26, INK);
            try {
                LookProbe.drawMob(g, animal, 56, 90, 30, 200 + (age + pt) * 0.8f, pt);
            } catch (Throwable ignored) {
                // An animal that can't be drawn leaves the space empty.
            }
        }
        // The gauge: the ceiling's Y between the arrows, and how far above the keeper it is.
        int[] up = up(), down = down();
        arrow(g, up, "+", mouseX, mouseY);
        arrow(g, down, "-", mouseX, mouseY);
        int colour = free ? PENCIL : INK;
        centered(g, String.valueOf(y), (up[0] + up[2]) / 2, up[3] + 8, colour);
        centered(g, Component.translatable("screen.natureworkshop.clip.above", y - ground).getString(),
                (up[0] + up[2]) / 2, down[3] + 6, PENCIL);

        int[] s = stamp();
        g.fill(s[0], s[1], s[2], s[3], free ? GREEN : RED);
        g.fill(s[0] + 2, s[1] + 2, s[2] - 2, s[3] - 2, in(mouseX, mouseY, s[0], s[1], s[2], s[3]) ? 0xFFFFFCF2 : PAPER);
        centered(g, Component.translatable(free ? "screen.natureworkshop.clip.free"
                : "screen.natureworkshop.clip.clipped").getString(), (s[0] + s[2]) / 2, s[1] + 6, free ? GREEN : RED);

        int[] f = fileTab();
        g.fill(f[0], f[1], f[2], f[3], 0xFF9A7A3C);
        g.fill(f[0] + 1, f[1] + 1, f[2] - 1, f[3] - 1, in(mouseX, mouseY, f[0], f[1], f[2], f[3]) ? 0xFFF0D898 : 0xFFE2C682);
        centered(g, Component.translatable("screen.natureworkshop.clip.file").getString(),
                (f[0] + f[2]) / 2, f[1] + 4, 0xFF4A3410);
    }

    private void arrow(GuiGraphics g, int[] b, String label, int mouseX, int mouseY) {
        g.fill(b[0], b[1], b[2], b[3], PENCIL);
        g.fill(b[0] + 1, b[1] + 1, b[2] - 1, b[3] - 1, in(mouseX, mouseY, b[0], b[1], b[2], b[3]) ? 0xFFFFFCF2 : PAPER);
        centered(g, label, (b[0] + b[2]) / 2, b[1] + 3, INK);
    }

    private int[] up() {
        return new int[] {140, 26, 180, 40};
    }

    private int[] down() {
        return new int[] {140, 62, 180, 76};
    }

    private int[] stamp() {
        return new int[] {124, 98, 196, 116};
    }

    private int[] fileTab() {
        return new int[] {136, 128, 184, 144};
    }

    @Override
    protected boolean clicked(double mouseX, double mouseY, int button) {
        int[] up = up(), down = down(), s = stamp(), f = fileTab();
        if (in(mouseX, mouseY, up[0], up[1], up[2], up[3])) move(1);
        else if (in(mouseX, mouseY, down[0], down[1], down[2], down[3])) move(-1);
        else if (in(mouseX, mouseY, s[0], s[1], s[2], s[3])) free = !free;
        else if (in(mouseX, mouseY, f[0], f[1], f[2], f[3])) done();
        else return false;
        return true;
    }

    /** Moving the ceiling also clips the animal: a height is only worth choosing when it holds. */
    private void move(int by) {
        y += by;
        free = false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scrollY != 0) move(scrollY > 0 ? 1 : -1);
        return true;
    }

    /** Sends the chart to the server and closes it. */
    private void done() {
        CompoundTag data = new CompoundTag();
        data.putString("Kind", "clip");
        data.putInt("Entity", entityId);
        data.putBoolean("Free", free);
        data.putInt("Y", y);
        KeeperClient.send(data);
        onClose();
    }
}
