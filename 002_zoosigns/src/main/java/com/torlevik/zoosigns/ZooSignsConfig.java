package com.torlevik.zoosigns;

import net.neoforged.neoforge.common.ModConfigSpec;

/** The COMMON config: one switch that silences the mod's messages. */
public final class ZooSignsConfig {
    private ZooSignsConfig() {}

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue DISABLE_MESSAGES = BUILDER
            .comment("Hide Zoo Signs' chat and action bar messages.")
            .define("disableMessages", false);

    public static final ModConfigSpec SPEC = BUILDER.build();

    /** Read by Notices before every message. */
    public static boolean messagesDisabled() {
        return DISABLE_MESSAGES.get();
    }
}
