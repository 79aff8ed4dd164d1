// Stand-in for Minecraft's host class: the properties a block's states carry.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition<O, S> {
    private final Block owner;
    private final List<Property<?>> properties;

    private StateDefinition(Block owner, List<Property<?>> properties) {
        this.owner = owner;
        this.properties = Collections.unmodifiableList(properties);
    }

    /** The state with each property at its first possible value. */
    public BlockState any() {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : properties) values.put(property, property.getPossibleValues().get(0));
        return new BlockState(owner, values);
    }

    public static final class Builder<O, S> {
        private final Block owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(Block owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... added) {
            for (Property<?> property : added) {
                // Only duplicate names are rejected here; the game also rejects names outside
                // lowercase letters, digits and underscores, and properties with fewer than two
                // values.
                if (properties.stream().anyMatch(p -> p.getName().equals(property.getName()))) {
                    throw new IllegalArgumentException("Duplicate property " + property + " on " + owner);
                }
                properties.add(property);
            }
            return this;
        }

        public StateDefinition<O, S> create() {
            return new StateDefinition<>(owner, new ArrayList<>(properties));
        }
    }
}
