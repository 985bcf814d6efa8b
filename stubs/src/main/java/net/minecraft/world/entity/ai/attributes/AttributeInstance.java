// Stand-in for Minecraft's AttributeInstance: an entity's base value of one attribute; no modifiers.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.defaultValue();
    }

    public Attribute getAttribute() { return attribute; }
    public double getBaseValue() { return baseValue; }
    public void setBaseValue(double value) { baseValue = value; }
    public double getValue() { return attribute.sanitizeValue(baseValue); }
}
