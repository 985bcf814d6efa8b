// Stand-in for the terrariums library's TerrariumsConfigScreen: the shared config screen, one on/off toggle per rule.
package com.torlevik.terrariums.client.screen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;

import org.jetbrains.annotations.Nullable;

public class TerrariumsConfigScreen extends Screen {
	/** A toggle: the label's translation key, the value it shows, how to set it and how to save it. */
	public record Rule(String label, BooleanSupplier get, Consumer<Boolean> set, Runnable save) {
	}

	public static final int ROW = 24, TOP = 40, WIDTH = 200;
	private static final List<Rule> RULES = new ArrayList<>();
	private static final Set<String> MODS = new HashSet<>();
	public TerrariumsConfigScreen() {
		super(Component.translatable("screen.terrariums.config"));
	}

	public static void addRule(Rule rule) {
		RULES.add(rule);
	}

	/** Makes this screen the config screen of the mod. */
	public static void register(ModContainer container) {
		MODS.add(container.getModId());
	}

	/** The mod's config screen, or null when it registered none. */
	@Nullable
	public static Screen configScreen(ModContainer container) {
		return MODS.contains(container.getModId()) ? new TerrariumsConfigScreen() : null;
	}

	public List<Rule> rules() {
		return RULES;
	}

	/** What the toggle of a rule shows: its label and ON or OFF. */
	public Component message(Rule rule) {
		return Component.translatable(rule.label()).append(": ")
				.append(Component.translatable(rule.get().getAsBoolean() ? "options.on" : "options.off"));
	}

	/** Flips the rule's value and saves it. */
	public void toggle(Rule rule) {
		rule.set().accept(!rule.get().getAsBoolean());
		rule.save().run();
	}

	@Override
	public boolean mouseClicked(double mx, double my, int button) {
		int row = (int) Math.floor((my - TOP) / ROW);
		if (button == 0 && my >= TOP && row < RULES.size() && Math.abs(mx - width / 2.0) <= WIDTH / 2.0) {
			toggle(RULES.get(row));
			return true;
		}
		return super.mouseClicked(mx, my, button);
	}
}
