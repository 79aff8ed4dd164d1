// Stand-in for FML's config kinds.
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {}

    public enum Type {
        /**
         * Only COMMON exists in this stub, unlike FML, which also has CLIENT and SERVER.
         */
        COMMON
    }
}
