/*
 * Builds a one-entry config spec whose boolean, true by default, limits the trait editor to
 * creative players or operators, and exposes it through a static getter.
 */
package com.torlevik.natureworkshop;

import net.neoforged.neoforge.common.ModConfigSpec;

/** The mod's COMMON config, kept in the game folder's config/natureworkshop-common.toml. */
public final class NatureWorkshopConfig {

	private NatureWorkshopConfig() {}

	private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

	public static final ModConfigSpec.BooleanValue TRAIT_EDITOR_CREATIVE_ONLY = BUILDER
			.comment("Only players in creative mode or with operator rights may use the trait editor.")
			.define("traitEditorCreativeOnly", true);

	/**
	 * The spec is built after every define call, so it includes the entries defined above this
	 * line; any value defined after it would not be part of the spec.
	 */
	public static final ModConfigSpec SPEC = BUILDER.build();

	public static boolean traitEditorCreativeOnly() {
		return TRAIT_EDITOR_CREATIVE_ONLY.get();
	}
}
