/*
 * Edits one perch's settings on the client and sends them to the server in two ways. Leaves and
 * shoo clicks go out at once as tagged edits through KeeperClient, while range, stays and the
 * chosen creatures go in one SetPerch packet when the screen closes, with rest added only if it
 * changed. Rows are laid out downward from TOP in steps of ROW, and clicked maps the mouse height
 * back to the same row index that draw and row use, so the row constants must agree across all
 * three.
 */
package com.torlevik.natureworkshop.perch.client;

import com.torlevik.natureworkshop.keeper.client.KeeperClient;
import com.torlevik.natureworkshop.perch.PerchBlockEntity;
import com.torlevik.natureworkshop.zoo.ZooPackets;
import com.torlevik.zoosigns.client.FittedScreen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A perch's settings: how far it calls, how long creatures stay and rest, its leaves, shooing,
 * and which creatures may perch. The left half of a row lowers a value, the right half raises it.
 * Closing the screen sends the settings.
 */
public final class PerchScreen extends FittedScreen {

	/**
	 * PAGE is the number of creature rows shown at once, and it also fixes where the pager and
	 * done rows sit.
	 */
	private static final int INK = 0xFF2A2418, ROW = 14, TOP = 24, PAGE = 8;
	/** Row indices: values first, then a page of creatures, its pager, and done. */
	static final int RANGE = 0, STAY_MIN = 1, STAY_MAX = 2, REST = 3, LEAVES = 4, SHOO = 5, KINDS = 6,
			PAGER = KINDS + PAGE, DONE = PAGER + 1;

	private final BlockPos pos;
	private final boolean bats;
	/**
	 * The chosen creature ids, kept in insertion order, which is the order they are listed first
	 * and sent in on close.
	 */
	private final Set<ResourceLocation> who;
	private final List<ResourceLocation> kinds = new ArrayList<>();
	/**
	 * The rest value at opening, so onClose can skip the rest edit when nothing changed.
	 */
	private final int restWas;
	private int range, stayMin, stayMax, rest, page;
	private boolean leaves;

	public PerchScreen(final BlockPos pos, final PerchBlockEntity be) {
		// The height fits every row: with DONE at 15 it is 24 + 14 × 16 + 8 = 256.
		super(Component.translatable("screen.natureworkshop.perch"), 220, TOP + ROW * (DONE + 1) + 8, "perch");
		this.pos = pos;
		this.bats = be.forBats();
		this.who = new LinkedHashSet<>(be.who());
		this.range = be.range();
		this.stayMin = be.stayMin();
		this.stayMax = be.stayMax();
		this.rest = this.restWas = be.rest();
		this.leaves = be.leaves() != null;
		// Every living kind may be chosen; the chosen ones come first.
		kinds.addAll(who);
		// After the chosen kinds, the remaining registered kinds outside the MISC category are
		// added, sorted by their id text.
		BuiltInRegistries.ENTITY_TYPE.keySet().stream()
				.filter(id -> BuiltInRegistries.ENTITY_TYPE.get(id).getCategory() != MobCategory.MISC && !who.contains(id))
				.sorted(Comparator.comparing(ResourceLocation::toString)).forEach(kinds::add);
	}

	private static String seconds(final int s) {
		return s >= PerchBlockEntity.FOREVER ? "\u221E" : s + "s";
	}

	private String row(final int i) {
		return switch (i) {
			case RANGE -> tr("range") + ": " + range;
			case STAY_MIN -> tr("stay_min") + ": " + seconds(stayMin);
			case STAY_MAX -> tr("stay_max") + ": " + seconds(stayMax);
			case REST -> tr("rest") + ": " + seconds(rest);
			case LEAVES -> bats ? "" : tr("leaves") + ": " + (leaves ? "\u2714" : "-");
			case SHOO -> tr("shoo");
			// The page count is (size − 1) / PAGE + 1, so 17 kinds give 16 / 8 + 1 = 3 pages, and
			// an empty list still gives one page.
			case PAGER -> "< " + (page + 1) + " / " + (Math.max(0, kinds.size() - 1) / PAGE + 1) + " >";
			case DONE -> tr("done");
			default -> {
				// k is this row's position in the kinds list on the current page; rows past the
				// end show blank.
				final int k = page * PAGE + i - KINDS;
				yield k < kinds.size() ? (who.contains(kinds.get(k)) ? "\u2714 " : "   ")
						+ BuiltInRegistries.ENTITY_TYPE.get(kinds.get(k)).getDescription().getString() : "";
			}
		};
	}

	private static String tr(final String key) {
		return Component.translatable("screen.natureworkshop.perch." + key).getString();
	}

	@Override
	protected void draw(final GuiGraphics g, final int mouseX, final int mouseY, final float pt) {
		g.fill(0, 0, W, H, 0xFFE9DFC8);
		centered(g, title.getString(), W / 2, 8, INK);
		for (int i = 0; i <= DONE; i++) {
			final int y = TOP + i * ROW;
			if (mouseY >= y && mouseY < y + ROW) g.fill(4, y, W - 4, y + ROW, 0x20000000);
			text(g, row(i), 10, y + 3, INK);
		}
	}

	/** A stay steps by 5 seconds within 5..1200; past 1200 it is forever. */
	private static int stay(final int s, final boolean up) {
		// Stepping down from forever lands on 1200, and stepping up leaves it forever.
		if (s >= PerchBlockEntity.FOREVER) return up ? s : 1200;
		// For example, 1200 up gives FOREVER, 5 down stays 5, and 100 up gives 105.
		return up && s >= 1200 ? PerchBlockEntity.FOREVER : Math.max(5, Math.min(1200, s + (up ? 5 : -5)));
	}

	@Override
	protected boolean clicked(final double mx, final double my, final int button) {
		// Floor keeps clicks above TOP negative, so they fall to the default branch and are
		// refused; my = TOP − 1 gives −1.
		final int i = (int) Math.floor((my - TOP) / ROW);
		final boolean up = mx >= W / 2.0;
		switch (i) {
			case RANGE -> range = Math.max(2, Math.min(48, range + (up ? 1 : -1)));
			case STAY_MIN -> stayMin = stay(stayMin, up);
			case STAY_MAX -> stayMax = stay(stayMax, up);
			case REST -> rest = Math.max(0, Math.min(600, rest + (up ? 5 : -5)));
			case LEAVES -> {
				if (bats) return false;
				leaves = !leaves;
				// The leaves toggle is sent at once, not on close.
				send("perch_leaves", t -> t.putBoolean("On", leaves));
			}
			case SHOO -> send("perch_shoo", t -> {});
			// floorMod wraps the pager both ways, so going back from the first page lands on the
			// last.
			case PAGER -> page = Math.floorMod(page + (up ? 1 : -1), Math.max(0, kinds.size() - 1) / PAGE + 1);
			case DONE -> onClose();
			default -> {
				final int k = page * PAGE + i - KINDS;
				// Refuses rows outside the creature page and blank rows past the end of the list.
				if (i < KINDS || i > PAGER || k >= kinds.size()) return false;
				// remove returns false when the kind was not chosen, so it is added; otherwise the
				// call has just unchosen it.
				if (!who.remove(kinds.get(k))) who.add(kinds.get(k));
			}
		}
		return true;
	}

	private void send(final String kind, final Consumer<CompoundTag> fill) {
		final CompoundTag edit = new CompoundTag();
		edit.putString("Kind", kind);
		edit.putLong("Pos", pos.asLong());
		fill.accept(edit);
		KeeperClient.send(edit);
	}

	@Override
	public void onClose() {
		PacketDistributor.sendToServer(new ZooPackets.SetPerch(pos,
				who.stream().map(ResourceLocation::toString).toList(), range, stayMin, stayMax));
		if (rest != restWas) send("perch_rest", t -> t.putInt("Rest", rest));
		super.onClose();
	}
}
