/*
 * Shows a catalogue of the kinds from ZooClient.kinds(). The left side is a scrolling list with
 * tick boxes; the right side shows the chosen kind's sample mob, its habitats and its tick. Ticks
 * start from the held catalogue, change locally in checked, and each change is sent through
 * KeeperClient as a catalogue_check edit. Choosing a kind asks the server for habitats and a
 * sample only when ZooClient has no entry for it yet. draw reads those maps every frame, so
 * answers appear as they arrive.
 */
package com.torlevik.natureworkshop.zoo.client;

import com.torlevik.natureworkshop.keeper.client.KeeperClient;
import com.torlevik.natureworkshop.traiteditor.client.LookProbe;
import com.torlevik.natureworkshop.zoo.CatalogueItem;
import com.torlevik.natureworkshop.zoo.ZooPackets;
import com.torlevik.zoosigns.client.FittedScreen;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The catalogue: every creature kind with a tick box on the left; the chosen
 * kind's sample, habitats and tick on the right. Ticks are kept on the held
 * catalogue through {@code catalogue_check} edits.
 */
public class CatalogueScreen extends FittedScreen
{
    /**
     * Colours for the paper, main text, faint text and the tick mark.
     */
    private static final int PAPER = 0xFFF4EBD0, INK = 0xFF2E3A24, PENCIL = 0xFF6E6A5E, TICK = 0xFF3C8C3A;
    /** The list: rows shown, row height, its top left and right edge. */
    private static final int ROWS = 13, ROW = 12, LX = 12, LY = 28, LX1 = 132;

    /**
     * The list of kinds is read once, when the screen is built.
     */
    private final List<ResourceLocation> kinds = ZooClient.kinds();
    /** Ticks as this screen has set them; the stack's own copy follows through the server. */
    private final Set<String> checked;
    /**
     * The index of the first visible row; scroll keeps it between 0 and kinds.size() - ROWS.
     */
    private int scroll;
    /**
     * Stays null until a kind is chosen; until then draw shows the pick prompt in place of the
     * detail pane.
     */
    private @Nullable ResourceLocation shown;
    private @Nullable LivingEntity sample;
    /**
     * The id the sample field was last built for. It starts empty, so the first lookup with data
     * builds a mob.
     */
    private String sampleOf = "";

    /**
     * at is the kind to open on; it is ignored if null or not in the list. If at is at index 20,
     * scroll becomes 14, which puts it on row 6 of 13.
     */
    CatalogueScreen(final @Nullable ResourceLocation at) {
        super(Component.translatable("item.natureworkshop.catalogue"), 300, 200, "catalogue");
        final var player = Minecraft.getInstance().player;
        // Without a player, ticks start empty.
        this.checked = player == null ? new HashSet<>() : CatalogueItem.checked(CatalogueItem.held(player));
        if (at != null && this.kinds.contains(at)) {
            this.show(at);
            this.scroll(this.kinds.indexOf(at) - ROWS / 2);
        }
    }

    /** Shows a kind, asking the server for what this screen has not heard yet. */
    private void show(final ResourceLocation kind) {
        this.shown = kind;
        final String id = kind.toString();
        // Each request goes out only while the map has no entry. Showing the same kind again
        // before the answer arrives asks again.
        if (!ZooClient.HABITATS.containsKey(id)) PacketDistributor.sendToServer(new ZooPackets.WantHabitat(id));
        if (!ZooClient.SAMPLES.containsKey(id)) PacketDistributor.sendToServer(new ZooPackets.WantSample(id));
    }

    private void scroll(final int to) {
        // The clamp takes min and then max, so with fewer kinds than rows it gives 0. For example,
        // 5 kinds give min(to, -8), then max(0, ...) = 0.
        this.scroll = Math.max(0, Math.min(to, this.kinds.size() - ROWS));
    }

    private void tick(final String id) {
        // This both toggles the tick and records the result. If add returns true the id was new,
        // so on is true. If add returns false, remove runs and returns true, so on is false.
        final boolean on = this.checked.add(id) || !this.checked.remove(id);
        final CompoundTag data = new CompoundTag();
        data.putString("Kind", "catalogue_check");
        data.putString("Mob", id);
        data.putBoolean("On", on);
        // The edit carries the keys Kind, Mob and On.
        KeeperClient.send(data);
    }

    @Override
    protected void draw(final GuiGraphics g, final int mx, final int my, final float pt) {
        g.fill(0, 0, W, H, 0xFF7A5A30);
        g.fill(4, 4, W - 4, H - 4, PAPER);
        g.fill(LX1 + 6, 10, LX1 + 7, H - 10, 0x40000000);
        text(g, this.title.getString(), LX, 12, INK);
        text(g, Component.translatable("screen.natureworkshop.catalogue.count",
                this.checked.size(), this.kinds.size()).getString(), LX, H - 16, PENCIL);
        // Stops after ROWS rows or at the end of the list, whichever comes first.
        for (int i = 0; i < ROWS && this.scroll + i < this.kinds.size(); i++) {
            final ResourceLocation kind = this.kinds.get(this.scroll + i);
            final int y = LY + i * ROW;
            // Shades both the shown kind and the row under the mouse.
            if (kind.equals(this.shown) || in(mx, my, LX - 2, y - 2, LX1, y + ROW - 2)) {
                g.fill(LX - 2, y - 2, LX1, y + ROW - 2, 0x20000000);
            }
            box(g, LX, y, this.checked.contains(kind.toString()));
            text(g, font.plainSubstrByWidth(ZooClient.name(kind), LX1 - LX - 14), LX + 12, y, INK);
        }
        // The centre x of the right pane.
        final int cx = (LX1 + W) / 2 + 3;
        if (this.shown == null) {
            centered(g, Component.translatable("screen.natureworkshop.catalogue.pick").getString(), cx, H / 2, PENCIL);
            return;
        }
        final String id = this.shown.toString();
        centered(g, ZooClient.name(this.shown), cx, 12, INK);
        // Null until the sample data for this id has arrived and built a mob.
        final LivingEntity mob = this.sample(id);
        if (mob != null) {
            try {
                // The turn angle grows with age plus the partial tick, so the mob spins smoothly
                // between ticks.
                LookProbe.drawMob(g, mob, cx, 62, 34, 200 + (age + pt) * 0.8f, pt);
            } catch (final Throwable ignored) {
                // A mob that can't be drawn leaves the space empty.
            }
        }
        box(g, LX1 + 14, 106, this.checked.contains(id));
        text(g, Component.translatable("screen.natureworkshop.catalogue.spotted").getString(), LX1 + 26, 106, INK);
        text(g, Component.translatable("screen.natureworkshop.catalogue.habitats").getString(), LX1 + 14, 122, PENCIL);
        final List<String> biomes = ZooClient.HABITATS.get(id);
        // A null list means the request is still pending; an empty list means no habitats are
        // known.
        if (biomes == null || biomes.isEmpty()) {
            text(g, Component.translatable(biomes == null ? "screen.natureworkshop.catalogue.asking"
                    : "screen.natureworkshop.catalogue.unknown").getString(), LX1 + 20, 134, PENCIL);
            return;
        }
        // Five lines at most; the rest is counted.
        for (int i = 0; i < Math.min(5, biomes.size()); i++) {
            final String line = i == 4 && biomes.size() > 5
                    ? Component.translatable("screen.natureworkshop.catalogue.more", biomes.size() - 4).getString()
                    : Component.translatable("biome." + biomes.get(i).replace(':', '.')).getString();
            text(g, font.plainSubstrByWidth(line, W - LX1 - 34), LX1 + 20, 134 + i * 10, INK);
        }
    }

    /**
     * Draws a 9 by 9 outline with a paper-coloured inside, and a smaller green square inside when
     * on.
     */
    private static void box(final GuiGraphics g, final int x, final int y, final boolean on) {
        g.fill(x, y - 1, x + 9, y + 8, PENCIL);
        g.fill(x + 1, y, x + 8, y + 7, PAPER);
        if (on) g.fill(x + 2, y + 1, x + 7, y + 6, TICK);
    }

    /** The shown kind's sample as a mob to draw, made once its look has come. */
    private @Nullable LivingEntity sample(final String id) {
        final var level = Minecraft.getInstance().level;
        // Rebuilds only when the id changes, its sample data is present and a level exists.
        // sampleOf is set before building, so a mob that fails to build is not retried each frame.
        if (!id.equals(this.sampleOf) && ZooClient.SAMPLES.containsKey(id) && level != null) {
            this.sampleOf = id;
            // An unknown id or a failed create gives null, and a non-living entity leaves sample
            // null.
            final Entity made = EntityType.byString(id).<Entity>map(type -> type.create(level)).orElse(null);
            if (made != null) made.load(ZooClient.SAMPLES.get(id));
            this.sample = made instanceof LivingEntity l ? l : null;
        }
        // Returns the cached mob only if it was built for this id.
        return id.equals(this.sampleOf) ? this.sample : null;
    }

    @Override
    protected boolean clicked(final double mx, final double my, final int button) {
        for (int i = 0; i < ROWS && this.scroll + i < this.kinds.size(); i++) {
            final int y = LY + i * ROW;
            // Uses the same hit area as the row highlight in draw.
            if (!in(mx, my, LX - 2, y - 2, LX1, y + ROW - 2)) continue;
            final ResourceLocation kind = this.kinds.get(this.scroll + i);
            // The box ticks; the name shows the kind.
            if (mx < LX + 10) this.tick(kind.toString());
            else this.show(kind);
            return true;
        }
        // The tick row in the right pane, around the box drawn at y 106.
        if (this.shown != null && in(mx, my, LX1 + 12, 104, W - 10, 116)) {
            this.tick(this.shown.toString());
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(final double mx, final double my, final double dx, final double dy) {
        // One row per wheel notch, whatever the scroll size; scrolling up (positive dy) moves the
        // list back toward the top.
        this.scroll(this.scroll - (int) Math.signum(dy));
        return true;
    }
}
