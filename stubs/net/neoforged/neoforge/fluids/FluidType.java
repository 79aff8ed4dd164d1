// Stand-in for NeoForge's FluidType: the physical side of a fluid (density, temperature, ...), none of which is read here.
package net.neoforged.neoforge.fluids;

public class FluidType {
    /**
     * Ignored here, unlike NeoForge, whose FluidType reads its values from these properties.
     */
    public FluidType(Properties properties) {
    }

    public static final class Properties {
        private Properties() {}

        public static Properties create() {
            return new Properties();
        }
    }
}
