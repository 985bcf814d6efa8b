// Stand-in for Minecraft's HumanoidModel: only the arm poses an item can ask for.
package net.minecraft.client.model;

public class HumanoidModel {
    public enum ArmPose {
        EMPTY, ITEM, BOW_AND_ARROW, CROSSBOW_HOLD
    }
}
