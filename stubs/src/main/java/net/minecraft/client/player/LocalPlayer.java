// Stand-in for Minecraft's LocalPlayer: the client twin of the server player (same id, UUID and profile).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, Player serverTwin) {
        super(level, serverTwin.getGameProfile());
        setId(serverTwin.getId());
    }
}
