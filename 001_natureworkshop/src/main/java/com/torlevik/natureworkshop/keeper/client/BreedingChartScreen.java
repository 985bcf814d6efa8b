package com.torlevik.natureworkshop.keeper.client;

import com.mojang.math.Axis;
import com.torlevik.natureworkshop.NatureWorkshop;
import com.torlevik.natureworkshop.traiteditor.client.LookProbe;
import com.torlevik.zoosigns.client.FittedScreen;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * The breeding chart: a clipboard with a photo of the animal and two questions, each answered
 * by a stamp that flips between yes and no when clicked.
 */
public class BreedingChartScreen extends FittedScreen {

    private static final int PAPER       = 0xFFF8F2E2;
    private static final int INK         = 0xFF22335A;
    private static final int PENCIL      = 0xFF6E6A66;
    private static final int RED         = 0xFFB8322A; // stamp: no
    private static final int GREEN       = 0xFF3C8C3A; // stamp: yes
    private static final int HEART       = 0xFFD63A3A;
    private static final int HEART_DARK  = 0xFF8E1E1E;

    // The sheet inside the clipboard art: x0, y0, x1, y1.
    private static final int PX0 = 22, PY0 = 26, PX1 = 238, PY1 = 204;

    private static final ResourceLocation CLIPBOARD =
            NatureWorkshop.id("textures/gui/vet_clipboard/clipboard.png");

    private final int entityId;
    private @Nullable final LivingEntity animal;
    private final String name;

    private boolean breeds;
    private boolean lays;

    /** Age each row's stamp last went down on, so it can thump. */
    private final int[] stamped = {-100, -100};

    /**
     * The size passed here is what the clipboard art is stretched over one-to-one in draw().
     */
    public BreedingChartScreen(int entityId, boolean breeds, boolean lays) {
        super(Component.translatable("item.natureworkshop.vet_clipboard"), 260, 218, "vet_clipboard");
        this.entityId = entityId;
        this.breeds = breeds;
        this.lays = lays;
        // The animal is looked up once, when the screen opens. It stays null if there is no level
        // or the entity is not living, and then the photo is drawn empty.
        Entity e = Minecraft.getInstance().level == null ? null
                : Minecraft.getInstance().level.getEntity(entityId);
        this.animal = e instanceof LivingEntity le ? le : null;
        // Any entity found still gives its name, even one that is not living. The name is "?" only
        // when no entity has this id.
        this.name = e == null ? "?" : e.getDisplayName().getString();
    }

    @Override
    protected void draw(GuiGraphics g, int mouseX, int mouseY, float pt) {
        g.blit(CLIPBOARD, 0, 0, 0, 0, W, H, W, H);

        // A red cross beside the header.
        g.fill(0 + 44, 4 + 38, 0 + 54, 4 + 42, RED);
        g.fill(0 + 47, 4 + 35, 0 + 51, 4 + 45, RED);

        // Header, written out short so it doesn't crowd the clip.
        text(g, Component.translatable("screen.natureworkshop.breeding.title").getString(), 60, 40, PENCIL);

        // Name above, and the animal itself, drawn for real in a photo beside it.
        text(g, font.plainSubstrByWidth(name, 120), 44, 56, INK);
        photo(g, 174, 38, pt);

        row(g, 0, Component.translatable("screen.natureworkshop.breeding.breeds").getString(), breeds, mouseX, mouseY, pt);
        row(g, 1, Component.translatable("screen.natureworkshop.breeding.lays").getString(), lays, mouseX, mouseY, pt);

        // The file, tucked at the foot of the sheet.
        int[] f = fileTab();
        boolean hot = in(mouseX, mouseY, f[0], f[1], f[2], f[3]);
        g.fill(f[0], f[1], f[2], f[3], 0xFF9A7A3C);
        g.fill(f[0] + 1, f[1] + 1, f[2] - 1, f[3] - 1, hot ? 0xFFF0D898 : 0xFFE2C682);
        g.fill(f[0] + 1, f[1] + 1, f[2] - 1, f[1] + 2, 0x60FFFFFF);
        centered(g, Component.translatable("screen.natureworkshop.breeding.file").getString(),
                (f[0] + f[2]) / 2, (f[1] + f[3]) / 2 - 3, 0xFF4A3410);
    }

    // ----- the photo -----

    /** The animal, drawn live and slowly turning, in a tilted photo clipped to the sheet. */
    private void photo(GuiGraphics g, int x, int y, float pt) {
        g.pose().pushPose();
        g.pose().translate(x + 26, y + 30, 0);
        // Translate first, then rotate, so the photo tilts about its own centre (x + 26, y + 30)
        // and not about the screen corner.
        g.pose().mulPose(Axis.ZP.rotationDegrees(4));

        g.fill(-24, -28, 28, 32, 0x50000000); // shadow on the sheet
        g.fill(-26, -30, 26, 30, 0xFFFDFBF6); // the mat
        g.fill(-22, -26, 22, 18, 0xFF8DBDEB); // the background itself, so the animal has a room
        g.fill(-22, 8, 22, 18, 0xFF7FB25E);   // grass

        // A little drift in it, so the animal turns slowly.
        float drift = (age + pt) * 0.8f;
        if (animal != null) {
            // The throwable is caught inside the pushPose/popPose pair, so a failed mob draw still
            // reaches the popPose below.
            try {
                LookProbe.drawMob(g, animal, 0, -5, 26, 200 + drift, pt);
            } catch (Throwable ignored) {
                // If the animal can't be drawn, the photo is just left empty.
            }
        }
        // A paper clip over the top edge of the photo.
        g.fill(-6, -34, 6, -32, 0xFF9AA2AA);
        g.fill(-6, -34, -4, -20, 0xFF9AA2AA);
        g.fill(4, -34, 6, -24, 0xFF9AA2AA);
        g.fill(-2, -30, 0, -22, 0xFF7A828A);
        g.pose().popPose();
    }

    private void row(GuiGraphics g, int i, String question, boolean yes, int mouseX, int mouseY, float pt) {
        // Rows sit 36 apart: row 0 at y 105, row 1 at y 141. This matches the stamp boxes, which
        // start at 100 and 136.
        int ry = 105 + i * 36;

        // The question, with its doodle in front of it.
        if (i == 0) {
            heart(g, 44, ry + 2);
            heart(g, 52, ry + 5);
        } else {
            g.renderItem(new ItemStack(Items.EGG), 44, ry);
        }
        text(g, question, 66, ry + 4, INK);

        // The mark: one box, tilted like any other mark a hand makes on paper.
        int[] s = stamp(i);
        boolean hot = in(mouseX, mouseY, s[0], s[1], s[2], s[3]);

        // Just after a click the stamp is drawn a little larger, shrinking back over six ticks.
        float down = age + pt - stamped[i];
        // The stamps start at -100, so nothing thumps when the screen opens. A click gives down =
        // 0 and press = 1.25, then 1.125 three ticks later, then 1 from six ticks on.
        float press = down < 6 ? 1 + (6 - down) / 24f : 1;

        int colour = yes ? GREEN : RED;
        g.pose().pushPose();
        // Move to the stamp's centre before rotating and scaling, so the tilt and the thump pivot
        // on the stamp. A 60 x 22 box gives hw = 30 and hh = 11.
        g.pose().translate((s[0] + s[2]) / 2f, (s[1] + s[3]) / 2f, 0);
        g.pose().mulPose(Axis.ZP.rotationDegrees(i == 0 ? -6 : 5));
        g.pose().scale(press, press, 1);

        int hw = (s[2] - s[0]) / 2, hh = (s[3] - s[1]) / 2;
        g.fill(-hw, -hh, hw, hh, colour);
        g.fill(-hw + 2, -hh + 2, hw - 2, hh - 2, hot ? 0xFFFFFCF2 : PAPER);
        // Two paper-coloured scuffs on the stamp.
        g.fill(-hw + 5, -hh + 2, -hw + 9, -hh + 3, PAPER);
        g.fill(hw - 12, hh - 3, hw - 7, hh - 2, PAPER);

        // The word says the answer as well as the colour does.
        String word = Component.translatable(yes
                ? "screen.natureworkshop.breeding.yes"
                : "screen.natureworkshop.breeding.no").getString().toUpperCase(Locale.ROOT);
        // The scale goes on top of the tilt and thump, so the word turns and swells with its box.
        // The x offset is half the unscaled width, so the word stays centred.
        g.pose().scale(1.5f, 1.5f, 1);
        g.drawString(font, word, -font.width(word) / 2, -4, colour, false);
        g.pose().popPose();
    }

    /** A pixel heart drawn from a 7x6 grid, with a little glint. */
    private void heart(GuiGraphics g, int x, int y) {
        // Every row must be seven characters. '.' is skipped, 'X' is the dark outline, and any
        // other character gets the bright fill.
        String[] p = {
                ".XX.XX.",
                "XHHXHHX",
                "XHHHHHX",
                ".XHHHX.",
                "..XHX..",
                "...X...",
        };
        for (int r = 0; r < p.length; r++) {
            for (int c = 0; c < p[r].length(); c++) {
                char k = p[r].charAt(c);
                if (k == '.') continue;
                g.fill(x + c, y + r, x + c + 1, y + r + 1, k == 'X' ? HEART_DARK : HEART);
            }
        }
        // The glint goes down after the grid, over cell (1,1), which the grid has already filled.
        g.fill(x + 1, y + 1, x + 2, y + 2, 0xFFF4A0A0);
    }

    // ----- the stamps -----

    private int[] stamp(int i) {
        // y: 100 then 136, level with each question.
        return new int[] {164, 100 + 36 * i, 224, 122 + 36 * i};
    }

    /**
     * Drawing and hit-testing both use this box, so the two can't drift apart. It lies below the
     * second stamp, which ends at y 158.
     */
    private int[] fileTab() {
        return new int[] {168, 182, 228, 198};
    }

    @Override
    protected boolean clicked(double mouseX, double mouseY, int button) {
        for (int i = 0; i < 2; i++) {
            int[] s = stamp(i);
            if (in(mouseX, mouseY, s[0], s[1], s[2], s[3])) {
                if (i == 0) breeds = !breeds;
                else lays = !lays;
                // Remember when it went down, for the thump.
                stamped[i] = age;
                Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(
                        SoundEvents.BOOK_PUT, 1.4f, 0.6f));
                // Returning here keeps one click from both flipping a stamp and filing the chart.
                return true;
            }
        }

        int[] f = fileTab();
        if (in(mouseX, mouseY, f[0], f[1], f[2], f[3])) {
            done();
            return true;
        }
        return false;
    }

    /** Send the chart's answers to the server and close the screen. */
    private void done() {
        // "breeding" is the same Kind the server sends to open this screen.
        CompoundTag data = new CompoundTag();
        data.putString("Kind", "breeding");
        data.putInt("Entity", entityId);
        data.putBoolean("Breeds", breeds);
        data.putBoolean("Lays", lays);
        KeeperClient.send(data);
        // onClose leads on to removed(), which sends the release. The answers therefore go out
        // before the release.
        onClose();
    }

    /** Test seams: set the marks the way clicking the two stamps would, and file the chart. */
    public void debugSet(boolean breeds, boolean lays) {
        // This sets the answers without the thump or the sound.
        this.breeds = breeds;
        this.lays = lays;
    }

    public void debugDone() {
        done();
    }

    @Override
    public void removed() {
        // Closing by any route, filed or not, lets the server know the screen is gone.
        super.removed();
        KeeperClient.release();
    }
}
