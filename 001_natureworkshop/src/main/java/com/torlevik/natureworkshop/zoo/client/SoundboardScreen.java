/*
 * Arms a soundboard at a given position. The left list holds creature kinds, the right list holds
 * the picked kind's calls, and pitch buttons and a Set button sit below. State starts from the
 * block entity when one is given. Picking a kind rebuilds the call list through MobSounds and
 * resets its scroll. Clicking a call previews it locally at the current pitch. Set sends the
 * position, mob id, sound id and pitch to the server as SetSoundboard and closes the screen; no
 * other action sends anything.
 */
package com.torlevik.natureworkshop.zoo.client;

import com.torlevik.natureworkshop.zoo.MobSounds;
import com.torlevik.natureworkshop.zoo.SoundboardBlockEntity;
import com.torlevik.natureworkshop.zoo.ZooPackets;
import com.torlevik.zoosigns.client.FittedScreen;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The soundboard's screen: a mob on the left, one of its calls on the right
 * (a click plays it here), the pitch below, and "set" arms the board.
 */
public class SoundboardScreen extends FittedScreen
{
    /**
     * Colours for the frame, the list panels, list text and faint text.
     */
    private static final int WOOD = 0xFF5A3E22, PANEL = 0xFFEFE4CC, INK = 0xFF2E2A24, PENCIL = 0xFF6E6A5E;
    /** Rows shown, row height and top of both lists; the left list's right edge, the right list's left. */
    private static final int ROWS = 11, ROW = 12, TOP = 26, LX1 = 128, RX0 = 140;

    /**
     * The position of the board being armed, sent back with Set.
     */
    private final BlockPos pos;
    private final List<ResourceLocation> kinds = ZooClient.kinds();
    /**
     * The current kind's calls; empty when no kind is picked.
     */
    private List<ResourceLocation> sounds = List.of();
    private int scroll, soundScroll;
    private @Nullable ResourceLocation mob, sound;
    /**
     * Every button step keeps the pitch within 0.5..2.0 in tenths; the starting value comes from
     * the board as it is.
     */
    private float pitch;

    SoundboardScreen(final BlockPos pos, final @Nullable SoundboardBlockEntity board) {
        super(Component.translatable("block.natureworkshop.soundboard"), 280, 200, "soundboard");
        this.pos = pos;
        // Without a board, the screen starts with pitch 1.0, no call and no kind.
        this.pitch = board == null ? 1.0f : board.pitch();
        this.sound = board == null ? null : board.sound();
        // sound is set before pick, so the armed call survives when it is one of the kind's calls.
        this.pick(board == null ? null : board.mob());
        // Puts the armed kind near the middle: index 30 of 100 gives scroll 25. A kind missing
        // from the list gives indexOf -1, and the clamp turns that into 0.
        if (this.mob != null) this.scroll = Math.max(0, Math.min(this.kinds.indexOf(this.mob) - ROWS / 2, this.kinds.size() - ROWS));
    }

    /** Picks a mob and lists its calls; the armed call stays when it is one of them. */
    private void pick(final @Nullable ResourceLocation kind) {
        // An id that is not in the entity registry leaves mob null and the call list empty.
        this.mob = kind != null && BuiltInRegistries.ENTITY_TYPE.containsKey(kind) ? kind : null;
        this.sounds = this.mob == null ? List.of() : calls(this.mob);
        this.soundScroll = 0;
        // Otherwise falls back to the first call, or to null when there are none.
        if (this.sound == null || !this.sounds.contains(this.sound)) this.sound = this.sounds.isEmpty() ? null : this.sounds.get(0);
    }

    /** Asks a fresh mob of the kind for its sounds, or goes by the names alone when none can be made. */
    private static List<ResourceLocation> calls(final ResourceLocation kind) {
        final Minecraft mc = Minecraft.getInstance();
        final Collection<ResourceLocation> known = mc.getSoundManager().getAvailableSounds();
        // With no level, or when create returns null, the calls are found from the kind's name
        // instead.
        final Entity made = mc.level == null ? null : BuiltInRegistries.ENTITY_TYPE.get(kind).create(mc.level);
        return made instanceof LivingEntity living ? MobSounds.of(living, known) : MobSounds.named(kind, known);
    }

    @Override
    protected void draw(final GuiGraphics g, final int mx, final int my, final float pt) {
        g.fill(0, 0, W, H, WOOD);
        // Panel behind the left list, ending 2 pixels below its last row.
        g.fill(6, 20, LX1 + 4, TOP + ROWS * ROW + 2, PANEL);
        g.fill(RX0 - 4, 20, W - 6, TOP + ROWS * ROW + 2, PANEL);
        text(g, this.title.getString(), 8, 7, 0xFFF4E8D0);
        for (int i = 0; i < ROWS && this.scroll + i < this.kinds.size(); i++) {
            final ResourceLocation kind = this.kinds.get(this.scroll + i);
            this.row(g, 10, LX1, i, ZooClient.name(kind), kind.equals(this.mob), mx, my);
        }
        for (int i = 0; i < ROWS && this.soundScroll + i < this.sounds.size(); i++) {
            final ResourceLocation s = this.sounds.get(this.soundScroll + i);
            this.row(g, RX0, W - 8, i, MobSounds.label(s, this.mob), s.equals(this.sound), mx, my);
        }
        // A picked kind with no calls shows the silent message in place of the list.
        if (this.mob != null && this.sounds.isEmpty()) {
            text(g, Component.translatable("screen.natureworkshop.soundboard.silent").getString(), RX0, TOP, PENCIL);
        }
        // The pitch row sits 38 pixels above the bottom; clicked uses the same y.
        final int y = H - 38;
        button(g, 10, y, 30, "-", mx, my);
        centered(g, Component.translatable("screen.natureworkshop.soundboard.pitch",
                String.format(Locale.ROOT, "%.1f", this.pitch)).getString(), 70, y + 4, 0xFFF4E8D0);
        button(g, 100, y, 30, "+", mx, my);
        // Set is drawn only when both a kind and a call are chosen, and clicked checks the same
        // condition.
        if (this.mob != null && this.sound != null) {
            button(g, W - 90, y, 80, Component.translatable("screen.natureworkshop.soundboard.set").getString(), mx, my);
        }
    }

    private void row(final GuiGraphics g, final int x0, final int x1, final int i, final String label,
                     final boolean on, final int mx, final int my) {
        final int y = TOP + i * ROW;
        // The picked row gets a green shade and a hovered row gets grey.
        if (on || in(mx, my, x0 - 2, y - 2, x1, y + ROW - 2)) g.fill(x0 - 2, y - 2, x1, y + ROW - 2, on ? 0x40306010 : 0x20000000);
        text(g, font.plainSubstrByWidth(label, x1 - x0 - 4), x0, y, INK);
    }

    private void button(final GuiGraphics g, final int x, final int y, final int w, final String label,
                        final int mx, final int my) {
        g.fill(x, y, x + w, y + 16, 0xFF2A1C0E);
        // A lighter fill while the mouse is over the button.
        g.fill(x + 1, y + 1, x + w - 1, y + 15, in(mx, my, x, y, x + w, y + 16) ? 0xFFE8C884 : 0xFFC8A464);
        centered(g, label, x + w / 2, y + 4, INK);
    }

    @Override
    protected boolean clicked(final double mx, final double my, final int button) {
        // The +2 matches the highlight, which starts 2 pixels above the text. y 24 gives row 0,
        // and y 36 gives floor(12 / 12) = 1.
        final int i = (int) Math.floor((my - TOP + 2) / ROW);
        // A click in the left list picks that kind.
        if (i >= 0 && i < ROWS && in(mx, my, 8, TOP - 2, LX1, TOP + ROWS * ROW - 2) && this.scroll + i < this.kinds.size()) {
            this.pick(this.kinds.get(this.scroll + i));
            return true;
        }
        // A click in the right list chooses that call.
        if (i >= 0 && i < ROWS && in(mx, my, RX0 - 2, TOP - 2, W - 8, TOP + ROWS * ROW - 2)
                && this.soundScroll + i < this.sounds.size()) {
            this.sound = this.sounds.get(this.soundScroll + i);
            // A preview, played only here.
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(
                    SoundEvent.createVariableRangeEvent(this.sound), this.pitch, 1.0f));
            return true;
        }
        final int y = H - 38;
        // x 70 lies between the "-" button (10 to 40) and the "+" button (100 to 130), so it
        // decides the step's sign.
        if (in(mx, my, 10, y, 40, y + 16) || in(mx, my, 100, y, 130, y + 16)) {
            // Steps of a tenth, within what the board keeps.
            final float step = mx < 70 ? -0.1f : 0.1f;
            // Rounding to tenths removes float drift: 1.2f + 0.1f gives 1.3000001, and
            // Math.round(13.000001) / 10f is 1.3.
            this.pitch = Math.round(Math.max(0.5f, Math.min(2.0f, this.pitch + step)) * 10) / 10f;
            return true;
        }
        // Same condition as the drawn Set button, so an undrawn button can't be clicked.
        if (this.mob != null && this.sound != null && in(mx, my, W - 90, y, W - 10, y + 16)) {
            PacketDistributor.sendToServer(new ZooPackets.SetSoundboard(this.pos, this.mob.toString(),
                    this.sound.toString(), this.pitch));
            this.onClose();
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(final double mx, final double my, final double dx, final double dy) {
        final int step = -(int) Math.signum(dy);
        // originX and scale place RX0 in the same coordinates as mx, so scrolling right of that
        // edge moves the call list.
        if (mx >= this.originX + RX0 * this.scale) {
            // Clamped like the kind list, so with fewer calls than rows it stays at 0.
            this.soundScroll = Math.max(0, Math.min(this.soundScroll + step, this.sounds.size() - ROWS));
        } else {
            this.scroll = Math.max(0, Math.min(this.scroll + step, this.kinds.size() - ROWS));
        }
        return true;
    }
}
