// Stand-in for Minecraft's Abilities: the player's game-mode powers.
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative: builds without using up items. */
    public boolean instabuild;
}
