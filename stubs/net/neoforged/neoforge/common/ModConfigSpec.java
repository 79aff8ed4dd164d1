// Stand-in for NeoForge's ModConfigSpec: values are built with their defaults, which is what they read here.
package net.neoforged.neoforge.common;

import java.util.function.Supplier;

public class ModConfigSpec {
    private ModConfigSpec() {}

    public static class ConfigValue<T> implements Supplier<T> {
        private T value;

        ConfigValue(T defaultValue) {
            this.value = defaultValue;
        }

        @Override
        public T get() {
            // Always the default given at definition, where NeoForge reads the value from the
            // loaded config file.
            return value;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue) {
            super(defaultValue);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue);
        }
    }

    public static class Builder {
        /**
         * The lines are dropped here, where NeoForge writes them into the config file.
         */
        public Builder comment(String... lines) {
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            if (defaultValue < min || defaultValue > max) throw new IllegalArgumentException(path + " default out of range");
            return new IntValue(defaultValue);
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return new BooleanValue(defaultValue);
        }

        public ModConfigSpec build() {
            return new ModConfigSpec();
        }
    }
}
