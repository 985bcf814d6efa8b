// Stand-in for Minecraft's Screen: size, title and font, opened and closed through Minecraft; input handlers consume nothing by default.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    public int width, height;
    protected Minecraft minecraft;
    protected Font font;

    protected Screen(Component title) { this.title = title; }

    /** Opening: the window's gui-scaled size, then the screen's own init. */
    public final void init(Minecraft mc, int width, int height) {
        this.minecraft = mc;
        this.font = mc.font;
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {}

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
    }

    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}

    public boolean mouseClicked(double mx, double my, int button) { return false; }

    public boolean mouseReleased(double mx, double my, int button) { return false; }

    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) { return false; }

    public boolean mouseScrolled(double mx, double my, double sx, double sy) { return false; }

    public boolean keyPressed(int key, int scan, int mods) {
        // Escape closes the screen.
        if (key != 256) return false;
        onClose();
        return true;
    }

    public boolean charTyped(char c, int mods) { return false; }

    public boolean isPauseScreen() { return true; }

    public void tick() {}

    public void onClose() { minecraft.setScreen(null); }

    /** Called when the screen stops being the open one. */
    public void removed() {}
}
