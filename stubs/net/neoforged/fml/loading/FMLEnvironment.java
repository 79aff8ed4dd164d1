// Stand-in for FML's environment: this stand-in always runs as a development client.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * Fixed to CLIENT in this stub, whereas in FML the loader sets it from the side actually
     * running.
     */
    public static final Dist dist = Dist.CLIENT;
    public static final boolean production = false;

    private FMLEnvironment() {}
}
