// Stand-in for Minecraft's Options: the options the code reads; nothing is saved.
package net.minecraft.client;

public class Options {
    private final OptionInstance<Boolean> entityShadows = new OptionInstance<>(true);

    public OptionInstance<Boolean> entityShadows() { return entityShadows; }
}
