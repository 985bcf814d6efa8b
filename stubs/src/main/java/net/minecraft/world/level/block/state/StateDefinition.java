// Stand-in for Minecraft's StateDefinition: an owner's properties; states are made on first use and shared.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final O owner;
    private final Map<String, Property<?>> properties;
    private final BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new ConcurrentHashMap<>();

    private StateDefinition(O owner, Map<String, Property<?>> properties, BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        this.owner = owner;
        this.properties = properties;
        this.factory = factory;
    }


    public Property<?> getProperty(String name) { return properties.get(name); }

    /** The state with each property at its first value. */
    public S any() {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties.values()) values.put(p, p.getPossibleValues().get(0));
        return state(values);
    }

    /** The one shared state holding exactly these values. */
    public S state(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(Map.copyOf(values), v -> factory.apply(owner, values));
    }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) { this.owner = owner; }

        public Builder<O, S> add(Property<?>... props) {
            for (Property<?> p : props) {
                // Only duplicate names are rejected, unlike the game, which also throws for a
                // property with fewer than two values or for names outside lowercase letters,
                // digits and underscores.
                if (properties.containsKey(p.getName())) throw new IllegalArgumentException("Duplicate property " + p);
                properties.put(p.getName(), p);
            }
            return this;
        }

        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
