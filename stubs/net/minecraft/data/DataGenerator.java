// Stand-in for Minecraft's DataGenerator: the providers a data run gathers, run one after another into one folder.
package net.minecraft.data;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class DataGenerator {
    private final PackOutput output;
    private final List<DataProvider> providers = new ArrayList<>();

    public DataGenerator(Path rootOutputFolder) {
        this.output = new PackOutput(rootOutputFolder);
    }

    public PackOutput getPackOutput() {
        return output;
    }

    /** Adds the provider only if its side is being generated. */
    public <T extends DataProvider> T addProvider(boolean run, T provider) {
        if (run) providers.add(provider);
        return provider;
    }

    /** Runs every provider; the first that fails stops the run, as the game's data run does. */
    public void run() {
        for (DataProvider provider : providers) provider.run(CachedOutput.NO_CACHE).join();
    }
}
