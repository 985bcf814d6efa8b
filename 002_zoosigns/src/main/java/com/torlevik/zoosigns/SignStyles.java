package com.torlevik.zoosigns;

/**
 * The named choices a sign's style indices pick from. The block entity clamps each index to its
 * table; the editor steps through them and the renderer draws them.
 */
public final class SignStyles {
    private SignStyles() {}

    /** Board faces, as vanilla block ids whose texture the board wears. */
    public static final String[] FINISHES = {
        "oak_planks", "spruce_planks", "birch_planks", "jungle_planks", "acacia_planks",
        "dark_oak_planks", "mangrove_planks", "cherry_planks", "bamboo_planks",
        "crimson_planks", "warped_planks", "white_concrete", "smooth_stone", "mud_bricks"
    };
    /** Board outlines: a plain slab, corners cut off, a crest on top, a raised panel. */
    public static final String[] SHAPES = { "square", "notched", "crested", "panel" };
    /** Edge trims, as vanilla block ids; the empty first entry is no trim. */
    public static final String[] TRIMS = {
        "", "gold_block", "iron_block", "copper_block", "polished_blackstone", "quartz_block"
    };
    /** What holds a standing sign up; index 1 is the lectern (ExhibitSignBlock's shape). */
    public static final String[] STANDS = { "post", "lectern", "twin_posts", "plinth" };
    /** Fonts, as vanilla font ids. */
    public static final String[] FONTS = { "default", "uniform", "alt", "illageralt" };
    /** Letter case of the text. */
    public static final String[] WORDS = { "as_written", "upper", "lower" };
    /** The rule between the title and the text lines. */
    public static final String[] DIVIDERS = { "none", "line", "double", "dashes" };
    /** How the creature is framed: whole, fitted to its outline, or close on it. */
    public static final String[] ZOOMS = { "whole", "fit", "close" };
    /** Text alignment. */
    public static final String[] ALIGNS = { "centre", "left", "right" };
    /** Where the picture sits next to the text, or none. */
    public static final String[] PICTURES = { "above", "left", "right", "none" };

    /** An index pinned into a table of the given length. */
    public static int clamp(int value, int length) {
        return Math.max(0, Math.min(value, length - 1));
    }
}
