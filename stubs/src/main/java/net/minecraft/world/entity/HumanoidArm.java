// Stand-in for Minecraft's HumanoidArm: left or right.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT
}
