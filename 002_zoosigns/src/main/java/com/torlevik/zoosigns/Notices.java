/*
 * Sends a chat or action-bar message to a player.
 */
package com.torlevik.zoosigns;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** Sends messages to a player, unless messages are disabled in config. */
public final class Notices
{
    private Notices() {}

    public static void tell(@Nullable Player player, Component message,
            boolean actionBar)
    {
        // A null player is ignored, so callers don't need to check for one.
        if (player == null)
        {
            return;
        }

        // The config switch silences every message sent through here.
        if (ZooSignsConfig.messagesDisabled())
        {
            return;
        }

        player.displayClientMessage(message, actionBar);
    }
}
